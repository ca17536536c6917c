/*
 * Builds the share link for a gift, choosing its target page by the entry point the gift was sent
 * from. Every branch wraps a target URL inside an OAuth authorize redirect, passing the
 * URL-encoded target as redirect_uri and the gift id as state. Win-win entry points use a
 * feature-configured prefix plus the id, the free-gift detail uses the free-gift page, and all
 * others use the generic gift page, which carries the message and a ref tag.
 */
package com.tencent.calvaza.gift.model;

import android.util.Log;

import com.tencent.calvaza.feature.winwin.FeatureWinWinShareLinkText;
import com.tencent.calvaza.util.WRLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import moai.feature.Features;

public enum BookGiftFrom{
    BOOK_DETAIL_ACTION_MORE,
    BOOK_READING_VIEW,
    READING_ACTION_MORE,
    BOOK_PAY_DETAIL_DIALOG,
    BOOK_GIFT_SCHEME,
    GIFT_DETAIL_PAGE,
    BOOK_DETAIL_WIN_WIN,
    BOOK_DETAIL_BUY_WIN,
    READING_BUY_WIN,
    BOOK_FREE_OR_LIMIT_FREE_GIFT,
    READING_BUY_SEND_WIN,
    BOOK_DETAIL_FREE_GIFT,
    BOOK_DETAIL_BUY_SEND_WIN;

    private static final String GIFT_URL = "https://calvaza.qq.com/wrpage/book/gift/%s?msg=%s&ref=%s";
    private static final String FREE_GIFT_URL = "https://calvaza.qq.com/wrpage/act/gift/%s";
    private static final String WINWIN_GIFT_URL = "https://calvaza.qq.com/wrpage/act/yhyyqds/gift/%s";
    /**
     * The first %s takes the already-encoded target URL and the second takes the gift id.
     */
    private static final String GIFT_WX_REDIRECT_URL = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=${WXEntryActivity.MP_APP_ID}&redirect_uri=%s&response_type=code&scope=snsapi_base&state=%s#wechat_redirect";
    private static final String TAG = "BookGiftFrom";
    public final String shareUrl(String giftId, String msg) {
        String url = "";
        // A null message becomes "" so the trim and encoding below cannot fail.
        if (null == msg) {
            msg = "";
            WRLog.log(Log.DEBUG, TAG, "shareUrl msg null. giftId:" + giftId);
        }
        try {
            // Comparing ordinals here matches comparing the constants themselves.
            if (this.ordinal() == BOOK_PAY_DETAIL_DIALOG.ordinal() || this.ordinal() == BOOK_READING_VIEW.ordinal() || this.ordinal() == BOOK_DETAIL_WIN_WIN.ordinal()){
                String redirectUrl = Features.get(FeatureWinWinShareLinkText.class) + giftId;
                url = String.format(GIFT_WX_REDIRECT_URL, URLEncoder.encode(redirectUrl, "utf-8"), giftId);
                WRLog.log(Log.DEBUG, TAG, "shareUrl:" + url);
            }else if (this.ordinal() == BOOK_DETAIL_FREE_GIFT.ordinal()){
                String redirectUrl = String.format(FREE_GIFT_URL, giftId);
                url = String.format(GIFT_WX_REDIRECT_URL, URLEncoder.encode(redirectUrl, "utf-8"), giftId);
            } else {
                // Only the two buy-win sources set the ref tag; every other source sends an empty
                // ref.
                String ref = this.ordinal() == BOOK_DETAIL_BUY_WIN.ordinal() || this.ordinal() == READING_BUY_WIN.ordinal() ? "myzy" : "";
                // The message is encoded twice: once as a query value of the gift page, then again
                // with the whole page URL. For example, " hi there " trims to "hi there", becomes
                // "hi+there", and appears inside redirect_uri as "hi%2Bthere".
                url = String.format(GIFT_WX_REDIRECT_URL, URLEncoder.encode(String.format(GIFT_URL, giftId, URLEncoder.encode(msg.trim(), "utf-8"), ref), "utf-8"), giftId);
            }
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        // If encoding throws, url is still "", so callers get an empty string.
        return url;

    }
}
