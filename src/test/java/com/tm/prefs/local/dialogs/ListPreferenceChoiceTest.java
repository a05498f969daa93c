package com.tm.prefs.local.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A choice in the list dialog is offered to the preference's change listener, which may turn it down.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPreferenceChoiceTest {

	@Test
	public void changeListenerCanTurnDownAChoice() {
		ListPreferenceDialog preference = new ListPreferenceDialog(Robolectric.setupActivity(Activity.class));
		preference.setEntries(new CharSequence[] {"Off", "On"});
		preference.setEntryValues(new CharSequence[] {"0", "1"});
		final List<Object> offered = new ArrayList<Object>();
		preference.setOnPreferenceChangeListener((changed, value) -> offered.add(value) && false);

		preference.showDialog(null);
		preference.onItemClick(null, null, 1, 1);

		assertNull(preference.getValue());
		assertEquals("1", offered.get(0));
	}
}
