package com.telbetix.kokos.model;

public class FlowSetup {

    /** Stop the flow at the first failing step, instead of reporting it and going on. */
    private boolean stopOnError;

    public boolean isStopOnError() {
        return stopOnError;
    }

    public void setStopOnError(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }
}
