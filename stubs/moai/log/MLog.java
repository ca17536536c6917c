// Stand-in for the moai framework's MLog (the maker's, not served): written from the project's callers.
package moai.log;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/** A named logger: each line goes to every handler added to it. */
public class MLog {

    private final String mName;
    private final CopyOnWriteArrayList<Handler> mHandlers = new CopyOnWriteArrayList<>();

    MLog(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void addHandler(Handler handler) {
        if (handler != null) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        if (mHandlers.remove(handler)) {
            handler.close();
        }
    }

    public Handler[] getAllHandler() {
        return mHandlers.toArray(new Handler[0]);
    }

    public void println(int level, String tag, String msg) {
        if (mHandlers.isEmpty()) {
            return;
        }
        Handler.Record r = new Handler.Record(level, tag, msg);
        for (Handler h : mHandlers) {
            h.publish(r);
        }
    }

    public void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public void v(String tag, String msg, Throwable t) {
        println(Log.VERBOSE, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public void d(String tag, String msg, Throwable t) {
        println(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public void i(String tag, String msg, Throwable t) {
        println(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public void w(String tag, String msg, Throwable t) {
        println(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public void e(String tag, String msg, Throwable t) {
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public void flush() {
        for (Handler h : mHandlers) {
            h.flush();
        }
    }
}
