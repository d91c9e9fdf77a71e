package com.telbetix.kokos.model;

import java.util.List;

/**
 * A YAML flow script, SCP_A11/&lt;flow&gt;.yaml in the app's libraries:
 * {@code fun: [steps]} and {@code flowSetup: {stopOnError: true|false}}.
 */
public class Loa11Script {

    private List<String> fun;
    private FlowSetup flowSetup;

    public List<String> getFun() {
        return fun;
    }

    public void setFun(List<String> fun) {
        this.fun = fun;
    }

    public FlowSetup getFlowSetup() {
        return flowSetup;
    }

    public void setFlowSetup(FlowSetup flowSetup) {
        this.flowSetup = flowSetup;
    }
}
