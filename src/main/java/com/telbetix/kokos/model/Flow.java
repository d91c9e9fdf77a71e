package com.telbetix.kokos.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow: its steps as fun strings, in order, and its setup.
 */
public class Flow {

    private List<String> fun = new ArrayList<>();
    private FlowSetup setup;

    public List<String> getFun() {
        return fun;
    }

    /**
     * A null list (a script without steps) leaves the flow empty.
     */
    public void setFun(List<String> fun) {
        this.fun = fun != null ? fun : new ArrayList<>();
    }

    public FlowSetup getSetup() {
        return setup;
    }

    public void setSetup(FlowSetup setup) {
        this.setup = setup;
    }
}
