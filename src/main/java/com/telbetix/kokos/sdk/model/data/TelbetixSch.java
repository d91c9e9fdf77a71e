package com.telbetix.kokos.sdk.model.data;

/**
 * A card (scheda) to open: its name and the fun that fills it.
 */
public class TelbetixSch {

    private String name;
    private String fun;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }
}
