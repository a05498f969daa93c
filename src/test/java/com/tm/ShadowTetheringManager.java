package com.tm;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's tethering service: Robolectric has none, so the platform call would wait for it
 * forever. This device tethers nothing.
 */
@Implements(value = TetheringManager.class, isInAndroidSdk = false)
public class ShadowTetheringManager {

	@Implementation
	protected String[] getTetheredIfaces() {
		return new String[0];
	}
}
