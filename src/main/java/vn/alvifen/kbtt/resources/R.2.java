package vn.alvifen.kbtt.resources;

/**
 * Resource id constants.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher = 0x7f0700b3;
    }

    public static final class string {
        private string() {}
        public static final int facebook_app_id = 0x7f0e004a;
        public static final int facebook_app_name = 0x7f0e004b;
        public static final int facebook_app_scheme = 0x7f0e004c;
        public static final int facebook_client_token = 0x7f0e004d;
        public static final int fb_login_protocol_scheme = 0x7f0e004e;
        public static final int msg_token_fmt = 0x7f0e0058;
        public static final int vaogame = 0x7f0e0062;
    }
}
