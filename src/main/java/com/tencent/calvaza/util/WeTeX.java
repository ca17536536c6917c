/*
 * Holds process-wide static hooks: an Android Context and two pluggable delegates. One delegate
 * produces Bitmaps for a formula string and the other receives log events. Callers store each
 * piece through init or setDelegate, and later calls go through the stored static field to
 * whatever object was set. Image requests are forwarded without checking for a delegate, while
 * every log call is silently dropped when no log delegate is set.
 */
package com.tencent.calvaza.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.concurrent.Future;

public class WeTeX {
    /**
     * Null until init is called; getContext returns exactly what was stored, with no check.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static class WTImageLoader {
        private static WTImageLoaderDelegate mDelegate;

        /**
         * Forwards straight to the delegate, so setDelegate must have been called first; otherwise
         * the static field is null and this throws NullPointerException, and the same holds for
         * getBitmapFuture.
         */
        public static Bitmap getBitmap(@Nullable String str, String formula) {
            return mDelegate.getBitmap(str, formula);
        }

        public static Future<Bitmap> getBitmapFuture(@Nullable String str, String formula) {
            return mDelegate.getBitmapFuture(str, formula);
        }

        public static void setDelegate(WTImageLoaderDelegate delegate) {
            mDelegate = delegate;
        }
    }

    /**
     * Installed through WTImageLoader.setDelegate; the first argument may be null and the formula
     * is handed over unchanged.
     */
    public interface WTImageLoaderDelegate {
        Bitmap getBitmap(@Nullable String str, String formula);
        Future<Bitmap> getBitmapFuture(@Nullable String str, String formula);
    }

    public static class WTLog {
        private static WTLogDelegate mDelegate;

        public static void assertLog(String tag, String key, Throwable th) {
            // Copying the field into a local makes the null check and the call use the same
            // reference, so a concurrent setDelegate(null) cannot cause a NullPointerException
            // between them; every method below repeats this pattern.
            WTLogDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.assertLog(tag, key, th);
            }
        }

        public static void log(int priority, String tag, String key) {
            WTLogDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.log(priority, tag, key);
            }
        }

        public static void longLog(String tag, String key) {
            WTLogDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.longLog(tag, key);
            }
        }

        public static void oomLog(String key, int errorCode) {
            WTLogDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.oomLog(key, errorCode);
            }
        }

        public static void ossLog(String msg) {
            WTLogDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.ossLog(msg);
            }
        }

        public static void performLog(String str, int start, String str2) {
            WTLogDelegate delegate = mDelegate;
            if (delegate != null) {
                delegate.performLog(str, start, str2);
            }
        }

        /**
         * Passing null turns every WTLog method back into a no-op.
         */
        public static void setDelegate(WTLogDelegate delegate) {
            mDelegate = delegate;
        }
    }

    public interface WTLogDelegate {
        void assertLog(String tag, String error, Throwable th);
        void log(int priority, String tag, String msg);
        void longLog(String tag, String msg);
        void oomLog(String type, int errorCode);
        void ossLog(String msg);
        void performLog(String tag, int readTimeInMs, String msg);
    }

    /**
     * Fixed snake-case string constants; each value is close to its field name but not always
     * exact, as TypesettingLengthException shows.
     */
    public static class WTLogDefine {
        public static final String EmptyChapterIndex = "empty_chapter_index";
        public static final String EmptyEncryptKey = "empty_encrypt_key";
        public static final String FailedWriteEncryptKey = "failed_write_encrypt_key";
        public static final String GetContentFailed = "get_content_failed";
        public static final String GetContentSuccess = "get_content_success";
        public static final String GetIndexFailed = "get_index_failed";
        public static final String GetIndexInvalid = "get_index_invalid";
        public static final String GetIndexSuccess = "get_index_success";
        public static final String ImproperData = "improper_data";
        public static final String PageCursorWindowIndexException = "page_cursor_window_index_exception";
        public static final String PageIntervalException = "page_interval_exception";
        public static final String PageRangeException = "page_range_exception";
        public static final String ThreadingException = "threading_exception";
        public static final String TypesettingLengthException = "type_setting_length_exception";
    }
}
