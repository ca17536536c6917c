// Stand-in for the moai framework's MLogManager (the maker's, not served): written from the project's callers.
package moai.log;

import android.os.Process;

import java.io.FileInputStream;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one {@link MLog} per name. */
public final class MLogManager {

    private static final ConcurrentHashMap<String, MLog> LOGGERS = new ConcurrentHashMap<>();
    private static volatile String sProcessName;

    private MLogManager() {
    }

    public static MLog getLogger(String name) {
        MLog log = LOGGERS.get(name);
        if (log == null) {
            MLog created = new MLog(name);
            log = LOGGERS.putIfAbsent(name, created);
            if (log == null) {
                log = created;
            }
        }
        return log;
    }

    public static void flushAll() {
        for (MLog log : LOGGERS.values()) {
            log.flush();
        }
    }

    /** This process's name, read once from /proc/self/cmdline. */
    static String processName() {
        String name = sProcessName;
        if (name == null) {
            name = String.valueOf(Process.myPid());
            try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
                byte[] buf = new byte[256];
                int n = in.read(buf);
                int end = 0;
                while (end < n && buf[end] != 0) {
                    end++;
                }
                if (end > 0) {
                    name = new String(buf, 0, end, "UTF-8");
                }
            } catch (Exception ignored) {
            }
            sProcessName = name;
        }
        return name;
    }
}
