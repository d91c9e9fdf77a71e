/*
 * Starts the micro executor under the id me-java-kokos from a settings file. It hands the launcher
 * a callback that sets up the Quartz scheduler from the Quartz properties of the loaded
 * configuration, and returns the Jetty server the launcher starts.
 */
package com.telbetix.kokos;

import com.telbetix.kokos.config.KokosConfiguration;
import com.telbetix.kokos.quartz.QuartzSchedulerService;
import com.telbetix.kokos.sdk.configuration.MicroExecutorStartupContext;
import com.telbetix.kokos.sdk.entrypoint.MicroExecutorLauncher;

import java.nio.file.Path;

import org.eclipse.jetty.server.Server;

/**
 * Starts Kokos: {@code Kokos [settings file, default config/kokos.yaml]}.
 */
public class Kokos {

    public static final String MICRO_EXECUTOR_ID = "me-java-kokos";

    public static void main(String[] args) throws Exception {
        // join blocks the main thread until the Jetty server stops; with no argument the relative
        // default path resolves against the working directory.
        start(Path.of(args.length > 0 ? args[0] : "config/kokos.yaml")).join();
    }

    /**
     * Starts the micro executor and its Quartz scheduler with the given settings.
     */
    public static Server start(Path settingsFile) throws Exception {
        MicroExecutorStartupContext<KokosConfiguration> context = new MicroExecutorStartupContext<>(MICRO_EXECUTOR_ID, KokosConfiguration.class);
        context.setSettingsFilePath(settingsFile);
        context.setCallBackFunction(configuration -> QuartzSchedulerService.getInstance().initScheduler(configuration.getQuartzProperties()));
        return MicroExecutorLauncher.start(context);
    }
}
