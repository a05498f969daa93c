package com.tm.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

/**
 * <p>
 * The configuration screen for the "MonitorWidget" widget.
 * </p>
 *
 * <p>
 * It checks whether monitoring is enabled; if not, it asks the user to opt
 * in, otherwise it closes the activity to allow the OS to instantiate the
 * widget in the launcher.
 * </p>
 *
 */
public class MonitorWidgetConfigure extends Activity {

    static AlertDialog dialog;

    boolean restartOnDestroy = false;
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private static View view;

    /**
     * If monitoring is off, this asks for consent and returns false. It returns true when
     * monitoring was already on. An exception skips the dialog.
     */
    private boolean activateMonitoring(Activity activity) {
        boolean enabled;
        if (!CoreMediator.getInstance().isEnabled()) {
            try {
                // The user is asked first: accepting opts in (ConfirmClickListener), refusing or
                // cancelling opts out.
                view = activity.getLayoutInflater().inflate(LayoutIds.dialog_eula, null);
                view.findViewById(ResourceIds.button_ok).setOnClickListener(new ConfirmClickListener(this));
                view.findViewById(ResourceIds.button_cancel).setOnClickListener(new CancelClickListener(this));
                dialog = new AlertDialog.Builder(activity).setTitle(StringIds.radioopt_eula_title)
                        .setView(view).setOnCancelListener(new CancelListener(this)).create();
                dialog.show();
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
            // finish() does not leave onCreate, so return right away.
            finish();
            return;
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
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        view = null;
        super.onDestroy();
        // Killing the process drops all static state, including the cached texts in MonitorWidget.
        if (restartOnDestroy) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
