/*
 * Tests the scheduling service KS_194_04B. SET.CRN and DEL.CRN create and delete cron jobs, and
 * ONE.SHT schedules a single run. LST.GPE lists the jobs of group GPE, which hold one-shots and
 * delayed programs but not cron jobs. Cron jobs can also be read and deleted as entities of
 * KS_194_04A, with codes of the form "<name>_<cron>". Firing is checked in the batch-tracking
 * collection, polled with TestKokos.await because runs happen later on scheduler threads. One test
 * turns off the singleton batch persistence flag and restores it in a finally block.
 */
package com.telbetix.kokos.service;

import com.mongodb.client.model.Filters;
import com.telbetix.kokos.TestKokos;
import com.telbetix.kokos.config.KokosConfiguration;
import com.telbetix.kokos.quartz.QuartzSchedulerService;
import com.telbetix.kokos.sdk.caller.CallerUtils;
import com.telbetix.kokos.sdk.dao.BatchTrackingDAO;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.batch.BatchUtils;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.conversions.Bson;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SchedulingTest {

    private static final String LIST = "F(EXB;KS_194_04B;LST.GPE)";

    private static HttpResponse<String> run(String function, String input) throws Exception {
        return TestKokos.fun("KS_194_04B/" + function, "FBK", input);
    }

    /**
     * Asserts 200 first, so an error answer fails with its body.
     */
    private static String message(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return ObjectMapperWrapper.getReader().readValue(response.body(), TelbetixDataTable.class).getMessages().getFirst().getMessage();
    }

    private static List<Map<String, TelbetixDataCell>> gpeRows() throws Exception {
        // Plain EXB call with empty input; each row is reduced to its cells keyed by column name.
        HttpResponse<String> response = TestKokos.fun("KS_194_04B/LST.GPE", "EXB", "");
        return ObjectMapperWrapper.getReader().readValue(response.body(), TelbetixDataTable.class).getRows().stream()
                .map(TelbetixDataRow::getCells).toList();
    }

    private static boolean tracked(Bson filter) {
        // True as soon as one tracking document matches.
        return !TestKokos.tracked(BatchTrackingDAO.COLLECTION, filter).isEmpty();
    }

    @Test
    void setsListsAndDeletesCronJobs() throws Exception {
        // The space in "cron job" becomes an underscore, giving the name cron_job.
        String input = "NAME(cron job) CRON(0 0 3 * * ?) ENV(standard) FUN(" + LIST + ")";
        assertEquals("CronJob cron_job Created", message(run("SET.CRN", input)));
        assertTrue(run("SET.CRN", input).body().contains("already exists"));
        // Invalid input is answered as a plain error body, not as a table.
        assertEquals("Invalid fun: ", run("SET.CRN", "NAME(x) CRON(0 0 3 * * ?) ENV(standard) FUN()").body());
        assertEquals("Invalid fun: nofun", run("SET.CRN", "NAME(x) CRON(0 0 3 * * ?) ENV(standard) FUN(nofun)").body());
        assertEquals("Environment nope not found", run("SET.CRN", "NAME(x) CRON(0 0 3 * * ?) ENV(nope) FUN(" + LIST + ")").body());
        // A second job in environment legacy, used below to check the entity list and entity
        // deletion.
        message(run("SET.CRN", "NAME(other) CRON(0 0 4 * * ?) ENV(legacy) FUN(" + LIST + ")"));

        // URLEncoder uses form encoding and turns spaces into "+", so "+" is swapped for %20;
        // otherwise the path would not match the code "cron_job_0 0 3 * * ?".
        String id = "/v3/entity/KS_194_04A/" + URLEncoder.encode("cron_job_0 0 3 * * ?", StandardCharsets.UTF_8).replace("+", "%20");
        Map<?, ?> oavs = (Map<?, ?>) ObjectMapperWrapper.getMapper().readValue(TestKokos.call("GET", id, null).body(), Map.class).get("oavs");
        assertEquals(Map.of("value", "cron_job"), oavs.get("I/01"));
        assertEquals(Map.of("value", "0 0 3 * * ?"), oavs.get("I/09"));
        assertEquals(Map.of("value", LIST), oavs.get("I/10"));
        // The entity stores I/08 as the number 2, not as a string.
        assertEquals(Map.of("value", 2), oavs.get("I/08"));
        assertTrue(TestKokos.call("GET", "/v3/entity/KS_194_04A", null).body().contains("\"code\":\"other_0 0 4 * * ?\""));
        // Cron jobs do not show up among the GPE rows.
        assertTrue(gpeRows().stream().noneMatch(row -> row.get("code").getValue().startsWith("cron_job")));

        assertEquals("CronJob cron_job Deleted", message(run("DEL.CRN", "NAME(cron_job) ENV(standard)")));
        // The environment acts as the job's group, so deleting again in standard finds nothing.
        assertEquals("CronJob cron_job in group standard not found", run("DEL.CRN", "NAME(cron_job) ENV(standard)").body());
        // Deleting through the entity endpoint also removes the job, as the list check below
        // shows.
        assertEquals(200, TestKokos.call("DELETE", "/v3/entity/KS_194_04A/" + URLEncoder.encode("other_0 0 4 * * ?", StandardCharsets.UTF_8).replace("+", "%20"), null).statusCode());
        assertFalse(TestKokos.call("GET", "/v3/entity/KS_194_04A", null).body().contains("other_"));
    }

    @Test
    void firesCronJobs() throws Exception {
        message(run("SET.CRN", "NAME(every second) CRON(* * * * * ?) ENV(standard) FUN(" + LIST + ")"));
        // Fires every second; the job is deleted once one completed run by user CRON is seen.
        TestKokos.await(() -> tracked(Filters.and(Filters.eq("scheduledJobId", "every_second"), Filters.eq("status", "COMPLETED"), Filters.eq("user", "CRON"))));
        message(run("DEL.CRN", "NAME(every_second) ENV(standard)"));
    }

    @Test
    void firesOneShotsThroughQuartzOrInProcess() throws Exception {
        // LIST contains one ")", so replace gives "F(EXB;KS_194_04B;LST.GPE) INPUT(ENTRY(Q(1)))",
        // and the ENTRY value Q(1) lets the row be found below.
        assertEquals("Execution for one time Created", message(run("ONE.SHT", "FUN(" + LIST.replace(")", ") INPUT(ENTRY(Q(1)))") + ") DLY(2)")));
        Map<String, TelbetixDataCell> job = gpeRows().stream().filter(row -> "Q(1)".equals(row.get("entry").getValue())).findFirst().orElseThrow();
        assertEquals("2", job.get("dly").getValue());
        assertEquals("Tester", job.get("usr").getValue());
        assertEquals("standard", job.get("env").getValue());
        // The job code starts with the service and function joined by a dot, followed by "+".
        assertTrue(job.get("code").getValue().startsWith("KS_194_04B.LST.GPE+"));
        TestKokos.await(() -> tracked(Filters.eq("scheduledJobId", job.get("code").getValue())));

        // The flag lives in the singleton configuration, so finally turns it back on for the other
        // tests.
        KokosConfiguration.getInstance().getBatch().setPersistence(false);
        try {
            message(TestKokos.call("POST", "/v3/fun/KS_194_04B/ONE.SHT", "{\"component\":\"FBK\",\"input\":\"FUN(" + LIST + ") DLY(1)\"}",
                    "X-Data-Auth", "{\"username\":\"InProcess\",\"app\":\"standard\"}", "Accept", "application/telbetix-json"));
            // Without persistence the one-shot never appears in LST.GPE, yet it still runs and is
            // tracked as completed.
            assertTrue(gpeRows().stream().noneMatch(row -> "InProcess".equals(row.get("usr").getValue())));
            TestKokos.await(() -> tracked(Filters.and(Filters.eq("user", "InProcess"), Filters.eq("status", "COMPLETED"))));
        } finally {
            KokosConfiguration.getInstance().getBatch().setPersistence(true);
        }
        // No DLY here; the run is matched by its exact fun, INPUT included.
        message(run("ONE.SHT", "FUN(" + LIST + " INPUT(ENTRY(NOW(1))))"));
        TestKokos.await(() -> tracked(Filters.eq("fun", LIST + " INPUT(ENTRY(NOW(1)))")));
    }

    @Test
    void schedulesAProgramAfterADelay() throws Exception {
        TestKokos.address();
        // LinkedHashMap keeps A before B, which gives the entry "A(1) B(2) " with its trailing
        // space.
        Map<String, String> params = new LinkedHashMap<>(Map.of("A", "1"));
        params.put("B", "2");
        BatchUtils.executeProgramAfterDelay("PGM9", new LinkedHashMap<>(params), CallerUtils.buildExecutionContext("Tester", "standard"), 600);
        Map<String, TelbetixDataCell> job = gpeRows().stream().filter(row -> row.get("code").getValue().startsWith("PGM9+")).findFirst().orElseThrow();
        assertEquals("A(1) B(2) ", job.get("entry").getValue());
        assertEquals("600", job.get("dly").getValue());
        // Removes the delayed program from group GPE, so it does not stay scheduled after the
        // test.
        QuartzSchedulerService.getInstance().deleteCronJob(job.get("code").getValue(), "GPE");
    }
}
