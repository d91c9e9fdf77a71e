/*
 * Subtype of KokosServiceException whose four constructors just forward to the base, letting
 * callers catch it separately or via the shared base type.
 */
package com.telbetix.kokos.sdk.exception;

public class KokosServiceUnavailableException extends KokosServiceException{

    public KokosServiceUnavailableException(String message, Exception e) {
        super(message, e);
    }

    public KokosServiceUnavailableException(Exception e) {
        super(e);
    }

    public KokosServiceUnavailableException(Throwable e) {
        super(e);
    }

    public KokosServiceUnavailableException(String message) {
        super(message);
    }

}
