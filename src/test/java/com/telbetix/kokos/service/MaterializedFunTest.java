/*
 * Drives the materialization service KS_194_06 over HTTP. MAT.EXE starts a background job for a
 * fun under a Con value, MAT.STA reports the job as a tree, and MAT.STP ends it. MAT.FUN and
 * MAT.JSO serve the stored result, and GET.MAT lists the jobs. mat() builds the "Fun(...)
 * Con(...)" input, and answer() flattens a tree into its node values followed by its first
 * message. awaitStatus polls MAT.STA through TestKokos.await, because jobs run in the background.
 * Jobs are looked up by fun and Con, and the tests use distinct Con values (c1, r1, r2, e1, b1,
 * p1).
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.TestKokos;
import com.telbetix.kokos.dao.MaterializedFunRowBatchDAO;
import com.telbetix.kokos.sdk.caller.CallerUtils;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.db.MongoDatabaseProvider;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructure;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTree;
import com.telbetix.kokos.sdk.model.dto.URIFunDTO;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.mapper.FunMapper;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MaterializedFunTest {

    private static final String LIST = "F(EXB;KS_194_04B;LST.GPE)";
    private static final String JSON = "application/telbetix-json";

    /**
     * The given headers replace the default Accept entirely, so GET.MAT can ask for plain
     * application/json. A blank Con such as " " reaches the service's check for required
     * parameters.
     */
    private static HttpResponse<String> mat(String function, String component, String fun, String con, String... headers) throws Exception {
        return TestKokos.call("POST", "/v3/fun/KS_194_06/" + function,
                "{\"component\":\"" + component + "\",\"input\":\"Fun(" + fun + ") Con(" + con + ")\"}", headers.length > 0 ? headers : new String[]{"Accept", JSON});
    }

    private static <T extends TelbetixDataStructure> T read(HttpResponse<String> response, Class<T> type) throws Exception {
        // Checked before parsing, so a failed call shows its body instead of a parse error.
        assertEquals(200, response.statusCode(), response.body());
        return ObjectMapperWrapper.getReader().readValue(response.body(), type);
    }

    /** The nodes' values, then the message. */
    private static List<String> answer(HttpResponse<String> response) throws Exception {
        // For example, a started job gives [MAT.STP, MAT.STA, Job started]: the node values, then
        // the message.
        TelbetixDataTree tree = read(response, TelbetixDataTree.class);
        return Stream.concat(tree.getChildren().stream().map(TelbetixDataNode::getValue),
                Stream.of(tree.getMessages().getFirst().getMessage())).toList();
    }

    private static String status(String fun, String con) throws Exception {
        // The last element is the status message.
        return answer(mat("MAT.STA", "TRE", fun, con)).getLast();
    }

    private static void awaitStatus(String fun, String con, String status) throws Exception {
        TestKokos.await(() -> {
            try {
                // startsWith, because a completed status continues with a time after "Job
                // completed at ". The checked exceptions of status are rethrown as unchecked from
                // inside the lambda.
                return status(fun, con).startsWith(status);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static <T extends TelbetixDataStructure> T runAction(TelbetixDataNode action, Class<T> type) throws Exception {
        // Splits the node's fun string into the URI path and JSON body that the V3 endpoint
        // expects.
        URIFunDTO uriFun = FunMapper.toURIDTO(Fun.fromString(action.getFun()));
        return read(TestKokos.call("POST", "/v3/fun" + uriFun.getUri(), ObjectMapperWrapper.getWriter().writeValueAsString(uriFun.getBody()),
                "Accept", JSON), type);
    }

    @Test
    void runsStoresAndServesAFun() throws Exception {
        // Before any run, the status offers only MAT.EXE.
        assertEquals(List.of("MAT.EXE", "Job never executed"), answer(mat("MAT.STA", "TRE", LIST, "c1")));
        // MAT.EXE answers at once with "Job started"; the job itself runs in the background, so
        // completion is awaited.
        assertEquals(List.of("MAT.STP", "MAT.STA", "Job started"), answer(mat("MAT.EXE", "TRE", LIST, "c1")));
        awaitStatus(LIST, "c1", "Job completed at ");

        TelbetixDataTree completed = read(mat("MAT.STA", "TRE", LIST, "c1"), TelbetixDataTree.class);
        TelbetixDataNode loadData = completed.getChildren().getFirst();
        // The first node of a completed status runs MAT.FUN with the same Fun and Con, loading the
        // stored table.
        assertEquals("F(EXB;KS_194_06;MAT.FUN) INPUT(Fun(" + LIST + ") Con(c1))", loadData.getFun());
        assertEquals("Envirorment", runAction(loadData, TelbetixDataTable.class).getColumns().get(6).getTitle());
        assertEquals("MAT.EXE", completed.getChildren().get(1).getValue());

        // MAT.JSO returns the stored table as a JSON string in the first node's value, parsed here
        // a second time.
        String json = read(mat("MAT.JSO", "TRE", LIST, "c1"), TelbetixDataTree.class).getChildren().getFirst().getValue();
        assertEquals(8, ObjectMapperWrapper.getReader().readValue(json, TelbetixDataTable.class).getColumns().size());
        String list = mat("GET.MAT", "EXB", "", "", "Accept", "application/json").body();
        assertTrue(list.contains("\"Status\":\"COMPLETED\"") && list.contains("MAT.JSO) INPUT(Fun(" + LIST + ") Con(c1))"), list);

        // Stopping a completed job answers "Job terminated" and resets its status to never
        // executed; a second stop finds no job.
        assertEquals(List.of("MAT.EXE", "Job terminated"), answer(mat("MAT.STP", "TRE", LIST, "c1")));
        assertEquals("Job never executed", status(LIST, "c1"));
        assertEquals(List.of("MAT.EXE", "No job running"), answer(mat("MAT.STP", "TRE", LIST, "c1")));
        // With Con " ", the answer is this error text instead of a tree.
        assertEquals("Fun and Con input parameters are required", mat("MAT.EXE", "TRE", LIST, " ").body());
    }

    @Test
    void stopsRunningJobsAndHonoursTheirTimeout() throws Exception {
        // Sleeps 3000 ms, so the job is still running during the next two calls.
        String slow = "F(EXB;KS_TEST;SLOW) INPUT(MS(3000))";
        answer(mat("MAT.EXE", "TRE", slow, "r1"));
        assertEquals(List.of("MAT.STP", "MAT.STA", "Job running"), answer(mat("MAT.STA", "TRE", slow, "r1")));
        assertEquals(List.of("MAT.EXE", "Job terminated"), answer(mat("MAT.STP", "TRE", slow, "r1")));
        assertEquals("Job never executed", status(slow, "r1"));

        // Timeout(200) is shorter than the 3000 ms sleep, so job r2 ends failed; the response
        // itself is not checked.
        TestKokos.call("POST", "/v3/fun/KS_194_06/MAT.EXE", "{\"component\":\"TRE\",\"input\":\"Fun(" + slow + ") Con(r2) Timeout(200)\"}");
        awaitStatus(slow, "r2", "Job failed");
    }

    @Test
    void failsOnErrorMessages() throws Exception {
        String error = "F(EXB;KS_TEST;ERR)";
        answer(mat("MAT.EXE", "TRE", error, "e1"));
        awaitStatus(error, "e1", "Job failed");
        // A failed job still stores its answer, so MAT.FUN serves the ERROR message that KS_TEST
        // ERR wrote.
        assertEquals("broken", read(mat("MAT.FUN", "EXB", error, "e1"), TelbetixDataTable.class).getMessages().getFirst().getMessage());
        assertTrue(mat("GET.MAT", "EXB", "", "", "Accept", "application/json").body().contains("\"Error message\":\"broken\""));
    }

    @Test
    void streamsLargeTablesFromRowBatches() throws Exception {
        // 17000 rows of about 1 KiB each.
        String big = "F(EXB;KS_TEST;BIG) INPUT(ROWS(17000))";
        answer(mat("MAT.EXE", "TRE", big, "b1"));
        awaitStatus(big, "b1", "Job completed at ");
        // The batch collection is shared by all jobs, so only "at least two" shows that the table
        // was split.
        assertTrue(MongoDatabaseProvider.getDatabase().getCollection(MaterializedFunRowBatchDAO.COLLECTION).countDocuments() >= 2);
        List<TelbetixDataRow> rows = read(mat("MAT.FUN", "EXB", big, "b1"), TelbetixDataTable.class).getRows();
        assertEquals(17000, rows.size());
        // Checks every row's n, which proves the batches were joined in order, from 0 to 16999.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(String.valueOf(i), rows.get(i).getCells().get("n").getValue());
        }
    }

    @Test
    void runsAs400ProxyFunsSessionless() throws Exception {
        // A second executor, registered as KS_ECHO; the finally block removes the entry and stops
        // it even when an assertion fails.
        Server proxy = TestKokos.startMicroExecutor("me-java-as400proxy-test");
        MicroExecutorBaseConfiguration.getInstance().getRegistry().getServices().put("KS_ECHO", "me-java-as400proxy-test");
        try {
            String echo = "F(EXB;KS_ECHO;GET)";
            ExecutionContext caller = CallerUtils.buildExecutionContext("Tester", "standard");
            caller.getUser().setSessionId("s1");
            caller.getUser().setProperties(new HashMap<>(Map.of("AS400_CCSID", "280", "ROLE", "admin")));
            // Run through the caller's own context, not over HTTP, so the job starts with this
            // user's session and properties.
            caller.executeFun(Fun.fromString("F(TRE;KS_194_06;MAT.EXE) INPUT(Fun(" + echo + ") Con(p1))"));
            awaitStatus(echo, "p1", "Job completed at ");
            // The caller's properties are unchanged after the job.
            assertEquals("admin", caller.getUser().getProperties().get("ROLE"));
            TelbetixDataRow row = read(mat("MAT.FUN", "EXB", echo, "p1"), TelbetixDataTable.class).getRows().getFirst();
            String properties = row.getCells().get("properties").getValue();
            // The echoed properties hold the caller's AS400_CCSID and also
            // AS400_DATAQ_TIMEOUT=300, which the caller did not set.
            assertTrue(properties.contains("AS400_CCSID=280") && properties.contains("AS400_DATAQ_TIMEOUT=300"), properties);
            assertEquals("null/null/0", row.getCells().get("batch").getValue());
        } finally {
            MicroExecutorBaseConfiguration.getInstance().getRegistry().getServices().remove("KS_ECHO");
            proxy.stop();
        }
    }
}
