/*
 * Subtype of KokosServiceException whose constructors only forward message and cause, so callers
 * can catch it alone or through the base type.
 */
package com.telbetix.kokos.sdk.exception;

public class KokosBadRequestException extends KokosServiceException {
    public KokosBadRequestException(String message, Exception e) {
        super(message, e);
    }

    public KokosBadRequestException(Exception e) {
        super(e);
    }

    public KokosBadRequestException(Throwable e) {
        super(e);
    }

    public KokosBadRequestException(String message) {
        super(message);
    }
}
