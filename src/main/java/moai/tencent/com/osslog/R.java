package moai.tencent.com.osslog;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 0x7f06006b;
        public static final int colorPrimary = 0x7f06006c;
        public static final int colorPrimaryDark = 0x7f06006d;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f002a;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f100018;

        private style() {
        }
    }
}
