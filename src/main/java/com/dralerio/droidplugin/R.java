package com.dralerio.droidplugin;

public final class R {
    public static final class string {
        public static final int owner_name = 0x7f060045,
		app_title = 0x7f060014,
		share_to = 0x7f060017,
		share_facebook = 0x7f06005a,
		share_instagram = 0x7f06005b,
		share_tencent_mm = 0x7f060016,
		permission_request_notification_with_subtitle = 0x7f060046,
		config_appsAuthorizedForSharedAccounts = 0x7f060020,
		service_name_plugin_manager_service = 0x7f060015,
		stub_name_activity = 0x7f06005e,
		stub_name_povider = 0x7f06005f,
		stub_name_service = 0x7f060060;
    }

    public static final class mipmap {
        public static final int notification_app_icon_identification = 0x7f030002;
    }

	public static final class style {
        public static final int DroidPluginTheme = 0x7f090018,
		DroidPluginThemeDialog = 0x7f090019;
	}
	
	public static final class layout {
        public static final int notification_empty_layout = 0x7f04004e,
		share_activity_dialog_layout = 0x7f04005a;
    }

    public static final class drawable {
        public static final int baiduyun_notifybar = 0x7f02005c,
		cf_notifybar = 0x7f020060,
		clashofclans_notifybar = 0x7f020061,
		fb_notifybar = 0x7f02006c,
		main_grid_item_pkg_icon_superscript = 0x7f02007c,
		mm_notifybar = 0x7f02007d,
		momo_notifybar = 0x7f0200a7,
		notification_default = 0x7f0200a8,
        plugin_activity_loading = 0x7f0200aa,
		plugin_activity_loading_bitmap = 0x7f0200ab,
		qq_notifybar = 0x7f0200b1,
		teiba_notifybar = 0x7f0200ca,
		weibo_notifybar = 0x7f0200d4;

		public static final int share_app_icon = 0x7f0200c1,
		share_facebook = 0x7f0200c2,
		share_instagram = 0x7f0200c3,
		share_webchat = 0x7f0200c4;
	}

	public static final class id {
        public static final int app_icon = 0x7f0c0091,
		app_label = 0x7f0c0095,
		empty = 0x7f0c00ca;
    }
}
