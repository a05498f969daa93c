package com.tm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tm.resources.ResourceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The app's host: Robolectric creates the application that the manifest names, this class fires
 * the launcher intent, starts the services and delivers the results that the app asks for, agrees
 * to a dialog as a new user would, and writes a picture of each screen to target/screens/.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		StandInServer server = Harness.startServer();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Activity caller = null;
		Activity below = null;
		Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
		for (int step = 0; next != null && step < 4; step++) {
			Class<? extends Activity> type = Class.forName(
					app.getPackageManager().resolveActivity(next, 0).activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			Harness.idle(1000);
			picture(type.getSimpleName(), activity.getWindow().getDecorView());
			for (Dialog dialog = ShadowDialog.getLatestDialog(); dialog != null && dialog.isShowing(); dialog = ShadowDialog.getLatestDialog()) {
				picture(type.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
				accept(dialog).performClick();
				Harness.idle(500);
				if (!dialog.isShowing()) {
					picture(type.getSimpleName(), activity.getWindow().getDecorView());
				}
			}
			if (activity.isFinishing() && caller != null) {
				shadowOf(caller).receiveResult(next, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
				String name = service.getComponent().getClassName();
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
				}
				services.get(name).withIntent(service).startCommand(0, 1);
			}
			next = null;
			for (long waited = 0; next == null && waited < 3000; waited += 100) {
				Harness.idle(100);
				Thread.sleep(100);
				next = shadowOf(activity).getNextStartedActivity();
				if (next == null && caller != null) {
					next = shadowOf(caller).getNextStartedActivity();
				}
			}
			if (!activity.isFinishing()) {
				below = caller;
				caller = activity;
			}
			System.out.println("AppStart: " + type.getName() + " -> " + (next == null ? "stays" : next.getComponent()));
		}
		if (below != null) {
			// The last screen opened over another (the setup wizard over the usage screen): Back returns to it.
			caller.onBackPressed();
			Harness.idle(500);
			picture(below.getClass().getSimpleName(), below.getWindow().getDecorView());
		}
		server.stop();
	}

	/** The dialog's own OK: the alert's positive button, else the first visible OK of the app's layouts. */
	private static View accept(Dialog dialog) {
		View positive = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) : null;
		for (View button : new View[] { positive, dialog.findViewById(ResourceIds.button_ok), dialog.findViewById(ResourceIds.button_ok_main) }) {
			if (button != null && button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		return dialog.findViewById(ResourceIds.button_cancel);
	}

	private void picture(String name, View view) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 480, view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(screens, (++shot) + "-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
