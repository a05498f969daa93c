/*
 * Row click listener that starts the stored intent through the adapter's context, the application
 * context the adapter was built with.
 */
package com.tm.database;

import android.content.Intent;
import android.view.View;

final class IntentClickListener implements View.OnClickListener {
	final Intent intent;
	final WhatsNewAdapter adapter;

	IntentClickListener(final WhatsNewAdapter adapter,
			final Intent intent) {
		this.adapter = adapter;
		this.intent = intent;
	}

	@Override
	public final void onClick(final View view) {
		adapter.getContext().startActivity(intent);
	}
}
