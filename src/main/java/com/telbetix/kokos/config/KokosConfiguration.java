package com.telbetix.kokos.config;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Kokos settings: the SDK's plus the batch section and the Quartz properties.
 */
public class KokosConfiguration extends MicroExecutorConfiguration {

    private Batch batch = new Batch();
    /** Quartz properties (org.quartz.*); RAMJobStore unless they name another store. */
    private Map<String, String> quartz = new LinkedHashMap<>();

    /**
     * The configuration the micro executor started with.
     */
    public static KokosConfiguration getInstance() {
        return (KokosConfiguration) MicroExecutorBaseConfiguration.getInstance();
    }

    public Batch getBatch() {
        return batch;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public Map<String, String> getQuartz() {
        return quartz;
    }

    public void setQuartz(Map<String, String> quartz) {
        this.quartz = quartz;
    }

    public Properties getQuartzProperties() {
        Properties properties = new Properties();
        properties.putAll(quartz);
        return properties;
    }

    public static class Batch {
        /** true: ONE.SHT jobs go to Quartz; false: they run in this process and are lost on restart. */
        private boolean persistence;

        public boolean isPersistence() {
            return persistence;
        }

        public void setPersistence(boolean persistence) {
            this.persistence = persistence;
        }
    }
}
