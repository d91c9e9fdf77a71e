/*
 * Carries one text message with a gravity of INFO, ERROR or UNAUTHORIZED and a mode from the
 * nested enums; all three fields stay null until set.
 */
package com.telbetix.kokos.sdk.model.data;

public class TelbetixMessage {

    public enum TelbetixMessageGravity {
        INFO, ERROR, UNAUTHORIZED
    }

    public enum TelbetixMessageMode {
        IN, TN
    }

    private String message;
    private TelbetixMessageGravity gravity;
    /**
     * Null by default, so readers of a message must handle a missing mode as well as the two
     * constants.
     */
    private TelbetixMessageMode mode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TelbetixMessageGravity getGravity() {
        return gravity;
    }

    public void setGravity(TelbetixMessageGravity gravity) {
        this.gravity = gravity;
    }

    public TelbetixMessageMode getMode() {
        return mode;
    }

    public void setMode(TelbetixMessageMode mode) {
        this.mode = mode;
    }
}
