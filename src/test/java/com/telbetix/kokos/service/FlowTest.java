/*
 * Runs flows end to end over HTTP, plus one flow run by a direct call to FlowUtils.executeFlow.
 * Before all tests, TestKokos starts the executor "me-java-as400proxy-flows" and maps service
 * KS_SCRIPT to it in the singleton registry; the mapping is removed after all tests. Each HTTP
 * test posts a flow fun to KS_194_05/FLU.ESE through flow(), with the flows library pointed at
 * src/test/resources/libs/flows. The tests then check the answer's messages or error body, and the
 * tracking events that tracked() reads back by flow name.
 */
package com.telbetix.kokos.service;

import com.mongodb.client.model.Filters;
import com.telbetix.kokos.TestKokos;
import com.telbetix.kokos.dao.FlowTrackingDAO;
import com.telbetix.kokos.model.Flow;
import com.telbetix.kokos.sdk.caller.CallerUtils;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructure;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.util.FlowUtils;

import java.net.http.HttpResponse;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlowTest {

    /**
     * Step 2 of the STEPS and STRICT flows, in the form the answers print it; the tracked RUNNING
     * event shows the same step in a shorter form, A(EXB;B£_TEST;GET) 1(CN;COL;X).
     */
    private static final String A_STEP = "F(INP;B£_160_01;) P(Pos(Yes)) INPUT(PG(EXB) FU(B£_TEST) ME(GET) T1(CN) P1(COL) K1(X) T2() P2() K2() "
            + "T3() P3() K3() K4() K5() K6() D2() PS())";
    private static Server proxy;

    @BeforeAll
    static void startProxy() throws Exception {
        // Kept in a static field so stopProxy can stop the same server.
        proxy = TestKokos.startMicroExecutor("me-java-as400proxy-flows");
        // The legacy FLU.OGG funs in these tests name service KS_SCRIPT, which this entry maps to
        // the started executor.
        MicroExecutorBaseConfiguration.getInstance().getRegistry().getServices().put("KS_SCRIPT", "me-java-as400proxy-flows");
    }

    @AfterAll
    static void stopProxy() throws Exception {
        // The registry is a singleton, so the entry is removed here before the executor stops;
        // otherwise it would outlive this class.
        MicroExecutorBaseConfiguration.getInstance().getRegistry().getServices().remove("KS_SCRIPT");
        proxy.stop();
    }

    /**
     * The Accept header asks for the full telbetix-json structure, which the first test parses
     * into messages; X-Data-Libs maps the library "flows" to the test resources directory.
     */
    private static HttpResponse<String> flow(String flowFun) throws Exception {
        return TestKokos.call("POST", "/v3/fun/KS_194_05/FLU.ESE", "{\"component\":\"FBK\",\"input\":\"" + flowFun + "\"}",
                "Accept", "application/telbetix-json", "X-Data-Libs", "{\"flows\":\"src/test/resources/libs/flows\"}");
    }

    /**
     * Each result holds a tracked event's status and fun, which the assertions compare as "STATUS
     * fun", e.g. "COMPLETED F(EXB;KS_194_04B;LST.GPE) INPUT(N(1))".
     */
    private static List<String> tracked(String flowName) {
        return TestKokos.tracked(FlowTrackingDAO.COLLECTION, Filters.eq("flowName", flowName), "status", "fun");
    }


    @Test
    void runsAYamlFlowThroughItsErrorsNestedFlowsAndActions() throws Exception {
        // The flow is named by the third object, here STEPS.
        HttpResponse<String> response = flow("F(FLU;KS_194_05;FLU.ESE) 1(;;STEPS)");
        assertEquals(200, response.statusCode(), response.body());
        List<String> messages = ObjectMapperWrapper.getReader().readValue(response.body(), TelbetixDataStructure.class).getMessages()
                .stream().map(TelbetixMessage::getMessage).toList();
        // Step 3 is a nested legacy flow, FLU.OGG on KS_SCRIPT, whose only step S1 runs LST.GPE
        // with N(1); its own numbered message appears after "INFO:" in message 3.
        String nested = "F(FBK;KS_194_05;FLU.ESE) INPUT(F(FLU;KS_SCRIPT;FLU.OGG) 1(NES;TED;FLOW) INPUT(S1(F(EXB;KS_194_04B;LST.GPE) INPUT(N(1)))))";
        // Step 2 fails, yet steps 3 and 4 still run. Two messages are numbered 4: the ACT step
        // itself, and the action it answered, run as part of the same step.
        assertEquals(List.of("1: F(EXB;KS_194_04B;LST.GPE) ---> INFO: SUCCESS",
                "2: " + A_STEP + " SS( ID(STEPS)) G(NFIR) ---> ERROR: Service B£_160_01 not found",
                "3: " + nested + " ---> INFO: 1: F(EXB;KS_194_04B;LST.GPE) INPUT(N(1)) ---> INFO: SUCCESS",
                "4: F(EXB;KS_TEST;ACT) INPUT(ACTION(F(EXB;KS_194_04B;LST.GPE) INPUT(BY(action)))) ---> INFO: SUCCESS",
                "4: F(EXB;KS_194_04B;LST.GPE) INPUT(BY(action)) ---> INFO: SUCCESS"), messages);
        List<String> events = tracked("STEPS");
        assertTrue(events.contains("RUNNING A(EXB;B£_TEST;GET) 1(CN;COL;X)"), events.toString());
        assertTrue(events.contains("COMPLETED F(EXB;KS_194_04B;LST.GPE) INPUT(N(1))"), events.toString());
        assertTrue(events.contains("COMPLETED " + nested), events.toString());
        // Only three of the eleven events are checked by content; the count catches extra or
        // missing ones.
        assertEquals(11, events.size(), events.toString());
    }

    @Test
    void stopsAYamlFlowAtTheFirstError() throws Exception {
        // The STRICT flow stops at its failing step 2: a 500 answer, and exactly four events with
        // none after the FAILED one.
        HttpResponse<String> response = flow("F(FLU;KS_194_05;FLU.ESE) 1(;;STRICT)");
        assertEquals(500, response.statusCode());
        assertTrue(response.body().startsWith("Failed to execute fun: " + A_STEP), response.body());
        assertEquals(List.of("RUNNING F(EXB;KS_194_04B;LST.GPE) INPUT(N(1))", "COMPLETED F(EXB;KS_194_04B;LST.GPE) INPUT(N(1))",
                "RUNNING A(EXB;B£_TEST;GET) 1(CN;COL;X)", "FAILED " + A_STEP + " SS( ID(STRICT)) G(NFIR)"), tracked("STRICT"));
    }

    @Test
    void runsALegacyFlowNamedByItsObject() throws Exception {
        // Object LEG;A;CY is tracked as LEGACY, its three parts joined. With SOE(Yes), the ERROR
        // message of S1 ends the flow: the body is that failure, and S2 leaves no event.
        HttpResponse<String> response = flow("F(FLU;KS_SCRIPT;FLU.OGG) 1(LEG;A;CY) INPUT(SOE(Yes) S1(F(EXB;KS_TEST;ERR)) S2(F(EXB;KS_194_04B;LST.GPE)))");
        assertEquals("Failed to execute fun: F(EXB;KS_TEST;ERR) -> broken", response.body());
        assertEquals(List.of("RUNNING F(EXB;KS_TEST;ERR)", "FAILED F(EXB;KS_TEST;ERR)"), tracked("LEGACY"));
    }

    @Test
    void runsAFlowUntrackedWithoutADatabase() throws Exception {
        // Built by hand with one step and run directly, with 0 and null as the last two arguments;
        // its single message is numbered 1.
        Flow flow = new Flow();
        flow.setFun(List.of("F(EXB;KS_194_04B;LST.GPE) INPUT(N(2))"));
        assertEquals("1: F(EXB;KS_194_04B;LST.GPE) INPUT(N(2)) ---> INFO: SUCCESS",
                FlowUtils.executeFlow(flow, CallerUtils.buildExecutionContext("Tester", "standard"), 0, null).getFirst().getMessage());
    }

    @Test
    void refusesAFlowWithoutSteps() throws Exception {
        // A flow whose definition has no steps answers only this error text as the body.
        assertEquals("No fun to process inside flow EMPTY", flow("F(FLU;KS_194_05;FLU.ESE) 1(;;EMPTY)").body());
    }
}
