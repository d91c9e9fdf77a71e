/*
 * Routes each request by path prefix. Fun calls are decoded into a Fun, dispatched through one
 * shared ServiceCaller and printed as JSON. Entity calls load a service class by name and call its
 * CRUD method. Both routes first build an ExecutionContext from JSON headers, and handle turns any
 * exception into a plain-text error status. The configuration and the ServiceCaller are fixed at
 * construction and shared by all requests.
 */
package com.telbetix.kokos.sdk.entrypoint.restapi.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.telbetix.kokos.sdk.caller.ServiceCaller;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.entity.EntityContext;
import com.telbetix.kokos.sdk.entity.EntitySlice;
import com.telbetix.kokos.sdk.entity.KokosEntityDAOService;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpHandler;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpRequest;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpResponse;
import com.telbetix.kokos.sdk.exception.KokosBadRequestException;
import com.telbetix.kokos.sdk.exception.KokosForbiddenException;
import com.telbetix.kokos.sdk.exception.KokosNotFoundException;
import com.telbetix.kokos.sdk.exception.KokosServiceException;
import com.telbetix.kokos.sdk.exception.KokosServiceUnavailableException;
import com.telbetix.kokos.sdk.exception.KokosUnauthorizedException;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.App;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.dto.FunBodyDTO;
import com.telbetix.kokos.sdk.model.dto.PropertiesAppDTO;
import com.telbetix.kokos.sdk.model.dto.PropertiesKokosUserDTO;
import com.telbetix.kokos.sdk.model.dto.URIFunDTO;
import com.telbetix.kokos.sdk.util.HeaderManager;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.TelbetixDataStructureCorePrinter;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.mapper.AppMapper;
import com.telbetix.kokos.sdk.util.mapper.BatchContextMapper;
import com.telbetix.kokos.sdk.util.mapper.FunMapper;
import com.telbetix.kokos.sdk.util.mapper.KokosUserMapper;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The V3 API of a micro executor:
 * <ul>
 * <li>POST /v3/fun/{service}/{function}/{obj1}/.../{obj6}, the fun in FunMapper's URI form and an
 * optional JSON {@link FunBodyDTO} body; answered with the full data structure for
 * Accept: application/telbetix-json, else with the minimal one;</li>
 * <li>GET|POST|PUT /v3/entity/{service} and GET|DELETE /v3/entity/{service}/{id} on a
 * {@link KokosEntityDAOService}, answered as JSON.</li>
 * </ul>
 * The X-Data-* headers carry user, app and batch; without X-Data-Auth a call is refused with 401.
 */
public class RestApiHandler implements HttpHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestApiHandler.class);
    private static final String FUN_PATH = "/v3/fun/";
    private static final String ENTITY_PATH = "/v3/entity/";
    private static final String JSON = "application/json";

    private final MicroExecutorBaseConfiguration configuration;
    private final ServiceCaller serviceCaller;

    public RestApiHandler(MicroExecutorBaseConfiguration configuration) {
        this.configuration = configuration;
        // One ServiceCaller serves every request and is also placed into each ExecutionContext
        // built by buildContext.
        this.serviceCaller = new ServiceCaller(configuration);
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response) {
        try {
            // Only POST reaches the fun route. A GET under /v3/fun/ matches neither branch and
            // gets 404.
            if (request.path().startsWith(FUN_PATH) && "POST".equals(request.method())) {
                handleFun(request, response);
            } else if (request.path().startsWith(ENTITY_PATH)) {
                // Any method reaches the entity route. handleEntity answers unsupported ones with
                // 400.
                handleEntity(request, response);
            } else {
                throw new KokosNotFoundException("No route for " + request.method() + " " + request.path());
            }
        } catch (Exception e) {
            // Maps the SDK's exception types to status codes. Anything else, including unexpected
            // runtime failures, becomes 500.
            int status = e instanceof KokosBadRequestException ? 400
                    : e instanceof KokosUnauthorizedException ? 401
                    : e instanceof KokosForbiddenException ? 403
                    : e instanceof KokosNotFoundException ? 404
                    : e instanceof KokosServiceUnavailableException ? 503 : 500;
            // Only 500s are logged with their stack trace. Client errors are answered without a
            // log entry.
            if (status == 500) {
                LOGGER.error("Error answering {} {}", request.method(), request.path(), e);
            }
            response.header("Content-Type", "text/plain; charset=utf-8");
            // Falls back to toString when the exception carries no message, so the body is never
            // empty.
            response.send(status, (e.getMessage() != null ? e.getMessage() : e.toString()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleFun(HttpRequest request, HttpResponse response) throws Exception {
        ExecutionContext context = buildContext(request);
        URIFunDTO uriFun = new URIFunDTO();
        // The rest of the path, decoded, is the URI form FunMapper parses. For example,
        // /v3/fun/svc/fn/a yields svc/fn/a.
        uriFun.setUri(decode(request.path().substring(FUN_PATH.length())));
        // An empty body gives an empty FunBodyDTO instead of a JSON parse error.
        uriFun.setBody(request.body().length == 0 ? new FunBodyDTO() : read(request.body(), FunBodyDTO.class));
        Fun fun = FunMapper.fromDTO(uriFun);
        String accept = request.header("Accept");
        // An Accept value containing the custom media type selects the full printer. Any other
        // Accept, or none, gets the core printer.
        TelbetixDataStructurePrinter printer = accept != null && accept.contains(HeaderManager.DEFAULT_HEADER_CUSTOM_ACCEPT_RESPONSE)
                ? new TelbetixDataStructurePrinter(context) : new TelbetixDataStructureCorePrinter(context);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole answer is buffered in memory. Status 200 and the body go out only after
        // dispatch returns, and a failure reaches handle for an error status instead.
        serviceCaller.dispatch(fun, context, out, printer, null);
        sendJson(response, out.toByteArray());
    }

    private void handleEntity(HttpRequest request, HttpResponse response) throws Exception {
        ExecutionContext context = buildContext(request);
        // Splits a path such as orders/42 into the service name and the id. A trailing slash
        // leaves no id, because split drops trailing empty strings. Segments after the id are
        // ignored.
        String[] segments = request.path().substring(ENTITY_PATH.length()).split("/");
        KokosEntityDAOService service;
        try {
            // Creates a new service instance per request, found by simple class name in the
            // configured services package. Reflection failures other than those caught below end
            // as 500.
            service = (KokosEntityDAOService) Class.forName(configuration.getServicesPackage() + "." + segments[0])
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | ClassCastException e) {
            // A missing class, or one that does not extend KokosEntityDAOService, is answered with
            // 404.
            throw new KokosNotFoundException("Entity service " + segments[0] + " not found", e);
        }
        EntityContext entityContext = new EntityContext(request.queryParams());
        // The id is null when the path has none. For GET that selects listing, and DELETE then
        // passes null to the service.
        String id = segments.length > 1 ? decode(segments[1]) : null;
        Object answer = switch (request.method()) {
            case "GET" -> {
                if (id != null) {
                    yield service.findById(context, entityContext, id);
                }
                List<EntitySlice> slices = new ArrayList<>();
                // The iterator is drained into a list so the whole result is serialized as one
                // JSON array.
                service.find(context, entityContext).forEachRemaining(slices::add);
                yield slices;
            }
            // POST answers the created slice. PUT and DELETE answer 200 with an empty body.
            case "POST" -> service.create(context, entityContext, read(request.body(), EntitySlice.class));
            case "PUT" -> {
                service.update(context, entityContext, read(request.body(), EntitySlice.class));
                yield null;
            }
            case "DELETE" -> {
                service.delete(context, entityContext, id);
                yield null;
            }
            default -> throw new KokosBadRequestException("Method " + request.method() + " not allowed on entities");
        };
        // A null answer, including a findById that returns null, is sent as 200 with an empty body
        // rather than 404.
        sendJson(response, answer == null ? new byte[0] : ObjectMapperWrapper.getWriter().writeValueAsBytes(answer));
    }

    /**
     * User from X-Data-Auth and X-Data-Auth-Properties, app from X-Data-Libs and X-Data-Config
     * with the settings' registry, batch from X-Data-Batch.
     */
    private ExecutionContext buildContext(HttpRequest request) throws KokosServiceException {
        // Only the presence of the header is checked here. Its JSON is parsed below.
        if (request.header(HeaderManager.V3.AUTH.getName()) == null) {
            throw new KokosUnauthorizedException("Missing header " + HeaderManager.V3.AUTH.getName());
        }
        ExecutionContext context = new ExecutionContext();
        PropertiesKokosUserDTO user = new PropertiesKokosUserDTO();
        user.setAuthProperties(headerMap(request, HeaderManager.V3.AUTH));
        user.setAuthAdditionalProperties(headerMap(request, HeaderManager.V3.AUTH_PROPERTIES));
        context.setUser(KokosUserMapper.fromDTO(user));
        PropertiesAppDTO appProperties = new PropertiesAppDTO();
        appProperties.setLibsProperties(headerMap(request, HeaderManager.V3.LIBS));
        appProperties.setAppConfigProperties(headerMap(request, HeaderManager.V3.CONFIG));
        App app = AppMapper.fromDTO(appProperties);
        // The registry comes from the settings, not from headers, so every request's app shares
        // the same registry object.
        app.setRegistry(configuration.getRegistry());
        context.setApp(app);
        context.setBatchContext(BatchContextMapper.fromDTO(headerMap(request, HeaderManager.V3.BATCH)));
        context.setServiceCaller(serviceCaller);
        return context;
    }

    /**
     * The header's JSON object, empty when the header is absent.
     */
    private static LinkedHashMap<String, String> headerMap(HttpRequest request, HeaderManager.V3 header) throws KokosBadRequestException {
        String value = request.header(header.getName());
        if (value == null) {
            // An absent header yields a new empty map, so the mappers always receive a map and
            // never null.
            return new LinkedHashMap<>();
        }
        try {
            // Target type is inferred as LinkedHashMap<String, String>, which keeps key order. A
            // nested object or array as a value fails to parse and becomes 400.
            return ObjectMapperWrapper.getMapper().readValue(value, new TypeReference<>() {
            });
        } catch (JsonProcessingException e) {
            throw new KokosBadRequestException("Header " + header.getName() + " is not a JSON object of strings", e);
        }
    }

    /**
     * Percent-decodes a path, keeping its ';' and '+' as they are.
     */
    private static String decode(String path) {
        // URLDecoder turns '+' into a space, so escaping it to %2B first keeps it. For example,
        // a+b%20c decodes to a+b c.
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static <T> T read(byte[] body, Class<T> type) throws KokosBadRequestException {
        try {
            // Any reader failure, including an empty POST or PUT body, becomes 400 carrying the
            // reader's message.
            return ObjectMapperWrapper.getReader().readValue(body, type);
        } catch (Exception e) {
            throw new KokosBadRequestException("Invalid JSON body: " + e.getMessage(), e);
        }
    }

    private static void sendJson(HttpResponse response, byte[] body) {
        response.header("Content-Type", JSON);
        // Every success is answered with 200, even when the body is empty.
        response.send(200, body);
    }
}
