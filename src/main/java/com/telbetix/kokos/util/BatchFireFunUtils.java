/*
 * Static helpers for batch-fired funs. One helper gives an execution context a new batch identity.
 * The others take a fun, either as a Fun or as a string parsed with Fun.fromString, and derive its
 * display name or its entry value.
 */
package com.telbetix.kokos.util;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.BatchContext;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.util.RegexManager;

import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class BatchFireFunUtils {
    public static ExecutionContext addBatchToExecutionContext(ExecutionContext executionContext, String quartzJobId) {
        // Each call makes a new random UUID as the batch id, so two calls with the same job id
        // give two different batches; the context is changed in place and also returned.
        BatchContext batchContext = new BatchContext(UUID.randomUUID().toString(), quartzJobId);
        executionContext.setBatchContext(batchContext);
        return executionContext;
    }

    public static String getFunName(String fun){
        return getFunName(Fun.fromString(fun));
    }

    public static String getFunName(Fun fun){
        // The match on PGM is exact and case-sensitive. When it holds, K is the name; otherwise
        // service and function are joined by a dot, e.g. service S and function F give S.F.
        if (fun.getObj1() != null && "PGM".equals(fun.getObj1().getP())){
            return fun.getObj1().getK();
        }
        return fun.getService() + "."+ fun.getFunction();
    }

    public static String getFunEntry(String fun){
        return getFunEntry(Fun.fromString(fun));
    }

    public static String getFunEntry(Fun fun){
        String input = fun.getINPUT();
        if (input != null && !input.isEmpty()){
            // Keys are lower-cased before the lookup, so Entry and ENTRY both match; toMap throws
            // IllegalStateException if two keys differ only in case. A missing entry key gives
            // null, while a null or empty INPUT gives the empty string.
            Map<String, String> inputParams = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT()).entrySet().stream().collect(Collectors.toMap(e -> e.getKey().toLowerCase(), e -> e.getValue()));
            return inputParams.get("entry");
        }
        return "";
    }
}
