/*
 * Subtype of KokosServiceException that adds no state; each constructor passes message and cause
 * straight to the base, so either catch works.
 */
package com.telbetix.kokos.sdk.exception;

public class KokosNotFoundException extends KokosServiceException {
    public KokosNotFoundException(String message, Exception e) {
        super(message, e);
    }

    public KokosNotFoundException(Exception e) {
        super(e);
    }

    public KokosNotFoundException(Throwable e) {
        super(e);
    }

    public KokosNotFoundException(String message) {
        super(message);
    }
}
