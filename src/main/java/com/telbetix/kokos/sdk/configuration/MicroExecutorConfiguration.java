package com.telbetix.kokos.sdk.configuration;

/**
 * The settings of a micro executor started by the SDK; a micro executor extends it with its own
 * settings and names the subclass in its {@link MicroExecutorStartupContext}.
 */
public class MicroExecutorConfiguration extends MicroExecutorBaseConfiguration {

    /** The HTTP port; 0 picks a free one. */
    private int port = 8080;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
