package com.tencent.calvaza.scheme;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.tencent.calvaza.util.WebViewUrlParamsParser;

import java.util.Map;

/**
 * 定义WR内置的Scheme, 以内置Scheme开头的, 一律采用WRScheme处理, 不采用先判断是站点还是内置Scheme的方式.
 * CalvaZaScheme = InternalScheme | ExternalScheme
 * CalvaZaPrefix = "calvaza://"
 * InternalScheme = CalvaZaPrefix +動作名稱 + 一串參數
 * ExternalScheme = 有效的遠端URL
 */
public class WRScheme {

    /**
     * Null when the link has no '?' part; every getter checks for that before looking up a key.
     */
    private Map<String, String> mQueryParameters;
    private String mAction;

    public static final String ACTION_EMPTY = "";
    public static final String ACTION_READING = "reading";
    public static final String ACTION_FEED_BACK = "feedback";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_SEARCH_AUTHOR = "searchAuthor";
    public static final String ACTION_TO_WAKE_UP = "wakeUp";
    public static final String ACTION_IS_INSTALL = "isInstall";
    public static final String ACTION_BROWSE = "browse";
    public static final String ACTION_REVIEW = "review";
    public static final String ACTION_REVIEW_DETAIL = "reviewDetail";
    public static final String ACTION_ACCOUNT = "account";
    public static final String ACTION_BOOK_MARKET = "bMarket";
    public static final String ACTION_BOOK_DETAIL = "bDetail";
    public static final String ACTION_BOOK_INVENTORY = "booklist";
    public static final String ACTION_MEDIA_PLATFORM = "mp";
    public static final String ACTION_EXCHANGE = "exchange";
    public static final String ACTION_CHAT = "chat";
    /**
     * Not listed in SchemeHandler's switch, so links with this action reach its default branch.
     */
    public static final String ACTION_WH_PLAYER = "whPlayerPage";
    public static final String ACTION_TO_APP_MARKET = "toMarket";
    public static final String RN_ACTION_STORE_ALL_CATEGOTIES = "storeCategories";
    public static final String ACTION_STORE_CATEGOTY = "storeCategory";
    public static final String ACTION_TO_MEMBER_CARD = "memCard";
    public static final String ACTION_TO_SCHEME = "scheme";
    public static final String ACTION_RANKLIST = "ranklist";
    public static final String ACTION_HOME = "home";

    private WRScheme(String action, Map<String, String> parameters) {
        mAction = action;
        mQueryParameters = parameters;
    }

    public static final String CALVAZA_SCHEME_PREFIX = "calvaza://";

    public static WRScheme parse(String url) throws SchemeNotSupportException {
        if (Strings.isNullOrEmpty(url) || !url.startsWith(CALVAZA_SCHEME_PREFIX)) {
            return null;
        } else {
            String result = url.replaceFirst(CALVAZA_SCHEME_PREFIX, "");
            String[] parts = result.split("\\?");
            try {
                String action = parseAction(parts[0]);
                Map<String, String> parameters = null;
                // 没有其他参数的scheme
                if (parts.length >= 2) {
                    parameters = WebViewUrlParamsParser.Companion.parseParameters(parts[1]);
                }
                return new WRScheme(action, parameters);
            } catch (Exception e) {
                throw new SchemeNotSupportException("Invalid scheme parameters");
            }
        }
    }

    private static String parseAction(String actionName) {
        return Strings.isNullOrEmpty(actionName) ? ACTION_EMPTY : actionName;
    }

    public String getAction() {
        return mAction;
    }

    /**
     * Returns defaultVal when there is no map, the key is missing or empty, or the text is not a
     * valid int, such as "12a" or "3000000000".
     */
    public int getIntQueryParameter(String key, int defaultVal) {
        if (mQueryParameters == null) {
            return defaultVal;
        }
        final String value = mQueryParameters.get(key);
        if (Strings.isNullOrEmpty(value)) {
            return defaultVal;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (Exception ignore) {
                return defaultVal;
            }

        }
    }

    /**
     * Same rules as getIntQueryParameter but parses a long; the default is an int widened to long.
     */
    public long getLongQueryParameter(String key, int defaultVal) {
        if (mQueryParameters == null) {
            return defaultVal;
        }
        final String value = mQueryParameters.get(key);
        if (Strings.isNullOrEmpty(value)) {
            return defaultVal;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception ignore) {
                return defaultVal;
            }

        }
    }

    /**
     * Returns null only when the link had no query at all, the empty string for a missing or empty
     * key, and otherwise the Uri-decoded value; callers such as gotoReadBook therefore test for
     * both null and empty.
     */
    @Nullable
    public String getQueryParameter(String key) {
        if (mQueryParameters == null) {
            return null;
        } else {
            if (Strings.isNullOrEmpty(mQueryParameters.get(key))) {
                return "";
            }
            return Uri.decode(mQueryParameters.get(key));
        }
    }

    /**
     * Unlike the one-argument form, returns defaultVal for a missing map as well as for a missing
     * or empty value.
     */
    public String getQueryParameter(String key, String defaultVal) {
        if (mQueryParameters == null) {
            return defaultVal;
        } else {
            if (Strings.isNullOrEmpty(mQueryParameters.get(key))) {
                return defaultVal;
            }
            return Uri.decode(mQueryParameters.get(key));
        }
    }

    /**
     * Unchecked, so parse can throw it without callers declaring it, and handleScheme's general
     * catch turns it into a false result.
     */
    public static class SchemeNotSupportException extends RuntimeException {

        public SchemeNotSupportException(String msg) {
            super(msg);
        }
    }
}
