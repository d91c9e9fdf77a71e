/*
 * Splits the fun's INPUT into key-value pairs. The SOE pair becomes a FLU option written as a
 * setup. Every other pair becomes a data node whose value is the key and whose fun is the
 * bracketed content.
 */
package com.telbetix.kokos.remote;

import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixSetup;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;

import java.util.List;
import java.util.Map;

/**
 * Legacy flow scripts of the tests' AS400 proxy: INPUT(SOE(Yes|No) S1(step) S2(step) ...) answered
 * as a tree of the steps, SOE as the StopOnErr option.
 */
public class KS_SCRIPT extends KokosService {

    @ServiceMethod("FLU.OGG")
    public void script(Fun fun, ExecutionContext context) throws Exception {
        for (Map.Entry<String, String> pair : RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT()).entrySet()) {
            if (pair.getKey().equals("SOE")) {
                TelbetixSetup setup = new TelbetixSetup();
                // StopOnErr takes the SOE content unchanged, for example Yes from SOE(Yes).
                setup.getOptions().put("FLU", List.of(Map.of("StopOnErr", pair.getValue())));
                writeSetup(setup);
            } else {
                writeDataNode(TelbetixDataNodeBuilder.builder().value(pair.getKey()).fun(pair.getValue()).build(), false);
            }
        }
    }
}
