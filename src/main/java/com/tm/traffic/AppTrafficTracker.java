/*
 * Keeps traffic entries per day and app in the apps list and hands copies to the database through
 * the TaskCallback cycle. collectTraffic reads the current rows from CoreMediator and files
 * selected row ids under today's day of year (stored in uid) and app name. It then drops entries
 * outside a window around today. isReady runs that collection and snapshots copies; onResult saves
 * and drops the snapshot, so isReady must precede onResult for anything to be written. loadApps
 * appends stored rows to the same list, which AppTrafficRanker reads directly.
 */
package com.tm.traffic;

import android.content.pm.PackageManager;
import android.database.Cursor;

import com.tm.database.NetworkUtils;
import com.tm.database.StatsDao;
import com.tm.database.SystemClock2;
import com.tm.database.TaskCallback;
import com.tm.database.TimeSpan;
import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public final class AppTrafficTracker implements TaskCallback {

    /**
     * Read directly by AppTrafficRanker. addAppTraffic keeps one entry per day and name, but
     * loadApps appends without that check.
     */
    ArrayList apps = new ArrayList();
    List traces = null;
    CoreMediator monitor = null;

    private static TimeSpan clock = new SystemClock2();
    /**
     * Copies taken by isReady, so the database write does not see later changes to apps; null when
     * nothing is pending.
     */
    private List snapshot = null;
    private final TrafficTracker2 trafficSource;

    private final Calendar calendar = new GregorianCalendar();

    public AppTrafficTracker(final TrafficTracker2 trace) {
        this.trafficSource = trace;
    }

    /**
     * Resolves the name through NetworkUtils for system uids, else PackageManager.getNameForUid,
     * falling back to the uid as text. An entry with the same day and name is replaced, not
     * summed, so the latest reading wins: day 120 "x" with 500 and then 800 holds 800.
     */
    private void addAppTraffic(Integer day, final int uid,
            long rx, long tx) {
        boolean isInList = false;
        AppTrafficEntry app = new AppTrafficEntry();
        app.uid = day.intValue();
        PackageManager packageManager = CoreMediator.getContext().getPackageManager();
        String appName = null;
        if(NetworkUtils.isSystemUid(uid)) {
            appName = NetworkUtils.getSystemUidName(uid);
        } else if (packageManager != null) {
            appName = packageManager.getNameForUid(uid);
        }
        app.appName = (appName != null) ? appName : String.valueOf(uid);

        app.rxBytes = rx;
        app.txBytes = tx;
        if (apps.size() == 0) {
            apps.add(app);
        } else {
            int count = apps.size();
            for (int i = 0; i < count; i++) {
                int rec_day = ((AppTrafficEntry) this.apps.get(i)).uid;
                String rec_app = ((AppTrafficEntry) this.apps.get(i)).appName;
                if (rec_day == app.uid
                        && rec_app.equals(app.appName)) {
                    this.apps.set(i, app);
                    isInList = true;
                }
            }
            if (!isInList) {
                this.apps.add(app);
            }

        }

    }

    /**
     * Keeps 60 days before today through 30 days after. Today day 100 keeps 40..130. On day 20,
     * after a 365-day year, minDay is 325 and maxDay 50, so the else branch removes only days
     * strictly between 50 and 325.
     */
    private void trimOutsideWindow() {
        try {
            calendar.setTimeInMillis(clock.getStartTime());
            calendar.add(Calendar.DAY_OF_YEAR, -60);
            int minDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.add(Calendar.DAY_OF_YEAR, 90);
            int maxDay = calendar.get(Calendar.DAY_OF_YEAR);
            if ((minDay > 0) && (maxDay > minDay)) {
                Iterator iter = this.apps.iterator();
                while (iter.hasNext()) {
                    AppTrafficEntry app = (AppTrafficEntry) iter.next();
                    if (app.uid < minDay
                            || app.uid > maxDay) {
                        iter.remove();
                    }
                }
            } else {
                Iterator iter = this.apps.iterator();
                while (iter.hasNext()) {
                    AppTrafficEntry app = (AppTrafficEntry) iter.next();
                    if (app.uid < minDay
                            && app.uid > maxDay) {
                        iter.remove();
                    }
                }
            }
        }
        catch (Exception localException) {
            CoreMediator.logError(localException);
        }
    }

    /**
     * Rows with id 5, 7 or above 12 take their totals from the TrafficTracker2; id 6 uses the
     * row's own counters; all other ids are ignored. Every entry is filed under the day of year of
     * clock.getStartTime(), and a failure on one row is caught so the other rows are still
     * processed.
     */
    public final void collectTraffic() {
        monitor = CoreMediator.getInstance();
        this.traces = monitor.getCells();
        if ((this.traces != null) && (this.traces.size() > 0)) {
            this.calendar.setTimeInMillis(
                    clock.getStartTime());
            for (int i = 0; i < this.traces.size(); i++) {
                AppTrafficEntry appTraffic = null;
                int appId = ((TrafficRow) this.traces.get(i)).getId();
                if ((appId == 5) || (appId == 7)
                        || (appId > 12)) {
                    try {
                        appTraffic = this.trafficSource.getTotalForUid(this.calendar,
                                ((TrafficRow) this.traces.get(i)).getId());
                    } catch (Exception local) {
                        new StringBuilder(
                                "RO.AppTraffic.mTrace.getAppTraffic(")
                                .append(((TrafficRow) this.traces.get(i)).getId())
                                .append(")");
                        CoreMediator.logError(local);
                    }
                    if (appTraffic != null) {
                        try {
                            addAppTraffic(Integer.valueOf(this.calendar
                                    .get(Calendar.DAY_OF_YEAR)),
                                    ((TrafficRow) this.traces.get(i)).getId(),
                                    appTraffic.rxBytes, appTraffic.txBytes);
                        } catch (Exception localException) {
                        }
                    }
                } else if (appId == 6) {
                    try {
                        long rx =
                        ((TrafficRow) this.traces.get(i)).getRxWifi() +
                            ((TrafficRow) this.traces.get(i)).getTxWifi();

                        long tx =
                         ((TrafficRow) this.traces.get(i)).getRxMobile() +
                           ((TrafficRow) this.traces.get(i)).getTxMobile();

                        // The arguments are passed as tx, rx, so the stored rxBytes holds the
                        // mobile rx+tx sum and txBytes the wifi rx+tx sum.
                        addAppTraffic(Integer.valueOf
                          (this.calendar.get(Calendar.DAY_OF_YEAR)),
                          ((TrafficRow) this.traces.get(i)).getId(), tx, rx);
                    } catch (Exception localException) {
                    }
                }
            }
            // Runs only when rows were present.
            trimOutsideWindow();
        }
    }

    /**
     * Always returns true. Each field is copied, so the snapshot is independent of later
     * collections.
     */
    @Override
    public final boolean isReady() {
        collectTraffic();
         snapshot = new ArrayList();
        AppTrafficEntry newApp = null;
        Iterator iter = this.apps.iterator();
        while (iter.hasNext()) {
            AppTrafficEntry app = (AppTrafficEntry) iter.next();
            newApp = new AppTrafficEntry();
            newApp.rxBytes = app.rxBytes;
            newApp.txBytes = app.txBytes;
            newApp.uid = app.uid;
            newApp.appName = app.appName;
            snapshot.add(newApp);
        }
        return true;
    }

    @Override
    public final void onResult(final StatsDao db) {
        if (snapshot != null) {
            try {
                if ((snapshot != null) && (snapshot.size() > 0)) {
                    db.saveTraceApps(snapshot);
                }
            } catch (Exception localException) {
                CoreMediator.logError(localException);
            } finally {
                snapshot = null;
            }
        }
    }

    @Override
    public final void reset() {
        // Drops a pending snapshot without saving it.
        this.snapshot = null;
    }

    public final void clearApps() {
        try {
            this.apps.clear();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }
    // Holt die Apps aus der Datenbank
  public final void loadApps(final StatsDao db) {
    Cursor cursor = null;
    try {
      ArrayList apps2 = this.apps;
      cursor = db.query("TraceApps", null, null, null, null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        do {
          AppTrafficEntry app = new AppTrafficEntry();
          app.uid = cursor.getInt(1);
          app.appName = cursor.getString(2);
          app.rxBytes = cursor.getLong(3);
          app.txBytes = cursor.getLong(4);
          apps2.add(app);
        } while (cursor.moveToNext());
      }
    } catch (Exception ex) {
       CoreMediator.logError(ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
