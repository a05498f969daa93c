/*
 * Runs network monitoring as a started service. onCreate publishes the static instance, registers
 * feedbackReceiver for several broadcast actions, and creates a NetworkMonitor attached to
 * CoreMediator. onStartCommand repeats that setup if no monitor exists, handles tick requests and
 * cancels the event engine's pending events. onDestroy unregisters the receiver and clears the
 * instance, and creation, destruction and start counts and times go to CoreMediator's preferences.
 */
package com.zalrerix.monitoring;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class TMService extends Service {

  static TMService instance = null;
  NetworkMonitor monitor;
  final ServiceReceiver feedbackReceiver = new ServiceReceiver(this);

  public static boolean isRunning() {
    return instance != null;
  }

  private void initializeMonitoring() {

    monitor = new NetworkMonitor();

    CoreMediator.instance.attachEngine(monitor);
    CoreMediator.instance.preferences.serviceCreateTs =
        System.currentTimeMillis();
    CoreMediator.instance.preferences.serviceCreateCount++;
  }

  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    TMService.instance = this;
    IntentFilter filter = new IntentFilter("com.tm.widget.SrvUpdate");
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    filter.addAction("com.android.vending.INSTALL_REFERRER");
    registerReceiver(feedbackReceiver, filter, RECEIVER_NOT_EXPORTED);
    initializeMonitoring();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(this.feedbackReceiver);

    if (monitor != null) {
      monitor.handler.sendEmptyMessage(18);
    }
    CoreMediator.instance.preferences.serviceDestroyTs =
        System.currentTimeMillis();
    CoreMediator.instance.preferences.serviceDestroyCount++;

    // isRunning reads this field, so it turns false only after the teardown above.
    TMService.instance = null;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    
    // Once the monitor is stopped, every later start command returns at once and skips the
    // counters and event cancelling.
    if (monitor == null)
      initializeMonitoring();
    else if (monitor.stopped)
      return START_STICKY;

    // Android passes a null intent when it restarts a sticky service. The resulting exception is
    // swallowed here so the counters below still update.
    try {
      String connect = intent.getStringExtra("com.tm.widget.idIntent");

      if (connect != null && connect.equals("RO.AMTick")) {
        if (monitor != null)
          monitor.requestCellUpdate();

        CoreMediator.instance.preferences.alarmTickTs =
            System.currentTimeMillis();
        CoreMediator.instance.preferences.alarmTickCount++;
      }
    } catch (Exception e) {
      
    }
    CoreMediator.instance.preferences.startCommandCount++;

    if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
      CoreMediator.instance.sendCallUpdate();
      CoreMediator.instance.sendSmsUpdate();
    }

    if (CoreMediator.instance.eventEngine != null)
      CoreMediator.instance.eventEngine.cancelPendingEvents();

    return START_STICKY;
  }
}
