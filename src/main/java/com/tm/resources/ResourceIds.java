/*
 * Gives each of several hundred names a fixed int identifier, stored in a public static field that
 * receives its literal value when the class is first initialized. Other code can then refer to an
 * identifier by name instead of repeating the number. No method reads, checks or combines the
 * fields, so the class is only a flat lookup table keyed by field name. The fields are not final,
 * so they are ordinary static variables rather than compile-time constants: readers get the
 * current value at run time, and an assignment anywhere changes what every later reader sees.
 */
package com.tm.resources;

/**
 * Declared final so no subclass can add or hide fields, and every member is static, so callers
 * write ResourceIds.Name without an instance. Names are case-sensitive and several differ only in
 * case, for example Image (2131493400) and image (2131493081), Network (2131493282) and network
 * (2131493491), Type (2131493149) and type (2131493431), so a wrong capital letter quietly selects
 * another value.
 */
public final class ResourceIds {
    /**
     * Fields are listed by name, not by value: AppName holds 2131493014, the next field BSSID
     * holds 2131493370 and CellPackage below holds 2131493736, so finding the name for a given
     * number means scanning the whole list. None of these fields is a constant variable, so the
     * first read of any of them initializes the class and assigns every field in textual order.
     * None of them can be a switch case label, because case labels must be constant expressions.
     */
    public static int AppName = 2131493014;
    public static int BSSID = 2131493370;
    /**
     * Sorted by value, the Cell fields and CheckBox form one unbroken run: CheckBox 2131493730,
     * Cell_1_1 ...731, CellType ...732, Cell_2_1 ...733, CellUserId ...734, Cell_3_1 ...735 and
     * CellPackage ...736. The numbered fields therefore alternate with the named ones, which their
     * listing order hides.
     */
    public static int CellPackage = 2131493736;
    public static int CellType = 2131493732;
    public static int CellUserId = 2131493734;
    public static int Cell_1_1 = 2131493731;
    public static int Cell_2_1 = 2131493733;
    public static int Cell_3_1 = 2131493735;
    public static int CheckBox = 2131493730;
    /**
     * CountWidgetMT (2131493050) is one below CountWidgetMO (...051), the reverse of their listing
     * order, and both lie inside the summary run that starts at trafficsummaryR (...044) and ends
     * at vCenter4 (...053).
     */
    public static int CountWidgetMO = 2131493051;
    public static int CountWidgetMT = 2131493050;
    /**
     * GPS holds 2131493283, Sat1 follows it at ...284, and Network, listed further down, is one
     * below it at ...282. The matching item fields are not adjacent to these: GPS_Item holds
     * ...296, Network_Item ...311 and Sat_Item ...320.
     */
    public static int GPS = 2131493283;
    public static int GPS_Item = 2131493296;
    public static int Image = 2131493400;
    public static int Ip = 2131493376;
    public static int LayoutAppTraffic = 2131493015;
    public static int LayoutButtonField = 2131493031;
    public static int MAC = 2131493373;
    public static int Name = 2131493401;
    public static int Network = 2131493282;
    public static int Network_Item = 2131493311;
    /**
     * By value the progress bars run Download 2131493543, Upload ...544, Ping ...545 and Website
     * ...546. ProgressBarVideo sits apart at ...583, between videoTextContainer (...582) and
     * videoSelectorLl (...584).
     */
    public static int ProgressBarDownload = 2131493543;
    public static int ProgressBarPing = 2131493545;
    public static int ProgressBarUpload = 2131493544;
    public static int ProgressBarVideo = 2131493583;
    public static int ProgressBarWebsite = 2131493546;
    /**
     * Each SMS widget field has a voice widget field with the same suffix exactly four higher. For
     * example, SMSWidgetMOSymbol 2131493036 matches VoiceWidgetMOSymbol ...040, SMSWidgetMT ...037
     * matches VoiceWidgetMT ...041, and SMSWidgetMO ...039 matches VoiceWidgetMO ...043.
     */
    public static int SMSWidgetMO = 2131493039;
    public static int SMSWidgetMOSymbol = 2131493036;
    public static int SMSWidgetMT = 2131493037;
    public static int SMSWidgetMTSymbol = 2131493038;
    public static int SSID = 2131493367;
    /**
     * Sat1 to Sat12 hold consecutive values from 2131493284 to 2131493295, so the field numbered n
     * holds 2131493283 + n; Sat7 = 2131493283 + 7 = 2131493290. The fields are ordered as strings,
     * which is why Sat10, Sat11 and Sat12 are listed between Sat1 and Sat2.
     */
    public static int Sat1 = 2131493284;
    public static int Sat10 = 2131493293;
    public static int Sat11 = 2131493294;
    public static int Sat12 = 2131493295;
    public static int Sat2 = 2131493285;
    public static int Sat3 = 2131493286;
    public static int Sat4 = 2131493287;
    public static int Sat5 = 2131493288;
    public static int Sat6 = 2131493289;
    public static int Sat7 = 2131493290;
    public static int Sat8 = 2131493291;
    public static int Sat9 = 2131493292;
    public static int Sat_Item = 2131493320;
    public static int ScrollView01 = 2131492978;
    public static int Size = 2131493729;
    public static int SpeedtestEntry = 2131493488;
    public static int Table = 2131493404;
    public static int TextMiddleEntry = 2131493433;
    public static int TextRightMargin = 2131493434;
    public static int TrafficDataClickableArea = 2131493017;
    /**
     * In the wifi traffic widget group, each text field is one above its symbol: SymbRxTxW
     * 2131493019 and TxtRxTxW ...020, SymbRxW ...021 and TxtRxW ...022, SymbTxW ...023 and TxtTxW
     * ...024. The mobile group follows the same pattern for RxTx (...026/...027) and Rx
     * (...028/...029), then TxtTxM takes ...030. WifiSymbol (...018) and MobileSymbol (...025)
     * each open their run.
     */
    public static int TrafficWidgetMobileSymbol = 2131493025;
    public static int TrafficWidgetSymbRxM = 2131493028;
    public static int TrafficWidgetSymbRxTxM = 2131493026;
    public static int TrafficWidgetSymbRxTxW = 2131493019;
    public static int TrafficWidgetSymbRxW = 2131493021;
    public static int TrafficWidgetSymbTxW = 2131493023;
    public static int TrafficWidgetTxtRxM = 2131493029;
    public static int TrafficWidgetTxtRxTxM = 2131493027;
    public static int TrafficWidgetTxtRxTxW = 2131493020;
    public static int TrafficWidgetTxtRxW = 2131493022;
    public static int TrafficWidgetTxtTxM = 2131493030;
    public static int TrafficWidgetTxtTxW = 2131493024;
    public static int TrafficWidgetWifiSymbol = 2131493018;
    public static int Type = 2131493149;
    public static int VoiceWidgetMO = 2131493043;
    public static int VoiceWidgetMOSymbol = 2131493040;
    public static int VoiceWidgetMT = 2131493041;
    public static int VoiceWidgetMTSymbol = 2131493042;
    public static int actionArrow = 2131493464;
    public static int actionBar = 2131493238;
    public static int address_layout = 2131493185;
    /**
     * The app detail fields run consecutively from app_details_icon_iv (2131493247) to
     * app_details_usage_wifi_down (...263), but three use other prefixes.
     * app_detail_usage_mobile_total (...251) and app_detail_usage_wifi_total (...259) drop the s,
     * and apps_details_mobile_ul_iv (...254) adds one, so a search by the app_details_ prefix
     * misses them.
     */
    public static int app_detail_usage_mobile_total = 2131493251;
    public static int app_detail_usage_wifi_total = 2131493259;
    public static int app_details_app_name = 2131493248;
    /**
     * Each layout field is one below its bar field: app_details_bar_mobile_layout 2131493252 and
     * app_details_bar_mobile ...253, app_details_bar_wifi_layout ...260 and app_details_bar_wifi
     * ...261.
     */
    public static int app_details_bar_mobile = 2131493253;
    public static int app_details_bar_mobile_layout = 2131493252;
    public static int app_details_bar_wifi = 2131493261;
    public static int app_details_bar_wifi_layout = 2131493260;
    public static int app_details_icon_iv = 2131493247;
    public static int app_details_mobile_header_layout = 2131493249;
    public static int app_details_mobile_iv = 2131493250;
    public static int app_details_usage_mobile_down = 2131493256;
    public static int app_details_usage_mobile_up = 2131493255;
    public static int app_details_usage_wifi_down = 2131493263;
    public static int app_details_usage_wifi_up = 2131493262;
    public static int app_details_wifi_header_layout = 2131493257;
    public static int app_details_wifi_iv = 2131493258;
    public static int app_version_long = 2131493187;
    /**
     * apps_chart_anchor (2131492885) is followed by three triples of layout, chart and value: all
     * at ...886 to ...888, mobile at ...889 to ...891 and wifi at ...892 to ...894. In each triple
     * the value field is two above its layout field.
     */
    public static int apps_chart_anchor = 2131492885;
    public static int apps_chart_top_apps = 2131492896;
    /**
     * The chart type fields hold ...880 for all, ...881 for mobile and ...882 for wifi, right
     * after apps_header (2131492878) and apps_type_selector_layout (...879).
     */
    public static int apps_chart_type_all = 2131492880;
    public static int apps_chart_type_mobile = 2131492881;
    public static int apps_chart_type_wifi = 2131492882;
    public static int apps_details_mobile_ul_iv = 2131493254;
    public static int apps_header = 2131492878;
    public static int apps_pie_chart_all = 2131492887;
    public static int apps_pie_chart_all_layout = 2131492886;
    public static int apps_pie_chart_all_value = 2131492888;
    public static int apps_pie_chart_mobile = 2131492890;
    public static int apps_pie_chart_mobile_layout = 2131492889;
    public static int apps_pie_chart_mobile_value = 2131492891;
    public static int apps_pie_chart_wifi = 2131492893;
    public static int apps_pie_chart_wifi_layout = 2131492892;
    public static int apps_pie_chart_wifi_value = 2131492894;
    public static int apps_scrollview = 2131492883;
    public static int apps_top_apps = 2131492895;
    public static int apps_type_selector_layout = 2131492879;
    public static int areaCode_txt = 2131493129;
    /**
     * The auto_speed fields run consecutively from auto_speed_progress_lt (2131492898) to
     * auto_speed_video_task_enable (...905). By value, the speed task enable (...902) comes before
     * the website task enable (...903) and website configure (...904), and the video task enable
     * comes last, which differs from the name order.
     */
    public static int auto_speed_enable = 2131492900;
    public static int auto_speed_interval = 2131492901;
    public static int auto_speed_progress_lt = 2131492898;
    public static int auto_speed_separator_main = 2131492899;
    public static int auto_speed_speed_task_enable = 2131492902;
    public static int auto_speed_video_task_enable = 2131492905;
    public static int auto_speed_website_configure = 2131492904;
    public static int auto_speed_website_task_enable = 2131492903;
    /**
     * bc_voice, bc_sms and bc_data hold 2131493659, ...660 and ...661, the reverse of their
     * listing order.
     */
    public static int bc_data = 2131493661;
    public static int bc_sms = 2131493660;
    public static int bc_voice = 2131493659;
    /**
     * begin, begin_txt and begin_value take three consecutive values from 2131493146 to ...148.
     * The next value, ...149, belongs to the capitalised Type, not to the lowercase type, and
     * type_txt (...150) and type_value (...151) follow it. comment (...152) and comment_txt
     * (...153) continue the run.
     */
    public static int begin = 2131493146;
    public static int begin_txt = 2131493147;
    public static int begin_value = 2131493148;
    /**
     * The billing cycle fields are not one run. billing_cycle_header_layout holds 2131493588,
     * billing_cycle_length ...591 and billing_cycle_details_layout ...594. Between them come
     * usage_billing_cycle (...589), its divider (...590), usage_settings_iv (...592) and
     * usage_days_remaining (...593). After them come calendar_iv (...595) and then
     * billing_cycle_bar through billing_cycle_unset (...596 to ...599).
     */
    public static int billing_cycle_bar = 2131493596;
    public static int billing_cycle_details_layout = 2131493594;
    public static int billing_cycle_end_date = 2131493598;
    public static int billing_cycle_general = 2131493645;
    public static int billing_cycle_header_layout = 2131493588;
    public static int billing_cycle_length = 2131493591;
    public static int billing_cycle_start_date = 2131493597;
    public static int billing_cycle_unset = 2131493599;
    public static int blueshining_top = 2131493164;
    public static int bottomBar = 2131492955;
    public static int bssidR = 2131493369;
    public static int btn_disable = 2131493175;
    public static int btn_left = 2131493675;
    public static int btn_right = 2131493676;
    public static int btn_unit_gigabyte = 2131493719;
    public static int btn_unit_megabyte = 2131493718;
    public static int buttonR = 2131493177;
    public static int button_cancel = 2131493381;
    public static int button_ok = 2131493456;
    public static int button_ok_main = 2131493383;
    public static int button_ok_sec = 2131493382;
    public static int buttons = 2131492906;
    public static int buttons_bottom = 2131493677;
    public static int calendar_iv = 2131493595;
    /**
     * Each incoming call_duration field has an outgoing twin six higher. For example,
     * call_duration_in_iv 2131493663 pairs with out_iv ...669, in_header ...664 with out_header
     * ...670, usage_in_details_iv ...667 with usage_out_details_iv ...673, and in_bar ...668 with
     * out_bar ...674. call_duration_outgoing (...662) comes before both groups.
     */
    public static int call_duration_in_bar = 2131493668;
    public static int call_duration_in_bar_layout = 2131493666;
    public static int call_duration_in_header = 2131493664;
    public static int call_duration_in_iv = 2131493663;
    public static int call_duration_in_stats = 2131493665;
    public static int call_duration_out_bar = 2131493674;
    public static int call_duration_out_bar_layout = 2131493672;
    public static int call_duration_out_header = 2131493670;
    public static int call_duration_out_iv = 2131493669;
    public static int call_duration_out_stats = 2131493671;
    public static int call_duration_outgoing = 2131493662;
    /**
     * The call_gen fields take consecutive values from call_gen_progress_lt (2131493264) to
     * call_gen_number_in (...271). The outgoing settings come first by value: mo_enable ...266,
     * interval ...267, duration ...268 and number_out ...269. mt_enable (...270) and number_in
     * (...271) follow.
     */
    public static int call_gen_duration = 2131493268;
    public static int call_gen_interval = 2131493267;
    public static int call_gen_mo_enable = 2131493266;
    public static int call_gen_mt_enable = 2131493270;
    public static int call_gen_number_in = 2131493271;
    public static int call_gen_number_out = 2131493269;
    public static int call_gen_progress_lt = 2131493264;
    public static int call_gen_separator_main = 2131493265;
    /**
     * Cell info fields come in rising triples of an R-suffixed field, a plain field and a
     * txt-prefixed field, for example cdmaLatR 2131493362, cdmaLat ...363 and txtcdmaLat ...364.
     * The R name does not always match the other two: cidR (...353) goes with cellId and txtcellId
     * (...354, ...355), and cidextR (...356) with cellIdext and txtcellIdext (...357, ...358).
     */
    public static int cdmaLat = 2131493363;
    public static int cdmaLatR = 2131493362;
    public static int cdmaLon = 2131493360;
    public static int cdmaLonR = 2131493359;
    public static int cellId = 2131493354;
    public static int cellIdext = 2131493357;
    public static int center = 2131492936;
    public static int centerHelper = 2131493236;
    public static int centerView = 2131492988;
    public static int center_2 = 2131493087;
    /**
     * chartTitle, currentValue, maxValue and minValue hold 2131493337 to ...340, directly after
     * signalStrengthGraph (...336). chartviewR (...629) and chartlabelR (...630) start a separate
     * run with leftlabel (...631) and rightlabel (...632).
     */
    public static int chartTitle = 2131493337;
    public static int chartlabelR = 2131493630;
    /**
     * chartview1 to chartview3 take consecutive values from 2131493009 to ...011, between
     * dummy_layout (...008) and usage_period (...012).
     */
    public static int chartview1 = 2131493009;
    public static int chartview2 = 2131493010;
    public static int chartview3 = 2131493011;
    public static int chartviewR = 2131493629;
    /**
     * The unlimited checkboxes are spread out: data holds 2131493720, voice ...724 and sms ...728.
     * All three sit inside one run of edittext, seekbar and unit fields that stretches from
     * edittext_data (...715) to CheckBox (...730).
     */
    public static int checkbox_data_unlimited = 2131493720;
    public static int checkbox_sms_unlimited = 2131493728;
    public static int checkbox_voice_unlimited = 2131493724;
    /**
     * The warning settings repeat in blocks of four values: warning checkbox, seekbar_limit,
     * textview_limit and sound checkbox. Each block is four above the previous one, starting at
     * checkbox_warning_data 2131493679, then checkbox_warning_voice ...683, checkbox_warning_sms
     * ...687 and the unsuffixed checkbox_warning ...691. So each sound checkbox is three above its
     * warning checkbox; for data, 679 + 3 = 682.
     */
    public static int checkbox_warning = 2131493691;
    public static int checkbox_warning_data = 2131493679;
    public static int checkbox_warning_sms = 2131493687;
    public static int checkbox_warning_sound = 2131493694;
    public static int checkbox_warning_sound_data = 2131493682;
    public static int checkbox_warning_sound_sms = 2131493690;
    public static int checkbox_warning_sound_voice = 2131493686;
    public static int checkbox_warning_voice = 2131493683;
    public static int cidR = 2131493353;
    public static int cidextR = 2131493356;
    public static int city_txt = 2131493119;
    public static int closeWindow = 2131493216;
    /**
     * The com_facebook_ fields fall into two runs. The first goes from
     * com_facebook_picker_list_view (2131493054) to com_facebook_picker_search_text (...071) and
     * includes picker_subtitle (...069), which lacks the prefix. The second holds the body frame,
     * tooltip, button and user settings fields from ...072 to ...079.
     */
    public static int com_facebook_body_frame = 2131493072;
    public static int com_facebook_button_xout = 2131493074;
    public static int com_facebook_login_activity_progress_bar = 2131493056;
    public static int com_facebook_picker_activity_circle = 2131493055;
    public static int com_facebook_picker_checkbox = 2131493058;
    public static int com_facebook_picker_checkbox_stub = 2131493062;
    public static int com_facebook_picker_divider = 2131493066;
    public static int com_facebook_picker_done_button = 2131493065;
    public static int com_facebook_picker_image = 2131493059;
    public static int com_facebook_picker_list_section_header = 2131493063;
    public static int com_facebook_picker_list_view = 2131493054;
    public static int com_facebook_picker_profile_pic_stub = 2131493060;
    public static int com_facebook_picker_row_activity_circle = 2131493057;
    public static int com_facebook_picker_search_text = 2131493071;
    public static int com_facebook_picker_title = 2131493061;
    public static int com_facebook_picker_title_bar = 2131493068;
    public static int com_facebook_picker_title_bar_stub = 2131493067;
    public static int com_facebook_picker_top_bar = 2131493064;
    public static int com_facebook_search_bar_view = 2131493070;
    /**
     * The tooltip bubble fields surround com_facebook_button_xout (...074): the top pointer holds
     * ...073, the text body ...075 and the bottom pointer ...076.
     */
    public static int com_facebook_tooltip_bubble_view_bottom_pointer = 2131493076;
    public static int com_facebook_tooltip_bubble_view_text_body = 2131493075;
    public static int com_facebook_tooltip_bubble_view_top_pointer = 2131493073;
    public static int com_facebook_usersettingsfragment_login_button = 2131493079;
    public static int com_facebook_usersettingsfragment_logo_image = 2131493077;
    public static int com_facebook_usersettingsfragment_profile_name = 2131493078;
    public static int comment = 2131493152;
    /**
     * comment_0 to comment_2 take consecutive values from 2131493446 to ...448, after separator_0
     * (...444) and progressTxt (...445). hint_content_0 to hint_content_2 lie much lower, at
     * ...136 to ...138.
     */
    public static int comment_0 = 2131493446;
    public static int comment_1 = 2131493447;
    public static int comment_2 = 2131493448;
    public static int comment_txt = 2131493153;
    public static int connect_to_wifi_hint = 2131493198;
    public static int content = 2131493105;
    public static int contentDescription = 2131493587;
    public static int count = 2131493440;
    public static int count_Txt = 2131493441;
    public static int countryCode_txt = 2131493111;
    public static int countryName_txt = 2131493113;
    public static int countsummaryR = 2131493048;
    public static int currentValue = 2131493338;
    /**
     * data_mobile (2131493652) and data_wifi (...653) follow usage_wifi_header (...651). voice_out
     * (...649) and voice_in (...650) sit just above usage_mobile_header (...648).
     */
    public static int data_mobile = 2131493652;
    public static int data_service = 2131492940;
    public static int data_traffic = 2131493034;
    public static int data_wifi = 2131493653;
    /**
     * Pairs of one value apart run through here: date 2131493436 with dateTxt ...437,
     * lastOccurrence ...438 with lastOccurenceTxt ...439, and count ...440 with count_Txt ...441.
     * The two Occurrence names are spelled differently, so each must be written exactly as
     * declared.
     */
    public static int date = 2131493436;
    public static int date1 = 2131493417;
    public static int dateTxt = 2131493437;
    public static int date_map = 2131493530;
    public static int delete_icon = 2131493535;
    public static int device_battery = 2131492921;
    public static int device_location = 2131492923;
    public static int device_location_default_tv = 2131493281;
    public static int device_network = 2131492922;
    public static int dialog_anchor = 2131493099;
    public static int dialog_buttonbar = 2131493100;
    public static int dialog_buttons = 2131493106;
    public static int dialog_content = 2131492927;
    /**
     * The delete options run from speeds (2131493159) through traffic, voice and sms to all
     * (...163). The export fields use another order: dialog_export_group ...178, export_speeds
     * ...179, export_data ...180, export_voice ...181, export_sms ...182.
     */
    public static int dialog_delete_all = 2131493163;
    public static int dialog_delete_sms = 2131493162;
    public static int dialog_delete_speeds = 2131493159;
    public static int dialog_delete_traffic = 2131493160;
    public static int dialog_delete_voice = 2131493161;
    public static int dialog_export_group = 2131493178;
    public static int dialog_message = 2131493384;
    public static int dialog_title = 2131493098;
    public static int dialog_useddata_smsvoice_layout = 2131493210;
    public static int dialog_widget_group = 2131493217;
    public static int divide = 2131492995;
    public static int divider_half = 2131493547;
    public static int divider_quarter = 2131493548;
    /**
     * The download and upload gauges are two blocks of five in the same order: info, tacho,
     * needle, text, value. dlInfo 2131493088 to dlValue ...092 and ulInfo ...093 to ulValue ...097
     * make each ul field five above its dl twin; tacho_needle_dl ...090 + 5 gives tacho_needle_ul
     * ...095.
     */
    public static int dlInfo = 2131493088;
    public static int dlText = 2131493091;
    public static int dlValue = 2131493092;
    /**
     * downloadSpeed (2131493225) is followed by Img, Needle, Header and Value up to ...229, and
     * uploadSpeed (...230) repeats that order up to ...234. So downloadSpeedHeader ...228 + 5 is
     * uploadSpeedHeader ...233, and performSpeed (...235) comes next.
     */
    public static int downloadSpeed = 2131493225;
    public static int downloadSpeedHeader = 2131493228;
    public static int downloadSpeedImg = 2131493226;
    public static int downloadSpeedNeedle = 2131493227;
    public static int downloadSpeedValue = 2131493229;
    /**
     * The download, ping and upload result rows each take five consecutive values in the order
     * icon, txt, value, bar, txt_1: download_icon 2131493554 to ...558, ping_icon ...559 to
     * ...563, upload_icon ...564 to ...568. That is why download_bar holds ...557 although it is
     * listed first.
     */
    public static int download_bar = 2131493557;
    public static int download_icon = 2131493554;
    public static int download_txt = 2131493555;
    public static int download_txt_1 = 2131493558;
    public static int download_value = 2131493556;
    public static int dummy_layout = 2131493008;
    public static int editComment = 2131493223;
    public static int editComment_txt = 2131493222;
    public static int edit_comment = 2131493154;
    public static int edit_text = 2131493176;
    public static int edittext_data = 2131493715;
    public static int edittext_sms = 2131493726;
    public static int edittext_takt_1 = 2131493723;
    public static int edittext_takt_2 = 2131493725;
    public static int edittext_voice = 2131493716;
    public static int elem_device_battery = 2131493272;
    public static int elem_device_location = 2131493280;
    public static int elem_device_network = 2131493334;
    public static int elem_footer_bar = 2131492884;
    /**
     * elem_mo (2131492908) and elem_mt (...909) sit between settings (...907) and header (...910),
     * just before the viewDebug fields begin.
     */
    public static int elem_mo = 2131492908;
    public static int elem_mt = 2131492909;
    public static int elem_speedtest_result_bar = 2131492960;
    public static int elem_speedtest_sec_button_bar = 2131492961;
    public static int elem_speedtest_start_history_button_bar = 2131492959;
    public static int elem_tab_bar = 2131493392;
    public static int elem_usage_stats_chart = 2131493628;
    public static int email = 2131493188;
    public static int enable_speed_notification = 2131493168;
    public static int enable_speed_notification_quest = 2131493237;
    public static int expand = 2131493442;
    public static int expand_layout = 2131493498;
    public static int expand_txt = 2131493500;
    public static int expanded = 2131493451;
    public static int expandedView = 2131493443;
    public static int expanded_history_layout = 2131493501;
    public static int expire = 2131493432;
    public static int expire_txt = 2131493155;
    public static int expire_value = 2131493156;
    public static int export_data = 2131493180;
    public static int export_sms = 2131493182;
    public static int export_speeds = 2131493179;
    public static int export_voice = 2131493181;
    public static int facebook = 2131493220;
    public static int facebook_icon = 2131493533;
    public static int faq_answer = 2131493391;
    public static int faq_expand_iv = 2131493390;
    public static int faq_question = 2131493389;
    /**
     * From filesize1 (2131493503) to website_size (...520), each 1-suffixed field is one below its
     * plain twin, for example pingmax1 ...511 and pingmax ...512. This does not hold for
     * 1-suffixed fields elsewhere, such as ping1 (...426) against ping (...497).
     */
    public static int filesize = 2131493504;
    public static int filesize1 = 2131493503;
    public static int filesize_upload = 2131493506;
    public static int filesize_upload1 = 2131493505;
    public static int findServer = 2131493403;
    public static int fststroke = 2131492976;
    public static int hCenter = 2131493016;
    public static int hCenter_2 = 2131493032;
    public static int header = 2131492910;
    public static int header_gfx = 2131492954;
    public static int hint_content_0 = 2131493136;
    public static int hint_content_1 = 2131493137;
    public static int hint_content_2 = 2131493138;
    public static int horizontalscrollview = 2131493465;
    /**
     * icon_download (2131493493) and icon_upload (...494) are adjacent, but speed_upload (...495)
     * separates them from icon_ping (...496), and ping (...497) follows.
     */
    public static int icon_download = 2131493493;
    public static int icon_ping = 2131493496;
    public static int icon_upload = 2131493494;
    public static int image = 2131493081;
    public static int imageThumb = 2131493463;
    public static int imageThumbLt = 2131493462;
    public static int image_spacer = 2131492865;
    public static int img = 2131493080;
    public static int in = 2131493035;
    public static int incident = 2131493429;
    public static int info = 2131493083;
    public static int info_cancel = 2131493102;
    public static int info_ok = 2131493103;
    public static int info_ok_layout = 2131493184;
    public static int info_rlt_config = 2131493135;
    public static int info_txt = 2131493104;
    public static int ipR = 2131493375;
    public static int ip_txt = 2131493109;
    public static int item_button = 2131493240;
    public static int item_image = 2131493239;
    public static int lac = 2131493351;
    public static int lacR = 2131493350;
    public static int large = 2131492873;
    public static int lastOccurenceTxt = 2131493439;
    public static int lastOccurrence = 2131493438;
    public static int laststroke = 2131492984;
    public static int latitude_txt = 2131493123;
    public static int layout_root = 2131493101;
    public static int leftlabel = 2131493631;
    public static int linLay_network_coverage_data_service_tacho = 2131492942;
    public static int linLay_network_coverage_data_service_text = 2131492938;
    public static int line = 2131493166;
    public static int linearLayout = 2131493207;
    public static int list = 2131493183;
    public static int loadtime_header = 2131493572;
    public static int loadtime_layout = 2131493571;
    public static int localAddress = 2131493410;
    public static int localAddress_txt = 2131493411;
    public static int location = 2131493140;
    /**
     * location_moving uses four values from 2131493607 to ...610 (main, header, stats, bar).
     * location_home (...611 to ...615) and location_work (...616 to ...620) each add an options_iv
     * between stats and bar. As a result, home and work twins are five apart, for example
     * location_home_bar ...615 + 5 = location_work_bar ...620.
     */
    public static int location_home = 2131493611;
    public static int location_home_bar = 2131493615;
    public static int location_home_header = 2131493612;
    public static int location_home_options_iv = 2131493614;
    public static int location_home_stats = 2131493613;
    public static int location_layout = 2131493521;
    public static int location_moving = 2131493607;
    public static int location_moving_bar = 2131493610;
    public static int location_moving_header = 2131493608;
    public static int location_moving_stats = 2131493609;
    public static int location_txt = 2131493141;
    public static int location_value = 2131493142;
    public static int location_wifi = 2131493196;
    public static int location_wifi_name = 2131493197;
    public static int location_work = 2131493616;
    public static int location_work_bar = 2131493620;
    public static int location_work_header = 2131493617;
    public static int location_work_options_iv = 2131493619;
    public static int location_work_stats = 2131493618;
    public static int logo = 2131492877;
    public static int longitude_txt = 2131493125;
    public static int macR = 2131493372;
    public static int mailview = 2131493189;
    public static int mapViewLayout = 2131493396;
    public static int map_area = 2131493394;
    public static int map_icon = 2131493522;
    public static int map_latlng_txt = 2131493523;
    public static int maxValue = 2131493339;
    public static int menuBar = 2131493393;
    public static int metroCode_txt = 2131493127;
    public static int minValue = 2131493340;
    public static int mobile_data_bar_layout = 2131493604;
    public static int mobile_data_details_iv = 2131493605;
    /**
     * mobile_data_used (2131493600) is followed by iv, header, stats, bar_layout, details_iv and
     * used_bar up to ...606. sms_sent (...621) puts bar_layout (...624) before stats (...625), so
     * no single offset maps each mobile field to its sms twin: headers differ by 21, stats by 22.
     */
    public static int mobile_data_used = 2131493600;
    public static int mobile_data_used_bar = 2131493606;
    public static int mobile_data_used_header = 2131493602;
    public static int mobile_data_used_iv = 2131493601;
    /**
     * Each seekbar is one below its value field: mobile_data_used_seekbar 2131493204 and ...205,
     * wifi_data_used_seekbar ...208 and ...209, voice_used_seekbar ...211 and ...212,
     * sms_used_seekbar ...213 and ...214.
     */
    public static int mobile_data_used_seekbar = 2131493204;
    public static int mobile_data_used_seekbar_value = 2131493205;
    public static int mobile_data_used_stats = 2131493603;
    public static int myProgress = 2131493737;
    public static int my_incidents = 2131492950;
    public static int needle = 2131493551;
    public static int netstats_connection = 2131493133;
    public static int netstats_openListView = 2131492929;
    public static int netstats_openMapView = 2131492924;
    public static int netstats_refresh = 2131492925;
    public static int netstats_refresh_interval = 2131493131;
    public static int netstats_settings = 2131492926;
    public static int network = 2131493491;
    public static int network1 = 2131493418;
    public static int network_coverage = 2131492939;
    public static int network_detail = 2131493502;
    public static int network_map = 2131493532;
    public static int network_selector = 2131492994;
    public static int network_stats_layout = 2131493195;
    public static int network_title = 2131493335;
    public static int network_type_icon = 2131493490;
    public static int new_failure = 2131492930;
    public static int normal = 2131492874;
    public static int notification_icon_size = 2131493169;
    public static int notification_icon_style = 2131493171;
    public static int notification_style = 2131493130;
    public static int number_picker = 2131493174;
    public static int numbercontainer = 2131492872;
    public static int openDetails = 2131493430;
    public static int openMenu = 2131493397;
    public static int operatorR = 2131493342;
    public static int operator_numR = 2131493344;
    public static int pager = 2131493678;
    public static int performSpeed = 2131493235;
    /**
     * The current and last period stats mirror each other six apart. stats_period1_layout
     * 2131493633 pairs with stats_period2_layout ...639, period_stats_header_current ...634 with
     * header_last ...640, and current_value_2_value ...638 with last_value_2_value ...644.
     */
    public static int period_stats_current_value_1 = 2131493635;
    public static int period_stats_current_value_1_value = 2131493636;
    public static int period_stats_current_value_2 = 2131493637;
    public static int period_stats_current_value_2_value = 2131493638;
    public static int period_stats_header_current = 2131493634;
    public static int period_stats_header_last = 2131493640;
    public static int period_stats_last_value_1 = 2131493641;
    public static int period_stats_last_value_1_value = 2131493642;
    public static int period_stats_last_value_2 = 2131493643;
    public static int period_stats_last_value_2_value = 2131493644;
    public static int picker_subtitle = 2131493069;
    public static int ping = 2131493497;
    public static int ping1 = 2131493426;
    public static int ping_bar = 2131493562;
    public static int ping_icon = 2131493559;
    public static int ping_txt = 2131493560;
    public static int ping_txt_1 = 2131493563;
    public static int ping_value = 2131493561;
    public static int pingavg = 2131493510;
    public static int pingavg1 = 2131493509;
    public static int pingmax = 2131493512;
    public static int pingmax1 = 2131493511;
    public static int pingmax_map = 2131493427;
    public static int pingmin = 2131493508;
    public static int pingmin1 = 2131493507;
    public static int pingstddev = 2131493514;
    public static int pingstddev1 = 2131493513;
    public static int pingsummarygraph = 2131492982;
    public static int privacy_scroll_view = 2131493201;
    public static int privacy_text = 2131493202;
    public static int processName = 2131493402;
    public static int progressBar = 2131492948;
    public static int progressBarWaitForFeedback = 2131493385;
    public static int progressTxt = 2131493445;
    /**
     * The connection table fields come in pairs with _txt one above the plain name: proto
     * 2131493406 and proto_txt ...407, remoteAddress ...408 and ...409, localAddress ...410 and
     * ...411, sendQ ...412 and ...413, rcvQ ...414 and ...415. state (...405) opens the run alone.
     */
    public static int proto = 2131493406;
    public static int proto_txt = 2131493407;
    public static int provider = 2131493143;
    public static int providerTxt = 2131493435;
    public static int provider_txt = 2131493144;
    public static int provider_value = 2131493145;
    public static int qos_feedback = 2131492933;
    public static int qos_feedback_1 = 2131492949;
    public static int qos_feedback_2 = 2131492951;
    public static int qos_feedback_title = 2131492932;
    public static int quality_data_me_iv = 2131492945;
    public static int quality_data_others_iv = 2131492946;
    /**
     * quality_signal_me_iv, quality_signal_others_iv, quality_data_me_iv and
     * quality_data_others_iv hold 2131492943 to ...946 in that order, just before webview_heatmap
     * (...947).
     */
    public static int quality_signal_me_iv = 2131492943;
    public static int quality_signal_others_iv = 2131492944;
    public static int radiogroup_units = 2131493717;
    /**
     * Each radioopt option that has an _iv field sits one below it: speedtest_export
     * 2131492962/...963, speedtest_delete ...964/...965, speedtest_map ...966/...967, maps_others
     * ...969/...970, maps_history ...971/...972, tasks_refresh ...990/...991 and tasks_stop
     * ...992/...993. txtPeriod (...968) sits between the map and maps_others pairs.
     */
    public static int radioopt_maps_history = 2131492971;
    public static int radioopt_maps_history_iv = 2131492972;
    public static int radioopt_maps_others = 2131492969;
    public static int radioopt_maps_others_iv = 2131492970;
    public static int radioopt_speedtest_delete = 2131492964;
    public static int radioopt_speedtest_delete_iv = 2131492965;
    public static int radioopt_speedtest_export = 2131492962;
    public static int radioopt_speedtest_export_iv = 2131492963;
    public static int radioopt_speedtest_history = 2131492974;
    public static int radioopt_speedtest_map = 2131492966;
    public static int radioopt_speedtest_map_iv = 2131492967;
    public static int radioopt_speedtest_social = 2131492973;
    public static int radioopt_speedtest_summaryR = 2131492975;
    public static int radioopt_tasks_refresh = 2131492990;
    public static int radioopt_tasks_refresh_iv = 2131492991;
    public static int radioopt_tasks_stop = 2131492992;
    public static int radioopt_tasks_stop_iv = 2131492993;
    public static int rat = 2131493082;
    /**
     * Each rating field is followed by its bar: download 2131493524 and ...525, upload ...526 and
     * ...527, ping ...528 and ...529.
     */
    public static int rating_download = 2131493524;
    public static int rating_download_bar = 2131493525;
    public static int rating_ping = 2131493528;
    public static int rating_ping_bar = 2131493529;
    public static int rating_upload = 2131493526;
    public static int rating_upload_bar = 2131493527;
    public static int rcvQ = 2131493414;
    public static int rcvQ_txt = 2131493415;
    public static int regionCode_txt = 2131493115;
    public static int regionName_txt = 2131493117;
    public static int remoteAddress = 2131493408;
    public static int remoteAddress_txt = 2131493409;
    public static int remoteServerInfo = 2131493107;
    public static int report_config = 2131493139;
    public static int requestLocation = 2131493398;
    public static int rightlabel = 2131493632;
    public static int roamingImage = 2131493000;
    public static int roamingR = 2131493346;
    public static int roamingTab = 2131492999;
    public static int roamingTxt = 2131493001;
    /**
     * Each row field is one below its text field, from rowIp 2131493108 with ip_txt ...109 through
     * rowArea ...128 with areaCode_txt ...129. The names do not always match: rowLat pairs with
     * latitude_txt (...123), rowLon with longitude_txt (...125) and rowArea with areaCode_txt.
     */
    public static int rowArea = 2131493128;
    public static int rowCity = 2131493118;
    public static int rowCountryCode = 2131493110;
    public static int rowCountryName = 2131493112;
    public static int rowIp = 2131493108;
    public static int rowLat = 2131493122;
    public static int rowLon = 2131493124;
    public static int rowMetroCode = 2131493126;
    public static int rowRegionCode = 2131493114;
    public static int rowRegionName = 2131493116;
    public static int rowZipCode = 2131493120;
    public static int row_dl = 2131493419;
    public static int row_network = 2131493531;
    public static int row_ping = 2131493425;
    public static int row_ul = 2131493422;
    public static int scroll1 = 2131492977;
    public static int sectionTitle = 2131493460;
    public static int seekbar_limit = 2131493692;
    public static int seekbar_limit_data = 2131493680;
    public static int seekbar_limit_sms = 2131493688;
    public static int seekbar_limit_voice = 2131493684;
    public static int seekbar_sms = 2131493727;
    public static int seekbar_voice = 2131493722;
    public static int selectionR = 2131493348;
    public static int sendQ = 2131493412;
    public static int sendQ_txt = 2131493413;
    public static int separator_0 = 2131493444;
    public static int set_for_location = 2131493200;
    public static int set_network_layout = 2131493199;
    public static int settings = 2131492907;
    public static int settings_checkbox = 2131493455;
    public static int settings_edittext = 2131493457;
    public static int settings_progress = 2131493454;
    public static int settings_spinner = 2131493458;
    public static int settings_summary = 2131493453;
    /**
     * The settings fields take consecutive values from settings_title (2131493452) to
     * settings_toggle (...459) in the order title, summary, progress, checkbox, then button_ok
     * (...456), edittext, spinner and toggle.
     */
    public static int settings_title = 2131493452;
    public static int settings_toggle = 2131493459;
    public static int setup_buttonbar_config = 2131493449;
    public static int setup_two_button_config = 2131493450;
    public static int showDetails = 2131493399;
    public static int showSpeed = 2131493167;
    public static int signalStrengthGraph = 2131493336;
    public static int simple_history_layout = 2131493489;
    public static int simple_value_layout = 2131493492;
    public static int small = 2131492875;
    public static int smallIcon = 2131493085;
    public static int sms_sent = 2131493621;
    public static int sms_sent_bar = 2131493627;
    public static int sms_sent_bar_layout = 2131493624;
    public static int sms_sent_details_iv = 2131493626;
    public static int sms_sent_header = 2131493623;
    public static int sms_sent_iv = 2131493622;
    public static int sms_sent_stats = 2131493625;
    public static int sms_used_seekbar = 2131493213;
    public static int sms_used_seekbar_value = 2131493214;
    public static int smssummaryR = 2131493052;
    public static int speed = 2131493379;
    public static int speed1 = 2131493420;
    public static int speedR = 2131493378;
    public static int speedSummary = 2131493224;
    public static int speed_map = 2131493421;
    public static int speed_upload = 2131493495;
    public static int speed_upload1 = 2131493423;
    public static int speed_upload_map = 2131493424;
    public static int speedo = 2131493549;
    public static int speedo_center = 2131493550;
    public static int speedometer = 2131493033;
    public static int speedometerR = 2131492956;
    public static int speedtestR = 2131492979;
    public static int speedtest_btn_history = 2131493552;
    public static int speedtest_btn_start = 2131493553;
    public static int speedtest_bubble_txt = 2131493416;
    public static int speedtest_download_txt = 2131493538;
    public static int speedtest_ping_txt = 2131493540;
    public static int speedtest_result_bar = 2131493536;
    public static int speedtest_result_min = 2131493221;
    public static int speedtest_summary_facebook = 2131492985;
    public static int speedtest_summary_twitter = 2131492986;
    public static int speedtest_upload_txt = 2131493539;
    public static int speedtest_view = 2131492897;
    public static int speedtest_website_txt = 2131493541;
    /**
     * The data, voice, sms and unsuffixed limit sets each take five values in the order period
     * spinner, textview_startday, spinner_limit_startday, textview_number_of_days,
     * spinner_limit_number_of_days. They start at 2131493695, ...700, ...705 and ...710, so
     * spinner_limit_period_voice ...700 + 4 gives spinner_limit_number_of_days_voice ...704.
     */
    public static int spinner_limit_number_of_days = 2131493714;
    public static int spinner_limit_number_of_days_data = 2131493699;
    public static int spinner_limit_number_of_days_sms = 2131493709;
    public static int spinner_limit_number_of_days_voice = 2131493704;
    public static int spinner_limit_period = 2131493710;
    public static int spinner_limit_period_data = 2131493695;
    public static int spinner_limit_period_sms = 2131493705;
    public static int spinner_limit_period_voice = 2131493700;
    public static int spinner_limit_startday = 2131493712;
    public static int spinner_limit_startday_data = 2131493697;
    public static int spinner_limit_startday_sms = 2131493707;
    public static int spinner_limit_startday_voice = 2131493702;
    /**
     * Most spinners here are one above their label field: notification_icon_size 2131493169 with
     * ...170, notification_icon_style ...171 with ...172, netstats_refresh_interval ...131 with
     * ...132, netstats_connection ...133 with ...134. spinner_notification_style (...173) is the
     * exception, since notification_style holds ...130.
     */
    public static int spinner_netstats_connection = 2131493134;
    public static int spinner_netstats_refresh_interval = 2131493132;
    public static int spinner_notification_icon_size = 2131493170;
    public static int spinner_notification_icon_style = 2131493172;
    public static int spinner_notification_style = 2131493173;
    public static int splash = 2131492987;
    public static int splash_logo = 2131492989;
    public static int ssidR = 2131493366;
    public static int stalltime_header = 2131493577;
    public static int stalltime_layout = 2131493576;
    /**
     * The start icons run from start_speedtest_ic 2131493466 to start_debug_ic ...476, and their
     * text fields follow in the same order from ...477 to ...487. So each _txt is eleven above its
     * _ic; start_app_ic ...468 + 11 = start_app_txt ...479.
     */
    public static int start_app_ic = 2131493468;
    public static int start_app_txt = 2131493479;
    public static int start_autospeed_ic = 2131493475;
    public static int start_autospeed_txt = 2131493486;
    public static int start_callgen_ic = 2131493474;
    public static int start_callgen_txt = 2131493485;
    public static int start_debug_ic = 2131493476;
    public static int start_debug_txt = 2131493487;
    public static int start_device_ic = 2131493470;
    public static int start_device_txt = 2131493481;
    public static int start_netstats_ic = 2131493473;
    public static int start_netstats_txt = 2131493484;
    public static int start_quality_ic = 2131493469;
    public static int start_quality_txt = 2131493480;
    public static int start_settings_ic = 2131493472;
    public static int start_settings_txt = 2131493483;
    public static int start_speedtest_ic = 2131493466;
    public static int start_speedtest_txt = 2131493477;
    public static int start_task_ic = 2131493471;
    public static int start_task_txt = 2131493482;
    public static int start_usage_ic = 2131493467;
    public static int start_usage_txt = 2131493478;
    public static int state = 2131493405;
    public static int state_txt = 2131493157;
    public static int state_value = 2131493158;
    public static int stats_period1_layout = 2131493633;
    public static int stats_period2_layout = 2131493639;
    public static int summary = 2131493086;
    /**
     * Each txt field here is one above its symb field, from symbGPSDate 2131493298/...299 to
     * symbGPSSpeedKmH ...308/...309, then symbDate ...312/...313 to symbAccuracy ...318/...319 and
     * symbAzimut ...322/...323 to symbEphemerides ...332/...333. txt2Period (...297),
     * txtGPSSpeedmH (...310) and txt3Period (...321) stand alone.
     */
    public static int symbAccuracy = 2131493318;
    public static int symbAlmanach = 2131493330;
    public static int symbAzimut = 2131493322;
    public static int symbDate = 2131493312;
    public static int symbElevation = 2131493324;
    public static int symbEphemerides = 2131493332;
    public static int symbGPSAccuracy = 2131493306;
    public static int symbGPSAltitude = 2131493304;
    public static int symbGPSDate = 2131493298;
    public static int symbGPSLatitude = 2131493302;
    public static int symbGPSLongitude = 2131493300;
    public static int symbGPSSpeedKmH = 2131493308;
    public static int symbLatitude = 2131493316;
    public static int symbLongitude = 2131493314;
    public static int symbPrn = 2131493328;
    public static int symbSNR = 2131493326;
    public static int symbol = 2131493388;
    public static int tableLayout1 = 2131493537;
    public static int tableRow1 = 2131493542;
    public static int tableRow2 = 2131492935;
    public static int tableRow3 = 2131492937;
    public static int tableRow4 = 2131492941;
    public static int tablelayout_quality_activity = 2131492934;
    public static int tacho_dl = 2131493089;
    public static int tacho_needle_dl = 2131493090;
    public static int tacho_needle_ul = 2131493095;
    public static int tacho_ul = 2131493094;
    public static int testVideoRlt = 2131493581;
    public static int text1 = 2131493192;
    public static int text2 = 2131493193;
    public static int text4 = 2131493194;
    public static int textView2 = 2131493203;
    public static int textView3 = 2131493206;
    public static int textview_limit = 2131493693;
    public static int textview_limit_data = 2131493681;
    public static int textview_limit_sms = 2131493689;
    public static int textview_limit_voice = 2131493685;
    public static int textview_number_of_days = 2131493713;
    public static int textview_number_of_days_data = 2131493698;
    public static int textview_number_of_days_sms = 2131493708;
    public static int textview_number_of_days_voice = 2131493703;
    public static int textview_speedo = 2131492871;
    public static int textview_startday = 2131493711;
    public static int textview_startday_data = 2131493696;
    public static int textview_startday_sms = 2131493706;
    public static int textview_startday_voice = 2131493701;
    public static int thumbImage = 2131493585;
    public static int timestamp = 2131493084;
    public static int title = 2131493165;
    public static int title_info = 2131493186;
    public static int title_template = 2131493387;
    public static int toggle_history_icon = 2131493499;
    public static int top = 2131492876;
    public static int topPanel = 2131493386;
    /**
     * The top apps fields run from top_apps_icon (2131493242) through title, bar and usage to
     * next_iv (...246), after item_image (...239), item_button (...240) and tv_apps_default
     * (...241).
     */
    public static int top_apps_bar = 2131493244;
    public static int top_apps_icon = 2131493242;
    public static int top_apps_next_iv = 2131493246;
    public static int top_apps_title = 2131493243;
    public static int top_apps_usage = 2131493245;
    /**
     * trafficsummaryR (2131493044), voicesummaryR (...046), countsummaryR (...048) and smssummaryR
     * (...052) alternate with vCenter1 to vCenter4 (...045, ...047, ...049, ...053). The
     * CountWidget pair (...050, ...051) sits before smssummaryR.
     */
    public static int trafficsummaryR = 2131493044;
    /**
     * The summary graphs take consecutive values from trafficsummarygraph (2131492980) through
     * upload and ping to videosummarygraph (...983). They lie between speedtestR (...979) and
     * laststroke (...984), with fststroke (...976) at the start of that stretch.
     */
    public static int trafficsummarygraph = 2131492980;
    public static int tv_apps_default = 2131493241;
    public static int tv_lv_general_header_left_2 = 2131492928;
    public static int tv_spinner = 2131493428;
    public static int twitter_icon = 2131493534;
    public static int txt2Period = 2131493297;
    public static int txt3Period = 2131493321;
    public static int txtAccuracy = 2131493319;
    public static int txtAlmanach = 2131493331;
    public static int txtAzimut = 2131493323;
    public static int txtBSSID = 2131493371;
    public static int txtConnect = 2131493278;
    public static int txtDate = 2131493313;
    public static int txtElevation = 2131493325;
    public static int txtEphemerides = 2131493333;
    public static int txtGPSAccuracy = 2131493307;
    public static int txtGPSAltitude = 2131493305;
    public static int txtGPSDate = 2131493299;
    public static int txtGPSLatitude = 2131493303;
    public static int txtGPSLongitude = 2131493301;
    public static int txtGPSSpeedKmH = 2131493309;
    public static int txtGPSSpeedmH = 2131493310;
    public static int txtHeadline = 2131492952;
    public static int txtHealth = 2131493279;
    public static int txtIp = 2131493377;
    public static int txtLatitude = 2131493317;
    /**
     * The battery text fields run consecutively after elem_device_battery (2131493272): txtLevel
     * ...273, txtVoltage ...274, txtTemperature ...275, txtTechnology ...276, txtStatus ...277,
     * txtConnect ...278, txtHealth ...279.
     */
    public static int txtLevel = 2131493273;
    public static int txtLongitude = 2131493315;
    public static int txtMAC = 2131493374;
    public static int txtMobile = 2131493341;
    public static int txtPeriod = 2131492968;
    public static int txtPrn = 2131493329;
    public static int txtSNR = 2131493327;
    public static int txtSSID = 2131493368;
    public static int txtSpeed = 2131493380;
    public static int txtStatus = 2131493277;
    public static int txtTechnology = 2131493276;
    public static int txtTemperature = 2131493275;
    public static int txtVoltage = 2131493274;
    public static int txtWifi = 2131493365;
    public static int txt_loadtime = 2131492866;
    public static int txt_playouttime = 2131492868;
    public static int txt_playtime = 2131492867;
    public static int txt_stalltime = 2131492869;
    public static int txt_video = 2131492870;
    public static int txt_wait_for = 2131493395;
    public static int txtcdmaLat = 2131493364;
    public static int txtcdmaLon = 2131493361;
    public static int txtcellId = 2131493355;
    public static int txtcellIdext = 2131493358;
    public static int txtlac = 2131493352;
    public static int txtoperator = 2131493343;
    public static int txtoperator_selection = 2131493349;
    public static int txtoperatornum = 2131493345;
    public static int txtroaming = 2131493347;
    public static int type = 2131493431;
    public static int type_txt = 2131493150;
    public static int type_value = 2131493151;
    public static int ulInfo = 2131493093;
    public static int ulText = 2131493096;
    public static int ulValue = 2131493097;
    public static int uploadSpeed = 2131493230;
    public static int uploadSpeedHeader = 2131493233;
    public static int uploadSpeedImg = 2131493231;
    public static int uploadSpeedNeedle = 2131493232;
    public static int uploadSpeedValue = 2131493234;
    public static int upload_bar = 2131493567;
    public static int upload_icon = 2131493564;
    public static int upload_txt = 2131493565;
    public static int upload_txt_1 = 2131493568;
    public static int upload_value = 2131493566;
    public static int uploadsummarygraph = 2131492981;
    public static int url_facebook = 2131493191;
    public static int url_support = 2131493190;
    public static int usageImage = 2131492997;
    /**
     * usageTab, usageImage and usageTxt (2131492996 to ...998) are followed by roamingTab,
     * roamingImage and roamingTxt (...999 to 2131493001) in the same tab, image, text order, so
     * each roaming field is three above its usage twin.
     */
    public static int usageTab = 2131492996;
    public static int usageTxt = 2131492998;
    public static int usage_billing_cycle = 2131493589;
    public static int usage_billing_cycle_divider = 2131493590;
    public static int usage_chart_type_1 = 2131493004;
    public static int usage_chart_type_2 = 2131493005;
    public static int usage_day = 2131493013;
    public static int usage_days_remaining = 2131493593;
    public static int usage_divider_voice_sms = 2131493646;
    public static int usage_in_details_iv = 2131493667;
    /**
     * usage_location holds 2131493658, above its divider (...654), layout (...655), header
     * (...656) and subheader (...657), and one below bc_voice (...659).
     */
    public static int usage_location = 2131493658;
    public static int usage_location_divider = 2131493654;
    public static int usage_location_header = 2131493656;
    public static int usage_location_ll = 2131493655;
    public static int usage_location_subheader = 2131493657;
    public static int usage_mobile_header = 2131493648;
    public static int usage_out_details_iv = 2131493673;
    public static int usage_period = 2131493012;
    public static int usage_settings_iv = 2131493592;
    public static int usage_stats_charts = 2131493007;
    public static int usage_stats_scrollview = 2131493006;
    public static int usage_tm_plus_layout = 2131493721;
    public static int usage_type_selector_layout = 2131493003;
    public static int usage_view_anchor = 2131493002;
    public static int usage_voice_sms_layout = 2131493647;
    public static int usage_wifi_header = 2131493651;
    public static int user_feedback = 2131492931;
    public static int vCenter1 = 2131493045;
    public static int vCenter2 = 2131493047;
    public static int vCenter3 = 2131493049;
    public static int vCenter4 = 2131493053;
    public static int versionInfo = 2131492953;
    public static int videoHintTxt = 2131492957;
    public static int videoSelectorLl = 2131493584;
    public static int videoTextContainer = 2131493582;
    /**
     * Load time and stall time are two blocks of five in the order layout, header, value, bar,
     * txt: loadtime_layout 2131493571 to video_txt_loadtime ...575, and stalltime_layout ...576 to
     * video_txt_stalltime ...580. So video_bar_loadtime ...574 + 5 = video_bar_stalltime ...579.
     */
    public static int video_bar_loadtime = 2131493574;
    public static int video_bar_stalltime = 2131493579;
    public static int video_icon = 2131493569;
    public static int video_loadtime_value = 2131493573;
    public static int video_stalltime_value = 2131493578;
    public static int video_txt = 2131493570;
    public static int video_txt_loadtime = 2131493575;
    public static int video_txt_stalltime = 2131493580;
    public static int video_view = 2131492864;
    public static int videoselectorR = 2131492958;
    public static int videosummarygraph = 2131492983;
    /**
     * The viewDebug fields span 2131492911 to ...920. viewDebugButtons (...916) sits between the
     * dump buttons and the heartbeat buttons, and by value sendTrace (...913) comes before
     * dumpTrace (...914) and dumpSignalStrength (...915).
     */
    public static int viewDebugButtons = 2131492916;
    public static int viewDebug_Test = 2131492920;
    public static int viewDebug_button_dumpSignalStrength = 2131492915;
    public static int viewDebug_button_dumpTrace = 2131492914;
    public static int viewDebug_button_sendTrace = 2131492913;
    public static int viewDebug_button_startHeartBeat = 2131492917;
    public static int viewDebug_button_stopHeartBeat = 2131492918;
    public static int viewDebug_scrollView = 2131492919;
    public static int viewDebug_togglebutton = 2131492912;
    public static int viewDebug_tvDummyTop = 2131492911;
    public static int voice_in = 2131493650;
    public static int voice_out = 2131493649;
    public static int voice_used_seekbar = 2131493211;
    public static int voice_used_seekbar_value = 2131493212;
    public static int voicesummaryR = 2131493046;
    public static int website = 2131493516;
    public static int website1 = 2131493515;
    public static int website_size = 2131493520;
    public static int website_size1 = 2131493519;
    public static int website_time = 2131493518;
    public static int website_time1 = 2131493517;
    public static int webview_heatmap = 2131492947;
    public static int whatsNewLayout = 2131493461;
    /**
     * widget_blue_std (2131493218) and widget_grey (...219) follow closeWindow (...216) and
     * dialog_widget_group (...217), with zoomView (...215) just before them.
     */
    public static int widget_blue_std = 2131493218;
    public static int widget_grey = 2131493219;
    public static int wifi_data_used_seekbar = 2131493208;
    public static int wifi_data_used_seekbar_value = 2131493209;
    public static int youtube_logo = 2131493586;
    /**
     * zipCode_txt (2131493121) is one above rowZipCode (...120), the same row and text pairing as
     * the other address fields. zoomView, listed last, holds 2131493215, which is below values
     * such as CellPackage's 2131493736, so listing position gives no hint of the range.
     */
    public static int zipCode_txt = 2131493121;
    public static int zoomView = 2131493215;
}
