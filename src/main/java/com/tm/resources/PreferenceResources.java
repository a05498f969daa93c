package com.tm.resources;

/**
 * One id per string-array resource (res/values/arrays.xml), numbered consecutively in name order
 * from 0x7f070000, a range separate from the other id classes. They are not final, so callers
 * read them at run time.
 */
public final class PreferenceResources {
    public static int call_duration = 2131165184;
    public static int call_duration_values = 2131165185;
    public static int call_intervals = 2131165186;
    public static int call_intervals_values = 2131165187;
    public static int colors_app_usage_2 = 2131165188;
    public static int limit_startday = 2131165189;
    public static int radioopt_config_widget_styles = 2131165190;
    public static int radioopt_limit_periods = 2131165191;
    public static int radioopt_limit_startday_week = 2131165192;
    public static int radioopt_loc_traffic = 2131165193;
    public static int radioopt_netstats_selection = 2131165194;
    public static int radioopt_netstats_update_interval = 2131165195;
    public static int radioopt_notification_icon_size = 2131165196;
    public static int radioopt_notification_icon_style = 2131165197;
    public static int radioopt_notification_style = 2131165198;
    public static int radioopt_quality_incident_states = 2131165199;
    public static int radioopt_quality_incident_types = 2131165200;
    public static int st_intervals = 2131165201;
    public static int st_intervals_values = 2131165202;
    public static int st_pages = 2131165203;
    public static int st_pages_values = 2131165204;
}
