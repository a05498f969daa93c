/*
 * Snapshot of one running process for the task manager list, built on the loading thread. Its
 * importance becomes a one-letter code and a display name, its package, label and icon come from
 * PackageManager with the process name as fallback, and its memory is summed from PSS and
 * preformatted. Only selected and expanded change afterwards, flipped by the row listeners.
 */
package com.tm.taskmanager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.tm.database.CodecUtils;

import java.text.DecimalFormat;

public final class AppProcessInfo {
	
	protected ApplicationInfo appInfo;
	protected final String packageName;
	protected final String label;
	protected Drawable icon = null;
	protected boolean selected = false;
	protected boolean expanded = false;
	
	protected RunningAppProcessInfo processInfo;
	protected int memoryKb;
	protected final String memoryText;
	protected final String importanceCode;
	protected final String importanceName;
	
	public AppProcessInfo(final PackageManager pm, final ActivityManager am, final RunningAppProcessInfo pi) {
		this.processInfo = pi;
		
		// Any importance other than the four named ones, such as IMPORTANCE_EMPTY, is reported as
		// Empty.
		switch (pi.importance) {
			case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
				importanceCode = "F";
				importanceName = "Foreground";
				break;
				
			case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
				importanceCode = "V";
				importanceName = "Visible";
				break;
				
			case RunningAppProcessInfo.IMPORTANCE_SERVICE:
				importanceCode = "S";
				importanceName = "Service";
				break;
				
			case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
				importanceCode = "B";
				importanceName = "Background";
				break;
				
			default:
				importanceCode = "E";
				importanceName = "Empty";
		}
		
		try {
			// The first pkgList entry is preferred; without one, the process name is tried as a
			// package name. A failed lookup leaves appInfo null, which makes label and packageName
			// the process name and sends onClickStop down its own package-name search.
			if (pi.pkgList != null && pi.pkgList.length > 0) {
				this.appInfo = pm.getApplicationInfo(pi.pkgList[0],
						PackageManager.GET_META_DATA);
			} else {
				this.appInfo = pm.getApplicationInfo(pi.processName,
						PackageManager.GET_META_DATA);
			}
		} catch (Exception e) {
			this.appInfo = null;

			new StringBuilder("could not get application info: ").append(e
					.getMessage());
		}

		if (appInfo != null) {
			this.packageName = appInfo.packageName;
		} else {
			this.packageName = pi.processName;
		}

		if (appInfo != null) {
			this.label = String.valueOf(pm.getApplicationLabel(this.appInfo));
			this.icon = pm.getApplicationIcon(this.appInfo);
		} else {
			this.label = pi.processName;
			try {
				this.icon = pm.getApplicationIcon(pi.processName);
			} catch (Exception ex) {

				new StringBuilder("could not get application icon: ")
						.append(ex.getMessage());
				icon = null;
			}
		}

		try {
			memoryKb = 0;
			final Debug.MemoryInfo[] mis = am
					.getProcessMemoryInfo(new int[] { pi.pid });
			for (Debug.MemoryInfo mi : mis) {
				memoryKb += mi.getTotalPss();
			}

		} catch (Exception ex) {
			memoryKb = 0;
		}
		// PSS is in kilobytes, so it is scaled to bytes first; for example 2048 kB becomes
		// 2,097,152 bytes and is formatted with one decimal.
		memoryText = CodecUtils.formatBytesWith(memoryKb * 1024,
				new DecimalFormat("0.0"), " ");
	}

	protected final void toggleExpanded() {
		expanded = !expanded;
	}
	
}
