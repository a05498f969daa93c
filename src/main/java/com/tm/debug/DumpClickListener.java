/*
 * Click listener that keeps the DebugActivity it was created for and is attached to the dump-trace
 * button in onCreate.
 */
package com.tm.debug;

import android.view.View;

final class DumpClickListener implements View.OnClickListener
{
	final DebugActivity activity;
	DumpClickListener(DebugActivity debugActivity)
	{
		activity = debugActivity;
	}
	
	@Override
	public final void onClick(View view) {
	}
}
