package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.configuration.AppsConfigurationManager;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.model.App;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.KokosUser;

public final class CallerUtils {

    private CallerUtils() {
    }

    /**
     * A context for a fun run by the program itself (e.g. a scheduled job): the named user in the
     * app, the app as the apps file defines it (an app the file lacks has no libraries), the
     * settings' registry, the default language and a {@link ServiceCaller}.
     */
    public static ExecutionContext buildExecutionContext(String username, String app) {
        KokosUser user = new KokosUser();
        user.setUsername(username);
        user.setApp(app);
        ExecutionContext context = new ExecutionContext();
        context.setUser(user);
        App configuredApp = AppsConfigurationManager.load().get(app);
        if (configuredApp == null) {
            configuredApp = new App();
            configuredApp.setRegistry(MicroExecutorBaseConfiguration.getInstance().getRegistry());
        }
        context.setApp(configuredApp);
        return context;
    }
}
