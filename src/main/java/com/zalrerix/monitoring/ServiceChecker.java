/*
 * isUnblocked returns false when a running service belongs to one of the configured packages, and
 * true otherwise.
 */
package com.zalrerix.monitoring;

import android.app.ActivityManager;
import android.content.Context;

import com.tm.corelib.OptInOutController;

import java.util.List;

public abstract class ServiceChecker {
    public static boolean isUnblocked() {
        ConfigStore config = CoreMediator.getConfig();
        boolean unblocked = true;

        // The tmplus flag skips the check entirely and answers true.
        if (config.getBoolean("core.flag.tmplus", false)) {
            return true;
        }

        String[] protectedPackages = config.getTransPackages();
        // A missing or empty package list means unblocked.
        if (protectedPackages != null && protectedPackages.length > 0) {
            try {
                ActivityManager activityManager = (ActivityManager) OptInOutController.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for as many running services as the system will return.
                List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);

                loop:
                for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                    for (String packageName : protectedPackages) {
                        if (packageName.equals(serviceInfo.service.getPackageName())) {
                            unblocked = false;
                            break loop;
                        }
                    }
                }
            } catch (Exception e) {
                // If querying running services fails, the error is logged and the answer stays
                // true.
                CoreMediator.logError(e);
            }
        }
        return unblocked;
    }
}
