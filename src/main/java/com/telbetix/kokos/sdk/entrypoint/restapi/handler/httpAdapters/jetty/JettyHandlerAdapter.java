/*
 * Bridges Jetty's handler interface to the SDK HttpHandler. Each incoming request is copied into
 * an HttpRequest, the Jetty response and callback are wrapped in an HttpResponse, and the wrapped
 * handler is called. The handler ends the exchange through HttpResponse methods that pass the
 * Jetty callback on.
 */
package com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.jetty;

import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpHandler;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpRequest;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpResponse;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.util.IO;

public class JettyHandlerAdapter extends Handler.Abstract {
    private final HttpHandler httpHandler;

    public JettyHandlerAdapter(HttpHandler httpHandler) {
        this.httpHandler = httpHandler;
    }

    @Override
    public boolean handle(Request jettyReq, org.eclipse.jetty.server.Response jettyRes, org.eclipse.jetty.util.Callback jettyCallback) {
        // Both paths return true, so Jetty treats every request as taken. An exception from
        // conversion or from the handler is reported by failing the callback instead.
        try {
            HttpRequest httpRequest = convertRequest(jettyReq);
            HttpResponse httpResponse = new HttpResponse(jettyReq, jettyRes, jettyCallback);
            httpHandler.handle(httpRequest, httpResponse);
            return true;
        } catch (Exception e) {
            jettyCallback.failed(e);
            return true;
        }
    }

    private HttpRequest convertRequest(Request jettyReq) {

        // Convert headers
        final var headers = new LinkedHashMap<String, List<String>>();
        // Repeated header names collect their values in arrival order under one key, and
        // LinkedHashMap keeps names in first-seen order.
        for (var field : jettyReq.getHeaders()) {
            headers.computeIfAbsent(field.getName(), k -> new ArrayList<>())
                    .add(field.getValue());
        }

        // Convert query params
        final var queryParams = new LinkedHashMap<String, List<String>>();
        // Jetty groups query values by name, so getValues carries all of them, e.g. a=1&a=2 gives
        // a mapped to 1 and 2.
        var fields = Request.extractQueryParameters(jettyReq);
        for (var field : fields) {
            queryParams.put(field.getName(), field.getValues());
        }

        // Convert body, falling back to an empty body if it cannot be read
        byte[] body;
        // The whole body is read into memory. Any read failure yields an empty body, so the
        // handler cannot tell it apart from a request that had none.
        try {
            body = IO.readBytes(Request.asInputStream(jettyReq));
        } catch (Exception e) {
            body = HttpUtils.EMPTY_BODY;
        }

        return HttpRequest.builder()
                .method(jettyReq.getMethod())
                .path(jettyReq.getHttpURI().getPath())
                .queryString(jettyReq.getHttpURI().getQuery())
                .headers(headers)
                .queryParams(queryParams)
                .body(body)
                .build();

    }
}
