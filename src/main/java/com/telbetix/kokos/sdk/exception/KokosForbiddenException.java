/*
 * Subtype of KokosServiceException with forwarding constructors only; catching the base type also
 * catches it, while a narrower catch singles it out.
 */
package com.telbetix.kokos.sdk.exception;

public class KokosForbiddenException extends KokosServiceException {
    public KokosForbiddenException(String message, Exception e) {
        super(message, e);
    }

    public KokosForbiddenException(Exception e) {
        super(e);
    }

    public KokosForbiddenException(Throwable e) {
        super(e);
    }

    public KokosForbiddenException(String message) {
        super(message);
    }
}
