package com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters;

/**
 * A cookie to set on a response; sameSite is None, Strict, Lax or null for no attribute.
 */
public record HttpCookie(String name, String value, long maxAge, String path, String sameSite, boolean httpOnly,
        boolean secure) {
}
