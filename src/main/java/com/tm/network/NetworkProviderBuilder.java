package com.tm.network;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Builds the providers NetworkProvider hands out.
 */
public final class NetworkProviderBuilder {

	public final void build(Context context) {
		NetworkProvider.traffic = new TrafficProvider();
		NetworkProvider.telephony = new TelephonyManagerProvider(
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}
}
