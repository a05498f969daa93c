package com.tm.resources;

/**
 * One id per color resource (res/values/colors.xml), numbered consecutively in name order
 * from 0x7f080000, a range separate from the other id classes. They are not final, so callers
 * read them at run time.
 */
public final class ColorResources {
    public static int lightGrey = 2131230720;
    public static int listview_bgcolor = 2131230721;
    public static int radioopt_cyan = 2131230722;
    public static int radioopt_gold = 2131230723;
    public static int radioopt_separator_grey = 2131230724;
    public static int textcolor_app_service = 2131230725;
    public static int usage_red = 2131230726;
}
