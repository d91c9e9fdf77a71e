/*
 * Shared zero-length byte array for bodiless responses; not instantiable.
 */
package com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters;

public final class HttpUtils {

    public static final byte[] EMPTY_BODY = new byte[0];

    private HttpUtils() {
    }
}
