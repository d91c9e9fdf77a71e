package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.caller.KokosCallableProgram;
import com.telbetix.kokos.sdk.exception.KokosNotFoundException;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A program of the tests: answers the sum of its parameters A and B, and its user; without A, not found.
 */
public class PGM_TEST extends KokosCallableProgram {

    @Override
    public Map<String, String> execute(Map<String, String> parameters, ExecutionContext context) throws KokosNotFoundException {
        if (!parameters.containsKey("A")) {
            throw new KokosNotFoundException("No parameter A");
        }
        Map<String, String> result = new LinkedHashMap<>();
        result.put("SUM", String.valueOf(Integer.parseInt(parameters.get("A")) + Integer.parseInt(parameters.get("B"))));
        result.put("USER", context.getUser().getUsername());
        return result;
    }
}
