/*
 * Gathers the fun and the user, app and batch details of the ExecutionContext into a map, then
 * writes each entry as a string cell of one row through writeDataRow.
 */
package com.telbetix.kokos.remote;

import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;

import java.util.Map;

/**
 * A service of the second micro executor: one row holding the fun and the context it received.
 */
public class KS_ECHO extends KokosService {

    @ServiceMethod("GET")
    public void echo(Fun fun, ExecutionContext context) throws Exception {
        // Map.of rejects null values, so a null username, session id, properties or develop flag
        // makes the call throw. The batch entry joins batch job id, scheduled job id and progress
        // with slashes, for example b1/s1/3.
        Map<String, Object> values = Map.of("fun", fun, "user", context.getUser().getUsername(),
                "sessionId", context.getUser().getSessionId(), "properties", context.getUser().getProperties(),
                "libs", context.getApp().getLibraries().values().stream().map(SourceLibrary::getPath).toList(), "develop", context.getApp().getDevelop(),
                "batch", context.getBatchContext().getBatchJobId() + "/" + context.getBatchContext().getScheduledJobId()
                        + "/" + context.getBatchContext().getProgress());
        TelbetixDataRowBuilder row = TelbetixDataRowBuilder.builder();
        // String.valueOf turns each value, including the Fun and the library path list, into its
        // toString text. Map.of has no fixed iteration order, so the order of cells in the row is
        // not defined.
        values.forEach((key, value) -> row.cell(key, TelbetixDataCellBuilder.builder().value(String.valueOf(value)).build()));
        writeDataRow(row.build());
    }
}
