/*
 * Runnable handed to runOnFirstFix that turns the presenter's location overlay off once the first
 * fix arrives.
 */
package com.tm.map;

final class DisableLocationTask implements Runnable
{
	final GoogleMapPresenter presenter;
	DisableLocationTask(GoogleMapPresenter googleMapPresenter)
	{
		presenter = googleMapPresenter;
	}

	@Override
	public final void run()
	{
		presenter.locationOverlay.disableMyLocation();
	}
}
