/*
 * Starts a micro executor in-process with settings from me-b.yaml and handlers given as path
 * overrides. It then calls them over HTTP to check status, repeated headers, chunked bodies,
 * cookie attributes, inline and attachment files, a redirect, and the 500 for a thrown exception.
 * One server serves the whole class and is stopped after all tests.
 */
package com.telbetix.kokos.sdk.entrypoint;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorStartupContext;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpCookie;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Custom handlers of a micro executor, given as handler overrides.
 */
class HttpAdapterTest {

    @TempDir
    static Path folder;
    private static Server server;

    @BeforeAll
    static void start() throws Exception {
        Path file = Files.writeString(folder.resolve("data.txt"), "file content");
        // The configuration instance held before startup is saved and set back right after
        // MicroExecutorLauncher.start. Whatever the launcher installed for me-http therefore does
        // not stay in place for other tests.
        MicroExecutorBaseConfiguration previous = MicroExecutorBaseConfiguration.getInstance();
        MicroExecutorStartupContext<MicroExecutorConfiguration> context = new MicroExecutorStartupContext<>("me-http", MicroExecutorConfiguration.class);
        context.setSettingsFilePath(Path.of("src/test/resources/me-b.yaml"));
        context.getHandlersOverride().put("/echo", (request, response) -> {
            response.status(201);
            // Two maps with the same name give two X-Echo values. The first is the toString of the
            // q values, [1, 2] for q=1&q=2. The second is the X-In request header, read here under
            // a lowercase name.
            response.headers(List.of(Map.of("X-Echo", request.queryParams().get("q").toString()), Map.of("X-Echo", request.header("x-in"))));
            // The body and then the method with the query string go out as two chunks, giving
            // body|POST q=1&q=2. closeStream ends the response.
            response.writeChunk(request.body());
            response.writeChunk(("|" + request.method() + " " + request.queryString()).getBytes());
            response.closeStream();
        });
        context.getHandlersOverride().put("/cookie", (request, response) -> {
            // The test reads these arguments back as name k, value v, Max-Age 60 and SameSite Lax,
            // and expects HttpOnly in the header.
            response.setCookie(new HttpCookie("k", "v", 60, "/", "Lax", true, false));
            response.send(204);
        });
        // A null name is expected to send the file inline under its own name. /download passes
        // report.txt and expects an attachment.
        context.getHandlersOverride().put("/file", (request, response) -> sendFile(response, file, null));
        context.getHandlersOverride().put("/download", (request, response) -> sendFile(response, file, "report.txt"));
        context.getHandlersOverride().put("/redirect", (request, response) -> response.redirect("/elsewhere"));
        context.getHandlersOverride().put("/boom", (request, response) -> {
            throw new IllegalStateException("boom");
        });
        server = MicroExecutorLauncher.start(context);
        MicroExecutorBaseConfiguration.setInstance(previous);
    }

    /**
     * Wraps the checked IOException in an IllegalStateException, because the handler lambdas
     * cannot throw it.
     */
    private static void sendFile(com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpResponse response, Path file, String name) {
        try {
            if (name == null) {
                response.sendFile(file, false);
            } else {
                response.sendFile(file, name, true);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static HttpResponse<String> call(String path, String body) throws Exception {
        // Uses a new client per call. Every request is a POST carrying X-In: in, sent to the port
        // the server actually bound.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getURI().getPort() + path))
                .header("X-In", "in").POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void answersWithStatusHeadersChunksCookiesFilesAndRedirects() throws Exception {
        HttpResponse<String> echo = call("/echo?q=1&q=2", "body");
        assertEquals(201, echo.statusCode());
        assertEquals(List.of("[1, 2]", "in"), echo.headers().allValues("X-Echo"));
        assertEquals("body|POST q=1&q=2", echo.body());

        String cookie = call("/cookie", "").headers().firstValue("Set-Cookie").orElseThrow();
        assertTrue(cookie.startsWith("k=v") && cookie.contains("Max-Age=60") && cookie.contains("HttpOnly") && cookie.contains("SameSite=Lax"), cookie);

        HttpResponse<String> inline = call("/file", "");
        assertEquals("file content", inline.body());
        assertEquals("inline; filename=\"data.txt\"", inline.headers().firstValue("Content-Disposition").orElseThrow());
        assertEquals("attachment; filename=\"report.txt\"", call("/download", "").headers().firstValue("Content-Disposition").orElseThrow());

        HttpResponse<String> redirect = call("/redirect", "");
        // HttpClient.newHttpClient does not follow redirects by default, so the 303 itself is
        // seen, with a Location ending in /elsewhere.
        assertEquals(303, redirect.statusCode());
        assertTrue(redirect.headers().firstValue("Location").orElseThrow().endsWith("/elsewhere"));
        // The exception thrown by the handler is expected to become a 500 response rather than
        // escape the server.
        assertEquals(500, call("/boom", "").statusCode());
    }
}
