/*
 * Subtype of KokosServiceException adding no fields or logic; constructors forward message and
 * cause, so a base-type catch also handles it.
 */
package com.telbetix.kokos.sdk.exception;

public class KokosUnauthorizedException extends KokosServiceException{
    public KokosUnauthorizedException(String message, Exception e) {
        super(message, e);
    }

    public KokosUnauthorizedException(Exception e) {
        super(e);
    }

    public KokosUnauthorizedException(Throwable e) {
        super(e);
    }

    public KokosUnauthorizedException(String message) {
        super(message);
    }

}
