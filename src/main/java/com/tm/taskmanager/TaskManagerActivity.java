/*
 * Lists running app processes of background or service importance, sorted by label, with their
 * memory use, and stops the selected ones. startLoading runs loadProcesses on a new thread;
 * loadProcesses replaces processes there and posts UpdateViewRunnable to the UI thread, which
 * copies the list into the adapter and dismisses the progress dialog. onClickStop kills each
 * selected package and then reloads, so the list reflects what survived.
 */
package com.tm.taskmanager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tm.chart.TabBarController;
import com.tm.database.AppHelper;
import com.tm.database.DialogFactory;
import com.tm.database.DialogOptions;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.usage.UsageInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskManagerActivity extends ListActivity {

	protected static final Comparator PROCESS_COMPARATOR = new ProcessNameComparator();

	private Runnable loaderRunnable;
	protected AlertDialog progressDialog = null;
	/**
	 * Reassigned wholesale by loadProcesses on the worker thread; the adapter keeps the list
	 * created in onCreate and receives copies of the items through UpdateViewRunnable.
	 */
	protected List processes;
	protected AppProcessAdapter adapter;
	protected ListView listView;
	/**
	 * processCount counts every running process returned, listed or not, while totalMemoryKb sums
	 * only the listed ones; both feed the header fallback text.
	 */
	protected int processCount;
	protected int totalMemoryKb;
	
	private int DIALOG_LOADING = 1;
	private int DIALOG_STOPPING = 2;

	/**
	 * progressDialog is assigned before the thread starts because UpdateViewRunnable dismisses it
	 * when loading ends; a type matching neither constant keeps the previous dialog.
	 */
	private void startLoading(int type) {
		DialogOptions options = new DialogOptions();
		if (type == DIALOG_LOADING) {
			progressDialog = DialogFactory.createWaitDialog(this);
		} else if (type == DIALOG_STOPPING) {
			options.setTitle(getString(StringIds.radioopt_taskmanager_processing));
			options.disableCancel();
			options.enableProgress();
			progressDialog = DialogFactory.showOptionsDialog(this, options);
		}
		loaderRunnable = new LoadProcessesRunnable(this);
		final Thread thread = new Thread(null, loaderRunnable,
				"MagentoBackground");
		thread.start();
	}
	
	private final Runnable updateViewRunnable = new UpdateViewRunnable(this);

	private void updateUi() {
		runOnUiThread(updateViewRunnable);
	}

	/**
	 * Runs on the loader thread. A uid of 10000 and above is the range Android assigns to
	 * installed apps, and importance 400 or 300 keeps background and service processes only. A
	 * process that fails to build is skipped, and updateUi runs even if the whole load fails, so
	 * the progress dialog is still dismissed.
	 */
	protected final void loadProcesses() {
		try {
			final ArrayList aprocs = new ArrayList();
			final PackageManager pm = this.getPackageManager();
			final ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			final List procs = am.getRunningAppProcesses();
			processCount = procs.size();
			totalMemoryKb = 0;
			for (Object o : procs) {
				RunningAppProcessInfo pi = (RunningAppProcessInfo) o;
				if (pi != null) {
					try {
						if (pi.uid >= 10000
								&& (pi.importance == 400 || pi.importance == 300)) {
							AppProcessInfo api = new AppProcessInfo(pm, am, pi);
							aprocs.add(api);
							totalMemoryKb += api.memoryKb;
						}
					} catch (Exception ex) {
						// ignore
					}
				}
			}
			Collections.sort(aprocs, PROCESS_COMPARATOR);
			processes = aprocs;
		} catch (Exception ex) {
			// ignore
		}
		this.updateUi();
	}

	/**
	 * Clears every selection rather than removing anything, then refreshes the rows.
	 */
	public void onClickDelete(View v) {
		if (processes != null) {
			for (Object o : processes) {
				AppProcessInfo api = (AppProcessInfo) o;
				api.selected = false;
			}
			updateUi();
		}
	}

	/**
	 * Each selected item is killed by package name, trying appInfo's package, then the first
	 * pkgList entry, then the single package owning the uid, then the process name. A failure on
	 * one item does not stop the rest, and the list is reloaded afterwards under a non-cancelable
	 * progress dialog.
	 */
	public void onClickStop(View v) {
		if (processes != null) {
			for (Object o : processes) {
				AppProcessInfo api = (AppProcessInfo) o;
				if (api.selected) {
					try {
						int pid = android.os.Process.myPid();
						if (pid == api.processInfo.pid) {
							Toast.makeText(this.getBaseContext(),
									"Cannot kill own process.",
									Toast.LENGTH_LONG).show();
						} else {
							ActivityManager am = (ActivityManager) this
									.getSystemService(ACTIVITY_SERVICE);
							String packageName = null;
							if (api.appInfo != null) {
								packageName = api.appInfo.packageName;
							} else {
								if (api.processInfo.pkgList == null
										|| api.processInfo.pkgList.length <= 0) {
									final PackageManager pm = this
											.getPackageManager();
									int uid = api.processInfo.uid;
									String[] lst = pm
											.getPackagesForUid(api.processInfo.uid);
									// Zero packages, or several sharing the uid, give no unique
									// answer, so the process name is used instead.
									if (lst == null || lst.length != 1) {
										packageName = api.processInfo.processName;
										StringBuilder sb4 = new StringBuilder(
												17 + 32);
										sb4.append("   => did not get unique package name for uid ");
										sb4.append(uid);
										sb4.append(", use process name ");
										sb4.append(packageName);
									} else {
										if (lst.length == 1) {
											packageName = lst[0];
										}
									}
								} else {
									packageName = api.processInfo.pkgList[0];
								}
							}
							am.killBackgroundProcesses(packageName);
						}
					} catch (Exception ex) {
						StringBuilder sb = new StringBuilder(20 + 32);
						sb.append("Could not kill ");
						sb.append(api.label);
					}
				}
			}
		}
		startLoading(DIALOG_STOPPING);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list must exist before the adapter is built on it below, and the adapter must exist
		// before startLoading, since the loader's UI step writes into the adapter.
		processes = new ArrayList();

		setContentView(LayoutIds.activity_taskmanager);
		
		UsageInitializer.init(this);
		AppHelper.onTaskViewed();
		
		DialogFactory.showRatingDialog(this);
		
		if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			DialogFactory.showPromoDialog(this);
			AppHelper appHelper = new AppHelper();
			appHelper.showStartupScreens(this);
		}
		
		final ImageView ivRefresh = (ImageView) findViewById(ResourceIds.radioopt_tasks_refresh_iv);
		final ImageView ivStop = (ImageView) findViewById(ResourceIds.radioopt_tasks_stop_iv);
		
		// 204 of 255 is 80 percent opacity; older releases get the same 0xCC alpha through a white
		// SRC_IN color filter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ivRefresh.setAlpha(204);
			ivStop.setAlpha(204);	
		} else {
			ivRefresh.setColorFilter(Color.parseColor("#CCFFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
			ivStop.setColorFilter(Color.parseColor("#CCFFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
		}

		TabBarController.getInstance(this).setup();
		adapter = new AppProcessAdapter(this,
				LayoutIds.lv_item_taskmanager_app_process, processes);
		setListAdapter(adapter);
		listView = getListView();

		try {
			startLoading(DIALOG_LOADING);
		} catch (Exception ex) {
			// ignore
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching each icon's callback releases the drawable's reference to the view it was
		// drawn in.
		for (Object o : processes) {
			AppProcessInfo pai = (AppProcessInfo) o;
			if (pai.icon != null) {
				pai.icon.setCallback(null);
			}
		}
	}
}
