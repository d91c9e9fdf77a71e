package com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters;

/**
 * Interface to handle HTTP requests and responses.
 *
 * <p>Implementations should process the incoming {@link HttpRequest} and
 * generate a response using {@link HttpResponse}.</p>
 */
@FunctionalInterface
public interface HttpHandler {

    /**
     * Handles an HTTP request by processing the given {@link HttpRequest} and
     * providing a response through {@link HttpResponse}.
     *
     * @param request  the incoming HTTP request
     * @param response the HTTP response to send back
     * @throws InterruptedException if the handling is interrupted
     */
    void handle(HttpRequest request, HttpResponse response) throws InterruptedException;
}
