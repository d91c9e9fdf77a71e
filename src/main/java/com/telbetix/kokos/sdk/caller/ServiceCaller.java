/*
 * Picks the micro executor that serves a fun and writes the fun's answer to an output stream. Both
 * interface methods funnel into dispatch with a printer. That method takes the handler from the
 * registry and then either instantiates the service class by reflection and runs it under a
 * timeout with logging context set, or POSTs the fun to the handler's address and copies the
 * response body. Local failures are unwrapped to the service's own exception, and remote ones
 * become Kokos exceptions by status code.
 */
package com.telbetix.kokos.sdk.caller;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.exception.KokosBadRequestException;
import com.telbetix.kokos.sdk.exception.KokosForbiddenException;
import com.telbetix.kokos.sdk.exception.KokosNotFoundException;
import com.telbetix.kokos.sdk.exception.KokosServiceException;
import com.telbetix.kokos.sdk.exception.KokosServiceUnavailableException;
import com.telbetix.kokos.sdk.exception.KokosUnauthorizedException;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.KokosUser;
import com.telbetix.kokos.sdk.model.Registry;
import com.telbetix.kokos.sdk.model.dto.PropertiesAppDTO;
import com.telbetix.kokos.sdk.model.dto.PropertiesKokosUserDTO;
import com.telbetix.kokos.sdk.model.dto.URIFunDTO;
import com.telbetix.kokos.sdk.trace.TelbetixSpan;
import com.telbetix.kokos.sdk.util.HeaderManager;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.TelbetixDataStructureCorePrinter;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.mapper.AppMapper;
import com.telbetix.kokos.sdk.util.mapper.BatchContextMapper;
import com.telbetix.kokos.sdk.util.mapper.FunMapper;
import com.telbetix.kokos.sdk.util.mapper.KokosUserMapper;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.slf4j.MDC;

/**
 * Dispatches a fun to the micro executor that the registry names for its service: this one runs it
 * with the service class of its services package, any other is called over the V3 HTTP API.
 */
public class ServiceCaller implements IServiceCaller {

    /**
     * One client is shared by every instance and call; java.net.http.HttpClient is built to be
     * reused across threads.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();
    /** Header values must stay ASCII. */
    private static final ObjectWriter HEADER_WRITER = ObjectMapperWrapper.getWriter().with(JsonWriteFeature.ESCAPE_NON_ASCII);
    /**
     * Paired by index with the values built in executeLocally, so both arrays must keep the same
     * order and length.
     */
    private static final String[] MDC_KEYS = {"sessionId", "app", "user", "fun"};

    /**
     * When null, each dispatch reads the global configuration afresh, so a caller built before
     * startup still sees the configuration loaded later.
     */
    private final MicroExecutorBaseConfiguration configuration;

    public ServiceCaller() {
        this(null);
    }

    /**
     * @param configuration the micro executor this caller dispatches for; null means the one that
     *                      {@link MicroExecutorBaseConfiguration#getInstance()} answers
     */
    public ServiceCaller(MicroExecutorBaseConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void dispatch(Fun fun, ExecutionContext context, OutputStream out, boolean flush) throws Exception {
        dispatchWithTimeout(fun, context, out, flush, null);
    }

    /**
     * Writes the full data structure of the fun to out.
     */
    @Override
    public void dispatchWithTimeout(Fun fun, ExecutionContext context, OutputStream out, boolean flush, Integer timeout)
            throws Exception {
        // A new printer is made for each call, and out is flushed only after the whole answer,
        // local or remote, has been written.
        dispatch(fun, context, out, new TelbetixDataStructurePrinter(context), timeout);
        if (flush) {
            out.flush();
        }
    }

    /**
     * Writes the fun's answer with the given printer.
     *
     * @param timeout in milliseconds; null means the configured fun timeout
     */
    public void dispatch(Fun fun, ExecutionContext context, OutputStream out, TelbetixDataStructurePrinter printer,
                         Integer timeout) throws Exception {
        MicroExecutorBaseConfiguration config = configuration != null ? configuration : MicroExecutorBaseConfiguration.getInstance();
        Registry registry = config.getRegistry();
        // A service missing from the services map goes to the default handler, which may be null.
        // For example, with services {X: me-a} and default me-b, a fun of X goes to me-a and a fun
        // of Y goes to me-b.
        String handler = registry.getServices().getOrDefault(fun.getService(), registry.getDefaultHandler());
        // An explicit timeout wins even when it is 0, and callRemote then sets no request time
        // limit.
        int funTimeout = timeout != null ? timeout : config.getFunExecutionTimeout();
        // Runs in-process only when the handler id equals this executor's own id; every other
        // handler, a null one included, goes to callRemote.
        if (handler != null && handler.equals(config.getMicroExecutorId())) {
            executeLocally(config, fun, context, out, printer, funTimeout);
        } else {
            callRemote(registry, handler, fun, context, out, printer, funTimeout);
        }
    }

    private void executeLocally(MicroExecutorBaseConfiguration config, Fun fun, ExecutionContext context, OutputStream out,
                                TelbetixDataStructurePrinter printer, int timeout) throws Exception {
        KokosService service;
        try {
            // The class name is the services package, a dot and the service name, so package a.b
            // and service X give a.b.X; other reflection failures, such as a missing no-argument
            // constructor, propagate unchanged.
            service = (KokosService) Class.forName(config.getServicesPackage() + "." + fun.getService())
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new KokosNotFoundException("Service " + fun.getService() + " not found", e);
        }
        // Saved so the finally block can put back the caller's logging context after the four keys
        // are overwritten.
        Map<String, String> previousMdc = MDC.getCopyOfContextMap();
        KokosUser user = context.getUser();
        String[] mdcValues = {user != null ? user.getSessionId() : null, user != null ? user.getApp() : null,
                user != null ? user.getUsername() : null, fun.toString()};
        for (int i = 0; i < MDC_KEYS.length; i++) {
            MDC.put(MDC_KEYS[i], mdcValues[i]);
        }
        try (TelbetixSpan span = new TelbetixSpan().startSpan(fun.getService() + "." + fun.getFunction())) {
            TimedExecutor.execute(() -> {
                try {
                    printer.printStart(out, fun);
                    service.execute(fun, context, out, printer);
                    printer.printEnd(out);
                } catch (Throwable e) {
                    // Every throwable, checked exceptions and Errors included, is wrapped as an
                    // InvocationTargetException inside a RuntimeException so it can leave the
                    // lambda; the catch below removes that wrapping.
                    throw new RuntimeException(new InvocationTargetException(e));
                }
            }, timeout);
        } catch (RuntimeException e) {
            // The service's own exception, under the wrappers of TimedExecutor and of a program's
            // reflective call
            Throwable cause = e.getCause();
            // Peels any depth of InvocationTargetException; for example, a RuntimeException whose
            // cause is an InvocationTargetException wrapping an IOException yields the
            // IOException.
            while (cause instanceof InvocationTargetException wrapper) {
                cause = wrapper.getCause();
            }
            // When the innermost cause is an Error, or when there is no cause at all, the outer
            // RuntimeException is thrown instead.
            throw cause instanceof Exception exception ? exception : e;
        } finally {
            // setContextMap replaces the whole context, so an empty map removes the four keys when
            // the caller had no logging context.
            MDC.setContextMap(previousMdc != null ? previousMdc : Map.of());
        }
    }

    private void callRemote(Registry registry, String handler, Fun fun, ExecutionContext context, OutputStream out,
                            TelbetixDataStructurePrinter printer, int timeout) throws Exception {
        // The handler id must also have a base address in the handlers map; an id without one is
        // treated like no handler at all.
        String address = handler == null ? null : registry.getHandlers().get(handler);
        if (address == null) {
            throw new KokosNotFoundException("No micro executor serves " + fun.getService());
        }
        URIFunDTO uriFun = FunMapper.toURIDTO(fun);
        // Builds /v3/fun followed by each segment of the fun's URI, encoded one by one so the
        // slashes between segments survive; the URI's first character is dropped before splitting.
        // For example, /svc/fn/a b becomes /v3/fun/svc/fn/a%20b.
        StringBuilder path = new StringBuilder("/v3/fun");
        for (String segment : uriFun.getUri().substring(1).split("/")) {
            // URLEncoder encodes for HTML forms and turns spaces into '+'; replacing '+' with %20
            // gives path encoding, and a literal plus is unaffected because it was already encoded
            // as %2B.
            path.append('/').append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        // Accept asks for plain JSON when the printer is the core printer and for the custom
        // response type otherwise, so the copied body matches what the printer would write.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address + path))
                .header("Content-Type", HeaderManager.DEFAULT_HEADER_JSON_REQUEST)
                .header("Accept", printer instanceof TelbetixDataStructureCorePrinter
                        ? HeaderManager.DEFAULT_HEADER_JSON_REQUEST : HeaderManager.DEFAULT_HEADER_CUSTOM_ACCEPT_RESPONSE)
                .POST(HttpRequest.BodyPublishers.ofByteArray(ObjectMapperWrapper.getWriter().writeValueAsBytes(uriFun.getBody())));
        if (context.getUser() != null) {
            PropertiesKokosUserDTO user = KokosUserMapper.toPropertiesDTO(context.getUser());
            request.header(HeaderManager.V3.AUTH.getName(), HEADER_WRITER.writeValueAsString(user.getAuthProperties()));
            // The additional auth header is sent only when the user has such properties, while the
            // auth header goes with every user.
            if (user.getAuthAdditionalProperties() != null) {
                request.header(HeaderManager.V3.AUTH_PROPERTIES.getName(), HEADER_WRITER.writeValueAsString(user.getAuthAdditionalProperties()));
            }
        }
        if (context.getApp() != null) {
            PropertiesAppDTO app = AppMapper.toPropertiesDTO(context.getApp());
            request.header(HeaderManager.V3.LIBS.getName(), HEADER_WRITER.writeValueAsString(app.getLibsProperties()));
            request.header(HeaderManager.V3.CONFIG.getName(), HEADER_WRITER.writeValueAsString(app.getAppConfigProperties()));
        }
        request.header(HeaderManager.V3.BATCH.getName(),
                HEADER_WRITER.writeValueAsString(BatchContextMapper.toPropertiesDTO(context.getBatchContext())));
        // A timeout of zero or less sends the request with no time limit, because
        // HttpRequest.Builder.timeout rejects non-positive durations.
        if (timeout > 0) {
            request.timeout(Duration.ofMillis(timeout));
        }
        HttpResponse<byte[]> response;
        try {
            response = HTTP_CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (ConnectException e) {
            // Only a failed connection maps to service unavailable; a request timeout or any other
            // IOException propagates unchanged.
            throw new KokosServiceUnavailableException(handler + " cannot be reached at " + address, e);
        }
        // Any status other than 200, other 2xx codes included, counts as a failure, and the body
        // is read as a UTF-8 error message.
        if (response.statusCode() != 200) {
            String message = new String(response.body(), StandardCharsets.UTF_8);
            // The listed codes map to their Kokos exception carrying the bare body. Any other
            // code, for example 500, becomes a generic service exception naming the handler and
            // the code.
            throw switch (response.statusCode()) {
                case 400 -> new KokosBadRequestException(message);
                case 401 -> new KokosUnauthorizedException(message);
                case 403 -> new KokosForbiddenException(message);
                case 404 -> new KokosNotFoundException(message);
                case 503 -> new KokosServiceUnavailableException(message);
                default -> new KokosServiceException(handler + " answered " + response.statusCode() + ": " + message);
            };
        }
        out.write(response.body());
    }
}
