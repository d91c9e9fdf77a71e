/*
 * Serves test funs, each method bound by @ServiceMethod to a function name and giving one kind of
 * answer: a large numbered table (BIG), a delayed message (SLOW), an ERROR message (ERR), an
 * action (ACT) or a thrown exception (FAIL). Inputs come from the fun's INPUT key-value brackets,
 * read through RegexManager. The tests here call BIG, SLOW, ERR and ACT.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixAction;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixDataCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.util.List;

/**
 * Funs of the tests, served by Kokos like its own services.
 */
public class KS_TEST extends KokosService {

    /** INPUT(ROWS(n)): n rows of about 1 KiB, numbered from 0. */
    @ServiceMethod("BIG")
    public void big(Fun fun, ExecutionContext context) throws Exception {
        // A ROWS value that is not an integer makes parseInt throw, which fails the fun.
        int rows = Integer.parseInt(RegexManager.getValueOfSpecificKeyValueBetweenBrackets(fun.getINPUT(), "ROWS"));
        // Columns are written before any row; their names n and text are the cell keys each row
        // uses.
        writeDataColumns(List.of(TelbetixDataColumnBuilder.builder().name("n").title("N").build(),
                TelbetixDataColumnBuilder.builder().name("text").title("Text").build()));
        // Built once and shared by every row. ROWS(17000) gives 17000 × 1024 = 17,408,000
        // characters of text, enough to need more than one row batch.
        String text = "x".repeat(1024);
        // n runs from "0" to rows-1, so a reader can check that the rows come back in order.
        for (int i = 0; i < rows; i++) {
            writeDataRow(TelbetixDataRowBuilder.builder().cell("n", TelbetixDataCellBuilder.builder().value(String.valueOf(i)).build())
                    .cell("text", TelbetixDataCellBuilder.builder().value(text).build()).build());
        }
    }

    /** INPUT(MS(ms)): waits, then answers a message. */
    @ServiceMethod("SLOW")
    public void slow(Fun fun, ExecutionContext context) throws Exception {
        // Blocks the calling thread. MS(3000) keeps a job running for three seconds, long enough
        // to see it running and stop it, and longer than a Timeout(200).
        Thread.sleep(Long.parseLong(RegexManager.getValueOfSpecificKeyValueBetweenBrackets(fun.getINPUT(), "MS")));
        writeMessage(TelbetixMessageBuilder.builder().message("slept").gravity(TelbetixMessage.TelbetixMessageGravity.INFO).build());
    }

    @ServiceMethod("ERR")
    public void error(Fun fun, ExecutionContext context) throws Exception {
        // Writes an ERROR-gravity message instead of throwing; callers treat the fun as failed,
        // with "broken" as the error text.
        writeMessage(TelbetixMessageBuilder.builder().message("broken").gravity(TelbetixMessage.TelbetixMessageGravity.ERROR).build());
    }

    /** INPUT(ACTION(fun)): answers the action. */
    @ServiceMethod("ACT")
    public void action(Fun fun, ExecutionContext context) {
        TelbetixAction action = new TelbetixAction();
        // The raw ACTION value becomes the action's exec. For example,
        // INPUT(ACTION(F(EXB;KS_194_04B;LST.GPE) INPUT(BY(action)))) gives
        // "F(EXB;KS_194_04B;LST.GPE) INPUT(BY(action))".
        action.setExec(RegexManager.getValueOfSpecificKeyValueBetweenBrackets(fun.getINPUT(), "ACTION"));
        writeAction(action);
    }

    @ServiceMethod("FAIL")
    public void fail(Fun fun, ExecutionContext context) {
        // Unchecked, so it fails the fun without a declared exception.
        throw new IllegalStateException("failed on purpose");
    }
}
