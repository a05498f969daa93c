package com.tm.usage;

import android.app.Activity;

import com.zalrerix.monitoring.CoreMediator;

/**
 * Shared set-up step of the main tab screens (speed test, usage, apps, quality, device, tasks,
 * net stats), called right after setContentView. A screen may be opened directly, from a widget
 * or a notification, without the splash: monitoring is made sure to run, as the widgets and the
 * boot receiver do it.
 */
public final class UsageInitializer {

    private UsageInitializer() {
    }

    public static void init(Activity activity) {
        // Starts the service when the user opted in; the result is only needed on the splash.
        CoreMediator.getInstance().isOptedIn();
    }
}
