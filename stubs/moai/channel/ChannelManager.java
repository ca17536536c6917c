// Stand-in for the moai framework's ChannelManager (the maker's, not served): written from the project's callers.
package moai.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The distribution channel the package was built for: a number written into the APK's zip
 * comment ("channel=123" or just "123"), else the application's meta-data "CHANNEL" (or
 * "channel"); 0 when neither is there.
 */
public final class ChannelManager {

    private static volatile Integer sChannel;

    private ChannelManager() {
    }

    public static int getChannelV2(Context context) {
        Integer c = sChannel;
        if (c == null) {
            c = read(context);
            sChannel = c;
        }
        return c;
    }

    private static int read(Context context) {
        try {
            String comment = zipComment(context.getApplicationInfo().sourceDir);
            if (comment != null) {
                String s = comment.trim();
                int eq = s.indexOf('=');
                if (eq >= 0) {
                    s = s.substring(eq + 1).trim();
                }
                if (s.matches("\\d{1,9}")) {
                    return Integer.parseInt(s);
                }
            }
        } catch (Exception ignored) {
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = ai.metaData;
            if (md != null) {
                Object v = md.get("CHANNEL");
                if (v == null) {
                    v = md.get("channel");
                }
                if (v != null) {
                    return Integer.parseInt(String.valueOf(v).trim());
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /** The comment of the zip's end-of-central-directory record, or null. */
    static String zipComment(String path) throws Exception {
        if (path == null) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long len = f.length();
            int scan = (int) Math.min(len, 22 + 0xFFFF);
            byte[] tail = new byte[scan];
            f.seek(len - scan);
            f.readFully(tail);
            for (int i = scan - 22; i >= 0; i--) {
                if (tail[i] == 0x50 && tail[i + 1] == 0x4b && tail[i + 2] == 0x05 && tail[i + 3] == 0x06) {
                    int n = (tail[i + 20] & 0xff) | (tail[i + 21] & 0xff) << 8;
                    if (n == 0 || i + 22 + n > scan) {
                        return null;
                    }
                    return new String(tail, i + 22, n, StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
