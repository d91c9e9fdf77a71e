/*
 * Carries the inputs for starting a micro executor: a fixed id and configuration class, plus an
 * optional settings file path, a callback typed to that configuration class, metadata and a map of
 * HTTP handler overrides. The generic bound ties the callback's argument type to the configuration
 * class given here.
 */
package com.telbetix.kokos.sdk.configuration;

import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpHandler;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class MicroExecutorStartupContext<T extends MicroExecutorConfiguration> {
    private final String microExecutorId;
    private final Class<T> configurationClass;
    /**
     * Optional; these three stay null until their setters are called.
     */
    private Path settingsFilePath;
    private Consumer<T> callBackFunction;
    private Map<String, String> microExecutorMetadata;

    /**
     * Created empty and returned as the live map, so overrides are added by putting entries into
     * getHandlersOverride() rather than through a setter.
     */
    private final Map<String, HttpHandler> handlersOverride;

    public MicroExecutorStartupContext(String meId, Class<T> configurationClass) {
        this.microExecutorId = meId;
        this.configurationClass = configurationClass;
        this.handlersOverride = new HashMap<>();
    }

    public String getMicroExecutorId() {
        return microExecutorId;
    }

    public Class<T> getConfigurationClass() {
        return configurationClass;
    }

    public Consumer<T> getCallBackFunction() {
        return callBackFunction;
    }

    public void setCallBackFunction(Consumer<T> callBackFunction) {
        this.callBackFunction = callBackFunction;
    }

    public Map<String, String> getMicroExecutorMetadata() {
        return microExecutorMetadata;
    }

    public void setMicroExecutorMetadata(Map<String, String> microExecutorMetadata) {
        this.microExecutorMetadata = microExecutorMetadata;
    }

    public Path getSettingsFilePath() {
        return settingsFilePath;
    }

    public void setSettingsFilePath(Path settingsFilePath) {
        this.settingsFilePath = settingsFilePath;
    }

    public Map<String, HttpHandler> getHandlersOverride() {
        return handlersOverride;
    }
}
