/*
 * Sets up the WeTeX layer with the app context, then the plugins, then routes WeTeX logging into
 * the app's own loggers. The delegate installed by initLog forwards each kind of log call with its
 * arguments unchanged. Plain, assert, long and performance logs go to WRLog, while OOM and reader
 * OSS messages go to OsslogCollect.
 */
package com.tencent.calvaza.reader;

import android.content.Context;

import com.tencent.calvaza.reader.plugin.Plugins;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WeTeX;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

public class WeTeXContext {

    public static void init(Context ctx) {
        System.currentTimeMillis();
        // WeTeX.init runs before Plugins.init, and the log delegate is installed only after both
        // have run.
        WeTeX.init(ctx);
        Plugins.init();
        initLog();
        System.currentTimeMillis();
    }

    private static void initLog() {
        WeTeX.WTLog.setDelegate(new WeTeX.WTLogDelegate() {
            @Override
            public void log(int level, String tag, String str) {
                WRLog.log(level, tag, str);
            }

            @Override
            public void assertLog(String logTag, String info, Throwable throwable) {
                WRLog.assertLog(logTag, info, throwable);
            }

            @Override
            public void longLog(String tag, String msg) {
                WRLog.longlog(tag, msg);
            }

            @Override
            public void oomLog(String oomTag, int level) {
                OsslogCollect.logOOMCatched(oomTag, level);
            }

            @Override
            public void ossLog(String msg) {
                OsslogCollect.logReader(msg);
            }

            @Override
            public void performLog(String prefix, int cost, String msg) {
                WRLog.perf(prefix, cost, msg);
            }
        });
    }
}
