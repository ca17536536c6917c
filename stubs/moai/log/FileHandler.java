// Stand-in for the moai framework's FileHandler (the maker's, not served): written from the project's callers.
package moai.log;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Appends records at or above a level to dir/name, each line prefixed by the format: %mm month,
 * %dd day, %HH hour, %MM minute, %SS second, %sss millisecond, %level (V/D/I/W/E/A), %pid,
 * %pname (process name), %tid, %tname, %tag. A null or empty format writes the message alone.
 * Writes happen under this object's lock; the file is reopened when it was deleted or moved.
 */
public class FileHandler extends Handler {

    private final File mFile;
    private final int mLevel;
    private final String mFormat;
    private OutputStream mOut;

    public FileHandler(String dir, String name) {
        this(dir, name, Log.VERBOSE, null);
    }

    public FileHandler(String dir, String name, int level, String format) {
        mFile = new File(dir, name);
        mLevel = level;
        mFormat = format;
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public synchronized void publish(Record r) {
        if (r.level < mLevel) {
            return;
        }
        write(format(r) + r.msg + "\n");
    }

    /** Appends text as it is (queued lines are already formatted). */
    synchronized void write(String text) {
        try {
            if (mOut == null || !mFile.exists()) {
                closeQuietly();
                File parent = mFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                mOut = new FileOutputStream(mFile, true);
            }
            mOut.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            closeQuietly();
        }
    }

    String format(Record r) {
        if (mFormat == null || mFormat.isEmpty()) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(r.time);
        return mFormat
                .replace("%sss", pad(c.get(Calendar.MILLISECOND), 3))
                .replace("%mm", pad(c.get(Calendar.MONTH) + 1, 2))
                .replace("%dd", pad(c.get(Calendar.DAY_OF_MONTH), 2))
                .replace("%HH", pad(c.get(Calendar.HOUR_OF_DAY), 2))
                .replace("%MM", pad(c.get(Calendar.MINUTE), 2))
                .replace("%SS", pad(c.get(Calendar.SECOND), 2))
                .replace("%level", levelName(r.level))
                .replace("%pname", MLogManager.processName())
                .replace("%pid", String.valueOf(Process.myPid()))
                .replace("%tname", r.tname)
                .replace("%tid", String.valueOf(r.tid))
                .replace("%tag", r.tag);
    }

    static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            case Log.ASSERT: return "A";
            default: return String.valueOf(level);
        }
    }

    private static String pad(int v, int width) {
        StringBuilder s = new StringBuilder(String.valueOf(v));
        while (s.length() < width) {
            s.insert(0, '0');
        }
        return s.toString();
    }

    @Override
    public synchronized void flush() {
        if (mOut != null) {
            try {
                mOut.flush();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public synchronized void close() {
        closeQuietly();
    }

    private void closeQuietly() {
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException ignored) {
            }
            mOut = null;
        }
    }
}
