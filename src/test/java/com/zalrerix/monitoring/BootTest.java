package com.zalrerix.monitoring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.tm.Harness;
import com.tm.prefs.local.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After boot the receiver restarts monitoring for an opted-in user and counts the reboot; the
 * install referrer the store sends is kept, decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void bootRestartsMonitoringAndReferrerIsStored() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		CoreMediator.getInstance().setOptIn(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		Harness.idle(10);
		assertEquals(TMService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(1, PrefStore.getRebootCount());

		Harness.startMonitoring();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source%3Dstore%26utm_medium%3Dlink"));
		Harness.idle(10);
		assertEquals("utm_source=store&utm_medium=link", PrefStore.getInstallReferrer());
	}
}
