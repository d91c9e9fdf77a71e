package com.telbetix.kokos.sdk.model;

/**
 * Flow being run; a null or empty flowId means no flow. fun is the fun string that loaded the top
 * flow, and funToExecute counts the funs it is expected to run.
 */
public class FlowContext {

    private String flowId;
    private String flowName;
    private int funToExecute;
    private String fun;

    public FlowContext() {
    }

    public FlowContext(String flowId, String flowName, int funToExecute, String fun) {
        this.flowId = flowId;
        this.flowName = flowName;
        this.funToExecute = funToExecute;
        this.fun = fun;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public int getFunToExecute() {
        return funToExecute;
    }

    public void setFunToExecute(int funToExecute) {
        this.funToExecute = funToExecute;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }
}
