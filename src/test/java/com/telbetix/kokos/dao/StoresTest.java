/*
 * Runs the persistence layer against the stores set up by TestKokos. One test covers a
 * materialized fun job and its row batches. The other covers SessionDAO, first with Redis
 * reachable and then with it unreachable. Both tests share the process-wide
 * MicroExecutorBaseConfiguration, so the session test has to put back the Redis port it changes.
 */
package com.telbetix.kokos.dao;

import com.telbetix.kokos.TestKokos;
import com.telbetix.kokos.model.MaterializedFunJob;
import com.telbetix.kokos.sdk.dao.SessionDAO;
import com.telbetix.kokos.sdk.db.RedisClient;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.model.FunStatus;
import com.telbetix.kokos.sdk.model.datasource.KeyValueDatabaseDataSource;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.util.TelbetixDataRowBuilder;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StoresTest {

    @BeforeAll
    static void start() throws Exception {
        // Runs once before both tests, so every DAO built below is created after it.
        TestKokos.address();
    }

    @Test
    void dropsRowBatchesWithTheirJobAndWritesBackAJobUpdatedAfterItsDeletion() throws Exception {
        MaterializedFunDAO dao = new MaterializedFunDAO();
        MaterializedFunRowBatchDAO rowBatchDAO = new MaterializedFunRowBatchDAO();
        MaterializedFunJob job = new MaterializedFunJob("k1", "F(EXB;S;F)", FunStatus.RUNNING, "store", "c", "app1");
        dao.saveNewMaterializedFunJob(job);
        TelbetixDataTable table = new TelbetixDataTable();
        table.getRows().add(TelbetixDataRowBuilder.builder().build());
        // Stores one empty row under job key k1, so there is a batch that deleting the job has to
        // take with it.
        rowBatchDAO.persistTableResult("k1", table);
        dao.deleteMaterializedFunJob(job);
        // The test expects first() to return null, meaning no batch for k1 is left after the job
        // is deleted.
        assertNull(rowBatchDAO.findBatchesByJobKey("k1").first());

        job.setStatus(FunStatus.FAILED);
        // The job was deleted above, yet an update with a null first argument is expected to write
        // it back, so the lookup finds it again with status FAILED.
        dao.updateMaterializedFunJob(null, job);
        assertEquals(FunStatus.FAILED, dao.findMaterializedFunJob("k1").getStatus());
    }

    @Test
    void keepsSessionsInRedisAndInMemoryWhenRedisIsDown() throws Exception {
        KeyValueDatabaseDataSource redis = MicroExecutorBaseConfiguration.getInstance().getDataKeyValueDBDataSource();
        SessionDAO session = new SessionDAO("session-redis");
        session.save("ctx", Map.of("a", "1"), 60);
        session.saveVariables(Map.of("v", "2"), 60);
        // A separate RedisClient reads the hash directly, which checks that save stored the
        // context under the DAO name, an underscore and the context name: session-redis_ctx.
        try (RedisClient client = new RedisClient(redis)) {
            client.connect();
            assertEquals(Map.of("a", "1"), client.hgetAll("session-redis_ctx"));
        }
        assertEquals(Map.of("v", "2"), session.readVariables());
        // After clear, both the context and the variables are expected to read back as empty
        // rather than null.
        session.clear();
        assertTrue(session.read("ctx").isEmpty());
        assertTrue(session.readVariables().isEmpty());

        // Port 1 makes Redis unreachable for this block, so SessionDAO must fall back to memory.
        // The data source belongs to the shared configuration instance, so the finally sets the
        // port back to 6379, the value the test assumes later code needs.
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
