/*
 * Builds the apps by name from the apps file. It starts from an AppsConfiguration with its
 * defaults, overlays the file onto it, decides which of the two app sections count, and turns each
 * entry into an App that shares the settings' registry. The file is read again on every call, and
 * nothing is cached.
 */
package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.telbetix.kokos.sdk.model.App;
import com.telbetix.kokos.sdk.model.SourceLibrary;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppsConfigurationManager {

    /**
     * Keys the file has but the classes lack are ignored instead of failing the load.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper(new YAMLFactory())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private AppsConfigurationManager() {
    }

    /**
     * Reads the configured apps file (YAML or JSON) into apps by name, each with the settings'
     * registry and its libraries in the order the app lists them. Apps under the deprecated
     * "environments" key count too, "apps" winning on a clash; the default "standard" stands only
     * when the file names apps under neither key.
     */
    public static Map<String, App> load() {
        MicroExecutorBaseConfiguration configuration = MicroExecutorBaseConfiguration.getInstance();
        AppsConfiguration appsConfiguration = new AppsConfiguration();
        // Remembered by identity so the check below can tell whether the file replaced the default
        // apps.
        Map<String, AppConfiguration> defaultApps = appsConfiguration.getApps();
        try {
            if (configuration.getAppsFile() != null) {
                // readerForUpdating fills the existing object, so sections the file leaves out
                // keep their defaults; with no apps file configured, the defaults stand.
                MAPPER.readerForUpdating(appsConfiguration).readValue(Path.of(configuration.getAppsFile()).toFile());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read the apps file " + configuration.getAppsFile(), e);
        }
        Map<String, AppConfiguration> appConfigurations = new LinkedHashMap<>();
        if (appsConfiguration.getEnvironments() != null) {
            appConfigurations.putAll(appsConfiguration.getEnvironments());
        }
        // A file with only environments {a} leaves apps as the default object, so only a is used.
        // A file with apps {a} and environments {a, b} gives both a and b, with a taken from apps
        // because it is put last.
        if (appsConfiguration.getApps() != defaultApps || appsConfiguration.getEnvironments() == null) {
            appConfigurations.putAll(appsConfiguration.getApps());
        }

        Map<String, App> apps = new LinkedHashMap<>();
        appConfigurations.forEach((name, appConfiguration) -> {
            App app = new App();
            app.setDevelop(appConfiguration.isDevelop());
            app.setRpgle(appConfiguration.getRpgle());
            app.setRegistry(configuration.getRegistry());
            // A library name that the file does not define under libs is skipped without error.
            for (String libraryName : appConfiguration.getLibs()) {
                LibraryConfiguration library = appsConfiguration.getLibs().get(libraryName);
                if (library != null) {
                    SourceLibrary sourceLibrary = new SourceLibrary();
                    sourceLibrary.setPath(Path.of(library.getPath()));
                    app.getLibraries().put(libraryName, sourceLibrary);
                }
            }
            apps.put(name, app);
        });
        return apps;
    }
}
