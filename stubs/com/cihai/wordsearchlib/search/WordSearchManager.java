// Stand-in for the dictionary SDK's WordSearchManager (a third-party online dictionary SDK, not
// served): a plain stand-in. There is no dictionary service here, so every look-up fails through the
// callback with ERROR_NO_SERVICE; a blank word fails with ERROR_EMPTY_WORD. dnsIpList is the SDK's
// preset address list, empty unless a caller sets it.
package com.cihai.wordsearchlib.search;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class WordSearchManager {
    public static final int ERROR_EMPTY_WORD = 1001;
    public static final int ERROR_NO_SERVICE = 1002;

    public static volatile List<InetAddress> dnsIpList = new ArrayList<>();

    private static final WordSearchManager INSTANCE = new WordSearchManager();

    private WordSearchManager() {
    }

    public static WordSearchManager getInstance() {
        return INSTANCE;
    }

    public void sdkSearchContent(Context context, String word, WordSearchCallback callback, String type, String params) {
        if (callback == null) {
            return;
        }
        if (word == null || word.trim().isEmpty()) {
            callback.onFailed(ERROR_EMPTY_WORD, "empty word");
            return;
        }
        callback.onFailed(ERROR_NO_SERVICE, "word search service not available: " + type);
    }
}
