/*
 * Fluent builder that fills a single TelbetixDataNode through its setters, each returning the
 * builder for chaining, and hands that node back from build.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;

public class TelbetixDataNodeBuilder {

    /**
     * The one node that every setter writes to. build returns this instance, not a copy, so calls
     * on the builder after build still change the node already built.
     */
    private final TelbetixDataNode node = new TelbetixDataNode();

    public static TelbetixDataNodeBuilder builder() {
        return new TelbetixDataNodeBuilder();
    }

    /**
     * Sets the object T;P with an empty K.
     */
    public TelbetixDataNodeBuilder obj(String t, String p) {
        node.setObj(new FunObject(t, p, ""));
        return this;
    }

    public TelbetixDataNodeBuilder value(String value) {
        node.setValue(value);
        return this;
    }

    public TelbetixDataNodeBuilder fun(String fun) {
        node.setFun(fun);
        return this;
    }

    public TelbetixDataNodeBuilder decode(String decode) {
        node.setDecode(decode);
        return this;
    }

    public TelbetixDataNode build() {
        return node;
    }
}
