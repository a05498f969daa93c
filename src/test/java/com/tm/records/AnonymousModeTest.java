package com.tm.records;

import static org.junit.Assert.*;

import com.tm.corelib.OptInOutController;
import com.tm.debug.DebugActivity;
import com.zalrerix.monitoring.CoreMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug screen's anonymous-mode toggle stores and drops the opt-in record; the record survives
 * a reload, and the server's two record commands do the same.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousModeTest {

	@Test
	public void toggleStoresAndDropsTheRecord() {
		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
		assertFalse(OptInOutController.hasStoredOptState());
		debug.toggleAnonMode(null);
		assertTrue(OptInOutController.hasStoredOptState());

		RecordStore reloaded = new RecordStore();
		reloaded.load();
		DataRecord record = reloaded.findEntry(RecordType.OPT_IN_OUT);
		assertEquals("012345678xx", record.message);
		assertTrue(record.y1Enabled && record.y2Enabled && record.y3Enabled);

		debug.toggleAnonMode(null);
		assertFalse(OptInOutController.hasStoredOptState());

		CoreMediator.getInstance().onConfigUpdate(1992022801L);
		assertTrue(OptInOutController.hasStoredOptState());
		CoreMediator.getInstance().onConfigUpdate(1992022802L);
		assertFalse(OptInOutController.hasStoredOptState());
	}
}
