package com.telbetix.kokos.sdk.entrypoint;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;
import com.telbetix.kokos.sdk.configuration.MicroExecutorStartupContext;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.RestApiHandler;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.HttpHandler;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters.jetty.JettyHandlerAdapter;

import java.util.Map;

import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MicroExecutorLauncher {

    private static final Logger LOGGER = LoggerFactory.getLogger(MicroExecutorLauncher.class);

    private MicroExecutorLauncher() {
    }

    /**
     * Starts a micro executor: reads the settings YAML into the configuration class, makes it the
     * configuration {@link MicroExecutorBaseConfiguration#getInstance()} answers, runs the callback,
     * then serves the V3 API on the configured port. A path of
     * {@link MicroExecutorStartupContext#getHandlersOverride()} goes to its own handler.
     *
     * @return the started server
     */
    public static <T extends MicroExecutorConfiguration> Server start(MicroExecutorStartupContext<T> startupContext) throws Exception {
        T configuration = new ObjectMapper(new YAMLFactory())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(startupContext.getSettingsFilePath().toFile(), startupContext.getConfigurationClass());
        // The id comes from the startup context and replaces any microExecutorId read from the
        // YAML.
        configuration.setMicroExecutorId(startupContext.getMicroExecutorId());
        // This is set before the callback and the handler run, so code reading getInstance() sees
        // these settings and not the defaults.
        MicroExecutorBaseConfiguration.setInstance(configuration);
        if (startupContext.getCallBackFunction() != null) {
            startupContext.getCallBackFunction().accept(configuration);
        }

        // RestApiHandler builds its ServiceCaller from this configuration at construction, so the
        // callback's changes are already in place.
        HttpHandler restApi = new RestApiHandler(configuration);
        Map<String, HttpHandler> overrides = startupContext.getHandlersOverride();
        Server server = new Server();
        // an entity id may hold an encoded '/', such as a cron trigger's name
        HttpConfiguration http = new HttpConfiguration();
        http.setUriCompliance(UriCompliance.DEFAULT.with("entity ids", UriCompliance.Violation.AMBIGUOUS_PATH_SEPARATOR));
        ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(http));
        // With port 0 the operating system chooses the port. The log line below reads the actual
        // port back from the server URI.
        connector.setPort(configuration.getPort());
        server.addConnector(connector);
        // Overrides match the exact request path only, never a prefix. Any other path goes to the
        // V3 API handler. The override map is read on every request, so it must not be null.
        server.setHandler(new JettyHandlerAdapter((request, response) ->
                overrides.getOrDefault(request.path(), restApi).handle(request, response)));
        // Opens the connector. A failure to bind the port throws from here.
        server.start();
        LOGGER.info("Micro executor {} listening on port {}", configuration.getMicroExecutorId(), server.getURI().getPort());
        return server;
    }
}
