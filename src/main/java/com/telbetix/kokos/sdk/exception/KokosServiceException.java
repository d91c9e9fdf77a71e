/*
 * Checked base exception that the five Kokos exceptions in this package extend; constructors hand
 * message and cause unchanged to Exception.
 */
package com.telbetix.kokos.sdk.exception;

public class KokosServiceException extends Exception {
    public KokosServiceException(String message, Exception e) {
        super(message, e);
    }

    public KokosServiceException(Exception e) {
        super(e);
    }

    public KokosServiceException(Throwable e) {
        super(e);
    }

    public KokosServiceException(String message) {
        super(message);
    }
}
