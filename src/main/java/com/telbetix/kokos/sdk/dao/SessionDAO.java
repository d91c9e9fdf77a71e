/*
 * Stores per-session string maps as Redis hashes, keyed by session id plus a context name, and
 * falls back to a process-wide in-memory map whenever a Redis call throws. Each public method
 * opens its own RedisClient in try-with-resources, so no connection is held between calls.
 * Variables are one context among others, reached through the save and read wrappers. The clear
 * method removes every context of the session.
 */
package com.telbetix.kokos.sdk.dao;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.db.RedisClient;
import com.telbetix.kokos.sdk.model.datasource.KeyValueDatabaseDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

public class SessionDAO {

    static private final Logger LOGGER = LoggerFactory.getLogger(SessionDAO.class.getName());
    private static final String VARIABLE_CONTEXT = "variables";
    /**
     * This map is shared across all sessions and threads, and entries in it never expire.
     */
    private static final Map<String, Map<String, String>> inMemorySession = new ConcurrentHashMap<>();
    /**
     * Read from the configuration singleton once, when the instance is built.
     */
    private final KeyValueDatabaseDataSource ds;

    private final String sessionId;

    public SessionDAO(String sessionId) {
        this.ds = MicroExecutorBaseConfiguration.getInstance().getDataKeyValueDBDataSource();
        this.sessionId = sessionId;
    }

    public void save(String context, Map<String, String> data, int ttlInSeconds) {
        String key = getKey(context);
        try (RedisClient client = new RedisClient(ds)) {
            client.connect();
            client.hset(key, data);
            client.expire(key, ttlInSeconds);
        } catch (Exception e) {
            LOGGER.warn("Unable to save data into session. The datasource key value of Data has not yet been configured. Configure it to avoid unexpected behavior. Using in-memory session. Error: {}", e.getMessage());
            inMemorySession.put(key, data);
        }
    }

    public void saveVariables(Map<String, String> variables, int ttlInSeconds) {
        save(VARIABLE_CONTEXT, variables, ttlInSeconds);
    }

    public Map<String, String> read(String context) {
        String key = getKey(context);
        try (RedisClient client = new RedisClient(ds)) {
            client.connect();
            return client.hgetAll(key);
        } catch (Exception e) {
            LOGGER.warn("Unable to read session data. The datasource key value of Data has not yet been configured. Configure it to avoid unexpected behavior. Using in-memory session. Error: {}", e.getMessage());
            // The default map is a fresh one that is not stored back, so the caller's changes to
            // it are not saved.
            return inMemorySession.getOrDefault(key, new HashMap<>());
        }
    }

    // This method assume the not-existence of the key returns an empty map and not an error.
    public Map<String, String> readVariables() {
        Map<String, String> result = read(VARIABLE_CONTEXT);
        if (result == null) {
            // Return an empty map, no need fail.
            return new HashMap<>();
        }
        return result;
    }

    /**
     * Deletes every key of this session: sessionId followed by the separator.
     */
    public void clear() {
        try (RedisClient client = new RedisClient(ds)) {
            client.connect();
            String cursor = "0";
            // The pattern is the key prefix plus a glob star, e.g. session abc gives abc_*; count
            // 100 is only a per-call hint to Redis, not a limit on results.
            ScanParams scanParams = new ScanParams().match(getKey("*")).count(100);
            // The scan is complete only when Redis hands back cursor 0 again, so one pass may take
            // several round trips.
            do {
                ScanResult<String> scanResult = client.scan(cursor, scanParams);
                List<String> keys = scanResult.getResult();
                cursor = scanResult.getCursor();
                // SCAN can return an empty batch while the cursor is not yet done, and DEL needs
                // at least one key, hence the check.
                if (!keys.isEmpty()) {
                    client.del(keys.toArray(new String[0]));
                }
            } while (!cursor.equals("0"));
        } catch (Exception e) {
            LOGGER.warn("Unable to clear session data. The datasource key value of Data has not yet been configured. Configure it to avoid unexpected behavior. Using in-memory session. Error: {}", e.getMessage());
            // The fallback removes in-memory keys with the same prefix, e.g. abc_ for session abc.
            inMemorySession.keySet().removeIf(key -> key.startsWith(getKey("")));
        }
    }

    private String getKey(String context) {
        // For session abc and context variables the key is abc_variables.
        return sessionId + "_" + context;
    }
}
