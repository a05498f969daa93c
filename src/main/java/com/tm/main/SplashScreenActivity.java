/*
 * Splash screen that decides when to move on to the usage screen. When the user is opted in,
 * onCreate starts the progress thread that opens UsageActivity. Otherwise it registers with the
 * StatusNotifier singleton, and update() launches once the opt-in state reads opted in. onStart
 * sends the user to widget configuration with request code 1 while the core is disabled, and
 * onActivityResult finishes the splash if it is still disabled afterwards. onStop hides the bar
 * and finishes, so the splash does not stay in the back stack.
 */
package com.tm.main;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.corelib.OptInOutController;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.usage.UsageActivity;
import com.tm.widget.MonitorWidgetConfigure;
import com.tracking.analytics.AnalyticsTracker;

import java.util.Observable;
import java.util.Observer;

public class SplashScreenActivity extends Activity implements Observer {

	ProgressBar progressBar;

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.onPause(this);
	}

	private void launchUsageActivity() {
		Intent intent = new Intent(getApplicationContext(),
				UsageActivity.class);
		ProgressThread progressThread = new ProgressThread(this, intent);
		progressThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the one onStart uses, is handled; the result code is ignored and
		// the core's own state decides.
		if (1 == requestCode) {
			if (!CoreMediator.getInstance().isEnabled()) {
				finish();
			} else {
				if (!OptInOutController.isOptedIn()) {
					CoreMediator.getInstance().startService();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(LayoutIds.activity_splashscreen);

		progressBar = (ProgressBar) findViewById(ResourceIds.progressBar);

		if (OptInOutController.isOptedIn()) {
			launchUsageActivity();
		} else {
			// The observer is removed again in onDestroy, because the notifier singleton outlives
			// this activity.
			StatusNotifier.getInstance().addObserver(this);
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		try {
			progressBar.setVisibility(View.GONE);
			StatusNotifier.getInstance().deleteObserver(this);
		} catch (Exception e) {
			e.toString();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		if (!CoreMediator.getInstance().isEnabled()) {
			Intent configIntent = new Intent(this, MonitorWidgetConfigure.class);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
			startActivityForResult(configIntent, 1);
		} else {
			if (!OptInOutController.isOptedIn()) {
				CoreMediator.getInstance().startService();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.toString();
		}
		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (OptInOutController.isOptedIn()) {
			launchUsageActivity();
		}
	}
}
