package com.tm.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.main.SplashScreenActivity;
import com.tm.prefs.local.PrefsEditor;
import com.tm.prefs.local.SettingsActivity;
import com.tm.prefs.local.SettingsTarget;
import com.tm.prefs.local.TmPreferences;
import com.tm.prefs.local.wizard.SetupWizardActivity;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TMService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The usage screen after the splash: the cards carry the engine's figures, the tabs and the
 * buttons of its layouts work, the first-run wizard opens once.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageActivityTest {

	static void mobileBytes(int rx, int tx) {
		ShadowTrafficStats.setTotalRxBytes(rx);
		ShadowTrafficStats.setTotalTxBytes(tx);
		ShadowTrafficStats.setMobileRxBytes(rx);
		ShadowTrafficStats.setMobileTxBytes(tx);
	}

	/** Lets the card loader finish on its worker and post the figures to the screen. */
	static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			Harness.idle(10);
		}
		return done.getAsBoolean();
	}

	@Test
	public void usageScreen() throws Exception {
		// Opened straight from a widget while the service is down: the screen starts monitoring and,
		// with no engine yet, hands over to the splash.
		CoreMediator.getInstance().setOptIn(true);
		ActivityController<UsageActivity> direct = Robolectric.buildActivity(UsageActivity.class).setup();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TMService.class.getName(), service.getComponent().getClassName());
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(direct.get()).getNextStartedActivity().getComponent().getClassName());
		direct.destroy();

		// First run: a month limit of 1 MB; three minutes of 200 kB down and 50 kB up on mobile.
		PrefsEditor editor = new PrefsEditor();
		editor.putLong("PREF_TRAFFICLIMIT_MONTH", 1000000L);
		editor.commit();
		TmPreferences.setWizardShow(true);
		mobileBytes(1000, 1000);
		Harness.startMonitoring();
		for (int i = 1; i <= 3; i++) {
			mobileBytes(1000 + i * 200000, 1000 + i * 50000);
			Harness.idle(60000);
		}
		UsageActivity screen = Robolectric.buildActivity(UsageActivity.class).setup().get();
		assertEquals(SetupWizardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		TextView mobile = (TextView) screen.findViewById(ResourceIds.data_mobile).findViewById(ResourceIds.mobile_data_used_stats);
		await(() -> mobile.getText().toString().contains("|"));
		assertEquals(CodecUtils.formatDefault(750000d) + " | " + CodecUtils.formatDefault(1000000d), mobile.getText().toString());
		assertEquals(75, ((ProgressBar) screen.findViewById(ResourceIds.mobile_data_used_bar)).getProgress());
		assertEquals(View.GONE, screen.findViewById(ResourceIds.voice_out).getVisibility());
		assertEquals(View.GONE, screen.findViewById(ResourceIds.sms_sent).getVisibility());

		// The tabs: roaming shows no Wi-Fi card.
		screen.findViewById(ResourceIds.roamingTab).performClick();
		assertTrue(screen.findViewById(ResourceIds.roamingTab).isSelected());
		assertTrue(await(() -> screen.findViewById(ResourceIds.data_wifi).getVisibility() == View.GONE));
		screen.findViewById(ResourceIds.usageTab).performClick();
		assertTrue(screen.findViewById(ResourceIds.usageTab).isSelected());
		assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.data_wifi).getVisibility());

		// The billing card opens the wizard, the location buttons their settings.
		screen.findViewById(ResourceIds.billing_cycle_general).performClick();
		assertEquals(SetupWizardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(ResourceIds.location_home_options_iv).performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(SettingsTarget.LOC_HOME.ordinal(), settings.getIntExtra("preference", -1));
		screen.findViewById(ResourceIds.location_work_options_iv).performClick();
		assertEquals(SettingsTarget.LOC_WORK.ordinal(), shadowOf(screen).getNextStartedActivity().getIntExtra("preference", -1));

		// The wizard comes once.
		UsageActivity again = Robolectric.buildActivity(UsageActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
