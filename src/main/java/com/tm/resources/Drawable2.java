/*
 * Holds a flat table of 748 public static int fields, each binding a name to its own value between
 * 0x7f020000 and 0x7f0202eb, with no methods and no logic. The fields are listed in ascending
 * character-code order of name. With one exception, their values rise by exactly one per field, so
 * a field's value is 0x7f020000 plus its position in the list. Callers read the fields directly by
 * name. The only ordering is ordinary static initialisation, which assigns every field when the
 * class is first loaded, before any read of a field returns.
 */
package com.tm.resources;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, and an instance would carry no state because every member is static.
 * None of the fields is final, so none is a compile-time constant: javac does not inline them into
 * other classes, and they cannot serve as case labels in a switch. Any code may assign a new value
 * at run time, and every later read anywhere in the process sees that value.
 */
public final class Drawable2 {
  /**
   * Numbering starts here at 0x7f020000. Up to com_facebook_logo, each value is 0x7f020000 plus
   * the zero-based position in the list. For example, blueshining is third, at position 2, so it
   * holds 0x7f020002.
   */
  public static int app_icon = 0x7f020000;
  public static int app_icon_small = 0x7f020001;
  public static int blueshining = 0x7f020002;
  public static int blueshining_activebutton = 0x7f020003;
  public static int blueshining_passivbutton = 0x7f020004;
  public static int blueshining_unten = 0x7f020005;
  /**
   * This four-name family runs base, _img_focused, _img_normal, _img_pressed, at values 0x006 to
   * 0x009 above the common 0x7f020000. A name that is a prefix of another sorts first, so the bare
   * base always leads. button_speedometer repeats the same shape at 0x00e to 0x011, followed by
   * button_speedometer_v2 at 0x012, because "_v" sorts after "_i".
   */
  public static int button_data_traffic = 0x7f020006;
  public static int button_data_traffic_img_focused = 0x7f020007;
  public static int button_data_traffic_img_normal = 0x7f020008;
  public static int button_data_traffic_img_pressed = 0x7f020009;
  /**
   * Sorting by name separates the down and up pairs. button_down_active and _inactive hold 0x00a
   * and 0x00b, while button_up_active and _inactive hold 0x014 and 0x015. Neither pair's values
   * can be reached from the other's by a fixed small step. Within each pair, _inactive is active
   * plus one.
   */
  public static int button_down_active = 0x7f02000a;
  public static int button_down_inactive = 0x7f02000b;
  public static int button_empty = 0x7f02000c;
  public static int button_settings_radio = 0x7f02000d;
  public static int button_speedometer = 0x7f02000e;
  public static int button_speedometer_img_focused = 0x7f02000f;
  public static int button_speedometer_img_normal = 0x7f020010;
  public static int button_speedometer_img_pressed = 0x7f020011;
  public static int button_speedometer_v2 = 0x7f020012;
  public static int button_task = 0x7f020013;
  public static int button_up_active = 0x7f020014;
  public static int button_up_inactive = 0x7f020015;
  public static int calc = 0x7f020016;
  /**
   * checkbox_aktiv and checkbox_passiv are adjacent at 0x017 and 0x018, but checkbox_preferences
   * at 0x019 sorts between them and the two 50dp selectors. Adding one to a value therefore gives
   * the alphabetically next name, not a related state.
   */
  public static int checkbox_aktiv = 0x7f020017;
  public static int checkbox_passiv = 0x7f020018;
  public static int checkbox_preferences = 0x7f020019;
  public static int checkbox_selector_off_red_50dp = 0x7f02001a;
  public static int checkbox_selector_on_green_50dp = 0x7f02001b;
  /**
   * The com_facebook_ prefixed block starts at 0x7f02001c and runs consecutively through
   * com_facebook_logo at 0x7f02002b. It then continues after the out-of-sequence entry below, from
   * 0x7f02002c to com_facebook_usersettingsfragment_background_gradient at 0x7f020043.
   */
  public static int com_facebook_button_blue = 0x7f02001c;
  public static int com_facebook_button_blue_focused = 0x7f02001d;
  public static int com_facebook_button_blue_normal = 0x7f02001e;
  /**
   * The blue button family puts the bare selector name first and then the focused, normal and
   * pressed states (0x01c to 0x01f). The grey family has only the three states, at 0x023 to 0x025.
   * Its own bare name is absent, so grey_focused is blue_focused plus 6, not plus 4.
   */
  public static int com_facebook_button_blue_pressed = 0x7f02001f;
  public static int com_facebook_button_check = 0x7f020020;
  public static int com_facebook_button_check_off = 0x7f020021;
  public static int com_facebook_button_check_on = 0x7f020022;
  public static int com_facebook_button_grey_focused = 0x7f020023;
  public static int com_facebook_button_grey_normal = 0x7f020024;
  public static int com_facebook_button_grey_pressed = 0x7f020025;
  public static int com_facebook_close = 0x7f020026;
  public static int com_facebook_inverse_icon = 0x7f020027;
  public static int com_facebook_list_divider = 0x7f020028;
  public static int com_facebook_list_section_header_background = 0x7f020029;
  public static int com_facebook_loginbutton_silver = 0x7f02002a;
  public static int com_facebook_logo = 0x7f02002b;
  /**
   * This is the single field out of numeric sequence. It sits here in name order but holds
   * 0x7f0202eb, one above zeiger_v2, the last field listed. Its neighbours com_facebook_logo
   * (0x02b) and com_facebook_picker_item_background (0x02c) are therefore consecutive. From here
   * on, each value is 0x7f020000 plus position minus one. For example,
   * com_facebook_picker_item_background is at position 45 and holds 0x2c, which is 44.
   */
  public static int com_facebook_picker_default_separator_color = 0x7f0202eb;
  public static int com_facebook_picker_item_background = 0x7f02002c;
  /**
   * The picker list states focused, longpressed, pressed, then selector,
   * selector_background_transition and selector_disabled follow plain character order (0x02d to
   * 0x032). A longer name sharing the prefix "selector" comes after the bare "selector", never
   * before it.
   */
  public static int com_facebook_picker_list_focused = 0x7f02002d;
  public static int com_facebook_picker_list_longpressed = 0x7f02002e;
  public static int com_facebook_picker_list_pressed = 0x7f02002f;
  public static int com_facebook_picker_list_selector = 0x7f020030;
  public static int com_facebook_picker_list_selector_background_transition = 0x7f020031;
  public static int com_facebook_picker_list_selector_disabled = 0x7f020032;
  public static int com_facebook_picker_magnifier = 0x7f020033;
  public static int com_facebook_picker_top_button = 0x7f020034;
  public static int com_facebook_place_default_icon = 0x7f020035;
  public static int com_facebook_profile_default_icon = 0x7f020036;
  public static int com_facebook_profile_picture_blank_portrait = 0x7f020037;
  public static int com_facebook_profile_picture_blank_square = 0x7f020038;
  /**
   * The black and blue tooltip quartets use the same four suffixes in the same order: background,
   * bottomnub, topnub, xout. So for a matching suffix, blue equals black plus 4. For example,
   * com_facebook_tooltip_black_topnub is 0x03b and com_facebook_tooltip_blue_topnub is 0x03f.
   */
  public static int com_facebook_tooltip_black_background = 0x7f020039;
  public static int com_facebook_tooltip_black_bottomnub = 0x7f02003a;
  public static int com_facebook_tooltip_black_topnub = 0x7f02003b;
  public static int com_facebook_tooltip_black_xout = 0x7f02003c;
  public static int com_facebook_tooltip_blue_background = 0x7f02003d;
  public static int com_facebook_tooltip_blue_bottomnub = 0x7f02003e;
  public static int com_facebook_tooltip_blue_topnub = 0x7f02003f;
  public static int com_facebook_tooltip_blue_xout = 0x7f020040;
  public static int com_facebook_top_background = 0x7f020041;
  public static int com_facebook_top_button = 0x7f020042;
  public static int com_facebook_usersettingsfragment_background_gradient = 0x7f020043;
  public static int dialog_activity_background = 0x7f020044;
  public static int drawable_border_only = 0x7f020045;
  /**
   * drawable_thumb_normal (0x046) and drawable_thumb_selected (0x047) are adjacent because no
   * other name sorts between "normal" and "selected" under the same stem.
   */
  public static int drawable_thumb_normal = 0x7f020046;
  public static int drawable_thumb_selected = 0x7f020047;
  public static int edit_text_holo_dark = 0x7f020048;
  /**
   * facebook_big_inactive (0x04b) and facebook_big_inaktiv (0x04c) are two separate fields with
   * different spellings and different values, not aliases. A comparison against one never matches
   * the other. facebook_big itself holds 0x04a, so it sorts before both.
   */
  public static int facebook_aktiv_crop = 0x7f020049;
  public static int facebook_big = 0x7f02004a;
  public static int facebook_big_inactive = 0x7f02004b;
  public static int facebook_big_inaktiv = 0x7f02004c;
  public static int facebook_passiv_crop = 0x7f02004d;
  public static int facebook_sdk_close = 0x7f02004e;
  /**
   * find_loc (0x04f) is directly followed by find_loc_inactive (0x050), because the bare name is a
   * prefix of the longer one.
   */
  public static int find_loc = 0x7f02004f;
  public static int find_loc_inactive = 0x7f020050;
  public static int gradient_network_1 = 0x7f020051;
  public static int gradient_voice_1 = 0x7f020052;
  /**
   * Each _active name in the ic_ group is directly followed by its _passive twin, because the
   * suffixes differ first at 'a' versus 'p' and no other name under the same stem sorts between
   * them. ic_apps_active and ic_apps_passive are 0x053 and 0x054. The same adjacency holds for
   * device (0x058, 0x059), quality (0x07a, 0x07b), settings (0x07e, 0x07f), speedo (0x089, 0x08a),
   * tasks (0x08f, 0x090) and usage (0x099, 0x09a).
   */
  public static int ic_apps_active = 0x7f020053;
  public static int ic_apps_passive = 0x7f020054;
  public static int ic_btn_shared_data = 0x7f020055;
  public static int ic_calendar = 0x7f020056;
  public static int ic_collapse = 0x7f020057;
  public static int ic_device_active = 0x7f020058;
  public static int ic_device_passive = 0x7f020059;
  /**
   * ic_download (0x05a) and ic_download_widget (0x05b) pair the same way as ic_upload (0x097) and
   * ic_upload_widget (0x098). Upload is download plus 0x3d for the matching suffix.
   */
  public static int ic_download = 0x7f02005a;
  public static int ic_download_widget = 0x7f02005b;
  public static int ic_expand = 0x7f02005c;
  public static int ic_facebook = 0x7f02005d;
  /**
   * This quartet runs base, _lg, _roaming, _roaming_lg at 0x05e to 0x061. ic_outgoing_call (0x075
   * to 0x078), ic_sms_in (0x081 to 0x084), ic_sms_out (0x085 to 0x088) and ic_tower (0x092 to
   * 0x095) repeat that shape. ic_wifi has only base, _lg and _roaming (0x09c to 0x09e), with no
   * _roaming_lg, so a fixed offset of 3 from base reaches a field in every quartet but not in
   * ic_wifi.
   */
  public static int ic_incoming_call = 0x7f02005e;
  public static int ic_incoming_call_lg = 0x7f02005f;
  public static int ic_incoming_call_roaming = 0x7f020060;
  public static int ic_incoming_call_roaming_lg = 0x7f020061;
  public static int ic_list = 0x7f020062;
  public static int ic_map = 0x7f020063;
  /**
   * The ic_menu_ names run delete, folder, list, mail, me, others, refresh, search, social, stop
   * at 0x064 to 0x06d. "mail" precedes "me" because 'a' sorts before 'e'.
   */
  public static int ic_menu_delete = 0x7f020064;
  public static int ic_menu_folder = 0x7f020065;
  public static int ic_menu_list = 0x7f020066;
  public static int ic_menu_mail = 0x7f020067;
  public static int ic_menu_me = 0x7f020068;
  public static int ic_menu_others = 0x7f020069;
  public static int ic_menu_refresh = 0x7f02006a;
  public static int ic_menu_search = 0x7f02006b;
  public static int ic_menu_social = 0x7f02006c;
  public static int ic_menu_stop = 0x7f02006d;
  /**
   * These six digit-suffixed fields hold 0x06e through 0x073, so ic_network_0 plus n equals
   * ic_network_n for n from 0 to 5. This holds because single digits sort in numeric order and no
   * other name falls between them.
   */
  public static int ic_network_0 = 0x7f02006e;
  public static int ic_network_1 = 0x7f02006f;
  public static int ic_network_2 = 0x7f020070;
  public static int ic_network_3 = 0x7f020071;
  public static int ic_network_4 = 0x7f020072;
  public static int ic_network_5 = 0x7f020073;
  public static int ic_other_apps = 0x7f020074;
  public static int ic_outgoing_call = 0x7f020075;
  public static int ic_outgoing_call_lg = 0x7f020076;
  public static int ic_outgoing_call_roaming = 0x7f020077;
  public static int ic_outgoing_call_roaming_lg = 0x7f020078;
  public static int ic_ping = 0x7f020079;
  public static int ic_quality_active = 0x7f02007a;
  public static int ic_quality_passive = 0x7f02007b;
  public static int ic_right = 0x7f02007c;
  public static int ic_settings = 0x7f02007d;
  public static int ic_settings_active = 0x7f02007e;
  public static int ic_settings_passive = 0x7f02007f;
  public static int ic_sms = 0x7f020080;
  public static int ic_sms_in = 0x7f020081;
  public static int ic_sms_in_lg = 0x7f020082;
  public static int ic_sms_in_roaming = 0x7f020083;
  public static int ic_sms_in_roaming_lg = 0x7f020084;
  public static int ic_sms_out = 0x7f020085;
  public static int ic_sms_out_lg = 0x7f020086;
  public static int ic_sms_out_roaming = 0x7f020087;
  public static int ic_sms_out_roaming_lg = 0x7f020088;
  public static int ic_speedo_active = 0x7f020089;
  public static int ic_speedo_passive = 0x7f02008a;
  public static int ic_stat_limit = 0x7f02008b;
  /**
   * ic_stat_limit (0x08b) and ic_stat_notify_app_icon (0x08c) sit between the speedo and tab names
   * purely by character order.
   */
  public static int ic_stat_notify_app_icon = 0x7f02008c;
  /**
   * ic_tab_roaming_blue and ic_tab_roaming_white are adjacent at 0x08d and 0x08e.
   */
  public static int ic_tab_roaming_blue = 0x7f02008d;
  public static int ic_tab_roaming_white = 0x7f02008e;
  public static int ic_tasks_active = 0x7f02008f;
  public static int ic_tasks_passive = 0x7f020090;
  public static int ic_total_widget = 0x7f020091;
  public static int ic_tower = 0x7f020092;
  public static int ic_tower_lg = 0x7f020093;
  public static int ic_tower_roaming = 0x7f020094;
  public static int ic_tower_roaming_lg = 0x7f020095;
  public static int ic_twitter = 0x7f020096;
  public static int ic_upload = 0x7f020097;
  public static int ic_upload_widget = 0x7f020098;
  public static int ic_usage_active = 0x7f020099;
  public static int ic_usage_passive = 0x7f02009a;
  public static int ic_video = 0x7f02009b;
  public static int ic_wifi = 0x7f02009c;
  public static int ic_wifi_lg = 0x7f02009d;
  public static int ic_wifi_roaming = 0x7f02009e;
  /**
   * "icon" sorts after every name beginning with "ic_" because '_' (95) precedes 'o' (111). That
   * is why icon at 0x09f follows ic_wifi_roaming at 0x09e rather than appearing before the ic_
   * group.
   */
  public static int icon = 0x7f02009f;
  public static int icon_map_satellite = 0x7f0200a0;
  public static int input_black = 0x7f0200a1;
  /**
   * logo (0x0a2) and logo_crop (0x0a3) are adjacent, with the shorter name first.
   */
  public static int logo = 0x7f0200a2;
  public static int logo_crop = 0x7f0200a3;
  /**
   * lv_expander_expand (0x0a4) precedes lv_expander_is_expand (0x0a5) because 'e' sorts before
   * 'i'.
   */
  public static int lv_expander_expand = 0x7f0200a4;
  public static int lv_expander_is_expand = 0x7f0200a5;
  /**
   * Each colour marker is directly followed by its _wifi twin. default is 0x0a6 and 0x0a7, green
   * is 0x0a8 and 0x0a9, red is 0x0b4 and 0x0b5, and yellow is 0x0b6 and 0x0b7. marker_my_location
   * and the marker_quality_ names sort between green and red, so the colours are not evenly
   * spaced.
   */
  public static int marker_default = 0x7f0200a6;
  public static int marker_default_wifi = 0x7f0200a7;
  public static int marker_green = 0x7f0200a8;
  public static int marker_green_wifi = 0x7f0200a9;
  public static int marker_my_location = 0x7f0200aa;
  /**
   * In each marker_quality_ pair, the _resolved_v3 name precedes its plain _v3 twin because "_r"
   * sorts before "_v". For example, data_no_connection_resolved_v3 is 0x0ab and
   * data_no_connection_v3 is 0x0ac. marker_quality_summary at 0x0af falls between the no_coverage
   * pair and the voice pairs, so the voice pairs start at 0x0b0.
   */
  public static int marker_quality_data_no_connection_resolved_v3 = 0x7f0200ab;
  public static int marker_quality_data_no_connection_v3 = 0x7f0200ac;
  public static int marker_quality_no_coverage_resolved_v3 = 0x7f0200ad;
  public static int marker_quality_no_coverage_v3 = 0x7f0200ae;
  public static int marker_quality_summary = 0x7f0200af;
  public static int marker_quality_voice_bad_quality_resolved_v3 = 0x7f0200b0;
  public static int marker_quality_voice_bad_quality_v3 = 0x7f0200b1;
  public static int marker_quality_voice_no_call_resolved_v3 = 0x7f0200b2;
  public static int marker_quality_voice_no_call_v3 = 0x7f0200b3;
  public static int marker_red = 0x7f0200b4;
  public static int marker_red_wifi = 0x7f0200b5;
  public static int marker_yellow = 0x7f0200b6;
  public static int marker_yellow_wifi = 0x7f0200b7;
  /**
   * The four mobile_ names run active_crop, icon, icon_roaming, passiv_crop (0x0b8 to 0x0bb). The
   * active and passiv crops are therefore three apart, not adjacent.
   */
  public static int mobile_active_crop = 0x7f0200b8;
  public static int mobile_icon = 0x7f0200b9;
  public static int mobile_icon_roaming = 0x7f0200ba;
  public static int mobile_passiv_crop = 0x7f0200bb;
  /**
   * These nine fields hold 0x0bc through 0x0c4, so notification_needle_0 plus n equals
   * notification_needle_n for n from 0 to 8.
   */
  public static int notification_needle_0 = 0x7f0200bc;
  public static int notification_needle_1 = 0x7f0200bd;
  public static int notification_needle_2 = 0x7f0200be;
  public static int notification_needle_3 = 0x7f0200bf;
  public static int notification_needle_4 = 0x7f0200c0;
  public static int notification_needle_5 = 0x7f0200c1;
  public static int notification_needle_6 = 0x7f0200c2;
  public static int notification_needle_7 = 0x7f0200c3;
  public static int notification_needle_8 = 0x7f0200c4;
  /**
   * Each notification_speed_ step has exactly eight fields, in the fixed suffix order base, _dark,
   * _dark_upload, _large, _large_dark, _large_dark_upload, _large_upload, _upload. Within a
   * family, value is the family base plus a suffix index from 0 to 7. For example,
   * notification_speed_100k is 0x0c5, so its _large_upload, at index 6, is 0x0c5 + 6 = 0x0cb. The
   * block spans 0x0c5 to 0x234, which is 368 values, or 46 families of eight.
   */
  public static int notification_speed_100k = 0x7f0200c5;
  public static int notification_speed_100k_dark = 0x7f0200c6;
  public static int notification_speed_100k_dark_upload = 0x7f0200c7;
  public static int notification_speed_100k_large = 0x7f0200c8;
  public static int notification_speed_100k_large_dark = 0x7f0200c9;
  public static int notification_speed_100k_large_dark_upload = 0x7f0200ca;
  public static int notification_speed_100k_large_upload = 0x7f0200cb;
  public static int notification_speed_100k_upload = 0x7f0200cc;
  /**
   * Families are ordered by name text, not by magnitude: 100k, 100m, 10k, 10m, 110m and so on.
   * "100m" precedes "10k" because '0' (48) sorts before 'k' (107). The 100m family therefore
   * starts at 0x0cd = 0x0c5 + 8, and 10k starts at 0x0d5. Stepping by eight walks this text order,
   * not rising speed.
   */
  public static int notification_speed_100m = 0x7f0200cd;
  public static int notification_speed_100m_dark = 0x7f0200ce;
  public static int notification_speed_100m_dark_upload = 0x7f0200cf;
  public static int notification_speed_100m_large = 0x7f0200d0;
  public static int notification_speed_100m_large_dark = 0x7f0200d1;
  public static int notification_speed_100m_large_dark_upload = 0x7f0200d2;
  public static int notification_speed_100m_large_upload = 0x7f0200d3;
  public static int notification_speed_100m_upload = 0x7f0200d4;
  /**
   * The 10k family starts at 0x0d5. Its _upload, at index 7, is 0x0dc. 10m then begins at 0x0dd.
   */
  public static int notification_speed_10k = 0x7f0200d5;
  public static int notification_speed_10k_dark = 0x7f0200d6;
  public static int notification_speed_10k_dark_upload = 0x7f0200d7;
  public static int notification_speed_10k_large = 0x7f0200d8;
  public static int notification_speed_10k_large_dark = 0x7f0200d9;
  public static int notification_speed_10k_large_dark_upload = 0x7f0200da;
  public static int notification_speed_10k_large_upload = 0x7f0200db;
  public static int notification_speed_10k_upload = 0x7f0200dc;
  public static int notification_speed_10m = 0x7f0200dd;
  public static int notification_speed_10m_dark = 0x7f0200de;
  public static int notification_speed_10m_dark_upload = 0x7f0200df;
  public static int notification_speed_10m_large = 0x7f0200e0;
  public static int notification_speed_10m_large_dark = 0x7f0200e1;
  public static int notification_speed_10m_large_dark_upload = 0x7f0200e2;
  public static int notification_speed_10m_large_upload = 0x7f0200e3;
  public static int notification_speed_10m_upload = 0x7f0200e4;
  public static int notification_speed_110m = 0x7f0200e5;
  public static int notification_speed_110m_dark = 0x7f0200e6;
  public static int notification_speed_110m_dark_upload = 0x7f0200e7;
  public static int notification_speed_110m_large = 0x7f0200e8;
  public static int notification_speed_110m_large_dark = 0x7f0200e9;
  public static int notification_speed_110m_large_dark_upload = 0x7f0200ea;
  public static int notification_speed_110m_large_upload = 0x7f0200eb;
  public static int notification_speed_110m_upload = 0x7f0200ec;
  public static int notification_speed_120m = 0x7f0200ed;
  public static int notification_speed_120m_dark = 0x7f0200ee;
  public static int notification_speed_120m_dark_upload = 0x7f0200ef;
  public static int notification_speed_120m_large = 0x7f0200f0;
  public static int notification_speed_120m_large_dark = 0x7f0200f1;
  public static int notification_speed_120m_large_dark_upload = 0x7f0200f2;
  public static int notification_speed_120m_large_upload = 0x7f0200f3;
  public static int notification_speed_120m_upload = 0x7f0200f4;
  public static int notification_speed_130m = 0x7f0200f5;
  public static int notification_speed_130m_dark = 0x7f0200f6;
  public static int notification_speed_130m_dark_upload = 0x7f0200f7;
  public static int notification_speed_130m_large = 0x7f0200f8;
  public static int notification_speed_130m_large_dark = 0x7f0200f9;
  public static int notification_speed_130m_large_dark_upload = 0x7f0200fa;
  public static int notification_speed_130m_large_upload = 0x7f0200fb;
  public static int notification_speed_130m_upload = 0x7f0200fc;
  public static int notification_speed_140m = 0x7f0200fd;
  public static int notification_speed_140m_dark = 0x7f0200fe;
  public static int notification_speed_140m_dark_upload = 0x7f0200ff;
  public static int notification_speed_140m_large = 0x7f020100;
  public static int notification_speed_140m_large_dark = 0x7f020101;
  public static int notification_speed_140m_large_dark_upload = 0x7f020102;
  public static int notification_speed_140m_large_upload = 0x7f020103;
  public static int notification_speed_140m_upload = 0x7f020104;
  /**
   * 150k (0x105) sorts between 140m and 150m because "k" precedes "m" after the shared "150". 150m
   * follows at 0x10d.
   */
  public static int notification_speed_150k = 0x7f020105;
  public static int notification_speed_150k_dark = 0x7f020106;
  public static int notification_speed_150k_dark_upload = 0x7f020107;
  public static int notification_speed_150k_large = 0x7f020108;
  public static int notification_speed_150k_large_dark = 0x7f020109;
  public static int notification_speed_150k_large_dark_upload = 0x7f02010a;
  public static int notification_speed_150k_large_upload = 0x7f02010b;
  public static int notification_speed_150k_upload = 0x7f02010c;
  public static int notification_speed_150m = 0x7f02010d;
  public static int notification_speed_150m_dark = 0x7f02010e;
  public static int notification_speed_150m_dark_upload = 0x7f02010f;
  public static int notification_speed_150m_large = 0x7f020110;
  public static int notification_speed_150m_large_dark = 0x7f020111;
  public static int notification_speed_150m_large_dark_upload = 0x7f020112;
  public static int notification_speed_150m_large_upload = 0x7f020113;
  public static int notification_speed_150m_upload = 0x7f020114;
  /**
   * 15m (0x115) comes after 150m because the third character '0' of "150m" sorts before 'm' of
   * "15m".
   */
  public static int notification_speed_15m = 0x7f020115;
  public static int notification_speed_15m_dark = 0x7f020116;
  public static int notification_speed_15m_dark_upload = 0x7f020117;
  public static int notification_speed_15m_large = 0x7f020118;
  public static int notification_speed_15m_large_dark = 0x7f020119;
  public static int notification_speed_15m_large_dark_upload = 0x7f02011a;
  public static int notification_speed_15m_large_upload = 0x7f02011b;
  public static int notification_speed_15m_upload = 0x7f02011c;
  /**
   * The 1m family starts at 0x11d, eight above 15m. Its _upload is 0x11d + 7 = 0x124.
   */
  public static int notification_speed_1m = 0x7f02011d;
  public static int notification_speed_1m_dark = 0x7f02011e;
  public static int notification_speed_1m_dark_upload = 0x7f02011f;
  public static int notification_speed_1m_large = 0x7f020120;
  public static int notification_speed_1m_large_dark = 0x7f020121;
  public static int notification_speed_1m_large_dark_upload = 0x7f020122;
  public static int notification_speed_1m_large_upload = 0x7f020123;
  public static int notification_speed_1m_upload = 0x7f020124;
  /**
   * 200k starts at 0x125, directly after 1m_upload at 0x124. The k and m steps of the same leading
   * digit are interleaved purely by text, for example 200k, 20k, 20m.
   */
  public static int notification_speed_200k = 0x7f020125;
  public static int notification_speed_200k_dark = 0x7f020126;
  public static int notification_speed_200k_dark_upload = 0x7f020127;
  public static int notification_speed_200k_large = 0x7f020128;
  public static int notification_speed_200k_large_dark = 0x7f020129;
  public static int notification_speed_200k_large_dark_upload = 0x7f02012a;
  public static int notification_speed_200k_large_upload = 0x7f02012b;
  public static int notification_speed_200k_upload = 0x7f02012c;
  public static int notification_speed_20k = 0x7f02012d;
  public static int notification_speed_20k_dark = 0x7f02012e;
  public static int notification_speed_20k_dark_upload = 0x7f02012f;
  public static int notification_speed_20k_large = 0x7f020130;
  public static int notification_speed_20k_large_dark = 0x7f020131;
  public static int notification_speed_20k_large_dark_upload = 0x7f020132;
  public static int notification_speed_20k_large_upload = 0x7f020133;
  public static int notification_speed_20k_upload = 0x7f020134;
  public static int notification_speed_20m = 0x7f020135;
  public static int notification_speed_20m_dark = 0x7f020136;
  public static int notification_speed_20m_dark_upload = 0x7f020137;
  public static int notification_speed_20m_large = 0x7f020138;
  public static int notification_speed_20m_large_dark = 0x7f020139;
  public static int notification_speed_20m_large_dark_upload = 0x7f02013a;
  public static int notification_speed_20m_large_upload = 0x7f02013b;
  public static int notification_speed_20m_upload = 0x7f02013c;
  public static int notification_speed_250k = 0x7f02013d;
  public static int notification_speed_250k_dark = 0x7f02013e;
  public static int notification_speed_250k_dark_upload = 0x7f02013f;
  public static int notification_speed_250k_large = 0x7f020140;
  public static int notification_speed_250k_large_dark = 0x7f020141;
  public static int notification_speed_250k_large_dark_upload = 0x7f020142;
  public static int notification_speed_250k_large_upload = 0x7f020143;
  public static int notification_speed_250k_upload = 0x7f020144;
  public static int notification_speed_25m = 0x7f020145;
  public static int notification_speed_25m_dark = 0x7f020146;
  public static int notification_speed_25m_dark_upload = 0x7f020147;
  public static int notification_speed_25m_large = 0x7f020148;
  public static int notification_speed_25m_large_dark = 0x7f020149;
  public static int notification_speed_25m_large_dark_upload = 0x7f02014a;
  public static int notification_speed_25m_large_upload = 0x7f02014b;
  public static int notification_speed_25m_upload = 0x7f02014c;
  /**
   * 2m (0x14d) follows 25m because "25m" shares "2" and then '5' sorts before 'm'.
   */
  public static int notification_speed_2m = 0x7f02014d;
  public static int notification_speed_2m_dark = 0x7f02014e;
  public static int notification_speed_2m_dark_upload = 0x7f02014f;
  public static int notification_speed_2m_large = 0x7f020150;
  public static int notification_speed_2m_large_dark = 0x7f020151;
  public static int notification_speed_2m_large_dark_upload = 0x7f020152;
  public static int notification_speed_2m_large_upload = 0x7f020153;
  public static int notification_speed_2m_upload = 0x7f020154;
  public static int notification_speed_300k = 0x7f020155;
  public static int notification_speed_300k_dark = 0x7f020156;
  public static int notification_speed_300k_dark_upload = 0x7f020157;
  public static int notification_speed_300k_large = 0x7f020158;
  public static int notification_speed_300k_large_dark = 0x7f020159;
  public static int notification_speed_300k_large_dark_upload = 0x7f02015a;
  public static int notification_speed_300k_large_upload = 0x7f02015b;
  public static int notification_speed_300k_upload = 0x7f02015c;
  public static int notification_speed_30k = 0x7f02015d;
  public static int notification_speed_30k_dark = 0x7f02015e;
  public static int notification_speed_30k_dark_upload = 0x7f02015f;
  public static int notification_speed_30k_large = 0x7f020160;
  public static int notification_speed_30k_large_dark = 0x7f020161;
  public static int notification_speed_30k_large_dark_upload = 0x7f020162;
  public static int notification_speed_30k_large_upload = 0x7f020163;
  public static int notification_speed_30k_upload = 0x7f020164;
  public static int notification_speed_30m = 0x7f020165;
  public static int notification_speed_30m_dark = 0x7f020166;
  public static int notification_speed_30m_dark_upload = 0x7f020167;
  public static int notification_speed_30m_large = 0x7f020168;
  public static int notification_speed_30m_large_dark = 0x7f020169;
  public static int notification_speed_30m_large_dark_upload = 0x7f02016a;
  public static int notification_speed_30m_large_upload = 0x7f02016b;
  public static int notification_speed_30m_upload = 0x7f02016c;
  /**
   * 3m starts at 0x16d, eight above 30m (0x165), and ends at 0x174 before 400k begins at 0x175.
   */
  public static int notification_speed_3m = 0x7f02016d;
  public static int notification_speed_3m_dark = 0x7f02016e;
  public static int notification_speed_3m_dark_upload = 0x7f02016f;
  public static int notification_speed_3m_large = 0x7f020170;
  public static int notification_speed_3m_large_dark = 0x7f020171;
  public static int notification_speed_3m_large_dark_upload = 0x7f020172;
  public static int notification_speed_3m_large_upload = 0x7f020173;
  public static int notification_speed_3m_upload = 0x7f020174;
  public static int notification_speed_400k = 0x7f020175;
  public static int notification_speed_400k_dark = 0x7f020176;
  public static int notification_speed_400k_dark_upload = 0x7f020177;
  public static int notification_speed_400k_large = 0x7f020178;
  public static int notification_speed_400k_large_dark = 0x7f020179;
  public static int notification_speed_400k_large_dark_upload = 0x7f02017a;
  public static int notification_speed_400k_large_upload = 0x7f02017b;
  public static int notification_speed_400k_upload = 0x7f02017c;
  public static int notification_speed_40k = 0x7f02017d;
  public static int notification_speed_40k_dark = 0x7f02017e;
  public static int notification_speed_40k_dark_upload = 0x7f02017f;
  public static int notification_speed_40k_large = 0x7f020180;
  public static int notification_speed_40k_large_dark = 0x7f020181;
  public static int notification_speed_40k_large_dark_upload = 0x7f020182;
  public static int notification_speed_40k_large_upload = 0x7f020183;
  public static int notification_speed_40k_upload = 0x7f020184;
  public static int notification_speed_40m = 0x7f020185;
  public static int notification_speed_40m_dark = 0x7f020186;
  public static int notification_speed_40m_dark_upload = 0x7f020187;
  public static int notification_speed_40m_large = 0x7f020188;
  public static int notification_speed_40m_large_dark = 0x7f020189;
  public static int notification_speed_40m_large_dark_upload = 0x7f02018a;
  public static int notification_speed_40m_large_upload = 0x7f02018b;
  public static int notification_speed_40m_upload = 0x7f02018c;
  public static int notification_speed_4m = 0x7f02018d;
  public static int notification_speed_4m_dark = 0x7f02018e;
  public static int notification_speed_4m_dark_upload = 0x7f02018f;
  public static int notification_speed_4m_large = 0x7f020190;
  public static int notification_speed_4m_large_dark = 0x7f020191;
  public static int notification_speed_4m_large_dark_upload = 0x7f020192;
  public static int notification_speed_4m_large_upload = 0x7f020193;
  public static int notification_speed_4m_upload = 0x7f020194;
  /**
   * 500k starts at 0x195. Its _dark_upload, at index 2, is 0x197, and its _large_dark, at index 4,
   * is 0x199.
   */
  public static int notification_speed_500k = 0x7f020195;
  public static int notification_speed_500k_dark = 0x7f020196;
  public static int notification_speed_500k_dark_upload = 0x7f020197;
  public static int notification_speed_500k_large = 0x7f020198;
  public static int notification_speed_500k_large_dark = 0x7f020199;
  public static int notification_speed_500k_large_dark_upload = 0x7f02019a;
  public static int notification_speed_500k_large_upload = 0x7f02019b;
  public static int notification_speed_500k_upload = 0x7f02019c;
  public static int notification_speed_50k = 0x7f02019d;
  public static int notification_speed_50k_dark = 0x7f02019e;
  public static int notification_speed_50k_dark_upload = 0x7f02019f;
  public static int notification_speed_50k_large = 0x7f0201a0;
  public static int notification_speed_50k_large_dark = 0x7f0201a1;
  public static int notification_speed_50k_large_dark_upload = 0x7f0201a2;
  public static int notification_speed_50k_large_upload = 0x7f0201a3;
  public static int notification_speed_50k_upload = 0x7f0201a4;
  public static int notification_speed_50m = 0x7f0201a5;
  public static int notification_speed_50m_dark = 0x7f0201a6;
  public static int notification_speed_50m_dark_upload = 0x7f0201a7;
  public static int notification_speed_50m_large = 0x7f0201a8;
  public static int notification_speed_50m_large_dark = 0x7f0201a9;
  public static int notification_speed_50m_large_dark_upload = 0x7f0201aa;
  public static int notification_speed_50m_large_upload = 0x7f0201ab;
  public static int notification_speed_50m_upload = 0x7f0201ac;
  public static int notification_speed_5m = 0x7f0201ad;
  public static int notification_speed_5m_dark = 0x7f0201ae;
  public static int notification_speed_5m_dark_upload = 0x7f0201af;
  public static int notification_speed_5m_large = 0x7f0201b0;
  public static int notification_speed_5m_large_dark = 0x7f0201b1;
  public static int notification_speed_5m_large_dark_upload = 0x7f0201b2;
  public static int notification_speed_5m_large_upload = 0x7f0201b3;
  public static int notification_speed_5m_upload = 0x7f0201b4;
  public static int notification_speed_600k = 0x7f0201b5;
  public static int notification_speed_600k_dark = 0x7f0201b6;
  public static int notification_speed_600k_dark_upload = 0x7f0201b7;
  public static int notification_speed_600k_large = 0x7f0201b8;
  public static int notification_speed_600k_large_dark = 0x7f0201b9;
  public static int notification_speed_600k_large_dark_upload = 0x7f0201ba;
  public static int notification_speed_600k_large_upload = 0x7f0201bb;
  public static int notification_speed_600k_upload = 0x7f0201bc;
  public static int notification_speed_60k = 0x7f0201bd;
  public static int notification_speed_60k_dark = 0x7f0201be;
  public static int notification_speed_60k_dark_upload = 0x7f0201bf;
  public static int notification_speed_60k_large = 0x7f0201c0;
  public static int notification_speed_60k_large_dark = 0x7f0201c1;
  public static int notification_speed_60k_large_dark_upload = 0x7f0201c2;
  public static int notification_speed_60k_large_upload = 0x7f0201c3;
  public static int notification_speed_60k_upload = 0x7f0201c4;
  public static int notification_speed_60m = 0x7f0201c5;
  public static int notification_speed_60m_dark = 0x7f0201c6;
  public static int notification_speed_60m_dark_upload = 0x7f0201c7;
  public static int notification_speed_60m_large = 0x7f0201c8;
  public static int notification_speed_60m_large_dark = 0x7f0201c9;
  public static int notification_speed_60m_large_dark_upload = 0x7f0201ca;
  public static int notification_speed_60m_large_upload = 0x7f0201cb;
  public static int notification_speed_60m_upload = 0x7f0201cc;
  public static int notification_speed_6m = 0x7f0201cd;
  public static int notification_speed_6m_dark = 0x7f0201ce;
  public static int notification_speed_6m_dark_upload = 0x7f0201cf;
  public static int notification_speed_6m_large = 0x7f0201d0;
  public static int notification_speed_6m_large_dark = 0x7f0201d1;
  public static int notification_speed_6m_large_dark_upload = 0x7f0201d2;
  public static int notification_speed_6m_large_upload = 0x7f0201d3;
  public static int notification_speed_6m_upload = 0x7f0201d4;
  public static int notification_speed_700k = 0x7f0201d5;
  public static int notification_speed_700k_dark = 0x7f0201d6;
  public static int notification_speed_700k_dark_upload = 0x7f0201d7;
  public static int notification_speed_700k_large = 0x7f0201d8;
  public static int notification_speed_700k_large_dark = 0x7f0201d9;
  public static int notification_speed_700k_large_dark_upload = 0x7f0201da;
  public static int notification_speed_700k_large_upload = 0x7f0201db;
  public static int notification_speed_700k_upload = 0x7f0201dc;
  public static int notification_speed_70k = 0x7f0201dd;
  public static int notification_speed_70k_dark = 0x7f0201de;
  public static int notification_speed_70k_dark_upload = 0x7f0201df;
  public static int notification_speed_70k_large = 0x7f0201e0;
  public static int notification_speed_70k_large_dark = 0x7f0201e1;
  public static int notification_speed_70k_large_dark_upload = 0x7f0201e2;
  public static int notification_speed_70k_large_upload = 0x7f0201e3;
  public static int notification_speed_70k_upload = 0x7f0201e4;
  public static int notification_speed_70m = 0x7f0201e5;
  public static int notification_speed_70m_dark = 0x7f0201e6;
  public static int notification_speed_70m_dark_upload = 0x7f0201e7;
  public static int notification_speed_70m_large = 0x7f0201e8;
  public static int notification_speed_70m_large_dark = 0x7f0201e9;
  public static int notification_speed_70m_large_dark_upload = 0x7f0201ea;
  public static int notification_speed_70m_large_upload = 0x7f0201eb;
  public static int notification_speed_70m_upload = 0x7f0201ec;
  public static int notification_speed_7m = 0x7f0201ed;
  public static int notification_speed_7m_dark = 0x7f0201ee;
  public static int notification_speed_7m_dark_upload = 0x7f0201ef;
  public static int notification_speed_7m_large = 0x7f0201f0;
  public static int notification_speed_7m_large_dark = 0x7f0201f1;
  public static int notification_speed_7m_large_dark_upload = 0x7f0201f2;
  public static int notification_speed_7m_large_upload = 0x7f0201f3;
  public static int notification_speed_7m_upload = 0x7f0201f4;
  public static int notification_speed_800k = 0x7f0201f5;
  public static int notification_speed_800k_dark = 0x7f0201f6;
  public static int notification_speed_800k_dark_upload = 0x7f0201f7;
  public static int notification_speed_800k_large = 0x7f0201f8;
  public static int notification_speed_800k_large_dark = 0x7f0201f9;
  public static int notification_speed_800k_large_dark_upload = 0x7f0201fa;
  public static int notification_speed_800k_large_upload = 0x7f0201fb;
  public static int notification_speed_800k_upload = 0x7f0201fc;
  public static int notification_speed_80k = 0x7f0201fd;
  public static int notification_speed_80k_dark = 0x7f0201fe;
  public static int notification_speed_80k_dark_upload = 0x7f0201ff;
  public static int notification_speed_80k_large = 0x7f020200;
  public static int notification_speed_80k_large_dark = 0x7f020201;
  public static int notification_speed_80k_large_dark_upload = 0x7f020202;
  public static int notification_speed_80k_large_upload = 0x7f020203;
  public static int notification_speed_80k_upload = 0x7f020204;
  public static int notification_speed_80m = 0x7f020205;
  public static int notification_speed_80m_dark = 0x7f020206;
  public static int notification_speed_80m_dark_upload = 0x7f020207;
  public static int notification_speed_80m_large = 0x7f020208;
  public static int notification_speed_80m_large_dark = 0x7f020209;
  public static int notification_speed_80m_large_dark_upload = 0x7f02020a;
  public static int notification_speed_80m_large_upload = 0x7f02020b;
  public static int notification_speed_80m_upload = 0x7f02020c;
  public static int notification_speed_8m = 0x7f02020d;
  public static int notification_speed_8m_dark = 0x7f02020e;
  public static int notification_speed_8m_dark_upload = 0x7f02020f;
  public static int notification_speed_8m_large = 0x7f020210;
  public static int notification_speed_8m_large_dark = 0x7f020211;
  public static int notification_speed_8m_large_dark_upload = 0x7f020212;
  public static int notification_speed_8m_large_upload = 0x7f020213;
  public static int notification_speed_8m_upload = 0x7f020214;
  public static int notification_speed_900k = 0x7f020215;
  public static int notification_speed_900k_dark = 0x7f020216;
  public static int notification_speed_900k_dark_upload = 0x7f020217;
  public static int notification_speed_900k_large = 0x7f020218;
  public static int notification_speed_900k_large_dark = 0x7f020219;
  public static int notification_speed_900k_large_dark_upload = 0x7f02021a;
  public static int notification_speed_900k_large_upload = 0x7f02021b;
  public static int notification_speed_900k_upload = 0x7f02021c;
  public static int notification_speed_90k = 0x7f02021d;
  public static int notification_speed_90k_dark = 0x7f02021e;
  public static int notification_speed_90k_dark_upload = 0x7f02021f;
  public static int notification_speed_90k_large = 0x7f020220;
  public static int notification_speed_90k_large_dark = 0x7f020221;
  public static int notification_speed_90k_large_dark_upload = 0x7f020222;
  public static int notification_speed_90k_large_upload = 0x7f020223;
  public static int notification_speed_90k_upload = 0x7f020224;
  public static int notification_speed_90m = 0x7f020225;
  public static int notification_speed_90m_dark = 0x7f020226;
  public static int notification_speed_90m_dark_upload = 0x7f020227;
  public static int notification_speed_90m_large = 0x7f020228;
  public static int notification_speed_90m_large_dark = 0x7f020229;
  public static int notification_speed_90m_large_dark_upload = 0x7f02022a;
  public static int notification_speed_90m_large_upload = 0x7f02022b;
  public static int notification_speed_90m_upload = 0x7f02022c;
  /**
   * 9m is the last family, at 0x22d to 0x234. Its _upload, at index 7, is 0x234, the top of the
   * 46-family block.
   */
  public static int notification_speed_9m = 0x7f02022d;
  public static int notification_speed_9m_dark = 0x7f02022e;
  public static int notification_speed_9m_dark_upload = 0x7f02022f;
  public static int notification_speed_9m_large = 0x7f020230;
  public static int notification_speed_9m_large_dark = 0x7f020231;
  public static int notification_speed_9m_large_dark_upload = 0x7f020232;
  public static int notification_speed_9m_large_upload = 0x7f020233;
  public static int notification_speed_9m_upload = 0x7f020234;
  /**
   * The eight level_list fields carry the same suffixes in the same order as every speed family
   * (0x235 to 0x23c). So level_list plus i and any family base plus i name the same variant. For
   * example, index 7 is _upload in both: 0x23c here and 0x234 for 9m.
   */
  public static int notification_speed_level_list = 0x7f020235;
  public static int notification_speed_level_list_dark = 0x7f020236;
  public static int notification_speed_level_list_dark_upload = 0x7f020237;
  public static int notification_speed_level_list_large = 0x7f020238;
  public static int notification_speed_level_list_large_dark = 0x7f020239;
  public static int notification_speed_level_list_large_dark_upload = 0x7f02023a;
  public static int notification_speed_level_list_large_upload = 0x7f02023b;
  public static int notification_speed_level_list_upload = 0x7f02023c;
  /**
   * notification_tacho (0x23d) follows the level_list block by character order and is not part of
   * the eight-field pattern.
   */
  public static int notification_tacho = 0x7f02023d;
  public static int open_map_menu = 0x7f02023e;
  public static int overlay_collapsed = 0x7f02023f;
  public static int overlay_expanded = 0x7f020240;
  public static int pfeil_crop = 0x7f020241;
  /**
   * The phone_icon quartet runs mo_25, mo_25_roaming, mt_25, mt_25_roaming at 0x242 to 0x245. The
   * sms_icon quartet has the same suffixes at 0x265 to 0x268, so for a matching suffix the
   * sms_icon value is the phone_icon value plus 0x23. For example, 0x245 + 0x23 = 0x268.
   */
  public static int phone_icon_mo_25 = 0x7f020242;
  public static int phone_icon_mo_25_roaming = 0x7f020243;
  public static int phone_icon_mt_25 = 0x7f020244;
  public static int phone_icon_mt_25_roaming = 0x7f020245;
  public static int progressbar_speed = 0x7f020246;
  /**
   * result_0 through result_5 hold 0x247 to 0x24c, so result_0 plus n equals result_n for n from 0
   * to 5.
   */
  public static int result_0 = 0x7f020247;
  public static int result_1 = 0x7f020248;
  public static int result_2 = 0x7f020249;
  public static int result_3 = 0x7f02024a;
  public static int result_4 = 0x7f02024b;
  public static int result_5 = 0x7f02024c;
  /**
   * The selector_ group spans 0x24d to 0x264, 24 fields. Names sharing a longer prefix cluster
   * together, such as the four selector_speed_mapview_ entries at 0x25a to 0x25d and the three
   * selector_usage_tab_ entries at 0x262 to 0x264.
   */
  public static int selector_button_blue = 0x7f02024d;
  public static int selector_button_find_location = 0x7f02024e;
  public static int selector_button_grey_blue = 0x7f02024f;
  public static int selector_button_grey_orange = 0x7f020250;
  public static int selector_datausage = 0x7f020251;
  public static int selector_dialog_edittext = 0x7f020252;
  public static int selector_footerbar_txt = 0x7f020253;
  public static int selector_incoming_calls = 0x7f020254;
  public static int selector_outgoing_calls = 0x7f020255;
  public static int selector_outgoing_sms = 0x7f020256;
  public static int selector_settings_item = 0x7f020257;
  public static int selector_settings_lv = 0x7f020258;
  public static int selector_settings_txt = 0x7f020259;
  public static int selector_speed_mapview_facebook = 0x7f02025a;
  public static int selector_speed_mapview_feedback = 0x7f02025b;
  public static int selector_speed_mapview_trash = 0x7f02025c;
  public static int selector_speed_mapview_twitter = 0x7f02025d;
  public static int selector_thumb = 0x7f02025e;
  public static int selector_txt_cyan = 0x7f02025f;
  public static int selector_txt_cyan_white = 0x7f020260;
  public static int selector_txt_white = 0x7f020261;
  public static int selector_usage_tab_bg = 0x7f020262;
  public static int selector_usage_tab_roaming = 0x7f020263;
  public static int selector_usage_tab_usage = 0x7f020264;
  public static int sms_icon_mo_25 = 0x7f020265;
  public static int sms_icon_mo_25_roaming = 0x7f020266;
  public static int sms_icon_mt_25 = 0x7f020267;
  public static int sms_icon_mt_25_roaming = 0x7f020268;
  /**
   * speedometer_comma (0x269) precedes the digits because 'c' sorts before 'n'.
   * speedometer_number_00 through _09 then hold 0x26a to 0x273, so speedometer_number_00 plus d
   * equals the field for digit d. For example, digit 7 gives 0x26a + 7 = 0x271.
   */
  public static int speedometer_comma = 0x7f020269;
  public static int speedometer_number_00 = 0x7f02026a;
  public static int speedometer_number_01 = 0x7f02026b;
  public static int speedometer_number_02 = 0x7f02026c;
  public static int speedometer_number_03 = 0x7f02026d;
  public static int speedometer_number_04 = 0x7f02026e;
  public static int speedometer_number_05 = 0x7f02026f;
  public static int speedometer_number_06 = 0x7f020270;
  public static int speedometer_number_07 = 0x7f020271;
  public static int speedometer_number_08 = 0x7f020272;
  public static int speedometer_number_09 = 0x7f020273;
  /**
   * The four spinner_ holo_dark states run default, disabled, focused, pressed at 0x274 to 0x277.
   * spinnerbackground (0x278) comes after them because '_' (95) sorts before 'b' (98).
   */
  public static int spinner_default_holo_dark = 0x7f020274;
  public static int spinner_disabled_holo_dark = 0x7f020275;
  public static int spinner_focused_holo_dark = 0x7f020276;
  public static int spinner_pressed_holo_dark = 0x7f020277;
  public static int spinnerbackground = 0x7f020278;
  public static int splashscreen_bgnd = 0x7f020279;
  public static int splashscreen_logo = 0x7f02027a;
  public static int tab_alarm = 0x7f02027b;
  public static int tab_calendar = 0x7f02027c;
  /**
   * The tab_selected_ and tab_unselected_ triples each run focused, plain, pressed, at 0x27e to
   * 0x280 and 0x281 to 0x283. So for a matching suffix, unselected equals selected plus 3.
   */
  public static int tab_indicator_holo = 0x7f02027d;
  public static int tab_selected_focused_holo = 0x7f02027e;
  public static int tab_selected_holo = 0x7f02027f;
  public static int tab_selected_pressed_holo = 0x7f020280;
  public static int tab_unselected_focused_holo = 0x7f020281;
  public static int tab_unselected_holo = 0x7f020282;
  public static int tab_unselected_pressed_holo = 0x7f020283;
  public static int tab_usage = 0x7f020284;
  public static int tacho_v3 = 0x7f020285;
  /**
   * These five textfield_ names run activated, default, disabled_focused, disabled, focused at
   * 0x286 to 0x28a. tm_61_textfield_ repeats the same five stems in the same order at 0x2d6 to
   * 0x2da, so the tm_61_ variant is the plain one plus 0x50.
   */
  public static int textfield_activated_holo_dark = 0x7f020286;
  public static int textfield_default_holo_dark = 0x7f020287;
  public static int textfield_disabled_focused_holo_dark = 0x7f020288;
  public static int textfield_disabled_holo_dark = 0x7f020289;
  public static int textfield_focused_holo_dark = 0x7f02028a;
  /**
   * The tm_61_ group spans 0x28b to 0x2da, 80 fields, all sharing that exact prefix so that they
   * sort as one contiguous block.
   */
  public static int tm_61_apps = 0x7f02028b;
  /**
   * The check group puts the bare selector first, then five off_ states (disabled_focused,
   * disabled, focused, plain, pressed), then the same five on_ states. So each on_ value is its
   * off_ twin plus 5. For example, off_holo_dark is 0x290 and on_holo_dark is 0x295.
   */
  public static int tm_61_btn_check_holo_dark = 0x7f02028c;
  public static int tm_61_btn_check_off_disabled_focused_holo_dark = 0x7f02028d;
  public static int tm_61_btn_check_off_disabled_holo_dark = 0x7f02028e;
  public static int tm_61_btn_check_off_focused_holo_dark = 0x7f02028f;
  public static int tm_61_btn_check_off_holo_dark = 0x7f020290;
  public static int tm_61_btn_check_off_pressed_holo_dark = 0x7f020291;
  public static int tm_61_btn_check_on_disabled_focused_holo_dark = 0x7f020292;
  public static int tm_61_btn_check_on_disabled_holo_dark = 0x7f020293;
  public static int tm_61_btn_check_on_focused_holo_dark = 0x7f020294;
  public static int tm_61_btn_check_on_holo_dark = 0x7f020295;
  public static int tm_61_btn_check_on_pressed_holo_dark = 0x7f020296;
  /**
   * In the radio group, every state has a _dark name directly followed by its _light twin, so
   * light equals dark plus 1. With five states per side, on_ equals off_ plus 10. For example,
   * off_holo_dark is 0x29f and on_holo_dark is 0x2a9.
   */
  public static int tm_61_btn_radio_holo_dark = 0x7f020297;
  public static int tm_61_btn_radio_holo_light = 0x7f020298;
  public static int tm_61_btn_radio_off_disabled_focused_holo_dark = 0x7f020299;
  public static int tm_61_btn_radio_off_disabled_focused_holo_light = 0x7f02029a;
  public static int tm_61_btn_radio_off_disabled_holo_dark = 0x7f02029b;
  public static int tm_61_btn_radio_off_disabled_holo_light = 0x7f02029c;
  public static int tm_61_btn_radio_off_focused_holo_dark = 0x7f02029d;
  public static int tm_61_btn_radio_off_focused_holo_light = 0x7f02029e;
  public static int tm_61_btn_radio_off_holo_dark = 0x7f02029f;
  public static int tm_61_btn_radio_off_holo_light = 0x7f0202a0;
  public static int tm_61_btn_radio_off_pressed_holo_dark = 0x7f0202a1;
  public static int tm_61_btn_radio_off_pressed_holo_light = 0x7f0202a2;
  public static int tm_61_btn_radio_on_disabled_focused_holo_dark = 0x7f0202a3;
  public static int tm_61_btn_radio_on_disabled_focused_holo_light = 0x7f0202a4;
  public static int tm_61_btn_radio_on_disabled_holo_dark = 0x7f0202a5;
  public static int tm_61_btn_radio_on_disabled_holo_light = 0x7f0202a6;
  public static int tm_61_btn_radio_on_focused_holo_dark = 0x7f0202a7;
  public static int tm_61_btn_radio_on_focused_holo_light = 0x7f0202a8;
  public static int tm_61_btn_radio_on_holo_dark = 0x7f0202a9;
  public static int tm_61_btn_radio_on_holo_light = 0x7f0202aa;
  public static int tm_61_btn_radio_on_pressed_holo_dark = 0x7f0202ab;
  public static int tm_61_btn_radio_on_pressed_holo_light = 0x7f0202ac;
  public static int tm_61_edit_text_holo_dark = 0x7f0202ad;
  public static int tm_61_list_activated_holo = 0x7f0202ae;
  public static int tm_61_list_focused_holo = 0x7f0202af;
  public static int tm_61_list_longpressed_holo = 0x7f0202b0;
  public static int tm_61_list_pressed_holo_dark = 0x7f0202b1;
  public static int tm_61_list_selector_background_transition_holo_dark = 0x7f0202b2;
  public static int tm_61_list_selector_disabled_holo_dark = 0x7f0202b3;
  public static int tm_61_list_selector_holo_dark = 0x7f0202b4;
  /**
   * The progress_horizontal_holo_dark base (0x2b6) precedes its _red (0x2b7) and _yellow (0x2b8)
   * variants, and primary and secondary follow at 0x2b9 and 0x2ba.
   */
  public static int tm_61_progress_bg_holo_dark = 0x7f0202b5;
  public static int tm_61_progress_horizontal_holo_dark = 0x7f0202b6;
  public static int tm_61_progress_horizontal_holo_dark_red = 0x7f0202b7;
  public static int tm_61_progress_horizontal_holo_dark_yellow = 0x7f0202b8;
  public static int tm_61_progress_primary_holo_dark = 0x7f0202b9;
  public static int tm_61_progress_secondary_holo_dark = 0x7f0202ba;
  /**
   * The eight indeterminate frames hold 0x2bb to 0x2c2, so holoN equals 0x2ba plus N for N from 1
   * to 8. For example, holo5 is 0x2bf.
   */
  public static int tm_61_progressbar_indeterminate_holo1 = 0x7f0202bb;
  public static int tm_61_progressbar_indeterminate_holo2 = 0x7f0202bc;
  public static int tm_61_progressbar_indeterminate_holo3 = 0x7f0202bd;
  public static int tm_61_progressbar_indeterminate_holo4 = 0x7f0202be;
  public static int tm_61_progressbar_indeterminate_holo5 = 0x7f0202bf;
  public static int tm_61_progressbar_indeterminate_holo6 = 0x7f0202c0;
  public static int tm_61_progressbar_indeterminate_holo7 = 0x7f0202c1;
  public static int tm_61_progressbar_indeterminate_holo8 = 0x7f0202c2;
  /**
   * The scrubber control states disabled, focused, normal, pressed (0x2c3 to 0x2c6) precede their
   * selector at 0x2c7, unlike the check and radio groups, where the selector sorts first.
   */
  public static int tm_61_scrubber_control_disabled_holo = 0x7f0202c3;
  public static int tm_61_scrubber_control_focused_holo = 0x7f0202c4;
  public static int tm_61_scrubber_control_normal_holo = 0x7f0202c5;
  public static int tm_61_scrubber_control_pressed_holo = 0x7f0202c6;
  public static int tm_61_scrubber_control_selector_holo_dark = 0x7f0202c7;
  public static int tm_61_scrubber_primary_holo = 0x7f0202c8;
  public static int tm_61_scrubber_progress_horizontal_holo_dark = 0x7f0202c9;
  public static int tm_61_scrubber_secondary_holo = 0x7f0202ca;
  public static int tm_61_scrubber_track_holo_dark = 0x7f0202cb;
  public static int tm_61_settings = 0x7f0202cc;
  public static int tm_61_speedtest_summary = 0x7f0202cd;
  public static int tm_61_spinner_background_holo_dark = 0x7f0202ce;
  public static int tm_61_spinner_default_holo_dark = 0x7f0202cf;
  public static int tm_61_spinner_disabled_holo_dark = 0x7f0202d0;
  public static int tm_61_spinner_focused_holo_dark = 0x7f0202d1;
  public static int tm_61_spinner_pressed_holo_dark = 0x7f0202d2;
  /**
   * The three text_select_handle names run left, middle, right at 0x2d3 to 0x2d5.
   */
  public static int tm_61_text_select_handle_left = 0x7f0202d3;
  public static int tm_61_text_select_handle_middle = 0x7f0202d4;
  public static int tm_61_text_select_handle_right = 0x7f0202d5;
  public static int tm_61_textfield_activated_holo_dark = 0x7f0202d6;
  public static int tm_61_textfield_default_holo_dark = 0x7f0202d7;
  public static int tm_61_textfield_disabled_focused_holo_dark = 0x7f0202d8;
  public static int tm_61_textfield_disabled_holo_dark = 0x7f0202d9;
  public static int tm_61_textfield_focused_holo_dark = 0x7f0202da;
  /**
   * trash_big and twitter_big are each directly followed by their _inactive twin, at 0x2db and
   * 0x2dc and at 0x2dd and 0x2de.
   */
  public static int trash_big = 0x7f0202db;
  public static int trash_big_inactive = 0x7f0202dc;
  public static int twitter_big = 0x7f0202dd;
  public static int twitter_big_inactive = 0x7f0202de;
  /**
   * The six widget_home_screen names run base, small, small_v2, tmplus, tmplus_v3, v2 at 0x2df to
   * 0x2e4. The base's own _v2 variant sorts last because "_v" follows "_s" and "_t".
   */
  public static int widget_home_screen = 0x7f0202df;
  public static int widget_home_screen_small = 0x7f0202e0;
  public static int widget_home_screen_small_v2 = 0x7f0202e1;
  public static int widget_home_screen_tmplus = 0x7f0202e2;
  public static int widget_home_screen_tmplus_v3 = 0x7f0202e3;
  public static int widget_home_screen_v2 = 0x7f0202e4;
  /**
   * wifi_active_usage_stats and wifi_aktiv_passiv sort before wifi_icon because "ac" and "ak"
   * precede "ic". This puts wifi_passiv at 0x2e8, after wifi_icon at 0x2e7.
   */
  public static int wifi_active_usage_stats = 0x7f0202e5;
  public static int wifi_aktiv_passiv = 0x7f0202e6;
  public static int wifi_icon = 0x7f0202e7;
  public static int wifi_passiv = 0x7f0202e8;
  public static int youtube_logo_light = 0x7f0202e9;
  /**
   * zeiger_v2 holds 0x2ea, the highest value assigned in name order. The one value above it,
   * 0x2eb, belongs to com_facebook_picker_default_separator_color. Every value from 0x7f020000
   * through 0x7f0202eb is used exactly once, so any added field keeps all values distinct only
   * with a value outside that range.
   */
  public static int zeiger_v2 = 0x7f0202ea;
}
