package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telbetix.kokos.sdk.model.Registry;
import com.telbetix.kokos.sdk.model.datasource.DataSource;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.KeyValueDatabaseDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings the SDK reads, bound from the settings YAML at start. Until a micro executor
 * starts, {@link #getInstance()} answers defaults (no timeout, platform threads).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MicroExecutorBaseConfiguration {

    private static volatile MicroExecutorBaseConfiguration instance = new MicroExecutorBaseConfiguration();

    private String microExecutorId;
    /** Milliseconds; 0 runs funs on the caller's thread with no limit. */
    private int funExecutionTimeout;
    private boolean useVirtualThreads;
    /** The package of this micro executor's service classes, one class per service name. */
    private String servicesPackage;
    private Registry registry = new Registry();
    private List<DataSource> dataSources = new ArrayList<>();
    /** The apps file read by {@link AppsConfigurationManager#load()}. */
    private String appsFile;

    public static MicroExecutorBaseConfiguration getInstance() {
        return instance;
    }

    public static void setInstance(MicroExecutorBaseConfiguration configuration) {
        instance = configuration;
    }

    public String getMicroExecutorId() {
        return microExecutorId;
    }

    public void setMicroExecutorId(String microExecutorId) {
        this.microExecutorId = microExecutorId;
    }

    public int getFunExecutionTimeout() {
        return funExecutionTimeout;
    }

    public void setFunExecutionTimeout(int funExecutionTimeout) {
        this.funExecutionTimeout = funExecutionTimeout;
    }

    public boolean getUseVirtualThreads() {
        return useVirtualThreads;
    }

    public void setUseVirtualThreads(boolean useVirtualThreads) {
        this.useVirtualThreads = useVirtualThreads;
    }

    public String getServicesPackage() {
        return servicesPackage;
    }

    public void setServicesPackage(String servicesPackage) {
        this.servicesPackage = servicesPackage;
    }

    public Registry getRegistry() {
        return registry;
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }

    public List<DataSource> getDataSources() {
        return dataSources;
    }

    public void setDataSources(List<DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public String getAppsFile() {
        return appsFile;
    }

    public void setAppsFile(String appsFile) {
        this.appsFile = appsFile;
    }

    /** The first KEY_VALUE_DATABASE data source, or null. */
    @JsonIgnore
    public KeyValueDatabaseDataSource getDataKeyValueDBDataSource() {
        return first(KeyValueDatabaseDataSource.class);
    }

    /** The first DOCUMENT_DATABASE data source, or null. */
    @JsonIgnore
    public DocumentDatabaseDataSource getDataDocumentDBDataSource() {
        return first(DocumentDatabaseDataSource.class);
    }

    private <T extends DataSource> T first(Class<T> type) {
        return dataSources.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
