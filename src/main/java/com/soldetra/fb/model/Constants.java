/*
 * String constants that RequestFactory.buildDeviceInfo writes into the device-info JSON as
 * sdk_type, sdk_version and os.
 */
package com.soldetra.fb.model;

public class Constants {

	public static final String OS = "Android";
	public static final String SDK_TYPE = "Android";
	public static final String SDK_VERSION = "4.3.0.20130523";
}
