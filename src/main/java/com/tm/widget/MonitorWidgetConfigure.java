package com.tm.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tm.corelib.OptInOutController;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.notification.SpeedNotification;

/**
 * <p>
 * The configuration screen for the "MonitorWidget" widget.
 * </p>
 *
 * <p>
 * This activity does not contain any GUI logic. It checks whether monitoring
 * is enabled; if not, it opts in and finishes the configuration, otherwise it
 * closes the activity to allow the OS to instantiate the widget in the
 * launcher.
 * </p>
 *
 */
public class MonitorWidgetConfigure extends Activity {

    static AlertDialog dialog;

    boolean restartOnDestroy = false;
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private static View view;

    /**
     * If monitoring is off, this opts in and finishes the configuration, then returns false. It
     * returns true when monitoring was already on. An exception skips every remaining step,
     * including finishConfiguration.
     */
    private boolean activateMonitoring(Activity activity) {
        boolean enabled;
        if (!CoreMediator.getInstance().isEnabled()) {
            try {
                CoreMediator mediator = CoreMediator.getInstance();
                mediator.setOptIn(true);
                SpeedNotification notification = SpeedNotification.getShared(getApplicationContext());
                notification.showSpeed(null, 0);
                notification.showSpeed(null, 1);
                OptInOutController.applyState();
                finishConfiguration();
                dialog.dismiss();
            } catch (Exception e) {
                new StringBuilder("showByContext: ").append(e.toString());
            }
            enabled = false;
        } else {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Sets a successful result carrying the widget id.
     */
    private void setResultWithWidgetId() {
        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        setResult(RESULT_OK, resultValue);
    }

    /**
     * Refresh the widget data, report the widget id if monitoring is enabled
     * and then close the activity.
     */
    public final void finishConfiguration() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        MonitorWidget.refreshData();
        // Without RESULT_OK and the widget id, the launcher does not place the widget.
        if (CoreMediator.getInstance().isEnabled()) {
            setResultWithWidgetId();
        }
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not leave onCreate, so the steps below still run.
            finish();
        }

        try {
            if (CoreMediator.getInstance().isEnabled()) {
                setResultWithWidgetId();
                finish();
            } else {
                // Set before activation so that an abandoned or failed activation does not add the
                // widget. finishConfiguration replaces it with RESULT_OK once monitoring is
                // enabled.
                setResult(RESULT_CANCELED);
                activateMonitoring(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Killing the process drops all static state, including the cached texts in MonitorWidget.
        if (restartOnDestroy) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
