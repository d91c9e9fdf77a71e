package com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.http.HttpHeader;

/**
 * Represents an HTTP response for sending data back to the client.
 * Supports setting status codes, headers, cookies, and sending files.
 */
public final class HttpResponse {

    /**
     * Wraps one Jetty exchange. Each send, closeStream, sendFile or redirect call completes the
     * callback, so only one of them may be used per response.
     */
    private final org.eclipse.jetty.server.Response response;
    private final org.eclipse.jetty.server.Request request;
    private final org.eclipse.jetty.util.Callback callback;

    /**
     * Creates a new HttpResponse instance.
     *
     * @param request the underlying Jetty request
     * @param response the underlying Jetty response
     * @param callback the callback to signal response completion
     */
    public HttpResponse(org.eclipse.jetty.server.Request request,
                        org.eclipse.jetty.server.Response response,
                        org.eclipse.jetty.util.Callback callback) {
        this.response = response;
        this.request = request;
        this.callback = callback;
    }

    /**
     * Sets the HTTP status code for this response.
     *
     * @param status the HTTP status code
     */
    public void status(int status) {
        response.setStatus(status);
    }

    /**
     * Sets multiple HTTP headers from a list of headers.
     * Each Map in the list represents a header-value pair.
     *
     * @param headers list of headers to set, each as a Map entry
     */
    public void headers(List<Map<String, String>> headers) {
        // Uses add rather than put, so a name that appears more than once produces several header
        // lines.
        for (Map<String, String> header : headers) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                response.getHeaders().add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sets a single HTTP header.
     *
     * @param name header name
     * @param value header value
     */
    public void header(String name, String value) {
        response.getHeaders().add(name, value);
    }

    /**
     * Writes one or more bytes as a chunk of the HTTP response body
     * without ending the stream.
     *
     * @param bytes the bytes to write
     */
    public void writeChunk(byte... bytes) {
        // Uses the NOOP callback because the chunk is not the last write, so a failed chunk write
        // is not reported. Later writes should happen only after earlier ones finish.
        response.write(
                false,
                java.nio.ByteBuffer.wrap(bytes),
                org.eclipse.jetty.util.Callback.NOOP
        );
    }

    /**
     * Sends the given body as the HTTP response with a status code.
     *
     * @param status the HTTP status code
     * @param body the response body as a byte array
     */
    public void send(final int status, final byte[] body) {
        // The status has to be set before the first write commits the response.
        response.setStatus(status);
        response.write(
                true,
                java.nio.ByteBuffer.wrap(body),
                callback
        );
    }

    /**
     * Sends an empty HTTP response with the given status code.
     *
     * @param status the HTTP status code
     */
    public void send(final int status) {
        response.setStatus(status);
        response.write(
                true,
                java.nio.ByteBuffer.wrap(HttpUtils.EMPTY_BODY),
                callback
        );
    }

    /**
     * Closes the HTTP response stream without sending additional content.
     */
    public void closeStream() {
        // Ends a chunked stream with an empty last write, which completes the callback.
        response.write(
                true,
                java.nio.ByteBuffer.wrap(HttpUtils.EMPTY_BODY),
                callback
        );
    }

    /**
     * Sets a cookie in the response.
     *
     * @param cookie the HttpCookie to set
     */
    public void setCookie(HttpCookie cookie) {
        // SameSite.from maps the cookie's sameSite string onto Jetty's enum.
        org.eclipse.jetty.server.Response.addCookie(
                response,
                org.eclipse.jetty.http.HttpCookie.build(cookie.name(), cookie.value())
                        .maxAge(cookie.maxAge())
                        .path(cookie.path())
                        .sameSite(org.eclipse.jetty.http.HttpCookie.SameSite.from(cookie.sameSite()))
                        .httpOnly(cookie.httpOnly())
                        .secure(cookie.secure())
                        .build()
        );
    }

    /**
     * Sends a file as a response, optionally as a download.
     *
     * @param file the file to send
     * @param download true if the file should be sent as an attachment
     * @throws IOException if the file cannot be read
     */
    public void sendFile(Path file, boolean download) throws IOException {
        sendFile(file, file.getFileName().toString(), download);
    }

    /**
     * Sends a file as a response, optionally as a download, and sets a custom filename.
     *
     * @param file the file to send
     * @param fileName the filename to use in the response header
     * @param download true if the file should be sent as an attachment
     * @throws IOException if the file cannot be read
     */
    public void sendFile(Path file, String fileName, boolean download) throws IOException {
        // probeContentType may return null, and in that case octet-stream is used.
        String contentType = Files.probeContentType(file);
        response.getHeaders().put(
                HttpHeader.CONTENT_TYPE,
                (contentType != null ? contentType : "application/octet-stream")
        );

        String disposition = download ? "attachment" : "inline";
        response.getHeaders().put(
                "Content-Disposition",
                disposition + "; filename=\"" + fileName + "\""
        );

        // The size is read before the content. If the file changes in between, the declared length
        // and the body may not match.
        response.getHeaders().put(HttpHeader.CONTENT_LENGTH, Files.size(file));

        response.setStatus(200);

        try (InputStream in = Files.newInputStream(file)) {
            // Loads the whole file into memory before writing it in one last write.
            byte[] bytes = in.readAllBytes();
            response.write(
                    true,
                    java.nio.ByteBuffer.wrap(bytes),
                    callback
            );
        }
    }

    /**
     * Redirects the response to a different URI.
     *
     * @param redirectUri the target URI
     */
    public void redirect(final String redirectUri) {
        // Turns a relative URI into an absolute one based on the request.
        String location = org.eclipse.jetty.server.Response.toRedirectURI(request, redirectUri);
        org.eclipse.jetty.server.Response.sendRedirect(request, response, callback, location);
    }
}
