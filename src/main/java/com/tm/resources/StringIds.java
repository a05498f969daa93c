/*
 * Holds a flat table of named int identifiers, one public static field per entry, grouped by name
 * prefix and listed alphabetically within each group rather than by value. Because the fields are
 * static, every reader in the program shares one copy of each value. Because they are not final,
 * they are not compile-time constants: they are read at run time instead of being inlined, cannot
 * serve as switch case labels, and an assignment from any code changes the value that every later
 * reader sees. The class declares no methods, so callers read or write the fields directly.
 */
package com.tm.resources;

/**
 * The final modifier rules out subclasses; an instance would carry no state of its own, since
 * every field is static.
 */
public final class StringIds {

	/**
	 * The four name and description fields take consecutive values 2131296745 to 2131296748, in
	 * the order app_name, app_plus_name, app_descrip, app_plus_descrip. Alphabetical field order
	 * here therefore does not match numeric order, so code must refer to each field by name rather
	 * than stepping from one value to the next.
	 */
	public static int app_descrip = 2131296747;
	public static int app_name = 2131296745;
	public static int app_plus_descrip = 2131296748;
	public static int app_plus_name = 2131296746;
	/**
	 * The six widget fields fill 2131296674 through 2131296679 with no gap, in the order
	 * app_widget, app_plus_widget, app_widget_small, app_plus_widget_small, app_widget_voice,
	 * app_widget_sms. That run sits exactly between radioopt_general_unknown at 2131296673 and
	 * radioopt_general_speed at 2131296680, so one numeric run can span several name groups.
	 */
	public static int app_plus_widget = 2131296675;
	public static int app_plus_widget_small = 2131296677;
	public static int app_widget = 2131296674;
	public static int app_widget_small = 2131296676;
	public static int app_widget_sms = 2131296679;
	public static int app_widget_voice = 2131296678;

	/**
	 * These 26 fields use each value from 2131296256 through 2131296281 exactly once, with no
	 * gaps. The dialog OK button field holds the lowest of them and the tooltip field the highest.
	 * Values continue without a break into fb_app_id at 2131296282 and the three eula fields at
	 * 2131296283 to 2131296285.
	 */
	public static int com_facebook_choose_friends = 2131296271;
	public static int com_facebook_dialogloginactivity_ok_button = 2131296256;
	public static int com_facebook_internet_permission_error_message = 2131296275;
	public static int com_facebook_internet_permission_error_title = 2131296274;
	public static int com_facebook_loading = 2131296273;
	public static int com_facebook_loginview_cancel_action = 2131296262;
	public static int com_facebook_loginview_log_in_button = 2131296258;
	public static int com_facebook_loginview_log_out_action = 2131296261;
	public static int com_facebook_loginview_log_out_button = 2131296257;
	public static int com_facebook_loginview_logged_in_as = 2131296259;
	public static int com_facebook_loginview_logged_in_using_facebook = 2131296260;
	public static int com_facebook_logo_content_description = 2131296263;
	public static int com_facebook_nearby = 2131296272;
	public static int com_facebook_picker_done_button_text = 2131296270;
	public static int com_facebook_placepicker_subtitle_catetory_only_format = 2131296268;
	public static int com_facebook_placepicker_subtitle_format = 2131296267;
	public static int com_facebook_placepicker_subtitle_were_here_only_format = 2131296269;
	public static int com_facebook_requesterror_password_changed = 2131296278;
	public static int com_facebook_requesterror_permissions = 2131296280;
	public static int com_facebook_requesterror_reconnect = 2131296279;
	public static int com_facebook_requesterror_relogin = 2131296277;
	public static int com_facebook_requesterror_web_login = 2131296276;
	public static int com_facebook_tooltip_default = 2131296281;
	public static int com_facebook_usersettingsfragment_log_in_button = 2131296264;
	public static int com_facebook_usersettingsfragment_logged_in = 2131296265;
	public static int com_facebook_usersettingsfragment_not_logged_in = 2131296266;

	/**
	 * Holds 2131296780, one above the last url field at 2131296779. It is a separate field from
	 * radioopt_general_empty at 2131296751, so the two names are not interchangeable even though
	 * both end in empty.
	 */
	public static int empty = 2131296780;

	public static int fb_app_id = 2131296282;

	/**
	 * The five history-traffic fields span 2131296462 to 2131296466, numbered in the order current
	 * billing cycle, last billing cycle, today, yesterday, 30d rather than in the listed order.
	 * For example, today is 2131296464, while 30d, listed first, is the highest at 2131296466.
	 */
	public static int radioopt_app_history_traffic_30d = 2131296466;
	public static int radioopt_app_history_traffic_current_billingcycle = 2131296462;
	public static int radioopt_app_history_traffic_last_billingcycle = 2131296463;
	public static int radioopt_app_history_traffic_today = 2131296464;
	public static int radioopt_app_history_traffic_yesterday = 2131296465;

	/**
	 * These four fields are consecutive, 2131296650 to 2131296653, and the suffix does not track
	 * the value. text5 holds 2131296653, only one above text3, so a value cannot be computed as
	 * text1 plus the suffix minus one.
	 */
	public static int radioopt_app_info_text1 = 2131296650;
	public static int radioopt_app_info_text2 = 2131296651;
	public static int radioopt_app_info_text3 = 2131296652;
	public static int radioopt_app_info_text5 = 2131296653;

	/**
	 * The eight apps fields fill 2131296474 through 2131296481 without gaps, in the numeric order
	 * apps, all, mobile, wifi, others, nodataavailable, total_traffic, system_traffic. wifi,
	 * listed last here, is 2131296477.
	 */
	public static int radioopt_apps = 2131296474;
	public static int radioopt_apps_all = 2131296475;
	public static int radioopt_apps_mobile = 2131296476;
	public static int radioopt_apps_nodataavailable = 2131296479;
	public static int radioopt_apps_others = 2131296478;
	public static int radioopt_apps_system_traffic = 2131296481;
	public static int radioopt_apps_total_traffic = 2131296480;
	public static int radioopt_apps_wifi = 2131296477;

	/**
	 * These 16 fields fill 2131296757 through 2131296772, each value once. Numeric order runs:
	 * speed enable, then interval title and summary, speed task title and summary, website task
	 * title and summary, website configure, then progress in_progress, wait, paused, and finally
	 * the info fields. In each title and summary pair the title is one below the summary, for
	 * example 2131296760 and 2131296761.
	 */
	public static int radioopt_auto_st_info_no_st_possible_content = 2131296769;
	public static int radioopt_auto_st_info_no_st_possible_title = 2131296768;
	public static int radioopt_auto_st_info_start_aborted_summary = 2131296772;
	public static int radioopt_auto_st_info_start_aborted_title = 2131296771;
	public static int radioopt_auto_st_info_starts_in = 2131296770;
	public static int radioopt_auto_st_progress_in_progress = 2131296765;
	public static int radioopt_auto_st_progress_paused = 2131296767;
	public static int radioopt_auto_st_progress_wait = 2131296766;
	public static int radioopt_auto_st_speed_enable_title = 2131296757;
	public static int radioopt_auto_st_speed_interval_summary = 2131296759;
	public static int radioopt_auto_st_speed_interval_title = 2131296758;
	public static int radioopt_auto_st_speed_task_enable_summary = 2131296761;
	public static int radioopt_auto_st_speed_task_enable_title = 2131296760;
	public static int radioopt_auto_st_website_configure_title = 2131296764;
	public static int radioopt_auto_st_website_task_enable_summary = 2131296763;
	public static int radioopt_auto_st_website_task_enable_title = 2131296762;

	/**
	 * Config values are scattered from 2131296599 to 2131296744 and interleave with other groups.
	 * For example, background_speed is 2131296739, with its on value at 2131296740 below off at
	 * 2131296741. imprint at 2131296631 and its summary at 2131296742 lie 111 apart.
	 */
	public static int radioopt_config_about = 2131296626;
	public static int radioopt_config_all_delete_d = 2131296648;
	public static int radioopt_config_background_speed = 2131296739;
	public static int radioopt_config_background_speed_off = 2131296741;
	public static int radioopt_config_background_speed_on = 2131296740;
	public static int radioopt_config_beta_summary = 2131296728;
	public static int radioopt_config_beta_title = 2131296727;
	public static int radioopt_config_category_other = 2131296625;
	public static int radioopt_config_category_plan = 2131296599;
	public static int radioopt_config_catergory_general_settings = 2131296615;
	public static int radioopt_config_data = 2131296605;
	/**
	 * The export and clear entries pair a title with a summary on consecutive values:
	 * data_export_t 2131296616, export_summary 2131296617, data_clear_t 2131296618, delete_summary
	 * 2131296619.
	 */
	public static int radioopt_config_data_clear_t = 2131296618;
	public static int radioopt_config_data_export_t = 2131296616;
	/**
	 * The per-type export fields count up from 2131296640 in the order speedtest, data usage,
	 * voice, sms. The delete fields follow at 2131296644 to 2131296649 in the order speedtest,
	 * sms, voice, traffic, all, feedback. The export and delete entries for one type are therefore
	 * not a fixed distance apart: voice differs by 4, sms by 2.
	 */
	public static int radioopt_config_data_usage_export_d = 2131296641;
	public static int radioopt_config_delete_feedback = 2131296649;
	public static int radioopt_config_delete_summary = 2131296619;
	public static int radioopt_config_export_summary = 2131296617;
	public static int radioopt_config_faq = 2131296627;
	public static int radioopt_config_faq_summary = 2131296628;
	public static int radioopt_config_imprint = 2131296631;
	public static int radioopt_config_imprint_summary = 2131296742;
	public static int radioopt_config_limit = 2131296632;
	public static int radioopt_config_limits_title = 2131296601;
	public static int radioopt_config_period_undefinined = 2131296606;
	public static int radioopt_config_privacy = 2131296629;
	public static int radioopt_config_privacy_summary = 2131296630;
	public static int radioopt_config_rate_app = 2131296623;
	public static int radioopt_config_rate_app_summary = 2131296624;
	/**
	 * These two fields sit at 2131296610 and 2131296611, directly below radioopt_loc_set_home at
	 * 2131296612, so a neighbouring value may belong to a different prefix.
	 */
	public static int radioopt_config_set_data_traffic = 2131296610;
	public static int radioopt_config_set_used_data = 2131296611;
	public static int radioopt_config_setup_wizard = 2131296600;
	public static int radioopt_config_sms = 2131296604;
	public static int radioopt_config_sms_delete_d = 2131296645;
	public static int radioopt_config_sms_export_d = 2131296643;
	public static int radioopt_config_speedtest_delete_d = 2131296644;
	public static int radioopt_config_speedtest_export_d = 2131296640;
	public static int radioopt_config_timing_interval = 2131296633;
	public static int radioopt_config_traffic_delete_d = 2131296647;
	public static int radioopt_config_translators_mail_subject = 2131296743;
	public static int radioopt_config_translators_mail_text = 2131296744;
	public static int radioopt_config_translators_wanted = 2131296654;
	public static int radioopt_config_translators_wanted_summary = 2131296655;
	public static int radioopt_config_type_sms = 2131296603;
	public static int radioopt_config_voice = 2131296602;
	public static int radioopt_config_voice_delete_d = 2131296646;
	public static int radioopt_config_voice_export_d = 2131296642;
	/**
	 * The warning field and its active and inactive states are consecutive, 2131296607 to
	 * 2131296609. Below them, 2131296599 to 2131296606 go to category_plan, setup_wizard,
	 * limits_title, voice, type_sms, sms, data and period_undefinined, in that order.
	 */
	public static int radioopt_config_warning = 2131296607;
	public static int radioopt_config_warning_active = 2131296608;
	public static int radioopt_config_warning_inactive = 2131296609;
	/**
	 * whats_new_title at 2131296621 is one below whats_new_summary at 2131296622, the reverse of
	 * their listed order. The same title-then-summary step of one holds for rate_app (2131296623,
	 * 2131296624), faq (2131296627, 2131296628) and privacy (2131296629, 2131296630).
	 */
	public static int radioopt_config_whats_new_summary = 2131296622;
	public static int radioopt_config_whats_new_title = 2131296621;
	public static int radioopt_config_widget_styles_title = 2131296620;

	/**
	 * The signal strength fields run consecutively from current at 2131296583 through max, min and
	 * the plain signalstrength field to handover at 2131296587. The map menu field comes next at
	 * 2131296588.
	 */
	public static int radioopt_device_map_menu_traffic = 2131296588;
	public static int radioopt_device_signalstrength = 2131296586;
	public static int radioopt_device_signalstrength_current = 2131296583;
	public static int radioopt_device_signalstrength_handover = 2131296587;
	public static int radioopt_device_signalstrength_max = 2131296584;
	public static int radioopt_device_signalstrength_min = 2131296585;
	public static int radioopt_device_status = 2131296523;
	/**
	 * The tab icon fields step battery 2131296524, wireless 2131296525, location 2131296526,
	 * directly after device_status at 2131296523 and before the battery title at 2131296527.
	 */
	public static int radioopt_device_tabicon_battery = 2131296524;
	public static int radioopt_device_tabicon_location = 2131296526;
	public static int radioopt_device_tabicon_wireless = 2131296525;
	/**
	 * The health states count up from the health label at 2131296545 through good, overheat, dead,
	 * overvoltage and unknown to invalid at 2131296551. unspecific lies outside that run at
	 * 2131296724, so a range test over 2131296546 to 2131296551 would not include it.
	 */
	public static int radioopt_device_view_battery_health = 2131296545;
	public static int radioopt_device_view_battery_health_dead = 2131296548;
	public static int radioopt_device_view_battery_health_good = 2131296546;
	public static int radioopt_device_view_battery_health_invalid = 2131296551;
	public static int radioopt_device_view_battery_health_overheat = 2131296547;
	public static int radioopt_device_view_battery_health_overvoltage = 2131296549;
	public static int radioopt_device_view_battery_health_unknown = 2131296550;
	public static int radioopt_device_view_battery_health_unspecific = 2131296724;
	public static int radioopt_device_view_battery_level = 2131296528;
	/**
	 * The plugged states run battery 2131296540, accharger 2131296541, usb 2131296542, unplugged
	 * 2131296543, invalid 2131296544, directly after the plugged label at 2131296539.
	 */
	public static int radioopt_device_view_battery_plugged = 2131296539;
	public static int radioopt_device_view_battery_plugged_accharger = 2131296541;
	public static int radioopt_device_view_battery_plugged_battery = 2131296540;
	public static int radioopt_device_view_battery_plugged_invalid = 2131296544;
	public static int radioopt_device_view_battery_plugged_unplugged = 2131296543;
	public static int radioopt_device_view_battery_plugged_usb = 2131296542;
	/**
	 * The status states run charging 2131296533, discharging 2131296534, notcharging 2131296535,
	 * full 2131296536, unknown 2131296537, invalid 2131296538. The battery title, level, voltage,
	 * temperature and technology fields fill 2131296527 to 2131296531 just below.
	 */
	public static int radioopt_device_view_battery_status = 2131296532;
	public static int radioopt_device_view_battery_status_charging = 2131296533;
	public static int radioopt_device_view_battery_status_discharging = 2131296534;
	public static int radioopt_device_view_battery_status_full = 2131296536;
	public static int radioopt_device_view_battery_status_invalid = 2131296538;
	public static int radioopt_device_view_battery_status_notcharging = 2131296535;
	public static int radioopt_device_view_battery_status_unknown = 2131296537;
	public static int radioopt_device_view_battery_technology = 2131296531;
	public static int radioopt_device_view_battery_temperature = 2131296530;
	public static int radioopt_device_view_battery_title = 2131296527;
	public static int radioopt_device_view_battery_voltage = 2131296529;
	/**
	 * The GPS and location detail fields fill 2131296566 to 2131296581, starting at no_satellites
	 * and ending at speed. The network info field follows at 2131296582.
	 */
	public static int radioopt_device_view_location_accuracy = 2131296579;
	public static int radioopt_device_view_location_altitude = 2131296578;
	public static int radioopt_device_view_location_bearing = 2131296580;
	public static int radioopt_device_view_location_gps_azimuth = 2131296570;
	public static int radioopt_device_view_location_gps_elevation = 2131296571;
	public static int radioopt_device_view_location_gps_has_almanac = 2131296574;
	public static int radioopt_device_view_location_gps_has_ephemeris = 2131296575;
	public static int radioopt_device_view_location_gps_no_satellites = 2131296566;
	public static int radioopt_device_view_location_gps_no_status = 2131296567;
	public static int radioopt_device_view_location_gps_prn = 2131296573;
	public static int radioopt_device_view_location_gps_satellite = 2131296568;
	public static int radioopt_device_view_location_gps_satellites = 2131296569;
	public static int radioopt_device_view_location_gps_snr = 2131296572;
	/**
	 * Latitude and longitude, at 2131296518 and 2131296519, lie far below the other location
	 * fields and just below the interface fields at 2131296520 to 2131296522.
	 */
	public static int radioopt_device_view_location_latitude = 2131296518;
	public static int radioopt_device_view_location_longitude = 2131296519;
	public static int radioopt_device_view_location_network = 2131296577;
	public static int radioopt_device_view_location_notavail = 2131296576;
	public static int radioopt_device_view_location_speed = 2131296581;
	public static int radioopt_device_view_network_info = 2131296582;
	/**
	 * The wireless fields from wireless_network at 2131296552 through BaseStationLongitude at
	 * 2131296565 are consecutive. roaming is 2131296725, and ssid, bssid, mac, ip and linkspeed
	 * form a separate run from 2131296734 to 2131296738. Java names are case-sensitive, so the
	 * mixed-case spellings must be used exactly.
	 */
	public static int radioopt_device_view_wireless_BaseStationId = 2131296561;
	public static int radioopt_device_view_wireless_BaseStationLatitude = 2131296564;
	public static int radioopt_device_view_wireless_BaseStationLongitude = 2131296565;
	public static int radioopt_device_view_wireless_NetworkId = 2131296562;
	public static int radioopt_device_view_wireless_SystemId = 2131296563;
	public static int radioopt_device_view_wireless_bssid = 2131296735;
	public static int radioopt_device_view_wireless_cellId = 2131296559;
	public static int radioopt_device_view_wireless_cellIdExt = 2131296560;
	public static int radioopt_device_view_wireless_currentCellLocationNotAvailable = 2131296553;
	public static int radioopt_device_view_wireless_currentServiceStateNotAvailable = 2131296554;
	public static int radioopt_device_view_wireless_ip = 2131296737;
	public static int radioopt_device_view_wireless_lac = 2131296558;
	public static int radioopt_device_view_wireless_linkspeed = 2131296738;
	public static int radioopt_device_view_wireless_mac = 2131296736;
	public static int radioopt_device_view_wireless_operator = 2131296555;
	public static int radioopt_device_view_wireless_operator_numeric = 2131296556;
	public static int radioopt_device_view_wireless_operator_selection = 2131296557;
	public static int radioopt_device_view_wireless_roaming = 2131296725;
	public static int radioopt_device_view_wireless_ssid = 2131296734;
	public static int radioopt_device_view_wireless_wireless_network = 2131296552;

	/**
	 * The three eula fields count title 2131296283, accept 2131296284, refuse 2131296285.
	 */
	public static int radioopt_eula_accept = 2131296284;
	public static int radioopt_eula_refuse = 2131296285;
	public static int radioopt_eula_title = 2131296283;

	/**
	 * Each export pair has the subject one below the text. The pairs step by two in the order
	 * speeds (2131296697), data (2131296699), voice (2131296701), sms (2131296703).
	 */
	public static int radioopt_export_data_subject = 2131296699;
	public static int radioopt_export_data_text = 2131296700;
	public static int radioopt_export_sms_subject = 2131296703;
	public static int radioopt_export_sms_text = 2131296704;
	public static int radioopt_export_speeds_subject = 2131296697;
	public static int radioopt_export_speeds_text = 2131296698;
	public static int radioopt_export_voice_subject = 2131296701;
	public static int radioopt_export_voice_text = 2131296702;

	/**
	 * These ten fields fill 2131296392 through 2131296401: dialog title and comment first, then
	 * better, good, worse, with_tm, message_posted, auth_failed, auth_cancelled and post_failed.
	 */
	public static int radioopt_facebook_auth_cancelled = 2131296400;
	public static int radioopt_facebook_auth_failed = 2131296399;
	public static int radioopt_facebook_message_posted = 2131296398;
	public static int radioopt_facebook_post_failed = 2131296401;
	public static int radioopt_facebook_share_better = 2131296394;
	public static int radioopt_facebook_share_dlg_comment = 2131296393;
	public static int radioopt_facebook_share_dlg_title = 2131296392;
	public static int radioopt_facebook_share_good = 2131296395;
	public static int radioopt_facebook_share_with_tm = 2131296397;
	public static int radioopt_facebook_share_worse = 2131296396;

	/**
	 * Sits at 2131296589, directly after the device map menu field at 2131296588 and before the
	 * taskmanager type field at 2131296590, although it has its own name group.
	 */
	public static int radioopt_free_mem = 2131296589;

	/**
	 * The general fields form two runs. cancel, skip, ok, ok_do_not_ask, dontask, send,
	 * warning_hint, hint, date, mobile, wifi and unknown fill 2131296662 to 2131296673, and speed,
	 * usage, quality, device and settings fill 2131296680 to 2131296684. apps and tasks are at
	 * 2131296749 and 2131296750.
	 */
	public static int radioopt_general_apps = 2131296749;
	public static int radioopt_general_byte_null = 2131296752;
	public static int radioopt_general_cancel = 2131296662;
	public static int radioopt_general_date = 2131296670;
	public static int radioopt_general_device = 2131296683;
	public static int radioopt_general_dontask = 2131296666;
	public static int radioopt_general_empty = 2131296751;
	public static int radioopt_general_hint = 2131296669;
	public static int radioopt_general_mbyte_null = 2131296753;
	public static int radioopt_general_mobile = 2131296671;
	/**
	 * The fields whose names contain null are five distinct consecutive ints, 2131296752 to
	 * 2131296756 (byte_null, mbyte_null, null, null_2, time_null). Reading one yields a number,
	 * never the Java null reference.
	 */
	public static int radioopt_general_null = 2131296754;
	public static int radioopt_general_null_2 = 2131296755;
	public static int radioopt_general_ok = 2131296664;
	public static int radioopt_general_ok_do_not_ask = 2131296665;
	public static int radioopt_general_quality = 2131296682;
	public static int radioopt_general_send = 2131296667;
	public static int radioopt_general_settings = 2131296684;
	public static int radioopt_general_skip = 2131296663;
	public static int radioopt_general_speed = 2131296680;
	public static int radioopt_general_tasks = 2131296750;
	public static int radioopt_general_time_null = 2131296756;
	public static int radioopt_general_unknown = 2131296673;
	public static int radioopt_general_usage = 2131296681;
	public static int radioopt_general_warning_hint = 2131296668;
	public static int radioopt_general_wifi = 2131296672;

	/**
	 * This prefix covers 2131296378 to 2131296391 with no gaps. The two share_ fields take
	 * 2131296388 and 2131296389, then no_feedback_available 2131296390 and share 2131296391.
	 */
	public static int radioopt_gui_statstmspeedtestsummary_no_feedback_available = 2131296390;

	/**
	 * Values fall as the suffix rises: rate1 is 2131296382 and rate5 is 2131296378, so rateN
	 * equals rate1 minus (N minus 1). For example, rate3 is 2131296382 minus 2, which is
	 * 2131296380.
	 */
	public static int radioopt_gui_statstmspeedtestsummary_rate1 = 2131296382;
	public static int radioopt_gui_statstmspeedtestsummary_rate2 = 2131296381;
	public static int radioopt_gui_statstmspeedtestsummary_rate3 = 2131296380;
	public static int radioopt_gui_statstmspeedtestsummary_rate4 = 2131296379;
	public static int radioopt_gui_statstmspeedtestsummary_rate5 = 2131296378;
	public static int radioopt_gui_statstmspeedtestsummary_share = 2131296391;
	public static int radioopt_gui_statstmspeedtestsummary_share_fb = 2131296388;
	public static int radioopt_gui_statstmspeedtestsummary_share_twitter = 2131296389;
	/**
	 * The video ratings repeat the falling pattern one run higher: video_rate5 is 2131296383 and
	 * video_rate1 is 2131296387, directly above rate1 at 2131296382.
	 */
	public static int radioopt_gui_statstmspeedtestsummary_video_rate1 = 2131296387;
	public static int radioopt_gui_statstmspeedtestsummary_video_rate2 = 2131296386;
	public static int radioopt_gui_statstmspeedtestsummary_video_rate3 = 2131296385;
	public static int radioopt_gui_statstmspeedtestsummary_video_rate4 = 2131296384;
	public static int radioopt_gui_statstmspeedtestsummary_video_rate5 = 2131296383;

	/**
	 * The numeric order is status 2131296520, properties 2131296521, statistics 2131296522.
	 */
	public static int radioopt_interface_properties = 2131296521;
	public static int radioopt_interface_statistics = 2131296522;
	public static int radioopt_interface_status = 2131296520;

	/**
	 * The nine limit fields fill 2131296332 through 2131296340. limits_title is lowest, then
	 * billing_cycle, start_day, data, voice, sms, number_of_days, timing_interval and unlimited.
	 */
	public static int radioopt_limit_billing_cycle = 2131296333;
	public static int radioopt_limit_data = 2131296335;
	public static int radioopt_limit_number_of_days = 2131296338;
	public static int radioopt_limit_sms = 2131296337;
	public static int radioopt_limit_start_day = 2131296334;
	public static int radioopt_limit_timing_interval = 2131296339;
	public static int radioopt_limit_unlimited = 2131296340;
	public static int radioopt_limit_voice = 2131296336;
	public static int radioopt_limits_title = 2131296332;

	/**
	 * The loc fields form three runs. title, current_short, home, work and out take 2131296449 to
	 * 2131296453. set_home, set_work and not_configured take 2131296612 to 2131296614. dialog1,
	 * dialog2, traffic_wifi_name, traffic_clear_serving, traffic_serving and clear_counters take
	 * 2131296634 to 2131296639.
	 */
	public static int radioopt_loc_clear_counters = 2131296639;
	public static int radioopt_loc_current_short = 2131296450;
	public static int radioopt_loc_dialog1 = 2131296634;
	public static int radioopt_loc_dialog2 = 2131296635;
	public static int radioopt_loc_home = 2131296451;
	public static int radioopt_loc_not_configured = 2131296614;
	public static int radioopt_loc_out = 2131296453;
	public static int radioopt_loc_set_home = 2131296612;
	public static int radioopt_loc_set_work = 2131296613;
	public static int radioopt_loc_title = 2131296449;
	public static int radioopt_loc_traffic_clear_serving = 2131296637;
	public static int radioopt_loc_traffic_serving = 2131296638;
	public static int radioopt_loc_traffic_wifi_name = 2131296636;
	public static int radioopt_loc_work = 2131296452;

	/**
	 * Its value, 2131296490, falls inside the quality block, between quality_maptype at 2131296489
	 * and quality_reload at 2131296491.
	 */
	public static int radioopt_network_coverage_dialog_content = 2131296490;

	/**
	 * style_title is 2131296708, while icon_style_title and icon_size_title are 2131296729 and
	 * 2131296730, so size is one above style despite being listed first.
	 */
	public static int radioopt_notification_icon_size_title = 2131296730;
	public static int radioopt_notification_icon_style_title = 2131296729;
	public static int radioopt_notification_style_title = 2131296708;

	public static int radioopt_quality_data = 2131296485;

	/**
	 * Together with quality_data and the network coverage field, the quality fields fill all 36
	 * values from 2131296482 to 2131296517. The incident title is lowest, and incident_resolved at
	 * 2131296517 is highest.
	 */
	public static int radioopt_quality_incident_dialog_enable_location = 2131296510;
	public static int radioopt_quality_incident_dialog_enable_location_2 = 2131296511;
	public static int radioopt_quality_incident_map_title = 2131296492;
	public static int radioopt_quality_incident_new = 2131296483;
	public static int radioopt_quality_incident_new_dialog_check_failed = 2131296505;
	public static int radioopt_quality_incident_new_dialog_check_frequency = 2131296507;
	public static int radioopt_quality_incident_new_dialog_check_frequency_ten_min = 2131296516;
	public static int radioopt_quality_incident_new_dialog_check_type = 2131296506;
	public static int radioopt_quality_incident_new_dialog_edit = 2131296502;
	public static int radioopt_quality_incident_new_dialog_general_info = 2131296509;
	public static int radioopt_quality_incident_new_dialog_insert_sim = 2131296504;
	public static int radioopt_quality_incident_new_dialog_no_data_connection = 2131296508;
	public static int radioopt_quality_incident_new_dialog_no_issue = 2131296503;
	public static int radioopt_quality_incident_new_dialog_section_begin = 2131296495;
	public static int radioopt_quality_incident_new_dialog_section_location = 2131296500;
	public static int radioopt_quality_incident_new_dialog_section_provider = 2131296494;
	public static int radioopt_quality_incident_new_dialog_section_type = 2131296501;
	public static int radioopt_quality_incident_new_dialog_title = 2131296499;
	public static int radioopt_quality_incident_resolved = 2131296517;
	public static int radioopt_quality_incident_title = 2131296482;

	/**
	 * The map and ticket fields interleave with the incident dialog fields. For example,
	 * tickets_count 2131296497 and all_incidents 2131296498 come just before the dialog title at
	 * 2131296499.
	 */
	public static int radioopt_quality_map_all_incidents = 2131296498;
	public static int radioopt_quality_map_empty_comment = 2131296515;
	public static int radioopt_quality_map_last_occurrence = 2131296514;
	public static int radioopt_quality_map_tickets_count = 2131296497;
	public static int radioopt_quality_maptype = 2131296489;
	public static int radioopt_quality_mark_as_resolved = 2131296513;
	public static int radioopt_quality_my_incidents = 2131296493;
	public static int radioopt_quality_others = 2131296487;
	public static int radioopt_quality_provider = 2131296488;
	public static int radioopt_quality_reload = 2131296491;
	public static int radioopt_quality_signal = 2131296484;
	public static int radioopt_quality_ticket_expires_in = 2131296512;
	public static int radioopt_quality_ticket_state = 2131296496;
	public static int radioopt_quality_you = 2131296486;

	/**
	 * subject 2131296718 and details 2131296719 sit directly between the share download field at
	 * 2131296717 and the speedo rating download field at 2131296720.
	 */
	public static int radioopt_share_details = 2131296719;
	public static int radioopt_share_subject = 2131296718;

	/**
	 * The sms alarm title is 2131296694 and its description 2131296695, with sms_ticker_title next
	 * at 2131296696 and the voice ticker just below at 2131296693.
	 */
	public static int radioopt_sms_alarm_limit_d = 2131296695;
	public static int radioopt_sms_alarm_limit_t = 2131296694;
	public static int radioopt_sms_ticker_title = 2131296696;

	/**
	 * dialog_start_speed is 2131296426, far from the other speed notification fields: title
	 * 2131296685, wait 2131296686, dialog_settings 2131296705, speed_title 2131296706,
	 * enable_speed 2131296707.
	 */
	public static int radioopt_speed_notif_dialog_enable_speed = 2131296707;
	public static int radioopt_speed_notif_dialog_settings = 2131296705;
	public static int radioopt_speed_notif_dialog_start_speed = 2131296426;
	public static int radioopt_speed_notif_title = 2131296685;
	public static int radioopt_speed_notif_wait = 2131296686;
	public static int radioopt_speed_title = 2131296706;

	/**
	 * The speedo text, alert and feedback fields fill 2131296352 to 2131296377. click_to_start is
	 * lowest, then start_speedtest, select_server, calibrate, the two tab icons, hint, the two
	 * alert fields, and the run ending at no_feedback_text.
	 */
	public static int radioopt_speedo_alert_no_dataconnection_text = 2131296360;
	public static int radioopt_speedo_alert_no_dataconnection_title = 2131296359;
	public static int radioopt_speedo_alert_no_feedback_text = 2131296377;
	public static int radioopt_speedo_feedback_download = 2131296368;
	public static int radioopt_speedo_feedback_ping = 2131296370;
	public static int radioopt_speedo_feedback_title = 2131296367;
	public static int radioopt_speedo_feedback_upload = 2131296369;
	public static int radioopt_speedo_feedback_video = 2131296371;
	public static int radioopt_speedo_feedback_video_load_time = 2131296373;
	public static int radioopt_speedo_feedback_video_load_time_header = 2131296375;
	public static int radioopt_speedo_feedback_video_stall_time = 2131296374;
	public static int radioopt_speedo_feedback_video_stall_time_header = 2131296376;
	public static int radioopt_speedo_hint = 2131296358;
	/**
	 * The history fields fill 2131296402 to 2131296425, from title and network through the units
	 * (ms, kB, mb, gb, kbps, mbps), volumes, ping statistics, website and location fields, ending
	 * at clear_confirm and empty.
	 */
	public static int radioopt_speedo_history_clear_confirm = 2131296424;
	public static int radioopt_speedo_history_empty = 2131296425;
	public static int radioopt_speedo_history_hide = 2131296423;
	public static int radioopt_speedo_history_location = 2131296420;
	public static int radioopt_speedo_history_location_na = 2131296421;
	public static int radioopt_speedo_history_network = 2131296403;
	public static int radioopt_speedo_history_ping = 2131296412;
	public static int radioopt_speedo_history_ping_avg = 2131296414;
	public static int radioopt_speedo_history_ping_max = 2131296415;
	public static int radioopt_speedo_history_ping_min = 2131296413;
	public static int radioopt_speedo_history_ping_stddev = 2131296416;
	public static int radioopt_speedo_history_rating_dl = 2131296720;
	public static int radioopt_speedo_history_rating_ping = 2131296722;
	public static int radioopt_speedo_history_rating_ul = 2131296721;
	public static int radioopt_speedo_history_showMore = 2131296422;
	/**
	 * speedDL at 2131296429 and speedUL at 2131296430 sit after map_satellite 2131296427 and
	 * map_selection_all 2131296428, not beside the volume fields at 2131296410 and 2131296411.
	 */
	public static int radioopt_speedo_history_speedDL = 2131296429;

	public static int radioopt_speedo_history_speedUL = 2131296430;

	public static int radioopt_speedo_history_title = 2131296402;
	public static int radioopt_speedo_history_unit_gb = 2131296407;
	public static int radioopt_speedo_history_unit_kB = 2131296405;
	public static int radioopt_speedo_history_unit_kbps = 2131296408;
	public static int radioopt_speedo_history_unit_mb = 2131296406;
	public static int radioopt_speedo_history_unit_mbps = 2131296409;
	public static int radioopt_speedo_history_unit_ms = 2131296404;
	public static int radioopt_speedo_history_volumeDL = 2131296410;
	public static int radioopt_speedo_history_volumeUL = 2131296411;
	public static int radioopt_speedo_history_website = 2131296417;
	public static int radioopt_speedo_history_website_size = 2131296419;
	public static int radioopt_speedo_history_website_time = 2131296418;
	/**
	 * title is 2131296431 and text 2131296432, immediately below radioopt_usage_usage at
	 * 2131296433.
	 */
	public static int radioopt_speedo_loc_notification_text = 2131296432;
	public static int radioopt_speedo_loc_notification_title = 2131296431;
	public static int radioopt_speedo_map_satellite = 2131296427;
	public static int radioopt_speedo_map_selection_all = 2131296428;
	public static int radioopt_speedo_speed = 2131296372;
	public static int radioopt_speedo_tabicon_history = 2131296357;
	public static int radioopt_speedo_tabicon_speedtest = 2131296356;
	public static int radioopt_speedo_txt_calibrate = 2131296355;
	public static int radioopt_speedo_txt_click_to_start = 2131296352;
	public static int radioopt_speedo_txt_download = 2131296361;
	public static int radioopt_speedo_txt_ping = 2131296363;
	public static int radioopt_speedo_txt_select_server = 2131296354;
	public static int radioopt_speedo_txt_skipped = 2131296364;
	public static int radioopt_speedo_txt_start_speedtest = 2131296353;
	public static int radioopt_speedo_txt_upload = 2131296362;
	public static int radioopt_speedo_txt_website = 2131296365;
	public static int radioopt_speedo_video_selection = 2131296366;
	public static int radioopt_speedo_wait_for_feedback = 2131296656;
	/**
	 * The taskmanager fields follow the speedo fields with no blank line. type and its background,
	 * foreground, service, visible and empty states take 2131296590 to 2131296595, userid, package
	 * and processing take 2131296596 to 2131296598, and the warning field sits apart at
	 * 2131296726.
	 */
	public static int radioopt_taskmanager_android_5_warning = 2131296726;
	public static int radioopt_taskmanager_package = 2131296597;
	public static int radioopt_taskmanager_processing = 2131296598;
	public static int radioopt_taskmanager_type = 2131296590;
	public static int radioopt_taskmanager_type_background = 2131296591;
	public static int radioopt_taskmanager_type_empty = 2131296595;
	public static int radioopt_taskmanager_type_foreground = 2131296592;
	public static int radioopt_taskmanager_type_service = 2131296593;
	public static int radioopt_taskmanager_type_visible = 2131296594;
	public static int radioopt_taskmanager_userid = 2131296596;

	/**
	 * The traffic ticker fields run title 2131296687, monthly 2131296688, limit_near 2131296689,
	 * daily 2131296690, weekly 2131296691, custom 2131296692.
	 */
	public static int radioopt_traffic_ticker_customlimit = 2131296692;
	public static int radioopt_traffic_ticker_dailylimit = 2131296690;
	public static int radioopt_traffic_ticker_limit_near = 2131296689;
	public static int radioopt_traffic_ticker_monthlylimit = 2131296688;
	public static int radioopt_traffic_ticker_title = 2131296687;
	public static int radioopt_traffic_ticker_weeklylimit = 2131296691;

	/**
	 * These five share fields run better 2131296713, good 2131296714, worse 2131296715, upload
	 * 2131296716, download 2131296717.
	 */
	public static int radioopt_twitter_share_better = 2131296713;
	public static int radioopt_twitter_share_download = 2131296717;
	public static int radioopt_twitter_share_good = 2131296714;
	public static int radioopt_twitter_share_upload = 2131296716;
	public static int radioopt_twitter_share_worse = 2131296715;

	/**
	 * The usage fields fill 2131296433 to 2131296448 starting at usage_usage. total, incoming,
	 * outgoing, voice, sms_total, received_sms, sent and received fill 2131296454 to 2131296461.
	 * select_chart through last_30d fill 2131296467 to 2131296473, and roaming is apart at
	 * 2131296723.
	 */
	public static int radioopt_usage_billing_cycle = 2131296434;
	public static int radioopt_usage_data = 2131296443;
	public static int radioopt_usage_data_usage_mobile = 2131296447;
	public static int radioopt_usage_data_usage_wifi = 2131296448;
	public static int radioopt_usage_day = 2131296436;
	public static int radioopt_usage_days = 2131296437;
	public static int radioopt_usage_days_remaining = 2131296435;
	public static int radioopt_usage_estimated = 2131296469;
	public static int radioopt_usage_hour = 2131296438;
	public static int radioopt_usage_hours = 2131296439;
	public static int radioopt_usage_incoming = 2131296455;
	public static int radioopt_usage_incoming_call_dur = 2131296440;
	public static int radioopt_usage_last_30d = 2131296473;
	public static int radioopt_usage_max = 2131296468;
	public static int radioopt_usage_mobile = 2131296445;
	public static int radioopt_usage_no_period = 2131296471;
	public static int radioopt_usage_outgoing = 2131296456;
	public static int radioopt_usage_outgoing_call_dur = 2131296441;

	/**
	 * The promo pair is title 2131296660 then summary 2131296661, directly after the rating
	 * fields.
	 */
	public static int radioopt_usage_promo_summary = 2131296661;

	public static int radioopt_usage_promo_title = 2131296660;

	/**
	 * The rating fields count title 2131296657, summary 2131296658, later 2131296659.
	 */
	public static int radioopt_usage_rating_later = 2131296659;
	public static int radioopt_usage_rating_summary = 2131296658;
	public static int radioopt_usage_rating_title = 2131296657;

	public static int radioopt_usage_received = 2131296461;
	public static int radioopt_usage_received_sms = 2131296459;
	public static int radioopt_usage_roaming = 2131296723;
	public static int radioopt_usage_roaming_period = 2131296470;
	public static int radioopt_usage_select_chart = 2131296467;
	public static int radioopt_usage_send_sms = 2131296442;
	public static int radioopt_usage_sent = 2131296460;
	public static int radioopt_usage_since = 2131296472;
	public static int radioopt_usage_sms_total = 2131296458;
	public static int radioopt_usage_total = 2131296454;
	public static int radioopt_usage_usage = 2131296433;
	public static int radioopt_usage_voice = 2131296457;
	public static int radioopt_usage_voice_sms = 2131296444;
	public static int radioopt_usage_wifi = 2131296446;

	/**
	 * Holds 2131296693, one above the custom traffic ticker field and one below the sms alarm
	 * title.
	 */
	public static int radioopt_voice_ticker_title = 2131296693;

	/**
	 * Most whats_new fields fill 2131296286 to 2131296331 in pairs. For example, the 5_3 bugfix
	 * title is 2131296292 and its entries field 2131296293. The generic title and summary come
	 * first at 2131296286 and 2131296287.
	 */
	public static int radioopt_whats_new_5_3_bugfix_entries = 2131296293;
	public static int radioopt_whats_new_5_3_bugfix_title = 2131296292;
	public static int radioopt_whats_new_5_3_maps_summary = 2131296291;
	public static int radioopt_whats_new_5_3_maps_title = 2131296290;
	public static int radioopt_whats_new_5_3_netmonitor_summary = 2131296289;
	public static int radioopt_whats_new_5_3_netmonitor_title = 2131296288;
	public static int radioopt_whats_new_5_4_speed_notification_summary = 2131296297;
	public static int radioopt_whats_new_5_4_speed_notification_summary_off = 2131296296;
	/**
	 * This title is 2131296709, while its summaries are 2131296296 and 2131296297, so a title and
	 * its summary are not always neighbours.
	 */
	public static int radioopt_whats_new_5_4_speed_notification_title = 2131296709;
	public static int radioopt_whats_new_5_4_whats_new_view_summary = 2131296295;
	public static int radioopt_whats_new_5_4_whats_new_view_title = 2131296294;
	public static int radioopt_whats_new_5_5_general_summary = 2131296302;
	public static int radioopt_whats_new_5_5_general_title = 2131296301;
	public static int radioopt_whats_new_5_5_network_coverage_summary = 2131296300;
	public static int radioopt_whats_new_5_5_network_coverage_title = 2131296299;
	public static int radioopt_whats_new_5_5_speed_feedback_summary = 2131296298;
	public static int radioopt_whats_new_5_5_speed_feedback_title = 2131296710;
	/**
	 * Within 6_1_1, usage_title 2131296309 and usage 2131296310 come before general_title
	 * 2131296311 and general 2131296312. The 6_1 pairs fill 2131296303 to 2131296308 just below.
	 */
	public static int radioopt_whats_new_6_1_1_general = 2131296312;
	public static int radioopt_whats_new_6_1_1_general_title = 2131296311;
	public static int radioopt_whats_new_6_1_1_usage = 2131296310;
	public static int radioopt_whats_new_6_1_1_usage_title = 2131296309;
	public static int radioopt_whats_new_6_1_2_general_summary = 2131296316;
	public static int radioopt_whats_new_6_1_2_general_title = 2131296315;
	public static int radioopt_whats_new_6_1_2_speed_test_summary = 2131296314;
	public static int radioopt_whats_new_6_1_2_speed_test_title = 2131296313;
	public static int radioopt_whats_new_6_1_new_views = 2131296305;
	public static int radioopt_whats_new_6_1_new_views_summary = 2131296306;
	public static int radioopt_whats_new_6_1_refreshed_design = 2131296303;
	public static int radioopt_whats_new_6_1_refreshed_design_summary = 2131296304;
	public static int radioopt_whats_new_6_1_settings = 2131296307;
	public static int radioopt_whats_new_6_1_settings_summary = 2131296308;
	public static int radioopt_whats_new_6_2_1_general_summary = 2131296322;
	public static int radioopt_whats_new_6_2_1_general_title = 2131296321;
	public static int radioopt_whats_new_6_2_2_general_summary = 2131296324;
	public static int radioopt_whats_new_6_2_2_general_title = 2131296323;
	public static int radioopt_whats_new_6_2_3_general_summary = 2131296326;
	public static int radioopt_whats_new_6_2_3_general_title = 2131296325;
	public static int radioopt_whats_new_6_2_4_general_summary = 2131296329;
	public static int radioopt_whats_new_6_2_4_general_title = 2131296328;
	public static int radioopt_whats_new_6_2_general_summary = 2131296320;
	public static int radioopt_whats_new_6_2_general_title = 2131296319;
	public static int radioopt_whats_new_6_2_wizard_summary = 2131296318;
	public static int radioopt_whats_new_6_2_wizard_title = 2131296317;
	public static int radioopt_whats_new_6_3_general_summary = 2131296331;
	public static int radioopt_whats_new_6_3_general_title = 2131296330;
	public static int radioopt_whats_new_6_4_general_summary = 2131296712;
	public static int radioopt_whats_new_6_4_general_title = 2131296711;
	public static int radioopt_whats_new_beta_summary = 2131296733;
	public static int radioopt_whats_new_beta_title = 2131296732;
	public static int radioopt_whats_new_summary = 2131296287;
	public static int radioopt_whats_new_title = 2131296286;
	public static int radioopt_whats_new_translators_wanted_summary = 2131296731;
	/**
	 * This title is 2131296327, between the 6_2_3 and 6_2_4 pairs, while its summary is
	 * 2131296731.
	 */
	public static int radioopt_whats_new_translators_wanted_title = 2131296327;

	/**
	 * The eleven wizard fields fill 2131296341 through 2131296351: play_tone lowest, then minutes,
	 * extended_settings, settings_simple, settings_extended, sms, alarm, warning, warning_active,
	 * next, and finish.
	 */
	public static int radioopt_wizard_alarm = 2131296347;
	public static int radioopt_wizard_extended_settings = 2131296343;
	public static int radioopt_wizard_finish = 2131296351;
	public static int radioopt_wizard_minutes = 2131296342;
	public static int radioopt_wizard_next = 2131296350;
	public static int radioopt_wizard_play_tone = 2131296341;
	public static int radioopt_wizard_settings_extended = 2131296345;
	public static int radioopt_wizard_settings_simple = 2131296344;
	public static int radioopt_wizard_sms = 2131296346;
	public static int radioopt_wizard_warning = 2131296348;
	public static int radioopt_wizard_warning_active = 2131296349;

	/**
	 * Holds 2131296773, one above the last auto_st info field at 2131296772.
	 */
	public static int ro_img_content = 2131296773;

	/**
	 * The six url fields fill 2131296774 to 2131296779 in the order urlfacebook, urlgoogleplay,
	 * urlgoogleplay_tm, urlsupport, then the two community fields.
	 */
	public static int urlGooglePlusCommunityTM = 2131296778;
	public static int urlGooglePlusCommunityTMplus = 2131296779;
	public static int urlfacebook = 2131296774;
	public static int urlgoogleplay = 2131296775;
	public static int urlgoogleplay_tm = 2131296776;
	public static int urlsupport = 2131296777;

}
