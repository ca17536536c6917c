/*
 * Wraps the default uncaught-exception handler so that crashes whose cause chain contains a
 * throwable whose text starts with "rx.exceptions." have their stack traces sent to the crash
 * report. Every crash is then logged and passed on to the previous handler. install does nothing
 * if the current default handler is already this wrapper.
 */
package com.tencent.calvaza.util.rxutilies;

import android.util.Log;

import com.google.common.base.Strings;
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.util.WRLog;

/**
 * RxJava 错误监控
 * RxJava经常会捕获到错误，为了能展示到RDM，就需要catch对应的crash
 */
public class RxCrashMonitor {
    private static final String RX_CRASH = "rx.exceptions.";

    public static void install() {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second install would wrap the wrapper and report each crash twice.
        if (defaultHandler instanceof RxCrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new RxCrashHandler(defaultHandler));
    }


    private static class RxCrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler;
        private int MAX_STACK_LENGTH = 500;
        private int MAX_DEEP_CAUSE = 10;

        private RxCrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            boolean rxCrash = false;
            Throwable causeParent = ex;
            int deep = 0;
            // Walks ex and its causes, stopping at null, at a self-cause, or once the counter
            // passes MAX_DEEP_CAUSE. Deep runs from 0 to 11, so at most 12 throwables are
            // inspected.
            while (causeParent != null && !Strings.isNullOrEmpty(causeParent.toString())) {
                if (causeParent.toString().startsWith(RX_CRASH)) {
                    rxCrash = true;
                    break;
                }
                if (causeParent.getCause() == causeParent || deep > MAX_DEEP_CAUSE) {
                    break;
                }
                causeParent = causeParent.getCause();
                deep++;
            }

            //rx约定crash信息必须以rx.exceptions 打头
            if (rxCrash) {
                int stackLength = 0;
                Throwable cause = ex;
                StringBuilder sb = new StringBuilder();
                // Appends each throwable's text followed by all of its frames, and a throwable
                // with no frames ends the report. It stops once the summed frame count passes 500,
                // so the last throwable is always included in full. For example, causes with 300
                // and 250 frames reach 550 and stop after the second.
                while (cause != null && cause.getStackTrace() != null && cause.getStackTrace().length > 0) {
                    sb.append(cause.toString());
                    sb.append("\n");
                    stackLength = stackLength + cause.getStackTrace().length;
                    for (StackTraceElement el : cause.getStackTrace()) {
                        sb.append(el.toString());
                        sb.append("\n");
                    }

                    // 如果cause即 自己， 则跳出
                    // or 栈长度超过上限也跳出
                    if (cause.getCause() == cause || stackLength > MAX_STACK_LENGTH) {
                        break;
                    }
                    cause = cause.getCause();
                }
                sb.append("\n");
                WRCrashReport.INSTANCE.reportToRDM(sb.toString());
            }

            // Runs for every crash, Rx-related or not; handing off to the previous handler keeps
            // the platform's normal crash handling.
            WRLog.log(Log.ERROR, "Crash", "crash happen:", ex);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }

        }
    }
}
