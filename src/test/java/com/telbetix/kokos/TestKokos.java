package com.telbetix.kokos;

import com.telbetix.kokos.config.KokosConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorStartupContext;
import com.telbetix.kokos.sdk.db.MongoDatabaseProvider;
import com.telbetix.kokos.sdk.entrypoint.MicroExecutorLauncher;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jetty.server.Server;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * One Kokos for all tests, started as {@link Kokos#main} starts it, on a free port and with an
 * in-memory MongoDB; and HTTP calls to it.
 */
public final class TestKokos {

    public static final String AUTH = "{\"sessionId\":\"s1\",\"username\":\"Tester\",\"app\":\"standard\"}";
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static String address;

    private TestKokos() {
    }

    public static synchronized String address() throws Exception {
        if (address == null) {
            InetSocketAddress mongo = new MongoServer(new MemoryBackend()).bind();
            int port = Kokos.start(Path.of("src/test/resources/kokos-test.yaml")).getURI().getPort();
            KokosConfiguration.getInstance().getDataDocumentDBDataSource().setUri("mongodb://127.0.0.1:" + mongo.getPort());
            address = "http://127.0.0.1:" + port;
        }
        return address;
    }

    /**
     * Starts another micro executor, serving all services from com.telbetix.kokos.remote, and adds it
     * to Kokos's registry handlers under its id.
     */
    public static Server startMicroExecutor(String id) throws Exception {
        address();
        MicroExecutorBaseConfiguration kokos = MicroExecutorBaseConfiguration.getInstance();
        MicroExecutorStartupContext<MicroExecutorConfiguration> other = new MicroExecutorStartupContext<>(id, MicroExecutorConfiguration.class);
        other.setSettingsFilePath(Path.of("src/test/resources/me-b.yaml"));
        Server server = MicroExecutorLauncher.start(other);
        MicroExecutorBaseConfiguration.getInstance().getRegistry().setDefaultHandler(id);
        MicroExecutorBaseConfiguration.setInstance(kokos);
        kokos.getRegistry().getHandlers().put(id, "http://127.0.0.1:" + server.getURI().getPort());
        return server;
    }

    /**
     * Calls Kokos with the given header name/value pairs (a null value leaves the header out), and
     * X-Data-Auth unless they name it.
     */
    public static HttpResponse<String> call(String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (!Arrays.asList(headers).contains("X-Data-Auth")) {
            request.header("X-Data-Auth", AUTH);
        }
        for (int i = 0; i < headers.length; i += 2) {
            if (headers[i + 1] != null) {
                request.setHeader(headers[i], headers[i + 1]);
            }
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The given fields of the tracking records that match, one string each, space-separated.
     */
    public static List<String> tracked(String collection, Bson filter, String... fields) {
        List<String> records = new ArrayList<>();
        for (Document record : MongoDatabaseProvider.getDatabase().getCollection(collection).find(filter)) {
            records.add(String.join(" ", Arrays.stream(fields).map(field -> String.valueOf(record.get(field))).toList()));
        }
        return records;
    }

    /**
     * Waits up to ten seconds for the condition.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Condition not met in ten seconds");
        }
    }

    /**
     * Runs a fun, its component in the body, and answers the full data structure.
     */
    public static HttpResponse<String> fun(String uri, String component, String input) throws Exception {
        return call("POST", "/v3/fun/" + uri, "{\"component\":\"" + component + "\",\"input\":\"" + input.replace("\"", "\\\"") + "\"}",
                "Accept", "application/telbetix-json");
    }
}
