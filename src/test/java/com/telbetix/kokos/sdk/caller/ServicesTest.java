/*
 * Calls services, a program and a fallback service through the v3 fun endpoint of a running Kokos,
 * tagging each call with a batch job id. Each test compares the HTTP status and body with the
 * tracking records stored for its own batch. Tracking is expected to hold one RUNNING entry and
 * one closing entry per call, in call order, with the exception text for a failure.
 */
package com.telbetix.kokos.sdk.caller;

import com.mongodb.client.model.Filters;
import com.telbetix.kokos.TestKokos;
import com.telbetix.kokos.sdk.dao.BatchTrackingDAO;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The three kinds of services, reached through ServiceCaller as Kokos's own, in a batch.
 */
class ServicesTest {

    /**
     * The JSON body is built by concatenation, so component and input must not contain quotes or
     * backslashes. The uri becomes service and function, so KS_TEST/ERR with FBK yields
     * F(FBK;KS_TEST;ERR). The X-Data-Batch header carries the id that tracked() filters on.
     */
    private static HttpResponse<String> runInBatch(String batch, String uri, String component, String input) throws Exception {
        return TestKokos.call("POST", "/v3/fun/" + uri, "{\"component\":\"" + component + "\",\"input\":\"" + input + "\"}",
                "Accept", "application/telbetix-json", "X-Data-Batch", "{\"batchJobId\":\"" + batch + "\"}");
    }


    /**
     * Each record is rendered as status, fun and error joined by spaces, for example COMPLETED
     * F(FBK;KS_TEST;ERR) null when no error was stored.
     */
    private static List<String> tracked(String batch) {
        return TestKokos.tracked(BatchTrackingDAO.COLLECTION, Filters.eq("batchJobId", batch), "status", "fun", "error");
    }

    @Test
    void servicesDispatchByServiceMethodAndTrackTheOutcome() throws Exception {
        // ERR still answers 200 and is tracked as COMPLETED. FAIL's exception gives 500 with its
        // message as the body. NONE, a method the service does not declare, gives 404 but is
        // tracked as FAILED.
        assertEquals(200, runInBatch("svc", "KS_TEST/ERR", "FBK", "").statusCode());
        HttpResponse<String> failed = runInBatch("svc", "KS_TEST/FAIL", "FBK", "");
        assertEquals(500, failed.statusCode());
        assertEquals("failed on purpose", failed.body());
        assertEquals(404, runInBatch("svc", "KS_TEST/NONE", "FBK", "").statusCode());
        assertEquals(List.of("RUNNING F(FBK;KS_TEST;ERR) null", "COMPLETED F(FBK;KS_TEST;ERR) null",
                "RUNNING F(FBK;KS_TEST;FAIL) null", "FAILED F(FBK;KS_TEST;FAIL) java.lang.IllegalStateException: failed on purpose",
                "RUNNING F(FBK;KS_TEST;NONE) null",
                "FAILED F(FBK;KS_TEST;NONE) com.telbetix.kokos.sdk.exception.KokosNotFoundException: Method NONE not declared for service KS_TEST"),
                tracked("svc"));
    }

    @Test
    void programsAnswerOneRowOfTheirEntryParameters() throws Exception {
        // Component EXB with a path ending in _/;PGM;PGM_TEST reaches the program. The ENTRY
        // parameters are expected to come back as SUM 42, that is 40 + 2, together with USER
        // Tester in a single row.
        HttpResponse<String> response = runInBatch("pgm", "PGM_TEST/_/;PGM;PGM_TEST", "EXB", "ENTRY(A(40) B(2))");
        TelbetixDataTable table = ObjectMapperWrapper.getReader().readValue(response.body(), TelbetixDataTable.class);
        assertEquals("SUM", table.getColumns().getFirst().getTitle());
        TelbetixDataRow row = table.getRows().getFirst();
        assertEquals("42", row.getCells().get("SUM").getValue());
        assertEquals("Tester", row.getCells().get("USER").getValue());
        // Leaving out A makes the program answer 404 with the body No parameter A.
        HttpResponse<String> failed = runInBatch("pgm", "PGM_TEST/_/;PGM;PGM_TEST", "EXB", "ENTRY(B(2))");
        assertEquals(404, failed.statusCode());
        assertEquals("No parameter A", failed.body());
    }

    @Test
    void fallbackServicesTakeEveryFunction() throws Exception {
        // KS_FALLBACK declares no ANY.THING method, yet it is expected to answer with the function
        // name as its first message. FAIL also reaches it and yields 500, with the
        // IllegalArgumentException tracked.
        HttpResponse<String> response = runInBatch("fallback", "KS_FALLBACK/ANY.THING", "FBK", "");
        assertEquals("ANY.THING", ObjectMapperWrapper.getReader().readValue(response.body(), TelbetixDataTable.class).getMessages().getFirst().getMessage());
        assertEquals(500, runInBatch("fallback", "KS_FALLBACK/FAIL", "FBK", "").statusCode());
        assertEquals(List.of("RUNNING F(FBK;KS_FALLBACK;ANY.THING) null", "COMPLETED F(FBK;KS_FALLBACK;ANY.THING) null",
                "RUNNING F(FBK;KS_FALLBACK;FAIL) null", "FAILED F(FBK;KS_FALLBACK;FAIL) java.lang.IllegalArgumentException: fallback failed"),
                tracked("fallback"));
    }
}
