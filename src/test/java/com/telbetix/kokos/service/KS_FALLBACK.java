package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.caller.KokosFallbackService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

/**
 * A fallback service of the tests: every function answers its own name, and FAIL fails.
 */
public class KS_FALLBACK extends KokosFallbackService {

    @Override
    public void execute(Fun fun, ExecutionContext context) throws Exception {
        if (fun.getFunction().equals("FAIL")) {
            throw new IllegalArgumentException("fallback failed");
        }
        writeMessage(TelbetixMessageBuilder.builder().message(fun.getFunction()).gravity(TelbetixMessage.TelbetixMessageGravity.INFO).build());
    }
}
