package com.telbetix.kokos.sdk.model.data;

public class TelbetixAction {

    /**
     * Fun string to run after the response.
     */
    private String exec;

    public String getExec() {
        return exec;
    }

    public void setExec(String exec) {
        this.exec = exec;
    }
}
