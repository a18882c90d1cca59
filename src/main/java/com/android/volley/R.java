package com.android.volley;

public final class R {
	private R() {}

	public static final class dimen {
		public final static int photo_crop_stroke_width;
		public final static int photo_crop_width;
		public final static int photo_preview_size=2131100031;

		static {
			photo_crop_stroke_width=2131100029;
			photo_crop_width=2131100030;
		}

		private dimen() {}
	}

	public static final class string {
        public final static int no_internet;
        public final static int no_network_connection;
        public final static int parsing_failed;
        public final static int generic_server_down;
        public final static int generic_server_timeout;
        public final static int generic_error;
        public final static int auth_failed;

        static {
            no_internet=2131624061;
            no_network_connection=2131624062;
            parsing_failed=2131624063;
            generic_server_down=2131624002;
            generic_server_timeout=2131624003;
            generic_error=2131624001;
            auth_failed=2131623966;
        }

        private string() {}
    };
//--------------------------------------------------------
    public static final class color {
        public final static int solid_black = 2131034349;

        public final static int photo_crop_dim_color;
        public final static int photo_crop_highlight_color;

        static {
            photo_crop_dim_color = 2131034324;
            photo_crop_highlight_color = 2131034325;
        }

        private color() {
        }
    }

}
