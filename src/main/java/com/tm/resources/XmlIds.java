package com.tm.resources;

/**
 * Holds the integer ids of XML resources as public static, non-final fields; the twelve values
 * rise by one per field, in the alphabetical order of the names, from 2131034112 to 2131034123.
 */
public final class XmlIds {
    public static int appwidget_provider = 2131034112;
    public static int appwidget_provider_small = 2131034113;
    public static int appwidget_provider_small_sms = 2131034114;
    public static int appwidget_provider_small_voice = 2131034115;
    public static int appwidget_provider_tmplus = 2131034116;
    public static int preferences_call_gen = 2131034117;
    public static int preferences_engineering = 2131034118;
    public static int preferences_friendly_user = 2131034119;
    public static int preferences_general_tm_61 = 2131034120;
    public static int preferences_info_tm_61 = 2131034121;
    public static int preferences_tm_61 = 2131034122;
    public static int preferences_tmplus_61 = 2131034123;
}
