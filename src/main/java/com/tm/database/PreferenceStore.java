/*
 * In-memory key-value store backed by an untyped HashMap. put stores any object, and each typed
 * getter casts whatever it finds. Absent keys, keys mapped to null and values of the wrong type
 * all yield the default instead of throwing.
 */
package com.tm.database;

import java.util.HashMap;

public class PreferenceStore {

	private final HashMap values;

	public PreferenceStore() {
		values = new HashMap();
	}

	public final boolean getBoolean(final String key, final boolean defValue) {
		final Object object = values.get(key);
		if (object != null) {
			try {
				return ((Boolean) object).booleanValue();
			} catch (final Exception exception) {}
		}
		return defValue;
	}

	public final int getInt(final String key, final int defValue) {
		final Object object = values.get(key);
		if (object != null) {
			try {
				return ((Integer) object).intValue();
			} catch (final Exception exception) {}
		}
		return defValue;
	}

	/**
	 * Takes no default value: a missing or non-Long value returns 0. An Integer stored under the
	 * key also returns 0, because the cast does not widen it.
	 */
	public final long getLong(final String key) {
		final Object object = values.get(key);
		if (object != null) {
			try {
				return ((Long) object).longValue();
			} catch (final Exception exception) {}
		}
		return 0L;
	}

	/**
	 * No type check is made, so a stored value of any type is returned as it is.
	 */
	public final Object getObject(final String key, final Object defValue) {
		final Object object = values.get(key);
		return object != null ? object : defValue;
	}

	public final String getString(final String key, String defValue) {
		final Object object = values.get(key);
		if (object != null) {
			try {
				defValue = (String) object;
			} catch (final Exception exception) {}
		}
		return defValue;
	}

	public final String[] getStringArray(final String key, String[] defValue) {
		final Object object = values.get(key);
		if (object != null) {
			try {
				defValue = (String[]) object;
			} catch (final Exception exception) {}
		}
		return defValue;
	}

	public final void put(final String key, final Object value) {
		values.put(key, value);
	}
}
