package com.tm.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.resources.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The task manager lists the apps' service and background processes by label, expands and selects
 * rows, stops the selected ones (never its own) and clears the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	private static RunningAppProcessInfo process(String name, int pid, int uid, int importance) {
		Context app = RuntimeEnvironment.getApplication();
		if (!name.equals(app.getPackageName())) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.uid = uid;
			info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		RunningAppProcessInfo pi = new RunningAppProcessInfo(name, pid, new String[] { name });
		pi.uid = uid;
		pi.importance = importance;
		return pi;
	}

	private static List<String> labels(ListView list) {
		shadowOf(list).populateItems();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((TextView) list.getChildAt(i).findViewById(ResourceIds.Name)).getText().toString());
		}
		return labels;
	}

	private static void await(ListView list, int rows) throws InterruptedException {
		for (int i = 0; i < 500 && list.getAdapter().getCount() != rows; i++) {
			Thread.sleep(20);
			Harness.idle(10);
		}
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void listsSelectsStopsAndClears() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		int own = Process.myUid();
		shadowOf(am).setProcesses(Arrays.asList(
				process(app.getPackageName(), Process.myPid(), own, RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process("org.example.mail", 2001, 10051, RunningAppProcessInfo.IMPORTANCE_SERVICE),
				process("org.example.game", 2002, 10052, RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process("org.example.player", 2003, 10053, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process("android.process.media", 2004, 1013, RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));

		TaskManagerActivity screen = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
		ListView list = screen.getListView();
		// Only apps' service and background processes, sorted by label.
		await(list, 3);
		List<String> rows = labels(list);
		String self = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
		assertTrue(rows.toString(), rows.remove(self));
		assertEquals(Arrays.asList("game", "mail"), rows);
		assertTrue(((TextView) screen.findViewById(ResourceIds.tv_lv_general_header_left_2)).getText().length() > 0);

		// A tap on the name opens the details; a tap on the size selects the row.
		View game = list.getChildAt(labels(list).indexOf("game"));
		game.findViewById(ResourceIds.Name).performClick();
		assertEquals(View.VISIBLE, game.findViewById(ResourceIds.Table).getVisibility());
		assertEquals("10052", ((TextView) game.findViewById(ResourceIds.CellUserId)).getText().toString());
		game.findViewById(ResourceIds.Size).performClick();
		((CheckBox) list.getChildAt(labels(list).indexOf(self)).findViewById(ResourceIds.CheckBox)).setChecked(true);

		// Stop: the selected app is stopped, the app's own process never. The system's list after
		// the stop is in place before the click, since the click starts the reload.
		shadowOf(am).setProcesses(Arrays.asList(
				process("org.example.mail", 2001, 10051, RunningAppProcessInfo.IMPORTANCE_SERVICE)));
		screen.findViewById(ResourceIds.radioopt_tasks_stop_iv).performClick();
		assertEquals("org.example.game", shadowOf(am).getBackgroundPackage());
		assertEquals("Cannot kill own process.", ShadowToast.getTextOfLatestToast());
		await(list, 1);
		assertEquals(Arrays.asList("mail"), labels(list));

		// Clear: every selection goes.
		CheckBox mail = (CheckBox) list.getChildAt(0).findViewById(ResourceIds.CheckBox);
		mail.setChecked(true);
		((ViewGroup) screen.findViewById(ResourceIds.tv_lv_general_header_left_2).getParent()).getChildAt(1).performClick();
		Harness.idle(10);
		labels(list);
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(ResourceIds.CheckBox)).isChecked());
	}
}
