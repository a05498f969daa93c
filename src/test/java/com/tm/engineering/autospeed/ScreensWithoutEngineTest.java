package com.tm.engineering.autospeed;

import com.tm.Harness;
import com.tm.engineering.callgen.CallGenState;
import com.tm.engineering.callgen.CallgeneratorActivity;
import com.tm.prefs.local.TmPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sequence screens of the automatic speed test and the call generator, opened while the
 * monitoring service does not run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensWithoutEngineTest {

	/** Before the engine runs, both sequence screens open, count down and close. */
	@Test
	public void screensOpenWithoutEngine() {
		TmPreferences.setAutoSpeedTestOptIn(true);
		Robolectric.buildActivity(AutomaticSpeedTestActivity.class).setup().destroy();
		TmPreferences.setAutoSpeedTestOptIn(false);
		TmPreferences.setCallGenState(CallGenState.MO_ENABLED);
		Robolectric.buildActivity(CallgeneratorActivity.class).setup().destroy();
		Harness.idle(2000);
	}
}
