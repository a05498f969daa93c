/*
 * Process-wide Observable that turns core enable and disable callbacks into a notification without
 * data, so observers read the current opt-in state themselves.
 */
package com.tm.main;

import com.tm.corelib.StateListener;

import java.util.Observable;

public final class StatusNotifier extends Observable implements StateListener {

	private static StatusNotifier instance;

	public static synchronized StatusNotifier getInstance() {
		if (instance == null) {
			instance = new StatusNotifier();
		}
		return instance;
	}

	private StatusNotifier() {
		super();
	}

	@Override
	public void onEnabled() {
		notifyObservers2();
	}

	@Override
	public void onDisabled() {
		notifyObservers2();
	}

	private void notifyObservers2() {
		// Observable.notifyObservers does nothing unless setChanged was called first.
		setChanged();
		super.notifyObservers();
	}
}
