/*
 * Holds integer ids for named string entries as constants in the nested StringIds class. The names
 * are sorted in ASCII order, so every name that starts with an upper-case letter comes before
 * every lower-case one. The values rise with that order, from 2131820545 for Abandon to 2131822339
 * for table_shape_vert_rect. Every field but ServerError is a compile-time constant, which the
 * compiler copies into each class that reads it, so a changed value here reaches only classes that
 * are compiled again.
 */
package unnamed;

/**
 * Only the nested StringIds holds values; the outer class has no members of its own.
 */
public final class ResourceIds {
	/**
	 * Lookups by name are case-sensitive: OR and or, and VOID and Void, are distinct constants
	 * with different values.
	 */
	public static final class StringIds {
		/**
		 * Gaps between neighbouring values, such as 2131820545 here and 2131820548 for Accept,
		 * mean no constant in this class holds the ids in between.
		 */
		public static final int Abandon = 2131820545;
		public static final int Accept = 2131820548;
		public static final int Active = 2131820556;
		public static final int Advanced = 2131820590;
		public static final int AdvancedPrinterSettings = 2131820591;
		public static final int AdvancedSettings = 2131820592;
		public static final int AllSingleReceipt = 2131820623;
		public static final int AllUnpaidSeparateReceipts = 2131820625;
		/**
		 * Because the values rise strictly down the list, no two constants share an id.
		 */
		public static final int Back = 2131820673;
		public static final int ByCategory = 2131820703;
		public static final int ByCourse = 2131820704;
		public static final int ByItem = 2131820705;
		public static final int ByPosition = 2131820706;
		public static final int Cancel = 2131820711;
		public static final int Cancelled = 2131820719;
		public static final int Carbon = 2131820724;
		public static final int Close = 2131820797;
		public static final int Complete = 2131820808;
		public static final int Continue = 2131820830;
		public static final int Cost = 2131820834;
		public static final int CustomerReceiptPrinter = 2131820884;
		public static final int Decline = 2131820905;
		public static final int Delete = 2131820925;
		public static final int Discard = 2131820950;
		public static final int Done = 2131820965;
		public static final int Edit = 2131821007;
		public static final int Empty = 2131821030;
		public static final int Error = 2131821051;
		public static final int Failed = 2131821101;
		public static final int Failure = 2131821103;
		/**
		 * These three names share a prefix, which keeps them together in the sorted order, and
		 * they hold consecutive ids from 2131821152 to 2131821154.
		 */
		public static final int GroupItemsOnOrderTicket = 2131821152;
		public static final int GroupItemsOnReceipt = 2131821153;
		public static final int GroupedItemsPerLine = 2131821154;
		public static final int HideServerName = 2131821171;
		/**
		 * IPAddress and IPAddressRequired have adjacent ids, 2131821185 and 2131821186, because a
		 * name sorts right before any longer name that begins with it.
		 */
		public static final int IPAddress = 2131821185;
		public static final int IPAddressRequired = 2131821186;
		public static final int Moby = 2131821272;
		public static final int Name = 2131821280;
		public static final int NewPrinter = 2131821307;
		public static final int Next = 2131821313;
		public static final int No = 2131821316;
		public static final int NoPrinters = 2131821332;
		public static final int NoReceiptPrinter = 2131821334;
		public static final int NoReceiptPrinterSelected = 2131821335;
		public static final int None = 2131821347;
		public static final int Notification = 2131821354;
		/**
		 * OK and OR differ by 2 (2131821361 and 2131821363). Both come before OneItemPerLine
		 * because upper-case R sorts before lower-case n.
		 */
		public static final int OK = 2131821361;
		public static final int OR = 2131821363;
		public static final int OneItemPerLine = 2131821371;
		public static final int Paid = 2131821419;
		public static final int PartiallyPaid = 2131821420;
		public static final int PositionNumber = 2131821475;
		public static final int Poynt = 2131821482;
		public static final int Price = 2131821491;
		public static final int Print = 2131821493;
		public static final int PrintAllModifiersInRed = 2131821495;
		public static final int PrintItemQuantitiyOn = 2131821497;
		public static final int PrintItemsIndividually = 2131821499;
		public static final int PrintItemsWithMultipleQuantitiesOnOrderTicket = 2131821500;
		/**
		 * From PrintItemsWithMultipleQuantitiesOnOrderTicket through PrintOrderTicketInfoAt, the
		 * ids run consecutively from 2131821500 to 2131821505.
		 */
		public static final int PrintModifiers = 2131821501;
		public static final int PrintNumberPaddingLines = 2131821502;
		public static final int PrintOnAddItem = 2131821503;
		public static final int PrintOrderNotes = 2131821504;
		public static final int PrintOrderTicketInfoAt = 2131821505;
		public static final int PrintReceipt = 2131821507;
		public static final int PrintShortNameText = 2131821508;
		/**
		 * Printer through PrintingReceipt form a run of 15 names with consecutive ids, 2131821514
		 * to 2131821528, each one more than the entry above it.
		 */
		public static final int Printer = 2131821514;
		public static final int PrinterAutoDetect = 2131821515;
		public static final int PrinterAutoDetectEpson = 2131821516;
		public static final int PrinterAutoDetectSM = 2131821517;
		public static final int PrinterAvailableText = 2131821518;
		public static final int PrinterDetectingEpson = 2131821519;
		public static final int PrinterError = 2131821520;
		public static final int PrinterExcludeListHeaderText = 2131821521;
		public static final int PrinterModel = 2131821522;
		public static final int PrinterNotAvailableText = 2131821523;
		public static final int PrinterSelection = 2131821524;
		public static final int Printers = 2131821525;
		public static final int PrintersManagement = 2131821526;
		public static final int PrintingError = 2131821527;
		public static final int PrintingReceipt = 2131821528;
		/**
		 * The run breaks after PrintingReceipt: Save jumps to 2131821718, 190 above it.
		 */
		public static final int Save = 2131821718;
		public static final int Scan = 2131821725;
		public static final int Send = 2131821760;
		public static final int SendOrderTicketsByCategory = 2131821765;
		public static final int Sent = 2131821770;
		/**
		 * Declared without a value and assigned in the static block below, so this is not a
		 * compile-time constant. It cannot label a switch case, and each read goes to this field,
		 * whose first read triggers initialization of StringIds.
		 */
		public static final int ServerError;
		public static final int Set = 2131821783;
		public static final int ShortName = 2131821811;
		public static final int ShowDefaultModifiers = 2131821818;
		public static final int ShowModifierName = 2131821821;
		public static final int Signature = 2131821832;
		public static final int Skip = 2131821841;
		public static final int Submit = 2131821896;
		public static final int Success = 2131821899;
		public static final int TestPrint = 2131821953;
		public static final int UnknownError = 2131822037;
		public static final int UpsellTitle = 2131822045;
		/**
		 * VOID sorts before Value because upper-case O comes before lower-case a; Void, further
		 * on, is a separate id.
		 */
		public static final int VOID = 2131822066;
		public static final int Value = 2131822068;
		public static final int Vanilla = 2131822069;
		public static final int Void = 2131822081;
		public static final int Voided = 2131822084;
		public static final int Warning = 2131822086;
		/**
		 * Yes, at 2131822098, is the last upper-case name; the lower-case names start 15 higher
		 * with abc_action_bar_home_description.
		 */
		public static final int Yes = 2131822098;
		/**
		 * The 27 abc_ names have consecutive ids from 2131822113 to 2131822139.
		 */
		public static final int abc_action_bar_home_description = 2131822113;
		public static final int abc_action_bar_up_description = 2131822114;
		public static final int abc_action_menu_overflow_description = 2131822115;
		public static final int abc_action_mode_done = 2131822116;
		public static final int abc_activity_chooser_view_see_all = 2131822117;
		public static final int abc_activitychooserview_choose_application = 2131822118;
		public static final int abc_capital_off = 2131822119;
		public static final int abc_capital_on = 2131822120;
		public static final int abc_menu_alt_shortcut_label = 2131822121;
		public static final int abc_menu_ctrl_shortcut_label = 2131822122;
		public static final int abc_menu_delete_shortcut_label = 2131822123;
		public static final int abc_menu_enter_shortcut_label = 2131822124;
		public static final int abc_menu_function_shortcut_label = 2131822125;
		public static final int abc_menu_meta_shortcut_label = 2131822126;
		public static final int abc_menu_shift_shortcut_label = 2131822127;
		public static final int abc_menu_space_shortcut_label = 2131822128;
		public static final int abc_menu_sym_shortcut_label = 2131822129;
		public static final int abc_prepend_shortcut_label = 2131822130;
		public static final int abc_search_hint = 2131822131;
		public static final int abc_searchview_description_clear = 2131822132;
		public static final int abc_searchview_description_query = 2131822133;
		public static final int abc_searchview_description_search = 2131822134;
		public static final int abc_searchview_description_submit = 2131822135;
		public static final int abc_searchview_description_voice = 2131822136;
		public static final int abc_shareactionprovider_share_with = 2131822137;
		public static final int abc_shareactionprovider_share_with_application = 2131822138;
		public static final int abc_toolbar_collapse_description = 2131822139;
		public static final int app_name = 2131822145;
		public static final int appbar_scrolling_view_behavior = 2131822146;
		public static final int bottom_sheet_behavior = 2131822149;
		/**
		 * From character_counter_content_description to clear_text_end_icon_content_description,
		 * the five ids 2131822151 to 2131822155 are consecutive.
		 */
		public static final int character_counter_content_description = 2131822151;
		public static final int character_counter_overflowed_content_description = 2131822152;
		public static final int character_counter_pattern = 2131822153;
		public static final int chip_text = 2131822154;
		public static final int clear_text_end_icon_content_description = 2131822155;
		public static final int error_icon_content_description = 2131822197;
		public static final int exposed_dropdown_menu_content_description = 2131822202;
		public static final int fab_transformation_scrim_behavior = 2131822203;
		public static final int fab_transformation_sheet_behavior = 2131822204;
		/**
		 * The 14 handlingmsg_err_ names run consecutively from 2131822213 to 2131822226.
		 */
		public static final int handlingmsg_err_autocutter = 2131822213;
		public static final int handlingmsg_err_battery = 2131822214;
		public static final int handlingmsg_err_battery_real_end = 2131822215;
		public static final int handlingmsg_err_cover_open = 2131822216;
		public static final int handlingmsg_err_head = 2131822217;
		public static final int handlingmsg_err_motor = 2131822218;
		public static final int handlingmsg_err_need_recover = 2131822219;
		public static final int handlingmsg_err_no_response = 2131822220;
		public static final int handlingmsg_err_offline = 2131822221;
		public static final int handlingmsg_err_overheat = 2131822222;
		public static final int handlingmsg_err_paper_feed = 2131822223;
		public static final int handlingmsg_err_receipt_end = 2131822224;
		public static final int handlingmsg_err_unrecover = 2131822225;
		public static final int handlingmsg_err_wrong_paper = 2131822226;
		public static final int hide_bottom_view_on_scroll_behavior = 2131822229;
		public static final int icon_content_description = 2131822235;
		/**
		 * The 32 mtrl_ names run consecutively from 2131822240 to 2131822271.
		 */
		public static final int mtrl_badge_numberless_content_description = 2131822240;
		public static final int mtrl_chip_close_icon_content_description = 2131822241;
		public static final int mtrl_exceed_max_badge_number_suffix = 2131822242;
		public static final int mtrl_picker_a11y_next_month = 2131822243;
		public static final int mtrl_picker_a11y_prev_month = 2131822244;
		public static final int mtrl_picker_announce_current_selection = 2131822245;
		public static final int mtrl_picker_cancel = 2131822246;
		public static final int mtrl_picker_confirm = 2131822247;
		public static final int mtrl_picker_date_format = 2131822248;
		public static final int mtrl_picker_date_format_without_year = 2131822249;
		public static final int mtrl_picker_date_header_selected = 2131822250;
		public static final int mtrl_picker_date_header_title = 2131822251;
		public static final int mtrl_picker_date_header_unselected = 2131822252;
		public static final int mtrl_picker_day_of_week_column_header = 2131822253;
		public static final int mtrl_picker_invalid_format = 2131822254;
		public static final int mtrl_picker_invalid_range = 2131822255;
		public static final int mtrl_picker_navigate_to_year_description = 2131822256;
		public static final int mtrl_picker_out_of_range = 2131822257;
		public static final int mtrl_picker_range_header_only_end_selected = 2131822258;
		public static final int mtrl_picker_range_header_only_start_selected = 2131822259;
		public static final int mtrl_picker_range_header_selected = 2131822260;
		public static final int mtrl_picker_range_header_title = 2131822261;
		public static final int mtrl_picker_range_header_unselected = 2131822262;
		public static final int mtrl_picker_save = 2131822263;
		public static final int mtrl_picker_text_input_date_format = 2131822264;
		public static final int mtrl_picker_text_input_date_hint = 2131822265;
		public static final int mtrl_picker_text_input_date_range_end_hint = 2131822266;
		public static final int mtrl_picker_text_input_date_range_start_hint = 2131822267;
		public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131822268;
		public static final int mtrl_picker_toggle_to_day_selection = 2131822269;
		public static final int mtrl_picker_toggle_to_text_input_mode = 2131822270;
		public static final int mtrl_picker_toggle_to_year_selection = 2131822271;
		public static final int nav_app_bar_navigate_up_description = 2131822272;
		public static final int nav_app_bar_open_drawer_description = 2131822273;
		/**
		 * Lower-case or, 2131822277, is separate from upper-case OR, 2131821363.
		 */
		public static final int or = 2131822277;
		public static final int password_toggle_content_description = 2131822278;
		/**
		 * The four path_password names hold consecutive ids, 2131822279 to 2131822282.
		 */
		public static final int path_password_eye = 2131822279;
		public static final int path_password_eye_mask_strike_through = 2131822280;
		public static final int path_password_eye_mask_visible = 2131822281;
		public static final int path_password_strike_through = 2131822282;
		public static final int printer_usb_name = 2131822298;
		/**
		 * Sorting uses exact characters, so room_table_status_view_Over, with an upper-case O,
		 * comes before the lower-case open.
		 */
		public static final int room_table_status_view_Over = 2131822307;
		public static final int room_table_status_view_open = 2131822308;
		public static final int room_table_status_view_seated = 2131822309;
		public static final int room_table_status_view_unavailable = 2131822310;
		public static final int room_table_status_view_warning = 2131822311;
		public static final int search_menu_title = 2131822314;
		public static final int status_bar_notification_info_overflow = 2131822319;
		/**
		 * The five table_shape names run from 2131822335 to 2131822339, the largest id in the
		 * class.
		 */
		public static final int table_shape_circle = 2131822335;
		public static final int table_shape_diamond = 2131822336;
		public static final int table_shape_hor_rect = 2131822337;
		public static final int table_shape_square = 2131822338;
		public static final int table_shape_vert_rect = 2131822339;

		static {
			// 2131821773 lies between Sent (2131821770) and Set (2131821783), so the values stay
			// in name order even though this one is assigned here.
			ServerError = 2131821773;
		}
	}
}
