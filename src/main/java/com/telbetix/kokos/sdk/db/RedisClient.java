/*
 * Wraps one Jedis connection to the server named by a key-value data source and exposes hash,
 * expiry, scan and delete commands. connect authenticates and selects the configured database, so
 * it should run before the commands. close releases the connection.
 */
package com.telbetix.kokos.sdk.db;

import com.telbetix.kokos.sdk.model.datasource.KeyValueDatabaseDataSource;

import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

/**
 * One connection to the Redis server of a KEY_VALUE_DATABASE data source.
 */
public class RedisClient implements AutoCloseable {

    /**
     * Two seconds, handed to the Jedis constructor as its timeout.
     */
    private static final int TIMEOUT_MS = 2000;

    private final Jedis jedis;
    private final KeyValueDatabaseDataSource dataSource;

    /**
     * @throws IllegalStateException when the data source is null
     */
    public RedisClient(KeyValueDatabaseDataSource dataSource) {
        if (dataSource == null) {
            throw new IllegalStateException("No KEY_VALUE_DATABASE data source is configured");
        }
        this.dataSource = dataSource;
        this.jedis = new Jedis(dataSource.getHost(), dataSource.getPort(), TIMEOUT_MS);
    }

    public void connect() {
        jedis.connect();
        // A null password skips AUTH, for servers that require none.
        if (dataSource.getPassword() != null) {
            jedis.auth(dataSource.getPassword());
        }
        // Selects the configured logical database so keys land there rather than in the default
        // one.
        jedis.select(dataSource.getDatabase());
    }

    public long hset(String key, Map<String, String> data) {
        return jedis.hset(key, data);
    }

    public long expire(String key, long seconds) {
        return jedis.expire(key, seconds);
    }

    public Map<String, String> hgetAll(String key) {
        return jedis.hgetAll(key);
    }

    public ScanResult<String> scan(String cursor, ScanParams params) {
        return jedis.scan(cursor, params);
    }

    public long del(String... keys) {
        return jedis.del(keys);
    }

    @Override
    public void close() {
        jedis.close();
    }
}
