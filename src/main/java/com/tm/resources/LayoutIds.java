/*
 * Holds the integer ids of layout resources as public static fields, one per layout, which the
 * activities pass to setContentView, LayoutInflater.inflate and adapters. The values rise by
 * exactly one per field in the alphabetical order of the names, from 2130903040 at the top to
 * 2130903189 at the bottom, which gives 150 entries. The fields are not final, so they are not
 * compile-time constants: callers read them at run time, and they cannot be used as case labels in
 * a switch.
 */
package com.tm.resources;

/**
 * The class only carries static fields, so code reads them through the class name and never needs
 * an instance.
 */
public final class LayoutIds {
    /**
     * The lowest value in the table; each field below is this value plus its position, so
     * activity_app_details, the second field, is 2130903041.
     */
    public static int activity_app = 2130903040;
    public static int activity_app_details = 2130903041;
    public static int activity_automatic_speedtest = 2130903042;
    public static int activity_callgen = 2130903043;
    public static int activity_debug = 2130903044;
    public static int activity_device = 2130903045;
    /**
     * Passed to setContentView in NetStatsActivity.onCreate; that layout holds the list and the
     * map, refresh and settings icons looked up in onResume.
     */
    public static int activity_netstats = 2130903046;
    public static int activity_netstats_map = 2130903047;
    public static int activity_quality = 2130903048;
    public static int activity_quality_user_feedback = 2130903049;
    public static int activity_settings = 2130903050;
    public static int activity_speed_test = 2130903051;
    public static int activity_speed_test_history = 2130903052;
    public static int activity_speed_test_mapview = 2130903053;
    public static int activity_speed_test_summary = 2130903054;
    public static int activity_splashscreen = 2130903055;
    public static int activity_taskmanager = 2130903056;
    public static int activity_usage = 2130903057;
    public static int activity_usage_stats_tm61 = 2130903058;
    public static int appwidget_provider_blue = 2130903059;
    public static int appwidget_provider_gray = 2130903060;
    public static int appwidget_provider_small_blue = 2130903061;
    public static int appwidget_provider_small_gray = 2130903062;
    public static int appwidget_provider_small_sms_blue = 2130903063;
    public static int appwidget_provider_small_sms_gray = 2130903064;
    public static int appwidget_provider_small_voice_blue = 2130903065;
    public static int appwidget_provider_small_voice_gray = 2130903066;
    public static int appwidget_provider_tmplus_blue = 2130903067;
    public static int appwidget_provider_tmplus_gray = 2130903068;
    public static int com_facebook_friendpickerfragment = 2130903069;
    public static int com_facebook_login_activity_layout = 2130903070;
    public static int com_facebook_picker_activity_circle_row = 2130903071;
    public static int com_facebook_picker_checkbox = 2130903072;
    public static int com_facebook_picker_image = 2130903073;
    public static int com_facebook_picker_list_row = 2130903074;
    public static int com_facebook_picker_list_section_header = 2130903075;
    public static int com_facebook_picker_search_box = 2130903076;
    public static int com_facebook_picker_title_bar = 2130903077;
    public static int com_facebook_picker_title_bar_stub = 2130903078;
    public static int com_facebook_placepickerfragment = 2130903079;
    public static int com_facebook_placepickerfragment_list_row = 2130903080;
    public static int com_facebook_search_bar_layout = 2130903081;
    public static int com_facebook_tooltip_bubble = 2130903082;
    public static int com_facebook_usersettingsfragment = 2130903083;
    public static int custom_notification_layout = 2130903084;
    public static int custom_notification_layout_light = 2130903085;
    public static int dialog_body = 2130903086;
    public static int dialog_eula = 2130903087;
    public static int dialog_general = 2130903088;
    /**
     * Inflated for the remote server dialog; its rows and text views are found by the rowIp,
     * ip_txt and similar ids in ResourceIds.
     */
    public static int dialog_netstat_remote_server_info = 2130903089;
    /**
     * Inflated by showConfigurationDialog; it must contain both spinners, the refresh interval one
     * and the connection filter one.
     */
    public static int dialog_netstats_configuration = 2130903090;
    public static int dialog_quality_enable_location_services = 2130903091;
    public static int dialog_quality_new_ticket = 2130903092;
    public static int dialog_quality_show_ticket = 2130903093;
    public static int dialog_settings_delete_data = 2130903094;
    public static int dialog_settings_enable_backgroundspeed = 2130903095;
    public static int dialog_settings_engineering_speedtest_config = 2130903096;
    public static int dialog_settings_engineering_speedtest_website_custom = 2130903097;
    public static int dialog_settings_export = 2130903098;
    public static int dialog_settings_faq = 2130903099;
    public static int dialog_settings_imprint = 2130903100;
    public static int dialog_settings_info = 2130903101;
    public static int dialog_settings_list = 2130903102;
    public static int dialog_settings_location = 2130903103;
    public static int dialog_settings_privacy = 2130903104;
    public static int dialog_settings_useddata = 2130903105;
    public static int dialog_settings_whats_new_zoom = 2130903106;
    public static int dialog_settings_widget_style = 2130903107;
    public static int dialog_speed_facebook = 2130903108;
    public static int dialog_speed_notification_option = 2130903109;
    public static int elem_action_bar = 2130903110;
    public static int elem_action_bar_item = 2130903111;
    public static int elem_apps_no_data = 2130903112;
    public static int elem_apps_top_apps = 2130903113;
    public static int elem_apps_usage_details = 2130903114;
    public static int elem_call_gen_mo = 2130903115;
    public static int elem_call_gen_mt = 2130903116;
    public static int elem_device_battery = 2130903117;
    public static int elem_device_location = 2130903118;
    public static int elem_device_location_gps = 2130903119;
    public static int elem_device_location_network = 2130903120;
    public static int elem_device_location_satellite = 2130903121;
    public static int elem_device_network = 2130903122;
    public static int elem_dialog_buttons = 2130903123;
    public static int elem_dialog_content = 2130903124;
    public static int elem_dialog_title = 2130903125;
    public static int elem_faq_item = 2130903126;
    public static int elem_footer_bar = 2130903127;
    public static int elem_map_view_menu = 2130903128;
    public static int elem_map_view_menu_item = 2130903129;
    public static int elem_mapview_layout = 2130903130;
    /**
     * The row layout given to ConnectionListAdapter, so each connection in the list is drawn from
     * it.
     */
    public static int elem_netstats_entry = 2130903131;
    public static int elem_netstats_mapview_overlay = 2130903132;
    public static int elem_quality_feedback_custom_spinner = 2130903133;
    public static int elem_quality_incident_summary = 2130903134;
    public static int elem_quality_mapview_user_feedback_overlay = 2130903135;
    public static int elem_quality_mapview_user_feedback_overlay_expanded = 2130903136;
    public static int elem_seperator_main = 2130903137;
    public static int elem_seperator_sec = 2130903138;
    public static int elem_settings_auto_test_progress = 2130903139;
    public static int elem_settings_btn_radio = 2130903140;
    public static int elem_settings_category = 2130903141;
    public static int elem_settings_category_empty = 2130903142;
    public static int elem_settings_checkbox = 2130903143;
    public static int elem_settings_checkbox_preference = 2130903144;
    public static int elem_settings_dialog_buttonbar = 2130903145;
    public static int elem_settings_edittext = 2130903146;
    public static int elem_settings_quality_feedback_simple_spinner_item = 2130903147;
    public static int elem_settings_screen_main = 2130903148;
    public static int elem_settings_spinner = 2130903149;
    public static int elem_settings_toggle_button = 2130903150;
    public static int elem_settings_whats_new_entry = 2130903151;
    /**
     * Set as the drop-down layout of both configuration spinners through setDropDownViewResource.
     */
    public static int elem_settings_wizzard_custom_spinner = 2130903152;
    /**
     * The closed-spinner item layout passed to ArrayAdapter.createFromResource for both
     * configuration spinners.
     */
    public static int elem_settings_wizzard_simple_spinner_item = 2130903153;
    public static int elem_sliding_tab_bar = 2130903154;
    public static int elem_speedtest_history_entry = 2130903155;
    public static int elem_speedtest_mapview_overlay = 2130903156;
    public static int elem_speedtest_mapview_overlay_feedback = 2130903157;
    public static int elem_speedtest_result_bar = 2130903158;
    public static int elem_speedtest_sec_button_bar = 2130903159;
    public static int elem_speedtest_speedo_v3 = 2130903160;
    public static int elem_speedtest_start_history_button_bar = 2130903161;
    public static int elem_speedtest_summary_download = 2130903162;
    public static int elem_speedtest_summary_ping = 2130903163;
    public static int elem_speedtest_summary_upload = 2130903164;
    public static int elem_speedtest_summary_video = 2130903165;
    public static int elem_speedtest_video_fullscreen = 2130903166;
    public static int elem_speedtest_video_selector = 2130903167;
    public static int elem_speedtest_video_selector_entry = 2130903168;
    public static int elem_tab_indicator_holo = 2130903169;
    public static int elem_usage_billingcycle = 2130903170;
    public static int elem_usage_data_mobile = 2130903171;
    public static int elem_usage_data_wifi = 2130903172;
    public static int elem_usage_places = 2130903173;
    public static int elem_usage_sms_sent = 2130903174;
    public static int elem_usage_stats_chart_tm61 = 2130903175;
    public static int elem_usage_stats_period = 2130903176;
    public static int elem_usage_usage = 2130903177;
    public static int elem_usage_usage_extended = 2130903178;
    public static int elem_usage_voice_in = 2130903179;
    public static int elem_usage_voice_out = 2130903180;
    public static int elem_wizard_buttonbar_bottom = 2130903181;
    public static int elem_wizard_dialog = 2130903182;
    public static int fragment_wizard_alarm_extended = 2130903183;
    public static int fragment_wizard_alarm_simple = 2130903184;
    public static int fragment_wizard_calendar_extended = 2130903185;
    public static int fragment_wizard_calendar_simple = 2130903186;
    public static int fragment_wizard_usage_extended = 2130903187;
    public static int fragment_wizard_usage_simple = 2130903188;
    /**
     * The highest value, 2130903040 plus 149, which confirms that no number in the sequence is
     * skipped.
     */
    public static int lv_item_taskmanager_app_process = 2130903189;
}
