package com.telbetix.kokos.sdk.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Result of a fun as read back from the full printer's JSON. Concrete, because components
 * without a specific structure (FBK, INP, ...) are read into this class. The ignoreUnknown
 * annotation is inherited by the table and the tree.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelbetixDataStructure {

    private List<TelbetixMessage> messages;
    private List<TelbetixAction> actions;
    private TelbetixSetup setup;

    public List<TelbetixMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<TelbetixMessage> messages) {
        this.messages = messages;
    }

    public List<TelbetixAction> getActions() {
        return actions;
    }

    public void setActions(List<TelbetixAction> actions) {
        this.actions = actions;
    }

    public TelbetixSetup getSetup() {
        return setup;
    }

    public void setSetup(TelbetixSetup setup) {
        this.setup = setup;
    }
}
