package com.tm.usage;

import android.app.Activity;

/**
 * Shared set-up step of the main tab screens (speed test, usage, apps, quality, device, tasks,
 * net stats), called right after setContentView. Nothing in the code says what more it must do:
 * each screen counts its visit, shows its dialogs and sets up the tab bar on its own, and no
 * caller uses a result. So it changes nothing yet.
 */
public final class UsageInitializer {

    private UsageInitializer() {
    }

    public static void init(Activity activity) {
    }
}
