/*
 * Checks that a fun for a service the registry maps to another micro executor is forwarded there
 * over HTTP, with its fun, identity and X-Data headers intact. It also checks that a method the
 * remote service lacks raises not-found. The shared registry is restored in finally.
 */
package com.telbetix.kokos;

import com.telbetix.kokos.sdk.caller.CallerUtils;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.exception.KokosNotFoundException;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.net.http.HttpResponse;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RemoteDispatchTest {

    @Test
    void dispatchesThroughTheRegistryToAnotherMicroExecutor() throws Exception {
        // The executor is started before the mapping because startMicroExecutor registers the
        // handler address under this id.
        Server server = TestKokos.startMicroExecutor("me-java-b");
        MicroExecutorBaseConfiguration kokos = MicroExecutorBaseConfiguration.getInstance();
        // Routes KS_ECHO away from the local services. The mapping is removed in finally because
        // every test in the process shares the registry.
        kokos.getRegistry().getServices().put("KS_ECHO", "me-java-b");
        try {
            // The remote service echoes each X-Data header below. The properties map prints as
            // {AS400_CCSID=280}, only the lib value survives as [/tmp/lib], and batch joins
            // batchJobId, scheduledJobId and progress as b1/j1/3.
            HttpResponse<String> response = TestKokos.call("POST", "/v3/fun/KS_ECHO/GET/CN;COL;X", "{\"component\":\"EXB\",\"input\":\"A(1)\"}",
                    "Accept", "application/telbetix-json", "X-Data-Auth-Properties", "{\"AS400_CCSID\":\"280\"}",
                    "X-Data-Libs", "{\"lib\":\"/tmp/lib\"}", "X-Data-Config", "{\"develop\":\"true\"}",
                    "X-Data-Batch", "{\"batchJobId\":\"b1\",\"scheduledJobId\":\"j1\",\"progress\":\"3\"}");
            assertEquals(200, response.statusCode(), response.body());
            Map<String, TelbetixDataCell> echo = ObjectMapperWrapper.getReader().readValue(response.body(), TelbetixDataTable.class)
                    .getRows().getFirst().getCells();
            // The echoed fun is rebuilt from the path and the body: EXB comes from the body,
            // KS_ECHO and GET come from the path, 1 comes from CN;COL;X, and INPUT comes from
            // input.
            assertEquals("F(EXB;KS_ECHO;GET) 1(CN;COL;X) INPUT(A(1))", echo.get("fun").getValue());
            // Tester and s1 come from the default X-Data-Auth that TestKokos.call adds.
            assertEquals("Tester", echo.get("user").getValue());
            assertEquals("s1", echo.get("sessionId").getValue());
            assertEquals("{AS400_CCSID=280}", echo.get("properties").getValue());
            assertEquals("[/tmp/lib]", echo.get("libs").getValue());
            assertEquals("true", echo.get("develop").getValue());
            assertEquals("b1/j1/3", echo.get("batch").getValue());

            // An in-process call goes through the same registry, so the test expects the unknown
            // method NONE to fail as not found there too.
            ExecutionContext context = CallerUtils.buildExecutionContext("Tester", "standard");
            assertThrows(KokosNotFoundException.class, () -> context.executeFun(Fun.fromString("F(EXB;KS_ECHO;NONE)")));
        } finally {
            kokos.getRegistry().getServices().remove("KS_ECHO");
            server.stop();
        }
    }
}
