/*
 * Parcelable creator that rebuilds ROEvent objects from a Parcel and sizes ROEvent arrays.
 */
package com.tm.corelib;

import android.os.Parcel;
import android.os.Parcelable;

final class EventCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new ROEvent(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ROEvent[size];
	}
}
