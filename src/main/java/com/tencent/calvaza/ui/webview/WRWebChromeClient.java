/*
 * Logs each console message from the page at info level through WRLog, then returns the base
 * WebChromeClient result. Any exception raised while reading an error-level message is caught and
 * logged instead of reaching the WebView.
 */
package com.tencent.calvaza.ui.webview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.tencent.calvaza.util.WRLog;

/**
 * WebChromeClient that logs console messages
 */

public class WRWebChromeClient extends WebChromeClient {

    private static final String TAG = "WRWebChromeClient";

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        WRLog.log(Log.INFO, TAG, "onConsoleMessage : " + consoleMessage.message());

        try {
            if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
                new StringBuilder(consoleMessage.message());
                consoleMessage.lineNumber();
                consoleMessage.sourceId();
            }
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "onConsoleMessage error: " + e.getMessage());
        }

        return super.onConsoleMessage(consoleMessage);
    }
}
