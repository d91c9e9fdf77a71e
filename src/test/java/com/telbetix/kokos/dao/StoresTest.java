package com.telbetix.kokos.dao;

import com.mongodb.client.model.Filters;
import com.telbetix.kokos.TestKokos;
import com.telbetix.kokos.model.MaterializedFunJob;
import com.telbetix.kokos.sdk.caller.CallerUtils;
import com.telbetix.kokos.sdk.dao.BatchTrackingDAO;
import com.telbetix.kokos.sdk.dao.SessionDAO;
import com.telbetix.kokos.sdk.db.MongoDatabaseProvider;
import com.telbetix.kokos.sdk.db.RedisClient;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.BatchContext;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FlowContext;
import com.telbetix.kokos.sdk.model.FunStatus;
import com.telbetix.kokos.sdk.model.datasource.KeyValueDatabaseDataSource;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StoresTest {

    @BeforeAll
    static void start() throws Exception {
        TestKokos.address();
    }

    @Test
    void keepsMaterializedJobsAndDropsTheirRowBatchesWithThem() throws Exception {
        MaterializedFunDAO dao = new MaterializedFunDAO();
        MaterializedFunRowBatchDAO rowBatchDAO = new MaterializedFunRowBatchDAO();
        dao.saveNewMaterializedFunJob(new MaterializedFunJob("k1", "F(EXB;S;F)", FunStatus.RUNNING, "store", "c", "app1"));
        dao.saveNewMaterializedFunJob(new MaterializedFunJob("k2", "F(EXB;S;G)", FunStatus.RUNNING, "store", "c", "app2"));

        MaterializedFunJob job = dao.findMaterializedFunJob("k1");
        job.setStatus(FunStatus.COMPLETED);
        job.setResult("{}");
        job.setLastExecution(LocalDateTime.of(2026, 1, 2, 3, 4));
        dao.updateMaterializedFunJob(null, job);
        List<MaterializedFunJob> jobs = dao.findMaterializedFunJobByUserAndApp("store", "app1");
        assertEquals(1, jobs.size());
        assertEquals(FunStatus.COMPLETED, jobs.getFirst().getStatus());
        assertEquals(LocalDateTime.of(2026, 1, 2, 3, 4), jobs.getFirst().getLastExecution());

        TelbetixDataTable table = new TelbetixDataTable();
        table.getRows().add(TelbetixDataRowBuilder.builder().build());
        rowBatchDAO.persistTableResult("k1", table);
        assertNotNull(rowBatchDAO.findBatchesByJobKey("k1").first());
        dao.deleteMaterializedFunJob(job);
        assertNull(dao.findMaterializedFunJob("k1"));
        assertNull(rowBatchDAO.findBatchesByJobKey("k1").first());

        MaterializedFunJob deleted = new MaterializedFunJob("k3", "F(EXB;S;F)", FunStatus.FAILED, "store", "c", "app1");
        dao.updateMaterializedFunJob(null, deleted);
        assertNull(dao.findMaterializedFunJob("k3"));
    }

    @Test
    void tracksBatchFunsAndFlowSteps() throws Exception {
        ExecutionContext context = CallerUtils.buildExecutionContext("tracker", "standard");
        context.setBatchContext(new BatchContext("batch-t", "job-t", 2));
        context.setFlowContext(new FlowContext("flow-t", "FLOW", 3, "F(FLU;B;C)"));
        BatchTrackingDAO batchDAO = new BatchTrackingDAO();
        assertTrue(batchDAO.probe(context));
        batchDAO.trackFun("me", context, Fun.fromString("F(EXB;S;F)"), FunStatus.FAILED, new IllegalStateException("boom"));
        new FlowTrackingDAO().trackFun(context, "F(EXB;S;G)", FunStatus.FAILED, "bad");

        Document batchEvent = MongoDatabaseProvider.getDatabase().getCollection(BatchTrackingDAO.COLLECTION).find(Filters.eq("batchJobId", "batch-t")).first();
        assertEquals("FAILED", batchEvent.getString("status"));
        assertEquals("java.lang.IllegalStateException: boom", batchEvent.getString("error"));
        assertEquals("job-t", batchEvent.getString("scheduledJobId"));
        Document flowEvent = MongoDatabaseProvider.getDatabase().getCollection(FlowTrackingDAO.COLLECTION).find(Filters.eq("flowId", "flow-t")).first();
        assertEquals("F(EXB;S;G)", flowEvent.getString("fun"));
        assertEquals("bad", flowEvent.getString("message"));
        assertEquals("tracker", flowEvent.getString("user"));
    }

    @Test
    void keepsSessionsInRedisAndInMemoryWhenRedisIsDown() throws Exception {
        KeyValueDatabaseDataSource redis = MicroExecutorBaseConfiguration.getInstance().getDataKeyValueDBDataSource();
        SessionDAO session = new SessionDAO("session-redis");
        session.save("ctx", Map.of("a", "1"), 60);
        session.saveVariables(Map.of("v", "2"), 60);
        try (RedisClient client = new RedisClient(redis)) {
            client.connect();
            assertEquals(Map.of("a", "1"), client.hgetAll("session-redis_ctx"));
        }
        assertEquals(Map.of("v", "2"), session.readVariables());
        session.clear();
        assertTrue(session.read("ctx").isEmpty());
        assertTrue(session.readVariables().isEmpty());

        redis.setPort(1);
        try {
            SessionDAO offline = new SessionDAO("session-memory");
            offline.save("ctx", Map.of("b", "2"), 60);
            assertEquals(Map.of("b", "2"), offline.read("ctx"));
            offline.clear();
            assertTrue(offline.read("ctx").isEmpty());
        } finally {
            redis.setPort(6379);
        }
    }
}
