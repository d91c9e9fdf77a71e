/*
 * Fluent builder that sets the text, mode and gravity of one TelbetixMessage and returns that same
 * message from build.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixMessage;

public class TelbetixMessageBuilder {

    /**
     * build does not copy this message, so setting fields afterwards alters a message already
     * handed out.
     */
    private final TelbetixMessage msg = new TelbetixMessage();

    public static TelbetixMessageBuilder builder() {
        return new TelbetixMessageBuilder();
    }

    public TelbetixMessageBuilder message(String message) {
        msg.setMessage(message);
        return this;
    }

    public TelbetixMessageBuilder mode(TelbetixMessage.TelbetixMessageMode mode) {
        msg.setMode(mode);
        return this;
    }

    public TelbetixMessageBuilder gravity(TelbetixMessage.TelbetixMessageGravity gravity) {
        msg.setGravity(gravity);
        return this;
    }

    public TelbetixMessage build() {
        return msg;
    }
}
