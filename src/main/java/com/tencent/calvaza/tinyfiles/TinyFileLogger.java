/*
 * A sink for TinyFileLogUtils reports, with or without a level and a throwable.
 */
package com.tencent.calvaza.tinyfiles;

public interface TinyFileLogger {
    void report(String message, String level, Throwable throwable);
    void report(String msg);
}
