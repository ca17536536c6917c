// Stand-in for the moai framework's LogcatHandler (the maker's, not served): written from the project's callers.
package moai.log;

import android.util.Log;

/** Writes each record to logcat at its level. */
public class LogcatHandler extends Handler {
    @Override
    public void publish(Record r) {
        Log.println(r.level < Log.VERBOSE || r.level > Log.ASSERT ? Log.INFO : r.level, r.tag, r.msg);
    }
}
