/*
 * Locate button handler that repeats enableLocation's sequence: turn tracking on, post recentre
 * message 600 after 5 s, and run a LocationFixTask on the first fix.
 */
package com.tm.map;

import android.view.View;

final class LocateClickListener implements View.OnClickListener
{
	final GoogleMapPresenter presenter;
	LocateClickListener(GoogleMapPresenter googleMapPresenter)
	{
		presenter = googleMapPresenter;
	}

	@Override
	public final void onClick(View view)
	{
		if (presenter.handler != null)
		{
			presenter.locationOverlay.enableMyLocation();
			presenter.handler.sendEmptyMessageDelayed(600, 5000L);
			presenter.locationOverlay.runOnFirstFix(new LocationFixTask(this));
		}
	}
}
