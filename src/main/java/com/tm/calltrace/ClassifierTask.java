/*
 * Classifies a batch of call log entries off the UI thread and stores the serialized result.
 * doInBackground calls classify on every non-null CallLogEntry in the first map passed to execute
 * and hands that map on. onPostExecute, on the UI thread, has CallLogTrace write it out and stores
 * the text under "CaTv2".
 */
package com.tm.calltrace;

import android.os.AsyncTask;

import com.zalrerix.monitoring.CoreMediator;

import java.util.HashMap;
import java.util.Iterator;

public final class ClassifierTask extends AsyncTask {
	private final String tag = "RO.PHONENUMBER.CLASSIFIER.AsyncTask";

	@Override
	protected final Object doInBackground(final Object[] callLogEntries) {
		final HashMap[] callRecords = (HashMap[]) callLogEntries;
		HashMap resultCallRecord = null;
		// Only the first array element is used; a null array or first element yields null, which
		// onPostExecute skips.
		if (callRecords != null && callRecords[0] != null) {
			for (final Iterator localIterator = callRecords[0].values()
					.iterator(); localIterator.hasNext();) {
				final CallLogEntry callRecord = (CallLogEntry) localIterator
						.next();
				if (callRecord != null) {
					callRecord.classify();
				}
			}
			resultCallRecord = callRecords[0];
		}
		return resultCallRecord;
	}

	@Override
	protected final void onPostExecute(final Object callLogEntries) {
		final HashMap callRecords = (HashMap) callLogEntries;
		if (callRecords != null) {
			final CallLogTrace callLogTracker = CallLogTrace.getInstance();
			StringBuilder logBuilder = new StringBuilder();
			callLogTracker.appendEntries(logBuilder, callRecords);
			CoreMediator.getInstance().storeValue("CaTv2",
					logBuilder.toString());
		}
	}
}
