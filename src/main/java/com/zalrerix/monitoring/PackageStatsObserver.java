/*
 * Receives package size results and hands the cache, code and data sizes to the mediator's
 * setLastUpdateTime, setLastSendTime and setLastScanTime respectively.
 */
package com.zalrerix.monitoring;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

final class PackageStatsObserver extends IPackageStatsObserver.Stub {
    final CoreMediator service;

    PackageStatsObserver(CoreMediator service) {
        this.service = service;
    }

    @Override
    public final void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        service.setLastUpdateTime(stats.cacheSize);
        service.setLastSendTime(stats.codeSize);
        service.setLastScanTime(stats.dataSize);
    }

}
