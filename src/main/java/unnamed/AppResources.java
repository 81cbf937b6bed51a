/*
 * Holds the integer IDs the rest of the program uses to name its resources, grouped into nested
 * classes by kind: colors, drawables, integers, strings, arrays, dimensions, styles, layouts, XML
 * files, view and menu IDs, and a few more. Every value has 0x7f as its top byte. Its second byte,
 * which the ViewIds comment calls the type, is the same for all fields of one nested class and
 * different between classes. Its low 16 bits pick an entry within that type. No code runs here and
 * nothing can change: each field is a public static final int compile-time constant, so the
 * compiler copies the value into every class that reads it, and a changed value takes effect only
 * in code recompiled against it. The same field name can appear in several nested classes with
 * unrelated values, so the class qualifier is what decides which ID a reference means.
 */
package unnamed;

/**
 * Centrally Accessible IDs of local resource objects.
 */
public final class AppResources {
	/**
	 * Color IDs, all with type byte 0x06. The 29 fields use entries 0x0000 through 0x001c, each
	 * once, so the next free entry is 0x001d. Reusing a taken entry would give two names one
	 * value, and Java would then reject both as case labels in the same switch, because equal
	 * constant labels do not compile.
	 */
	public static final class ColorResources {
		/**
		 * Entry 0x0000 of the color type. As a worked number, 0x7f060000 is 0x7f000000
		 * (2130706432) plus 0x060000 (393216), which gives the decimal value 2131099648. The value
		 * is positive because a top byte of 0x7f leaves the sign bit clear, and every field in
		 * this class shares that top byte.
		 */
		public static final int timestamp_color = 0x7f060000;
		public static final int widget_text_bg = 0x7f060001;
		public static final int widget_text = 0x7f060002;
		/**
		 * app_background (entry 0x0003) and app_screen_background (entry 0x0008) are separate
		 * entries, as are primary_text and app_screen_primary_text (0x0004 and 0x0009), so a
		 * reference to one never resolves to the other.
		 */
		public static final int app_background = 0x7f060003;
		public static final int primary_text = 0x7f060004;
		public static final int summary_text = 0x7f060005;
		public static final int dialogs_background = 0x7f060006;
		public static final int dialogs_text = 0x7f060007;
		public static final int app_screen_background = 0x7f060008;
		public static final int app_screen_primary_text = 0x7f060009;
		/**
		 * The 18 button color fields from here to entry 0x001b form one regular block. Red, green
		 * and grey come in that order, six entries apart, and each holds normal, focused and
		 * pressed states as top-then-bottom pairs. Red starts at 0x000a, green at 0x000a + 6 =
		 * 0x0010 and grey at 0x0016, and within one color the pressed bottom sits five entries
		 * after the normal top, for example 0x000a + 5 = 0x000f.
		 */
		public static final int button_red_normal_top = 0x7f06000a;
		public static final int button_red_normal_bottom = 0x7f06000b;
		public static final int button_red_focused_top = 0x7f06000c;
		public static final int button_red_focused_bottom = 0x7f06000d;
		public static final int button_red_pressed_top = 0x7f06000e;
		public static final int button_red_pressed_bottom = 0x7f06000f;
		public static final int button_green_normal_top = 0x7f060010;
		public static final int button_green_normal_bottom = 0x7f060011;
		public static final int button_green_focused_top = 0x7f060012;
		public static final int button_green_focused_bottom = 0x7f060013;
		public static final int button_green_pressed_top = 0x7f060014;
		public static final int button_green_pressed_bottom = 0x7f060015;
		public static final int button_grey_normal_top = 0x7f060016;
		public static final int button_grey_normal_bottom = 0x7f060017;
		public static final int button_grey_focused_top = 0x7f060018;
		public static final int button_grey_focused_bottom = 0x7f060019;
		public static final int button_grey_pressed_top = 0x7f06001a;
		public static final int button_grey_pressed_bottom = 0x7f06001b;
		/**
		 * Highest color entry, 0x001c = 28. Counting from entry zero, the class therefore holds 29
		 * colors, and a new color added after this one would take 0x7f06001d.
		 */
		public static final int dim_foreground_dark = 0x7f06001c;
	}
	
	/**
	 * Drawable IDs, all with type byte 0x02. The fields are not declared in index order (the first
	 * is entry 0x0064, the next 0x006f), so the last line does not show the next free entry. The
	 * entries used run from 0x0000 (attachment_editor_bg) to 0x0083 (text_color_offwhite). Names
	 * that also start ColorResources fields, such as the button_red prefix, still denote separate
	 * IDs of another type.
	 */
	public static final class DrawableResources {
		public static final int incall_contact_photo_border = 0x7f020064;
		/**
		 * quickcontact_badge (0x006e), quickcontact_badge_pressed (0x006f) and
		 * quickcontact_badge_unpressed (0x0070) are three consecutive, distinct entries. The plain
		 * badge ID is not an alias of either state, so a reference must name the exact one it
		 * means.
		 */
		public static final int quickcontact_badge_pressed = 0x7f02006f;
		public static final int quickcontact_badge_unpressed = 0x7f020070;
		public static final int title_bar_shadow = 0x7f020078;
		public static final int ic_attachment_universal_small = 0x7f02001a;
		/**
		 * ic_contact_list_picture, ic_contact_picture, ic_contact_picture_2 and
		 * ic_contact_picture_3 take the consecutive entries 0x0024 to 0x0027. The adjacency comes
		 * only from the literal values written here and is not enforced by anything in this class.
		 */
		public static final int ic_contact_picture_2 = 0x7f020026;
		/**
		 * header_congratulations, header_dark and header_registration are entries 0x0016, 0x0017
		 * and 0x0018. Just below them are congratulations_flag and congratulations_flagpole
		 * (0x0012, 0x0013) and the two divider drawables (0x0014, 0x0015).
		 */
		public static final int header_dark = 0x7f020017;
		/**
		 * The widget drawables occupy 0x007a (widget_name_box), 0x007b (widget_raltenex_off) and
		 * 0x007c (widget_raltenex_on). In this pair and in the ic_stat_logo pair (0x005d off,
		 * 0x005e on), the off entry is one below the on entry.
		 */
		public static final int widget_raltenex_off = 0x7f02007b;
		public static final int attachment_editor_bg = 0x7f020000;
		public static final int ic_contact_picture_3 = 0x7f020027;
		public static final int ic_enable_raltenex = 0x7f02002d;
		public static final int list_selector_background_pressed = 0x7f020067;
		public static final int ic_dialog_attach = 0x7f020029;
		public static final int ic_mms_music = 0x7f020055;
		public static final int ic_community = 0x7f020023;
		public static final int bottombar_landscape_565 = 0x7f020003;
		public static final int call_background = 0x7f020010;
		public static final int ic_voxtrotter_small = 0x7f020063;
		/**
		 * The nine ic_launcher_ icons fill 0x0033 through 0x003b in name order, from
		 * ic_launcher_camera to ic_launcher_raltenex. ic_launcher_musicplayer_2 is entry 0x0036
		 * with no unnumbered counterpart in this class.
		 */
		public static final int ic_launcher_musicplayer_2 = 0x7f020036;
		public static final int ic_mms_message_details = 0x7f020054;
		/**
		 * stat_notify_mms (0x0071), stat_notify_sms (0x0072), stat_notify_sms_failed (0x0073) and
		 * stat_sys_no_sim (0x0074) are consecutive. The SMS failure icon has its own entry instead
		 * of sharing the one used by stat_notify_sms.
		 */
		public static final int stat_notify_mms = 0x7f020071;
		/**
		 * The twelve button drawables fill entries 0x0004 through 0x000f: green, grey and red in
		 * that order, each as the plain button followed by its focused, normal and pressed forms.
		 * So button_red_normal is 0x000c + 2 = 0x000e. These carry type byte 0x02 and so never
		 * equal the ColorResources button colors with byte 0x06, even though the names share a
		 * prefix.
		 */
		public static final int button_red_normal = 0x7f02000e;
		/**
		 * The 15 ic_menu_ icons fill 0x003f through 0x004d in name order, from ic_menu_add_slide
		 * to ic_menu_remove_video. Add and remove forms, such as ic_menu_add_sound at 0x0040 and
		 * ic_menu_remove_sound at 0x004b, are separate entries, so showing the other form means
		 * switching to a different ID.
		 */
		public static final int ic_menu_add_sound = 0x7f020040;
		public static final int ic_raltenex_on_off = 0x7f020061;
		public static final int button_red_focused = 0x7f02000d;
		public static final int quickcontact_badge = 0x7f02006e;
		public static final int ic_menu_duration = 0x7f020044;
		/**
		 * The message status icons run ic_sms_mms_delivered 0x0058, ic_sms_mms_not_delivered
		 * 0x0059, ic_sms_mms_pending 0x005a and ic_sms_unread_msg_indicator 0x005b. The email
		 * pending icons are elsewhere, at 0x002a (ic_dialog_email_pending) and 0x002c
		 * (ic_email_pending).
		 */
		public static final int ic_sms_mms_not_delivered = 0x7f020059;
		public static final int ic_sms_mms_pending = 0x7f02005a;
		public static final int divider_horizontal_dark_opaque = 0x7f020014;
		public static final int button_red_pressed = 0x7f02000f;
		public static final int stat_notify_sms = 0x7f020072;
		public static final int ic_email_pending = 0x7f02002c;
		public static final int ic_contact_picture = 0x7f020025;
		public static final int logo_raltenex_symbol = 0x7f02006b;
		public static final int list_selector_background_longpress = 0x7f020066;
		public static final int chat_history_selector = 0x7f020011;
		public static final int ic_launcher_camera_record = 0x7f020034;
		public static final int ic_sms_unread_msg_indicator = 0x7f02005b;
		public static final int button_green_focused = 0x7f020005;
		public static final int ic_dialog_logo = 0x7f02002b;
		/**
		 * The call button icons take seven consecutive entries in name order, from
		 * ic_button_accept_call at 0x001b through ic_button_start_new_call at 0x0021. Between them
		 * are cancel, decline_call, end_call, gsm_call and restore_call.
		 */
		public static final int ic_button_decline_call = 0x7f02001d;
		/**
		 * border_red (0x0001) and border_red_opaque (0x0002) follow attachment_editor_bg at
		 * 0x0000, the lowest drawable entry. The button block then begins at 0x0004 with
		 * button_green.
		 */
		public static final int border_red = 0x7f020001;
		public static final int button_green_pressed = 0x7f020007;
		public static final int ic_dialog_email_pending = 0x7f02002a;
		public static final int textfield_im_user_pressed_pad = 0x7f020075;
		public static final int welcome_splash = 0x7f020079;
		public static final int ic_menu_refresh = 0x7f020049;
		public static final int ic_default_number = 0x7f020028;
		public static final int ic_launcher_record_audio = 0x7f020037;
		public static final int ic_gallery_video_overlay = 0x7f02002f;
		public static final int ic_menu_contact = 0x7f020042;
		public static final int infobar_dark = 0x7f020065;
		public static final int ic_mms_drm_protected = 0x7f020051;
		public static final int ic_menu_remove_text = 0x7f02004c;
		public static final int header_registration = 0x7f020018;
		public static final int ic_messaging = 0x7f02004e;
		public static final int header_congratulations = 0x7f020016;
		public static final int button_grey_normal = 0x7f02000a;
		public static final int ic_list_alert_sms_failed = 0x7f02003c;
		public static final int button_grey_focused = 0x7f020009;
		public static final int ic_launcher_slideshow_add_sms = 0x7f020038;
		public static final int button_grey_pressed = 0x7f02000b;
		public static final int ic_stat_invite_sent = 0x7f02005c;
		/**
		 * The ic_mms_ icons run from ic_mms_drm_protected at 0x0051 to ic_mms_text_top at 0x0057.
		 * ic_mms_text_bottom (0x0056) and ic_mms_text_top (0x0057) are distinct IDs one entry
		 * apart.
		 */
		public static final int ic_mms_duration = 0x7f020052;
		public static final int light_blue_background = 0x7f02007e;
		public static final int ic_sms_mms_delivered = 0x7f020058;
		public static final int ic_check_update = 0x7f020022;
		public static final int ic_feedback = 0x7f02002e;
		public static final int ic_contact_list_picture = 0x7f020024;
		public static final int ic_menu_picture = 0x7f020048;
		public static final int white_background = 0x7f02007f;
		/**
		 * class_zero_background, light_blue_background and white_background are entries 0x007d,
		 * 0x007e and 0x007f. They lie between the widget entries below 0x007d and the text_color
		 * entries that start at 0x0080.
		 */
		public static final int class_zero_background = 0x7f02007d;
		public static final int button_green = 0x7f020004;
		public static final int listitem_background_lightblue = 0x7f02006a;
		public static final int button_green_normal = 0x7f020006;
		public static final int stat_sys_no_sim = 0x7f020074;
		public static final int textfield_im_user_selected_pad = 0x7f020076;
		public static final int movie = 0x7f02006d;
		public static final int listitem_background = 0x7f020069;
		public static final int title_bar_medium = 0x7f020077;
		public static final int mms_play_btn = 0x7f02006c;
		public static final int ic_menu_remove_picture = 0x7f02004a;
		public static final int ic_menu_move_down = 0x7f020045;
		public static final int ic_menu_add_slide = 0x7f02003f;
		public static final int ic_menu_movie = 0x7f020047;
		public static final int stat_notify_sms_failed = 0x7f020073;
		public static final int ic_missing_thumbnail_picture = 0x7f02004f;
		public static final int ic_stat_update = 0x7f02005f;
		public static final int congratulations_flagpole = 0x7f020013;
		public static final int ic_menu_attachment = 0x7f020041;
		public static final int ic_mms_layout = 0x7f020053;
		public static final int ic_aggregated = 0x7f020019;
		public static final int ic_stat_logo_off = 0x7f02005d;
		public static final int ic_test_call = 0x7f020060;
		public static final int congratulations_flag = 0x7f020012;
		public static final int ic_invite = 0x7f020031;
		public static final int ic_menu_delete_played = 0x7f020043;
		public static final int ic_maps_back = 0x7f02003d;
		/**
		 * text_color, text_color_red, text_color_black and text_color_offwhite are drawable-type
		 * entries 0x0080 to 0x0083, not members of ColorResources. Their byte 0x02 means none of
		 * them equals any color ID, so they cannot be swapped with ColorResources fields.
		 */
		public static final int text_color = 0x7f020080;
		public static final int text_color_red = 0x7f020081;
		public static final int ic_invite_friend = 0x7f020032;
		public static final int border_red_opaque = 0x7f020002;
		public static final int ic_menu_remove_video = 0x7f02004d;
		public static final int ic_launcher_raltenex = 0x7f02003b;
		public static final int ic_mms_text_top = 0x7f020057;
		public static final int ic_maps_next = 0x7f02003e;
		public static final int text_color_offwhite = 0x7f020083;
		public static final int ic_launcher_gallery = 0x7f020035;
		public static final int divider_vertical_dark = 0x7f020015;
		public static final int text_color_black = 0x7f020082;
		public static final int ic_mms_text_bottom = 0x7f020056;
		public static final int ic_voxtrotter = 0x7f020062;
		public static final int ic_button_cancel = 0x7f02001c;
		public static final int ic_stat_logo_on = 0x7f02005e;
		public static final int ic_menu_move_up = 0x7f020046;
		public static final int ic_button_restore_call = 0x7f020020;
		public static final int ic_button_start_new_call = 0x7f020021;
		public static final int ic_menu_remove_sound = 0x7f02004b;
		public static final int ic_button_accept_call = 0x7f02001b;
		public static final int ic_button_gsm_call = 0x7f02001f;
		public static final int button_grey = 0x7f020008;
		public static final int button_red = 0x7f02000c;
		public static final int ic_button_end_call = 0x7f02001e;
		public static final int ic_help = 0x7f020030;
		public static final int ic_launcher_camera = 0x7f020033;
		public static final int ic_launcher_slideshow_default_sms = 0x7f020039;
		public static final int ic_launcher_video_player = 0x7f02003a;
		public static final int ic_missing_thumbnail_video = 0x7f020050;
		public static final int list_selector_background_transition = 0x7f020068;
		public static final int widget_name_box = 0x7f02007a;
		public static final int widget_raltenex_on = 0x7f02007c;
	}
	
	/**
	 * Three integer IDs with type byte 0x09, at entries 0x0000 to 0x0002. listTotalAllContacts and
	 * listFoundAllContacts here are not the StringResources fields listTotalAllContactsZero and
	 * listFoundAllContactsZero (0x7f0800cd and 0x7f0800ce). The type bytes differ, so the values
	 * never collide.
	 */
	public static final class IntegerResources {
		public static final int listTotalAllContacts = 0x7f090000;
		public static final int listFoundAllContacts = 0x7f090001;
		public static final int slide_duration = 0x7f090002;
	}
	
	/**
	 * String IDs, all with type byte 0x08. The declaration order does not follow the entry index,
	 * so duplicates can only be found by checking values. The lowest entry is application_name at
	 * 0x0000 and the highest is statistics_title at 0x0208. Some names here also exist in other
	 * nested classes with other values: menu_display_all, for example, is 0x7f0801c8 here but
	 * 0x7f0c00df in ViewIds.
	 */
	public static final class StringResources {
		/**
		 * The first six string entries, 0x0000 to 0x0005, are application_name, application_label,
		 * application_title, full_version, app_name_with_version and title_format. This field is
		 * entry 0x0004 even though it is declared first.
		 */
		public static final int app_name_with_version = 0x7f080004;
		public static final int invite_failed_notification_text = 0x7f0800ac;
		public static final int title_format = 0x7f080005;
		/**
		 * call_accept_button (0x0006), call_hungup_button (0x0007) and call_decline_button
		 * (0x0008) are string IDs here. ViewIds declares fields with the same three names at
		 * 0x7f0c001d, 0x7f0c001a and 0x7f0c001e, so the class qualifier decides whether a
		 * reference means label text or a view.
		 */
		public static final int call_accept_button = 0x7f080006;
		public static final int call_gsm_call = 0x7f080009;
		public static final int change_duration_activity = 0x7f0801a9;
		public static final int add_slide_hint = 0x7f0800fa;
		/**
		 * call_custom opens 21 consecutive entries, 0x01cc through 0x01e0, each a call_ label for
		 * one number kind, running from custom, home, mobile and work through fax, pager and
		 * others to assistant and mms. The count is 0x01e0 minus 0x01cc, which is 20, plus one.
		 */
		public static final int call_custom = 0x7f0801cc;
		public static final int preview = 0x7f080129;
		public static final int discard = 0x7f080109;
		public static final int menu_view = 0x7f0800da;
		public static final int failed_to_add_media = 0x7f080117;
		public static final int statistics_title = 0x7f080208;
		public static final int confirm = 0x7f080193;
		public static final int call_assistant = 0x7f0801df;
		public static final int notification_failed_multiple = 0x7f08018c;
		public static final int forward_prefix = 0x7f08011a;
		public static final int compose_title = 0x7f080104;
		public static final int message_size_label = 0x7f080167;
		public static final int to_address_label = 0x7f080161;
		public static final int message_download_failed_title = 0x7f08019b;
		public static final int recipient_label = 0x7f08017f;
		public static final int call_home = 0x7f0801cd;
		public static final int download_later = 0x7f08019e;
		public static final int view_message_details = 0x7f0800e3;
		public static final int invalidContactMessage = 0x7f0801ca;
		public static final int menu_viewContact = 0x7f0801b8;
		public static final int call_fax_work = 0x7f0801d0;
		public static final int registration_congratulation = 0x7f0800af;
		public static final int eula_title = 0x7f080097;
		public static final int remove = 0x7f08010c;
		public static final int replace_image = 0x7f08012b;
		public static final int create_new_message = 0x7f0800d0;
		public static final int sent_over_raltenex_mark = 0x7f080084;
		public static final int restore_default = 0x7f08013d;
		public static final int disable_raltenex = 0x7f0800ca;
		public static final int no = 0x7f080137;
		public static final int confirm_dialog_title = 0x7f080153;
		public static final int undelivered_msg_dialog_title = 0x7f0800e9;
		public static final int invite_sent_notification_title = 0x7f0800a9;
		public static final int call_decline_button = 0x7f080008;
		public static final int call_tty_tdd = 0x7f0801dc;
		public static final int invite_enter_number_hint = 0x7f0800c3;
		public static final int remove_slide = 0x7f0800f8;
		public static final int raltenex_help = 0x7f0800c1;
		public static final int all_threads = 0x7f08010e;
		public static final int call_over_raltenex = 0x7f0800c7;
		public static final int message_options = 0x7f0800f4;
		public static final int reg_completed = 0x7f080071;
		public static final int menu_add_to_contacts = 0x7f080134;
		public static final int add_subject = 0x7f080108;
		public static final int call_main = 0x7f0801d8;
		public static final int confirm_sendinvite_title = 0x7f08005b;
		/**
		 * The pref_ strings fill 0x013e to 0x0151. In the first part the four summaries (0x0141 to
		 * 0x0144) come before their four titles (0x0145 to 0x0148), in the same order; this title
		 * is 0x0148 and its summary 0x0144. From 0x0149 titles and summaries alternate, except
		 * that pref_title_notification_ringtone at 0x014d has no summary field.
		 */
		public static final int pref_title_sms_delivery_reports = 0x7f080148;
        public static final int pref_title_manage_sim_messages = 0x7f080145;
        /**
         * The connection titles run title_disconnected 0x000e, title_connected 0x000f,
         * title_connecting 0x0010 and title_reconnecting_at 0x0011. After them come
         * connection_status_no_internet 0x0012, connection_status_retry_at 0x0013 and
         * connection_status_retrynow 0x0014, so retry_at and retrynow are separate entries one
         * apart.
         */
        public static final int title_reconnecting_at = 0x7f080011;
        public static final int duration_sec = 0x7f08012c;
        public static final int real_phone_number = 0x7f0800c0;
        /**
         * The message status strings take 0x0178 through 0x017e: status_none, status_pending,
         * status_read, status_received, status_failed, status_unread and status_rejected. Next
         * come recipient_label at 0x017f and status_label at 0x0180, so status_label follows the
         * statuses instead of leading them.
         */
        public static final int status_read = 0x7f08017a;
        public static final int edit_slideshow_activity = 0x7f0801ab;
        public static final int call_car = 0x7f0801d5;
        public static final int add_picture = 0x7f0800fe;
        public static final int call_telex = 0x7f0801db;
        public static final int copy_message_text = 0x7f0800f3;
        public static final int connection_status_no_internet = 0x7f080012;
        public static final int registration_enter_phone = 0x7f0800b9;
        public static final int menu_call = 0x7f0800d6;
        public static final int reg_first_connect = 0x7f08006f;
        public static final int sent_label = 0x7f080163;
        public static final int pref_summary_mms_retrieval_during_roaming = 0x7f080151;
        public static final int contact_raltenex = 0x7f0800c2;
        public static final int pref_title_notification_vibrate = 0x7f08014b;
        public static final int remove_picture = 0x7f0800ff;
        public static final int title_connected = 0x7f08000f;
        public static final int pref_title_notification_ringtone = 0x7f08014d;
        public static final int call_radio = 0x7f0801da;
        /**
         * ghostData_company (0x01f2) and ghostData_title (0x01f3) follow otherLabelsGroup at
         * 0x01f1 and come before the email_ labels, which start with email_home at 0x01f4.
         */
        public static final int ghostData_company = 0x7f0801f2;
        public static final int menu_delete_messages = 0x7f080170;
        public static final int pref_summary_mms_delivery_reports = 0x7f080142;
        public static final int status_failed = 0x7f08017c;
        public static final int sim_manage_messages_title = 0x7f080174;
        /**
         * nameLabelsGroup is at 0x01cb. The other nine LabelsGroup strings, nickname,
         * organization, website, event, phone, email, im, postal and other, fill 0x01e9 through
         * 0x01f1 in that non-alphabetical order, which makes this field entry 0x01ed.
         */
        public static final int phoneLabelsGroup = 0x7f0801ed;
        public static final int type_to_compose_text_or_leave_blank = 0x7f080131;
        public static final int status_label = 0x7f080180;
        /**
         * The email_ labels are email_home 0x01f4, email_mobile 0x01f5, email_work 0x01f6,
         * email_other 0x01f7 and email_custom 0x01f8, with the bare email string at 0x01f9. The
         * call_ labels use a different order, with custom first at 0x01cc.
         */
        public static final int email_work = 0x7f0801f6;
        public static final int call_fax_home = 0x7f0801d1;
        public static final int status_pending = 0x7f080179;
        public static final int eventLabelsGroup = 0x7f0801ec;
        public static final int viewcontact_tell_about = 0x7f0800c8;
        public static final int select_bottom_text = 0x7f080188;
        public static final int dl_failure_notification = 0x7f080198;
        public static final int saved_label = 0x7f080165;
        public static final int drm_protected_text = 0x7f0800f1;
        public static final int connection_status_retrynow = 0x7f080014;
        public static final int attach_slideshow = 0x7f080187;
        public static final int websiteLabelsGroup = 0x7f0801eb;
        public static final int view = 0x7f08010a;
        public static final int compressing = 0x7f080113;
        public static final int view_slideshow = 0x7f0800e2;
        public static final int eula_license_link = 0x7f080098;
        public static final int add_slide = 0x7f0800f9;
        public static final int cannot_get_details = 0x7f08015a;
        public static final int exceed_message_size_limitation = 0x7f080116;
        public static final int enable_raltenex = 0x7f0800c9;
        public static final int cannot_add_slide_anymore = 0x7f080124;
        public static final int attach_take_photo = 0x7f080182;
        public static final int menu_delete = 0x7f0800d8;
        public static final int menu_refresh_registered_users = 0x7f0801c6;
        public static final int reg_result_sms_timeout = 0x7f080077;
        public static final int converting_to_text_message = 0x7f080123;
        public static final int imLabelsGroup = 0x7f0801ef;
        public static final int pref_title_mms_delivery_reports = 0x7f080146;
        public static final int call_pager = 0x7f0801d2;
        public static final int call_work = 0x7f0801cf;
        public static final int no_subject_view = 0x7f0800df;
        public static final int email = 0x7f0801f9;
        public static final int restore_active_conversation = 0x7f0800a7;
        public static final int fast_scroll_alphabet = 0x7f0801fb;
        public static final int call_work_pager = 0x7f0801de;
        public static final int menu_forward = 0x7f0800ed;
        public static final int confirm_rate_limit = 0x7f08019a;
        public static final int reg_generating_key = 0x7f08006d;
        public static final int pref_summary_mms_auto_retrieval = 0x7f08014f;
        public static final int message_queued = 0x7f080195;
        public static final int invite_sent_notification_text = 0x7f0800aa;
        public static final int call_work_mobile = 0x7f0801dd;
        public static final int select_audio = 0x7f08019f;
        public static final int no_subject = 0x7f080196;
        public static final int notfound_reason = 0x7f08009c;
        public static final int type_audio = 0x7f080190;
        public static final int unknown_sender = 0x7f080197;
        public static final int notification_multiple_title = 0x7f08018b;
        public static final int rate_limit_surpassed = 0x7f080199;
        public static final int notification_failed_multiple_title = 0x7f08018d;
        public static final int notification_multiple = 0x7f08018a;
        public static final int index_test_call_summary = 0x7f0800a0;
        public static final int call_company_main = 0x7f0801d6;
        public static final int connection_status_retry_at = 0x7f080013;
        public static final int message_failed_body = 0x7f08019d;
        public static final int call_callback = 0x7f0801d4;
        public static final int index_test_call = 0x7f08009f;
        public static final int ghostData_title = 0x7f0801f3;
        public static final int type_video = 0x7f080192;
        public static final int menu_undelivered_messages = 0x7f0800d9;
        public static final int reg_warning_phone_invalid = 0x7f0800ba;
        public static final int please_wait_progress = 0x7f0800a3;
        public static final int slideshow_activity = 0x7f0801ae;
        public static final int menu_delete_all = 0x7f0800d7;
        public static final int message_saved_as_draft = 0x7f080127;
        public static final int copyright_notice = 0x7f08009a;
        public static final int test_call_display_name = 0x7f0800a5;
        public static final int class_0_message_activity = 0x7f0801af;
        public static final int reg_retry_dialog_title = 0x7f080203;
        public static final int reg_steps = 0x7f080081;
        public static final int edit = 0x7f080139;
        public static final int text_message = 0x7f08015d;
        public static final int unsupported_media_format = 0x7f080114;
        public static final int view_delivery_report = 0x7f0800e4;
        public static final int low_network_quality = 0x7f0800b6;
        /**
         * Twelve index_ strings lie in 0x0015 to 0x0022, among them index_check_update at 0x001d
         * with its summary at 0x001e. index_test_call, index_test_call_summary, index_community
         * and index_community_summary sit apart, at 0x009f to 0x00a2.
         */
        public static final int index_check_update = 0x7f08001d;
        public static final int ok = 0x7f08009d;
        public static final int cannot_send_message_reason = 0x7f080120;
        public static final int active_call_notice = 0x7f0800a6;
        public static final int send_using_mms_activity = 0x7f0801b0;
        public static final int call_over_gsm = 0x7f08000a;
        public static final int add_attachment = 0x7f080107;
        public static final int pref_summary_sms_delivery_reports = 0x7f080144;
        public static final int duration_selector_title = 0x7f08012d;
        public static final int invite_failed_notification_title = 0x7f0800ab;
        public static final int invalid_recipient_message = 0x7f08011e;
        public static final int email_other = 0x7f0801f7;
        public static final int contact_list_registered_progress = 0x7f080064;
        public static final int reg_sending_csr = 0x7f08006e;
        public static final int invite_send = 0x7f0800c4;
        public static final int message_details_title = 0x7f08015b;
        public static final int status_none = 0x7f080178;
        public static final int bcc_label = 0x7f080162;
        public static final int message_type_label = 0x7f08015c;
        public static final int hidden_sender_address = 0x7f080135;
        /**
         * priority_label is 0x0168, and the levels follow as priority_high 0x0169, priority_normal
         * 0x016a and priority_low 0x016b. Sorting these IDs by value therefore puts high first and
         * low last.
         */
        public static final int priority_high = 0x7f080169;
        public static final int priority_label = 0x7f080168;
        public static final int discard_slideshow = 0x7f0800fb;
        public static final int undelivered_msg_dialog_body = 0x7f0800ea;
        public static final int message_class_label = 0x7f08016c;
        public static final int priority_low = 0x7f08016b;
        public static final int priority_normal = 0x7f08016a;
        public static final int expire_on = 0x7f0800e7;
        public static final int multimedia_notification = 0x7f08015f;
        public static final int download = 0x7f0800ee;
        public static final int discard_message = 0x7f08011b;
        public static final int undelivered_sms_dialog_body = 0x7f0800eb;
        public static final int sent_on = 0x7f0800e6;
        public static final int confirm_delete_message = 0x7f080156;
        public static final int confirm_delete_all_messages = 0x7f080157;
        public static final int downloading = 0x7f0800ef;
        public static final int status_received = 0x7f08017b;
        public static final int delivery_report_activity = 0x7f0801a6;
        public static final int kilobyte = 0x7f0800e8;
        public static final int confirm_delete_SIM_message = 0x7f080159;
        public static final int inline_subject = 0x7f0800f0;
        public static final int message_send_read_report = 0x7f080194;
        public static final int remove_text = 0x7f0800fd;
        public static final int delete_message = 0x7f0800e5;
        public static final int to_hint = 0x7f080105;
        public static final int subject_hint = 0x7f080106;
        public static final int no_contact_details = 0x7f0801c9;
        public static final int pick_numbers_activity = 0x7f0801ad;
        public static final int sim_view = 0x7f080175;
        public static final int menu_search = 0x7f0801c5;
        public static final int type_picture = 0x7f080191;
        public static final int sim_empty = 0x7f080176;
        public static final int done = 0x7f0800f5;
        public static final int has_draft = 0x7f0800dc;
        public static final int to_label = 0x7f080152;
        public static final int status_rejected = 0x7f08017e;
        public static final int emailLabelsGroup = 0x7f0801ee;
        public static final int retrying_dialog_body = 0x7f080171;
        public static final int add_music = 0x7f080100;
        public static final int resize_image_error_information = 0x7f080119;
        /**
         * The short number-type labels run type_short_home 0x01bc, type_short_mobile 0x01bd,
         * type_short_work 0x01be, type_short_pager 0x01bf and type_short_other 0x01c0. They are
         * separate from the longer call_ labels from 0x01cc on, so changing one set leaves the
         * other untouched.
         */
        public static final int type_short_work = 0x7f0801be;
        public static final int message_send_failed_title = 0x7f08019c;
        public static final int refreshing = 0x7f0800db;
        public static final int unregistered_notice = 0x7f080093;
        public static final int remove_video = 0x7f080103;
        public static final int menu_display_voxtrotters = 0x7f0801c7;
        public static final int has_invalid_recipient = 0x7f08011d;
        /**
         * notification_missedCallTitle (0x01fe, singular) and notification_missedCallsTitle
         * (0x01ff, plural) differ by one letter and are distinct entries, followed by
         * notification_missedCallsMsg 0x0200 and notification_missedCallTicker 0x0201. Using the
         * wrong one still compiles, because both are plain ints.
         */
        public static final int notification_missedCallsTitle = 0x7f0801ff;
        public static final int notification_missedCallsMsg = 0x7f080200;
        public static final int nicknameLabelsGroup = 0x7f0801e9;
        public static final int notification_missedCallTicker = 0x7f080201;
        /**
         * The three reg_retry_dialog strings sit at 0x0203 to 0x0205, with retry at 0x0206 right
         * after them. Apart from reg_warning_phone_invalid at 0x00ba, the other reg_ strings lie
         * in 0x006c to 0x0081, so a shared prefix does not mean nearby values.
         */
        public static final int reg_retry_dialog_message = 0x7f080204;
        public static final int retry = 0x7f080206;
        public static final int reg_retry_dialog_no_charge = 0x7f080205;
        public static final int registration_select_country = 0x7f0800b8;
        public static final int confirm_sendinvite_disconnected_toast = 0x7f08005f;
        /**
         * feedback_title opens 13 consecutive entries, 0x0086 through 0x0092, holding the
         * feedback_ hints, category label and prompt, send and log texts, progress, success and
         * failure messages, confirm dialog, and positive and negative buttons. The count is 0x0092
         * minus 0x0086, which is 12, plus one.
         */
        public static final int feedback_title = 0x7f080086;
        public static final int status_unread = 0x7f08017d;
        public static final int pref_summary_mms_read_reports = 0x7f080143;
        public static final int select_top_text = 0x7f080189;
        public static final int cancel = 0x7f08009e;
        public static final int add_video = 0x7f080102;
        public static final int about_button_title = 0x7f080085;
        public static final int accept_by_joining = 0x7f0800bf;
        public static final int add_attachment_activity = 0x7f0801a7;
        public static final int anonymous_recipient = 0x7f0800de;
        public static final int app_label = 0x7f0800cb;
        public static final int application_label = 0x7f080001;
        public static final int application_name = 0x7f080000;
        public static final int application_title = 0x7f080002;
        public static final int ask_for_automatically_resize = 0x7f080112;
        public static final int attach_image = 0x7f080181;
        public static final int attach_record_sound = 0x7f080186;
        public static final int attach_record_video = 0x7f080184;
        public static final int attach_sound = 0x7f080185;
        public static final int attach_video = 0x7f080183;
        public static final int audio_hardware_problem = 0x7f0800c5;
        public static final int broadcast_from_to = 0x7f0800dd;
        public static final int call_ended = 0x7f0800b7;
        public static final int call_hungup_button = 0x7f080007;
        public static final int call_isdn = 0x7f0801d7;
        public static final int call_mms = 0x7f0801e0;
        public static final int call_mobile = 0x7f0801ce;
        public static final int call_other = 0x7f0801d3;
        public static final int call_other_fax = 0x7f0801d9;
        public static final int cannot_forward_drm_obj = 0x7f080121;
        public static final int cannot_load_message = 0x7f080126;
        public static final int cannot_play_audio = 0x7f080128;
        public static final int cannot_save_message = 0x7f080125;
        public static final int cannot_send_message = 0x7f08011f;
        public static final int client_preferences = 0x7f0801b2;
        public static final int collect_logs_dialog_summary = 0x7f080069;
        public static final int collect_logs_failed_toast = 0x7f08006b;
        public static final int collect_logs_sent_toast = 0x7f08006a;
        public static final int collect_logs_summary = 0x7f080068;
        /**
         * collect_logs_title at 0x0067 heads five consecutive entries: collect_logs_summary
         * 0x0068, collect_logs_dialog_summary 0x0069, collect_logs_sent_toast 0x006a and
         * collect_logs_failed_toast 0x006b.
         */
        public static final int collect_logs_title = 0x7f080067;
        public static final int confirm_delete_all_SIM_messages = 0x7f080158;
        public static final int confirm_delete_all_conversations = 0x7f080155;
        public static final int confirm_delete_conversation = 0x7f080154;
        public static final int confirm_sendinvite_cancel = 0x7f08005d;
        /**
         * The confirm_sendinvite_ strings run title 0x005b, ok 0x005c, cancel 0x005d, sent_toast
         * 0x005e and disconnected_toast 0x005f. The confirm_update_ strings follow with title
         * 0x0060, ok 0x0061 and skip 0x0062.
         */
        public static final int confirm_sendinvite_ok = 0x7f08005c;
        public static final int confirm_sendinvite_sent_toast = 0x7f08005e;
        public static final int confirm_update_ok = 0x7f080061;
        public static final int confirm_update_skip = 0x7f080062;
        public static final int confirm_update_title = 0x7f080060;
        /**
         * congratulations_line1 through congratulations_line5 are consecutive entries 0x00b1 to
         * 0x00b5, so line n is 0x7f0800b0 + n. For n = 3 that gives 0x7f0800b3, which matches
         * congratulations_line3. registration_congratulation is a separate entry at 0x00af.
         */
        public static final int congratulations_line1 = 0x7f0800b1;
        public static final int congratulations_line2 = 0x7f0800b2;
        public static final int congratulations_line3 = 0x7f0800b3;
        public static final int congratulations_line4 = 0x7f0800b4;
        public static final int congratulations_line5 = 0x7f0800b5;
        public static final int connect_to_make_test_call = 0x7f0800a4;
        public static final int converting_to_picture_message = 0x7f080122;
        public static final int copy_to_sdcard = 0x7f0801a0;
        public static final int copy_to_sdcard_fail = 0x7f0801a2;
        public static final int copy_to_sdcard_success = 0x7f0801a1;
        public static final int delete_thread = 0x7f0800ec;
        public static final int delivery_header_title = 0x7f080177;
        public static final int discard_message_reason = 0x7f08011c;
        public static final int disconnected_reason = 0x7f08009b;
        public static final int edit_slide_activity = 0x7f0801ac;
        public static final int edit_text_activity = 0x7f0801aa;
        public static final int email_custom = 0x7f0801f8;
        public static final int email_home = 0x7f0801f4;
        public static final int email_mobile = 0x7f0801f5;
        public static final int failed_to_resize_image = 0x7f080118;
        public static final int favoritesFrquentSeparator = 0x7f0801c1;
        public static final int feedback_attachlogs_text = 0x7f08008c;
        public static final int feedback_category_label = 0x7f080089;
        public static final int feedback_category_prompt = 0x7f08008a;
        public static final int feedback_confirm_send_dialog = 0x7f080090;
        public static final int feedback_email_hint = 0x7f080087;
        public static final int feedback_failed_message = 0x7f08008f;
        public static final int feedback_message_hint = 0x7f080088;
        public static final int feedback_negative_button = 0x7f080092;
        public static final int feedback_positive_button = 0x7f080091;
        public static final int feedback_send_text = 0x7f08008b;
        public static final int feedback_sending_progress = 0x7f08008d;
        public static final int feedback_success_message = 0x7f08008e;
        public static final int from_label = 0x7f080160;
        public static final int full_version = 0x7f080003;
        public static final int hide_about_button_title = 0x7f080099;
        public static final int image_too_large = 0x7f080111;
        public static final int index_about = 0x7f080022;
        public static final int index_check_update_summary = 0x7f08001e;
        public static final int index_community = 0x7f0800a1;
        public static final int index_community_summary = 0x7f0800a2;
        public static final int index_development_settings = 0x7f08001f;
        public static final int index_feedback = 0x7f080020;
        public static final int index_feedback_summary = 0x7f080021;
        public static final int index_help = 0x7f08001a;
        public static final int index_help_summary = 0x7f08001b;
        public static final int index_message_list_summary = 0x7f080019;
        public static final int index_message_list_title = 0x7f080018;
        public static final int index_network_status = 0x7f08001c;
        public static final int index_stateswitcher_text = 0x7f080015;
        public static final int insufficient_drm_rights = 0x7f0800f2;
        public static final int invite_button_summary = 0x7f080066;
        public static final int invite_button_title = 0x7f080065;
        public static final int invite_email_body = 0x7f0801fd;
        public static final int invite_email_subject = 0x7f0801fc;
        public static final int invite_sms_footer = 0x7f0800ae;
        public static final int invite_sms_header = 0x7f0800ad;
        public static final int label_notes = 0x7f0801fa;
        public static final int layout_bottom = 0x7f080130;
        public static final int layout_selector_title = 0x7f08012e;
        public static final int layout_top = 0x7f08012f;
        /**
         * listTotalPhoneContactsZero, listTotalAllContactsZero and listFoundAllContactsZero are
         * consecutive string entries 0x00cc to 0x00ce. The like-named fields in IntegerResources
         * carry type byte 0x09, so none of these three equals them.
         */
        public static final int listFoundAllContactsZero = 0x7f0800ce;
        public static final int listTotalAllContactsZero = 0x7f0800cd;
        public static final int listTotalPhoneContactsZero = 0x7f0800cc;
        public static final int loopback_aec_playdelay = 0x7f080202;
        public static final int manual_call_button = 0x7f08000b;
        public static final int menu_addStar = 0x7f0801ba;
        public static final int menu_add_address_to_contacts = 0x7f0800d5;
        public static final int menu_call_back = 0x7f0800d1;
        public static final int menu_compose_new = 0x7f0800d3;
        public static final int menu_display_all = 0x7f0801c8;
        public static final int menu_edit = 0x7f08016d;
        public static final int menu_insert_smiley = 0x7f0801a3;
        public static final int menu_preferences = 0x7f0800d4;
        public static final int menu_removeStar = 0x7f0801bb;
        public static final int menu_retry_sending = 0x7f08016e;
        public static final int menu_retry_sending_all = 0x7f08016f;
        public static final int menu_sendSMS = 0x7f0801b9;
        public static final int menu_send_email = 0x7f0800d2;
        public static final int menu_view_contact = 0x7f080133;
        public static final int messagelist_sender_self = 0x7f0800e0;
        public static final int move_down = 0x7f0800f7;
        public static final int move_up = 0x7f0800f6;
        public static final int multimedia_message = 0x7f08015e;
        public static final int nameLabelsGroup = 0x7f0801cb;
        /**
         * By entry, the name_ parts run given 0x01e1, family 0x01e2, prefix 0x01e3, middle 0x01e4
         * and suffix 0x01e5. The phonetic given, middle and family follow at 0x01e6 to 0x01e8, an
         * order that differs from the plain one, where family comes second.
         */
        public static final int name_family = 0x7f0801e2;
        public static final int name_given = 0x7f0801e1;
        public static final int name_middle = 0x7f0801e4;
        public static final int name_phonetic_family = 0x7f0801e8;
        public static final int name_phonetic_given = 0x7f0801e6;
        public static final int name_phonetic_middle = 0x7f0801e7;
        public static final int name_prefix = 0x7f0801e3;
        public static final int name_suffix = 0x7f0801e5;
        public static final int new_message = 0x7f0800cf;
        public static final int new_update_available = 0x7f080096;
        public static final int noContacts = 0x7f0801b3;
        public static final int noContactsHelpText = 0x7f0801b7;
        public static final int noContactsWithPhoneNumbers = 0x7f0801b4;
        public static final int noFavoritesHelpText = 0x7f0801b5;
        public static final int noMatchingContacts = 0x7f0801b6;
        public static final int no_updates_available = 0x7f080095;
        public static final int notification_incomingcall_text = 0x7f08000c;
        public static final int notification_missedCallTitle = 0x7f0801fe;
        public static final int notification_registration = 0x7f08000d;
        public static final int open_keyboard_to_compose_message = 0x7f080110;
        public static final int organizationLabelsGroup = 0x7f0801ea;
        public static final int otherLabelsGroup = 0x7f0801f1;
        public static final int pick_contact_activity_title = 0x7f080059;
        public static final int pick_contact_number_activity_title = 0x7f08005a;
        public static final int play = 0x7f080138;
        public static final int postalLabelsGroup = 0x7f0801f0;
        public static final int pref_mms_settings_title = 0x7f08013f;
        public static final int pref_notification_settings_title = 0x7f08013e;
        public static final int pref_sms_settings_title = 0x7f080140;
        public static final int pref_summary_manage_sim_messages = 0x7f080141;
        public static final int pref_summary_notification_enabled = 0x7f08014a;
        public static final int pref_summary_notification_vibrate = 0x7f08014c;
        public static final int pref_title_mms_auto_retrieval = 0x7f08014e;
        public static final int pref_title_mms_read_reports = 0x7f080147;
        public static final int pref_title_mms_retrieval_during_roaming = 0x7f080150;
        public static final int pref_title_notification_enabled = 0x7f080149;
        public static final int preference_notif = 0x7f080029;
        public static final int preference_notif_off = 0x7f08002b;
        public static final int preference_notif_on = 0x7f08002a;
        public static final int preference_qii = 0x7f080026;
        public static final int preference_qii_off = 0x7f080028;
        public static final int preference_qii_on = 0x7f080027;
        /**
         * Each of these switchable preferences has a title entry followed by its on text and then
         * its off text: preferences_auto_gsm at 0x0023, 0x0024, 0x0025; preference_qii at 0x0026,
         * 0x0027, 0x0028; preference_notif at 0x0029, 0x002a, 0x002b. For all three groups the on
         * text is the title plus one and the off text the title plus two, but nothing in the class
         * enforces this.
         */
        public static final int preferences_auto_gsm = 0x7f080023;
        public static final int preferences_auto_gsm_off = 0x7f080025;
        public static final int preferences_auto_gsm_on = 0x7f080024;
        public static final int preferences_debug_activities_list = 0x7f080058;
        public static final int preferences_debug_audio_aec_echodelay = 0x7f080040;
        public static final int preferences_debug_audio_aec_enabled = 0x7f08003e;
        public static final int preferences_debug_audio_aec_tailsize = 0x7f08003f;
        public static final int preferences_debug_audio_codec = 0x7f080042;
        public static final int preferences_debug_audio_jitter_buffer_enabled = 0x7f080043;
        public static final int preferences_debug_audio_jitter_buffer_size = 0x7f080044;
        public static final int preferences_debug_audio_mic_gain = 0x7f080041;
        public static final int preferences_debug_audio_settings_title = 0x7f08003c;
        public static final int preferences_debug_audio_synchronous = 0x7f08003d;
        public static final int preferences_debug_auth = 0x7f080056;
        public static final int preferences_debug_auth_settings = 0x7f080031;
        public static final int preferences_debug_autoboot = 0x7f080037;
        public static final int preferences_debug_call_number_button_title = 0x7f080054;
        public static final int preferences_debug_call_number_summary = 0x7f080055;
        public static final int preferences_debug_conn_settings = 0x7f080032;
        /**
         * The preferences_debug_ strings lie between 0x002c (preferences_debug_id) and 0x0058
         * (preferences_debug_activities_list). The exception is this field at 0x0207, which is
         * among the highest entries in the class.
         */
        public static final int preferences_debug_disable_self_sms = 0x7f080207;
        public static final int preferences_debug_disable_udp = 0x7f08004b;
        public static final int preferences_debug_fake_registration_sms = 0x7f080049;
        public static final int preferences_debug_host = 0x7f08002f;
        public static final int preferences_debug_id = 0x7f08002c;
        public static final int preferences_debug_invite_category = 0x7f08004f;
        public static final int preferences_debug_logging_host = 0x7f080047;
        public static final int preferences_debug_login = 0x7f08002d;
        public static final int preferences_debug_logs_upload = 0x7f080048;
        public static final int preferences_debug_measure_delays = 0x7f08004c;
        public static final int preferences_debug_message_category = 0x7f080050;
        public static final int preferences_debug_misc_functions = 0x7f08003a;
        public static final int preferences_debug_misc_settings = 0x7f08003b;
        public static final int preferences_debug_mms_enabled = 0x7f080039;
        public static final int preferences_debug_multidomain_support = 0x7f080038;
        public static final int preferences_debug_notify_offline = 0x7f080036;
        public static final int preferences_debug_notify_online = 0x7f080035;
        public static final int preferences_debug_ntp_server = 0x7f08004d;
        public static final int preferences_debug_passphrase = 0x7f08002e;
        public static final int preferences_debug_ping = 0x7f080051;
        public static final int preferences_debug_ping_interval = 0x7f080052;
        public static final int preferences_debug_ping_timeout = 0x7f080053;
        public static final int preferences_debug_port = 0x7f080033;
        public static final int preferences_debug_predefined_host = 0x7f080030;
        public static final int preferences_debug_presence_enabled = 0x7f08004a;
        public static final int preferences_debug_presence_settings = 0x7f080034;
        public static final int preferences_debug_ps_host = 0x7f080045;
        public static final int preferences_debug_ru_server = 0x7f08004e;
        public static final int preferences_debug_show_active_contacts = 0x7f080057;
        public static final int preferences_debug_update_host = 0x7f080046;
        public static final int preferences_title = 0x7f08013c;
        public static final int preparing_invite_sms = 0x7f0800bc;
        public static final int preview_slideshow = 0x7f08012a;
        public static final int reboot_your_phone_notice = 0x7f0800c6;
        public static final int received_label = 0x7f080164;
        public static final int reg_failed_please_retry = 0x7f08007c;
        public static final int reg_precondition_no_internet = 0x7f08007a;
        public static final int reg_precondition_no_invite = 0x7f08007b;
        public static final int reg_ready_to_register = 0x7f08007e;
        public static final int reg_result_cannot_find_invite = 0x7f080074;
        public static final int reg_result_cert_request_failed = 0x7f080076;
        public static final int reg_result_no_internet = 0x7f080075;
        public static final int reg_result_self_invite_error = 0x7f080078;
        public static final int reg_result_successful = 0x7f080073;
        public static final int reg_result_unknown_error = 0x7f080079;
        public static final int reg_started = 0x7f08006c;
        public static final int reg_started_notice = 0x7f08007d;
        public static final int reg_status = 0x7f080072;
        public static final int reg_verifying_cert = 0x7f080070;
        public static final int reg_wireless_network_settings = 0x7f080080;
        public static final int register_in_raltenex_title = 0x7f08007f;
        public static final int register_now = 0x7f080083;
        public static final int remove_music = 0x7f080101;
        public static final int replace = 0x7f08010b;
        public static final int resize = 0x7f08013a;
        public static final int secs = 0x7f080132;
        public static final int select_contact_method_activity = 0x7f0801b1;
        public static final int select_different_media = 0x7f080115;
        public static final int select_layout_activity = 0x7f0801a8;
        public static final int select_link_title = 0x7f0801a4;
        public static final int send = 0x7f08010d;
        public static final int separatorJoinAggregateAll = 0x7f0801c3;
        public static final int separatorJoinAggregateSuggestions = 0x7f0801c2;
        public static final int showAllContactsJoinItem = 0x7f0801c4;
        public static final int sim_copy_to_phone_memory = 0x7f080172;
        public static final int sim_delete = 0x7f080173;
        public static final int sim_full_body = 0x7f08018f;
        public static final int sim_full_title = 0x7f08018e;
        public static final int skip = 0x7f0800b0;
        public static final int slide_number = 0x7f0801a5;
        public static final int slide_show_part = 0x7f0800fc;
        public static final int start_new_call = 0x7f0800a8;
        /**
         * index_stateswitcher_text (0x0015) comes before state_switcher_off_text (0x0016) and
         * state_switcher_on_text (0x0017), so here too the off entry is below the on entry.
         */
        public static final int state_switcher_off_text = 0x7f080016;
        public static final int state_switcher_on_text = 0x7f080017;
        public static final int subject_label = 0x7f080166;
        public static final int title_connecting = 0x7f080010;
        public static final int title_disconnected = 0x7f08000e;
        public static final int try_to_send = 0x7f08013b;
        public static final int type_short_home = 0x7f0801bc;
        public static final int type_short_mobile = 0x7f0801bd;
        public static final int type_short_other = 0x7f0801c0;
        public static final int type_short_pager = 0x7f0801bf;
        public static final int type_to_compose_text_enter_to_send = 0x7f08010f;
        public static final int update_check_text = 0x7f080063;
        public static final int update_notification_text = 0x7f0800be;
        /**
         * update_notification_title 0x00bd and update_notification_text 0x00be are adjacent. So
         * are the invite notification pairs at 0x00a9 and 0x00aa (sent) and 0x00ab and 0x00ac
         * (failed), each with its title one entry below its text.
         */
        public static final int update_notification_title = 0x7f0800bd;
        public static final int userid_entry = 0x7f080094;
        public static final int view_picture = 0x7f0800e1;
        public static final int waiting_for_sms_progress = 0x7f080082;
        public static final int welcome_to_raltenex = 0x7f0800bb;
        /**
         * yes (0x0136) and no (0x0137) are consecutive. ok (0x009d), cancel (0x009e) and confirm
         * (0x0193) sit elsewhere in the string range.
         */
        public static final int yes = 0x7f080136;
    }
	
	/**
	 * Array IDs with type byte 0x05, using entries 0x0000 to 0x0007 once each. The three
	 * gen_country_ arrays are adjacent entries 0x0003 (iso codes), 0x0004 (names) and 0x0005
	 * (phone codes). default_smiley_texts is entry 0x0000 and default_smiley_names is 0x0001, the
	 * reverse of their name order.
	 */
	public static final class ArrayResources {
	    public static final int mic_gain_levels = 0x7f050002;
		public static final int select_dialog_items = 0x7f050007;
		public static final int default_smiley_texts = 0x7f050000;
		public static final int gen_country_iso_codes = 0x7f050003;
		public static final int gen_country_names = 0x7f050004;
		public static final int feedback_category_array = 0x7f050006;
		public static final int default_smiley_names = 0x7f050001;
		public static final int gen_country_phone_codes = 0x7f050005;
	}
	
	/**
	 * Dimension IDs with type byte 0x07. The four entries 0x0000 to 0x0003 follow name order
	 * (basic_margin, icon_button_padding, medium_text_size, small_text_size), not the order they
	 * are declared in.
	 */
	public static final class DimenResources {
		public static final int basic_margin = 0x7f070000;
		public static final int medium_text_size = 0x7f070002;
		public static final int small_text_size = 0x7f070003;
		public static final int icon_button_padding = 0x7f070001;
	}
	
	/**
	 * Style IDs with type byte 0x0a. The 20 fields use entries 0x0000 to 0x0013 once each, so
	 * 0x0014 is the next free entry. Widget, Widget_QuickContactBadge and its WindowMedium and
	 * WindowSmall variants are four separate constants at 0x0010 to 0x0013.
	 */
	public static final class StyleResources {
		/**
		 * The AppText sizes run ExtraLarge 0x0003, Large 0x0004, Medium 0x0005 and Small 0x0006.
		 * The CallScreenText sizes run Large 0x0007, Medium 0x0008 and Small 0x0009. In both
		 * groups the entry grows as the size named gets smaller.
		 */
		public static final int AppText_ExtraLarge = 0x7f0a0003;
		public static final int AppText_Medium = 0x7f0a0005;
		public static final int ActionButton_Standard = 0x7f0a0002;
		public static final int CallScreenText_Medium = 0x7f0a0008;
		public static final int CallScreenText_Large = 0x7f0a0007;
		public static final int Widget_QuickContactBadge_WindowSmall = 0x7f0a0013;
		public static final int Widget = 0x7f0a0010;
		public static final int CallScreenText_Small = 0x7f0a0009;
		public static final int Widget_QuickContactBadge_WindowMedium = 0x7f0a0012;
		/**
		 * App_Element (0x000a), App_RedNotice (0x000b), App_Button (0x000c), App_GreenButton
		 * (0x000d), App_RedButton (0x000e) and App_GrayButton (0x000f) are consecutive. This class
		 * spells Gray where the color and drawable names spell grey, so a text search for one
		 * spelling misses the other.
		 */
		public static final int App_RedNotice = 0x7f0a000b;
		public static final int AppText_Small = 0x7f0a0006;
		public static final int MenuText_Summary = 0x7f0a0001;
		public static final int App_GreenButton = 0x7f0a000d;
		public static final int Widget_QuickContactBadge = 0x7f0a0011;
		public static final int App_Button = 0x7f0a000c;
		public static final int App_Element = 0x7f0a000a;
		public static final int AppText_Large = 0x7f0a0004;
		public static final int App_GrayButton = 0x7f0a000f;
		public static final int MenuText_Main = 0x7f0a0000;
		public static final int App_RedButton = 0x7f0a000e;
	}
	
	/**
	 * Layout IDs with type byte 0x03. The 62 fields take entries 0x0000 (about_screen) through
	 * 0x003d (welcome_screen) once each, numbered in name order rather than declaration order, so
	 * 0x003e is the next free entry. audio_attachment_view is 0x7f030001 here but 0x7f0c0002 in
	 * ViewIds.
	 */
	public static final class LayoutResources {
		public static final int presence_item_view = 0x7f03002c;
		public static final int slideshow_edit_item = 0x7f030036;
		public static final int contacts_list_content = 0x7f03000c;
		public static final int list_separator = 0x7f030022;
		public static final int main_screen_item = 0x7f030023;
		public static final int debug_show_list = 0x7f030012;
		public static final int call_over_gsm_dialog = 0x7f030002;
		public static final int confirm_rate_limit_activity = 0x7f030005;
		public static final int message_list_item = 0x7f030025;
		public static final int statistics = 0x7f030038;
		public static final int image_attachment_view = 0x7f03001d;
		public static final int total_contacts = 0x7f030039;
		public static final int edit_slide_text = 0x7f030018;
		public static final int call_screen_layout = 0x7f030003;
		public static final int contact_header = 0x7f03000a;
		public static final int audio_attachment_view = 0x7f030001;
		public static final int wait_invite_layout = 0x7f03003c;
		public static final int slideshow = 0x7f030034;
		public static final int conversation_list_screen = 0x7f030011;
		public static final int conversation_header = 0x7f030010;
		public static final int compose_message_activity = 0x7f030004;
		public static final int icon_list_item = 0x7f03001c;
		public static final int contacts_list_item = 0x7f03000d;
		public static final int delivery_report_header = 0x7f030014;
		public static final int retry_sending_dialog = 0x7f030031;
		public static final int pick_contact_activity = 0x7f030029;
		public static final int first_activation_activity = 0x7f03001a;
		public static final int pick_contact_number_activity = 0x7f03002a;
		public static final int connection_status_view = 0x7f030008;
		public static final int edit_slide_duration = 0x7f030017;
		public static final int onoff_widget_layout = 0x7f030028;
		public static final int confirm_sendinvite_dialog = 0x7f030006;
		public static final int generate_invite_activity = 0x7f03001b;
		public static final int about_screen = 0x7f030000;
		public static final int confirm_update_dialog = 0x7f030007;
		public static final int index_screen = 0x7f03001e;
		public static final int feedback_layout = 0x7f030019;
		public static final int mms_downloading_view = 0x7f030026;
		public static final int contacts_list_show_all_item = 0x7f03000f;
		/**
		 * edit_slide_activity here (0x7f030016) shares its name with
		 * StringResources.edit_slide_activity (0x7f0801ac). Likewise delivery_report_activity is
		 * 0x7f030013 here and 0x7f0801a6 among the strings, so the nested class name is what
		 * selects a layout rather than text.
		 */
		public static final int edit_slide_activity = 0x7f030016;
		public static final int contacts_list_item_photo = 0x7f03000e;
		public static final int video_attachment_view = 0x7f03003a;
		public static final int voice_loopback_screen = 0x7f03003b;
		public static final int delivery_report_list_item = 0x7f030015;
		public static final int list_item_text_icons = 0x7f030020;
		public static final int recipients_editor = 0x7f03002e;
		public static final int manual_call_screen = 0x7f030024;
		public static final int mms_layout_view = 0x7f030027;
		public static final int registration_screen = 0x7f03002f;
		public static final int recipient_filter_item = 0x7f03002d;
		public static final int slideshow_attachment_view = 0x7f030035;
		public static final int welcome_screen = 0x7f03003d;
		public static final int delivery_report_activity = 0x7f030013;
		public static final int smiley_menu_item = 0x7f030037;
		public static final int playing_audio_info = 0x7f03002b;
		public static final int sim_list = 0x7f030033;
		public static final int contact_card_layout = 0x7f030009;
		public static final int contact_header_name = 0x7f03000b;
		public static final int index_state_switcher_view = 0x7f03001f;
		public static final int list_section = 0x7f030021;
		public static final int restore_or_initiate_call_dialog = 0x7f030030;
		public static final int retry_sms_layout = 0x7f030032;
	}
	
	/**
	 * XML resource IDs with type byte 0x04, at entries 0x0000 to 0x0003 in name order.
	 * client_preferences (0x7f040000) and onoff_widget (0x7f040003) share their names with
	 * StringResources.client_preferences (0x7f0801b2) and ViewIds.onoff_widget (0x7f0c0094), which
	 * hold different values.
	 */
	public static final class XmlResources {
		public static final int messaging_preferences = 0x7f040002;
		public static final int client_preferences_debug = 0x7f040001;
		public static final int onoff_widget = 0x7f040003;
		public static final int client_preferences = 0x7f040000;
	}
	
	/**
	 * View IDs with type byte 0x0c, a type that, as the comment below says, also holds menu item
	 * IDs. The 225 fields range from userid_text at 0x0000 to menu_switch_raltenex_state at
	 * 0x00e0, and the four menu_ fields take the top entries 0x00dd to 0x00e0. A new view or menu
	 * ID needs an entry no field here uses; with equal values, two case labels in one switch would
	 * not compile, and the two views could not be told apart by ID.
	 */
	public static final class ViewIds {
		public static final int register_button = 0x7f0c00af;
		public static final int first_start_screen = 0x7f0c0055;
		public static final int hide_button = 0x7f0c0013;
		public static final int quality_stats_view = 0x7f0c0011;
		public static final int statistic = 0x7f0c00c5;
		public static final int label = 0x7f0c004b;
		public static final int self_inviting_view = 0x7f0c00a1;
		public static final int countries = 0x7f0c00a4;
		public static final int caller_name_text = 0x7f0c000e;
		public static final int onoff_widget = 0x7f0c0094;
		public static final int photo = 0x7f0c003f;
		public static final int smiley_text = 0x7f0c00c4;
		public static final int progress_step_text = 0x7f0c00ae;
		public static final int smiley_name = 0x7f0c00c3;
		public static final int attachment_name = 0x7f0c00bf;
		public static final int history = 0x7f0c0024;
		public static final int waiting_for_sms_view = 0x7f0c00d7;
		public static final int reg_progress_bar = 0x7f0c00ad;
		public static final int stats_text = 0x7f0c0012;
		public static final int secondary_action_button = 0x7f0c0080;
		public static final int header_text = 0x7f0c0081;
		public static final int noQuickContactPhoto = 0x7f0c004e;
		public static final int feedback_button = 0x7f0c0016;
		public static final int opt_out_button = 0x7f0c0019;
		public static final int aggregate_badge = 0x7f0c0040;
		/**
		 * View-type entry 0x00dd. The string of the same name is 0x7f0801c6, a different value, so
		 * code that matches a selected menu item has to compare against this constant and not the
		 * string one.
		 */
		public static final int menu_refresh_registered_users = 0x7f0c00dd;
		public static final int restore_call_button = 0x7f0c00b0;
		public static final int name_and_label = 0x7f0c009b;
		public static final int sms_progress = 0x7f0c00d9;
		public static final int item_summary = 0x7f0c0084;
		public static final int preview_button = 0x7f0c005f;
		public static final int category_label = 0x7f0c0068;
		public static final int registration_progress_layout = 0x7f0c00ac;
		public static final int app_state_switcher = 0x7f0c007a;
		/**
		 * call_hungup_button 0x001a, conversation_controls 0x001b, incoming_controls 0x001c,
		 * call_accept_button 0x001d, call_decline_button 0x001e and end_call_controls 0x001f are
		 * consecutive view entries.
		 */
		public static final int end_call_controls = 0x7f0c001f;
		public static final int remove_slide_button = 0x7f0c0061;
		public static final int replace_audio_button = 0x7f0c0008;
		public static final int text = 0x7f0c0064;
		public static final int play_audio_button = 0x7f0c0007;
		public static final int name = 0x7f0c0045;
		public static final int remove_audio_button = 0x7f0c0009;
		public static final int status_date = 0x7f0c0042;
		public static final int feedback_edit = 0x7f0c0067;
		public static final int real_phone_number_text = 0x7f0c00d8;
		public static final int self_phone_text = 0x7f0c00a6;
		public static final int checkbox = 0x7f0c007c;
		public static final int TextView01 = 0x7f0c0086;
		public static final int network_warning = 0x7f0c0017;
		public static final int header = 0x7f0c0046;
		public static final int accept_license_notice_text = 0x7f0c00a8;
		public static final int right_side = 0x7f0c0047;
		public static final int sms_warning_sign = 0x7f0c00a7;
		public static final int buttonPanel = 0x7f0c002f;
		public static final int elapsed_time_text = 0x7f0c0010;
		public static final int next_slide_button = 0x7f0c005e;
		public static final int send_button = 0x7f0c002d;
		public static final int editor_with_counter = 0x7f0c002b;
		public static final int call_over_gsm_button = 0x7f0c000b;
		public static final int invitee_number_text = 0x7f0c0032;
		/**
		 * recipients_editor_stub (0x0022) and recipients_editor (0x009d) are different IDs, as are
		 * the other _stub and view pairs, for example image_attachment_view_stub 0x0026 and
		 * image_attachment_view 0x0075. A lookup by the stub ID does not find a view that carries
		 * the other ID.
		 */
		public static final int recipients_editor_stub = 0x7f0c0022;
		public static final int mms_download_controls = 0x7f0c008e;
		public static final int mms_downloading_view_stub = 0x7f0c008d;
		public static final int smiley_icon = 0x7f0c00c2;
		/**
		 * Menu item IDs such as menu_switch_raltenex_state are in the same type 0x0c range as view
		 * IDs. This is why they cannot reuse an index taken by a view.
		 */
		public static final int menu_switch_raltenex_state = 0x7f0c00e0;
		/**
		 * text1 (0x0074), text (0x0064), text_view (0x008b), text_message (0x0062) and
		 * text_preview (0x00be) are five unrelated view entries. text_message also names a string,
		 * at 0x7f08015d.
		 */
		public static final int text1 = 0x7f0c0074;
		/**
		 * menu_display_voxtrotters (0x00de) and menu_display_all (0x00df) are adjacent menu
		 * entries. Their string namesakes, at 0x7f0801c7 and 0x7f0801c8, are also adjacent and in
		 * the same order.
		 */
		public static final int menu_display_all = 0x7f0c00df;
		public static final int send_invite_button = 0x7f0c0096;
		public static final int waiting_for_sms_text = 0x7f0c00da;
		public static final int start_stop_button = 0x7f0c00ce;
		public static final int totalContactsText = 0x7f0c00c7;
		public static final int playing_audio = 0x7f0c0097;
		public static final int attachment_editor = 0x7f0c0025;
		public static final int text_counter = 0x7f0c002e;
		public static final int error = 0x7f0c0052;
		public static final int text_preview = 0x7f0c00be;
		public static final int image_preview = 0x7f0c00bc;
		public static final int image_view = 0x7f0c0092;
		public static final int invite_button = 0x7f0c006b;
		public static final int number = 0x7f0c009c;
		public static final int subject = 0x7f0c0023;
		public static final int hardware_trouble_view = 0x7f0c0014;
		public static final int no_network_view = 0x7f0c009e;
		public static final int category_spinner = 0x7f0c0069;
		public static final int codecs_spinner = 0x7f0c00cd;
		public static final int audio_error_msg = 0x7f0c0006;
		public static final int invite_message_edit = 0x7f0c0072;
		public static final int userid_text = 0x7f0c0000;
		public static final int recipients_subject_linear = 0x7f0c0021;
		public static final int text_message = 0x7f0c0062;
		public static final int aec_checkbox = 0x7f0c00d0;
		public static final int album_name = 0x7f0c0004;
		public static final int artist_name = 0x7f0c0005;
		public static final int attach_logs_check = 0x7f0c006a;
		public static final int attachment = 0x7f0c0053;
		public static final int attachment_icon = 0x7f0c00c0;
		public static final int audio = 0x7f0c005b;
		public static final int audio_attachment_view = 0x7f0c0002;
		public static final int audio_attachment_view_stub = 0x7f0c0028;
		public static final int audio_icon = 0x7f0c0098;
		public static final int audio_name = 0x7f0c0003;
		public static final int banner = 0x7f0c003e;
		public static final int body_text_view = 0x7f0c00b3;
		public static final int bottom_panel = 0x7f0c002a;
		public static final int btn_download_msg = 0x7f0c008f;
		/**
		 * btn_yes (0x0030) and btn_no (0x0031) are adjacent, followed by invitee_number_text
		 * 0x0032 and the confirm_sendinvite ok and cancel buttons at 0x0033 and 0x0034. The
		 * confirm_update buttons use the same ok-then-cancel order at 0x0036 and 0x0037, after the
		 * notice text at 0x0035.
		 */
		public static final int btn_no = 0x7f0c0031;
		public static final int btn_yes = 0x7f0c0030;
		public static final int call_accept_button = 0x7f0c001d;
		public static final int call_button = 0x7f0c004a;
		public static final int call_decline_button = 0x7f0c001e;
		public static final int call_hungup_button = 0x7f0c001a;
		public static final int call_view = 0x7f0c0048;
		public static final int caller_number_text = 0x7f0c000f;
		public static final int cancel_button = 0x7f0c000c;
		public static final int card_root_view = 0x7f0c003a;
		public static final int confirm_sendinvite_cancel_button = 0x7f0c0034;
		public static final int confirm_sendinvite_ok_button = 0x7f0c0033;
		public static final int confirm_update_cancel_button = 0x7f0c0037;
		public static final int confirm_update_notice_text = 0x7f0c0035;
		public static final int confirm_update_ok_button = 0x7f0c0036;
		public static final int connection_status_forceretry_button = 0x7f0c0039;
		public static final int connection_status_view = 0x7f0c0038;
		public static final int contact_data = 0x7f0c003c;
		public static final int contact_header_widget = 0x7f0c003b;
		public static final int contact_name_text = 0x7f0c0099;
		public static final int contact_photo_view = 0x7f0c000d;
		public static final int controler = 0x7f0c005c;
		public static final int conversation_controls = 0x7f0c001b;
		public static final int country_code_edit = 0x7f0c00a5;
		public static final int custom_number_edit = 0x7f0c0095;
		public static final int data = 0x7f0c004c;
		public static final int date = 0x7f0c0051;
		public static final int dialing_controls = 0x7f0c0018;
		public static final int divider = 0x7f0c0049;
		/**
		 * done (0x0065) and done_button (0x0063) are distinct view IDs, and a third done is among
		 * the strings at 0x7f0800f5. The three are not interchangeable.
		 */
		public static final int done = 0x7f0c0065;
		public static final int done_button = 0x7f0c0063;
		public static final int duration_text = 0x7f0c00c1;
		/**
		 * Each _text field here is one entry below its _edit field: tail_length_text 0x00d1 and
		 * tail_length_edit 0x00d2, echo_delay_text 0x00d3 and echo_delay_edit 0x00d4,
		 * play_delay_text 0x00d5 and play_delay_edit 0x00d6.
		 */
		public static final int echo_delay_edit = 0x7f0c00d4;
		public static final int echo_delay_text = 0x7f0c00d3;
		public static final int edit_slideshow_button = 0x7f0c00ba;
		public static final int email_edit = 0x7f0c0066;
		public static final int embedded_text_editor = 0x7f0c002c;
		public static final int emptyText = 0x7f0c003d;
		public static final int empty_message = 0x7f0c00b5;
		public static final int footer = 0x7f0c007e;
		public static final int from = 0x7f0c0050;
		public static final int generate_invite_button = 0x7f0c0071;
		public static final int help_button = 0x7f0c0015;
		public static final int icon = 0x7f0c0056;
		public static final int image = 0x7f0c005a;
		public static final int image_attachment_view = 0x7f0c0075;
		public static final int image_attachment_view_stub = 0x7f0c0026;
		public static final int image_content = 0x7f0c0076;
		public static final int incoming_controls = 0x7f0c001c;
		public static final int item_icon = 0x7f0c0082;
		public static final int item_list = 0x7f0c0079;
		public static final int item_title = 0x7f0c0083;
		public static final int label_downloading = 0x7f0c0090;
		public static final int list_divider = 0x7f0c004d;
		public static final int main_registration_view = 0x7f0c00aa;
		public static final int menu_display_voxtrotters = 0x7f0c00de;
		public static final int messages = 0x7f0c00b4;
		public static final int mms_layout_view_parent = 0x7f0c0089;
		public static final int mms_layout_view_stub = 0x7f0c008a;
		public static final int mms_view = 0x7f0c0091;
		public static final int msg_list_item = 0x7f0c0088;
		public static final int network_settings_button = 0x7f0c00a0;
		public static final int number_edit = 0x7f0c006f;
		public static final int ok_button = 0x7f0c0001;
		public static final int phone_atv = 0x7f0c0087;
		public static final int phone_number_controls = 0x7f0c00a2;
		public static final int phone_text = 0x7f0c009a;
		public static final int play_delay_edit = 0x7f0c00d6;
		public static final int play_delay_text = 0x7f0c00d5;
		public static final int play_slideshow_button = 0x7f0c0093;
		public static final int pre_slide_button = 0x7f0c005d;
		public static final int precondition_text = 0x7f0c009f;
		public static final int presence = 0x7f0c0043;
		public static final int presence_icon = 0x7f0c007f;
		public static final int primary_icon = 0x7f0c007d;
		public static final int pwInputLayout = 0x7f0c0085;
		public static final int reason_text = 0x7f0c000a;
		public static final int recipient = 0x7f0c0058;
		public static final int recipients_editor = 0x7f0c009d;
		public static final int registration_notice_text = 0x7f0c00ab;
		public static final int remove_image_button = 0x7f0c0078;
		public static final int remove_video_button = 0x7f0c00cc;
		public static final int replace_image_button = 0x7f0c0060;
		public static final int replace_video_button = 0x7f0c00cb;
		public static final int reset_phone_number_button = 0x7f0c00db;
		public static final int right_status_indicator = 0x7f0c008c;
		public static final int save_button = 0x7f0c00c6;
		public static final int save_invite_button = 0x7f0c0073;
		public static final int screen_locker = 0x7f0c0020;
		public static final int self_invitation_button = 0x7f0c00a9;
		public static final int self_invite_title_text = 0x7f0c00a3;
		public static final int send_slideshow_button = 0x7f0c00bb;
		public static final int server_url_edit = 0x7f0c006d;
		public static final int skip_button = 0x7f0c006c;
		public static final int slide_editor_view = 0x7f0c0059;
		public static final int slide_number_text = 0x7f0c00bd;
		public static final int slide_view = 0x7f0c00b6;
		public static final int slideshow_attachment_view = 0x7f0c00b7;
		public static final int slideshow_attachment_view_stub = 0x7f0c0029;
		public static final int slideshow_image = 0x7f0c00b8;
		public static final int slideshow_text = 0x7f0c00b9;
		public static final int star = 0x7f0c0044;
		public static final int start_new_call_button = 0x7f0c00b1;
		public static final int status = 0x7f0c0041;
		public static final int summary = 0x7f0c007b;
		public static final int synchronous_audio_checkbox = 0x7f0c00cf;
		public static final int tail_length_edit = 0x7f0c00d2;
		public static final int tail_length_text = 0x7f0c00d1;
		public static final int text_view = 0x7f0c008b;
		public static final int title = 0x7f0c0057;
		public static final int title_text_view = 0x7f0c00b2;
		public static final int token_edit = 0x7f0c006e;
		public static final int unread_indicator = 0x7f0c004f;
		public static final int video_attachment_view = 0x7f0c00c8;
		public static final int video_attachment_view_stub = 0x7f0c0027;
		public static final int video_thumbnail = 0x7f0c00c9;
		public static final int view_image_button = 0x7f0c0077;
		public static final int view_video_button = 0x7f0c00ca;
		/**
		 * raltenex_host_edit (0x0070) is numbered among server_url_edit 0x006d, token_edit 0x006e,
		 * number_edit 0x006f and generate_invite_button 0x0071. Where it is declared says nothing
		 * about its entry.
		 */
		public static final int raltenex_host_edit = 0x7f0c0070;
		public static final int welcome_root_view = 0x7f0c00dc;
		/**
		 * Declared last, yet this is entry 0x0054, while the highest view entry is 0x00e0. A field
		 * appended after it must take an entry no view or menu ID uses, not the number after this
		 * one.
		 */
		public static final int welcome_screen_button = 0x7f0c0054;

	}
	
	/**
	 * Declares no fields, so any reference to a member of Booleans fails to compile. The classes
	 * that do have fields take each type byte from 0x02 to 0x0c once, and none uses 0x01.
	 */
	public static final class Booleans {
	}
	
	/**
	 * Two IDs with type byte 0x0b, at entries 0x0000 (list) and 0x0001 (view_contacts_menu). No
	 * other field in this file has either name; ViewIds has only the similar item_list, at
	 * 0x7f0c0079.
	 */
	public static final class MiscIds {
		public static final int list = 0x7f0b0000;
		public static final int view_contacts_menu = 0x7f0b0001;
	}

	
}
