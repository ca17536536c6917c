package com.tencent.calvaza.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.calvaza.BaseActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import rx.Observable;
import rx.Subscriber;

/**
 * Activity that receives WeChat SDK callbacks. It passes each intent to IWXAPI and forwards auth
 * results to the subscriber saved by auth() or authFriends(). Only one pending subscriber is kept,
 * so a new auth call replaces it.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String SHARE_BOOK_URL = "https://share.example/wrpage/book/share/%s?autojump=1";
    public static final String MINI_PROGRAM_PIC_URL = "https://cdn.example/cover/reader_share.png";
    public static final String OLD_APP_ID = "YOUR_OLD_WECHAT_APP_ID";

    /**
     * Local error codes at the bottom of the int range, well apart from SDK codes such as -6
     * handled in onResp.
     */
    public static final int WX_SIGNATURE_ERROR = -0x7FFFFFFF;
    public static final int SEND_REQ_ERR = -0x80000000;
    private static IWXAPI api;
    /**
     * Static so the activity instance that WeChat launches can reach the subscriber created in
     * auth(); it is cleared after every onResp.
     */
    private static Subscriber<? super SendAuth.Resp> loginSubscriber;
    private static boolean isAuthing;

    public static class AuthException extends Exception {
        private int errCode;

        AuthException(int errCode, String message) {
            super(message);
            this.errCode = errCode;
        }

        public int getErrCode() {
            return errCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }
    }

    public static boolean isAuthing() {
        return isAuthing;
    }

    /**
     * Only a missing package counts as not installed. Any other lookup failure is logged and
     * treated as installed, so login is still attempted.
     */
    public static boolean isWXInstalled() {
        PackageManager packageManager = WRApplicationContext.sharedInstance().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.tencent.mm", 0);
        } catch (Exception e) {
            if (e instanceof PackageManager.NameNotFoundException) {
                return false;
            } else {
                WRLog.log(3, TAG, "check isWXInstalled fail:" + e.toString());
                return true;
            }
        }

        return packageInfo != null;
    }

    public static void setAuthing(boolean isAuthing) {
        WXEntryActivity.isAuthing = isAuthing;
    }

    /**
     * Maps SDK log calls onto WRLog using android.util.Log priorities: 2 verbose, 3 debug, 4 info,
     * 5 warn, 6 error.
     */
    private static class IWXAPILog implements ILog {
        @Override
        public void d(String s, String s1) {
            WRLog.log(3, s, s1);
        }

        @Override
        public void e(String s, String s1) {
            WRLog.log(6, s, s1);
        }

        @Override
        public void i(String s, String s1) {
            WRLog.log(4, s, s1);
        }

        @Override
        public void v(String s, String s1) {
            WRLog.log(2, s, s1);
        }

        @Override
        public void w(String s, String s1) {
            WRLog.log(5, s, s1);
        }
    }

    /**
     * Created and registered on first use and then reused. onResp clears it on user cancel, so the
     * next call registers again.
     */
    static IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(WRApplicationContext.sharedInstance(), APP_ID, true);
            api.registerApp(APP_ID);

            initWXEntryLog();
        }

        return api;
    }

    public static int getWxVersionCode() {
        PackageManager packageManager = WRApplicationContext.sharedInstance().getPackageManager();
        // Stays Integer.MAX_VALUE when the version cannot be read, so a failed read looks like the
        // newest version.
        int versionCode = Integer.MAX_VALUE;
        try {
            versionCode = packageManager.getPackageInfo("com.tencent.mm", 0).versionCode;
        } catch (Exception e) {
            WRLog.log(4, TAG, "get WeChat VersionCode faield", e);
        }
        return versionCode;
    }

    /**
     * Calls the SDK's internal signature check by reflection. If reflection fails the result is
     * true, so a failed check never reports a bad signature.
     */
    private static boolean checkWXSignature() {
        try {
            Class<?> c = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm");
            Method m = c.getDeclaredMethod("validateAppSignatureForPackage", Context.class, String.class, boolean.class);
            boolean result = (Boolean) m.invoke(null, WRApplicationContext.sharedInstance(), "com.tencent.mm", true);
            return result; 
        } catch (Exception e) {
            WRLog.log(6, TAG, "check WX Signature failed", e);
        }
        return true;
    }

    /**
     * Replaces the SDK's static logger with IWXAPILog. On failure this is only logged, and the SDK
     * keeps its own logger.
     */
    private static void initWXEntryLog() {
        try {
            Field field = Log.class.getDeclaredField("logImpl");
            field.setAccessible(true);
            field.set(null, new IWXAPILog());
        } catch (Exception e) {
            WRLog.log(6, TAG, "can not change WXAPI log to IWXAPILog", e);
        }
    }

    public static class WxRuntimeException extends RuntimeException {
        WxRuntimeException(String s) {
            super(s);
        }
    }

    /**
     * 微信登录
     */
    public static Observable<SendAuth.Resp> auth() {
        // Nothing is sent until subscription. A successful sendReq emits nothing here, because the
        // result arrives later through onResp. A failed send becomes either a signature error or a
        // generic send error.
        return Observable.create(new Observable.OnSubscribe<SendAuth.Resp>() {
            @Override
            public void call(Subscriber<? super SendAuth.Resp> subscriber) {
                loginSubscriber = subscriber;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo,snsapi_timeline,snsapi_friend";
                req.state = "calvaza_auth";
                boolean result = getApi().sendReq(req);
                WRLog.log(3, TAG, "WXapi.sendReq:" + result + ",checkArgs:" + req.checkArgs());
                WRLog.log(3, TAG, "WX Version " + getWxVersionCode());
                if (!result) {
                    if (!checkWXSignature()) {
                        WRLog.log(3, TAG, "WX_SIGNATURE is not true");
                        OsslogCollect.logReportUnLogin(OsslogDefine.WXSDKLoginFail.WX_SIGNATURE_ERROR);
                        subscriber.onError(new AuthException(WX_SIGNATURE_ERROR, "微信验证失败，请通过正规渠道安装微信客户端后登录"));
                    } else {
                        subscriber.onError(new AuthException(SEND_REQ_ERR, "微信授权请求失败"));
                    }
                }
            }
        });
    }

    /**
     * The messenger takes a thumbnail of at most 32 KB.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * Shares a web page link into a chat (toSession) or to the moments timeline, with the bitmap
     * as its thumbnail (none when null). Returns whether the request was handed to the messenger.
     */
    public static boolean shareWebPageToWX(Context context, boolean toSession, String title, Bitmap thumb,
                                           String url, String description) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        return sendToWX("webpage", toSession, message, thumb);
    }

    /**
     * Shares a book as a mini program card into a chat: the book's title, the cover as thumbnail
     * (none when null), the share page link and the description; from names where the share was
     * started (logged). No mini program account stands in the project, so the card goes as its
     * web page form (the same share link), which the messenger shows for a mini program it cannot
     * open. Returns whether the request was handed to the messenger.
     */
    public static boolean shareBookMiniProgramToWX(String bookId, String title, Bitmap cover, String shareUrl,
                                                   String description, String from) {
        WRLog.log(3, TAG, "shareBookMiniProgramToWX bookId:" + bookId + ",from:" + from);
        return shareWebPageToWX(null, true, title, cover, shareUrl, description);
    }

    /**
     * Shares a picture file into a chat (toSession) or to the moments timeline, with the bitmap as
     * its thumbnail (none when null). Returns whether the request was handed to the messenger.
     */
    public static boolean shareImageToWX(Context context, boolean toSession, String imagePath, Bitmap thumb) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);
        return sendToWX("img", toSession, new WXMediaMessage(imageObject), thumb);
    }

    /**
     * Sends the message, with the bitmap as its thumbnail (none when null), into a chat (toSession)
     * or to the moments timeline; kind starts the transaction id. Returns whether the messenger took it.
     */
    private static boolean sendToWX(String kind, boolean toSession, WXMediaMessage message, Bitmap thumb) {
        if (thumb != null && !thumb.isRecycled()) {
            message.thumbData = bmpToByteArray(thumb, THUMB_MAX_BYTES);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean result = getApi().sendReq(req);
        WRLog.log(3, TAG, "sendToWX " + kind + " toSession:" + toSession + ",sendReq:" + result + ",checkArgs:" + req.checkArgs());
        return result;
    }

    /**
     * Shares a gift (a book, or a lecture when audioId is set) as its page link: the gift's
     * message is the title (the book's title when the message is empty) and the book's title and
     * author the description. The card bitmap, when given, is the thumbnail; showBookCard only
     * says that it is the book card (the page link is shared either way). Returns whether the
     * request was handed to the messenger.
     */
    public static boolean sharePresent(Context context, String giftId, boolean toSession, String message, String audioId,
                                       long duration, Book book, String shareUrl, Bitmap cardBitmap, boolean showBookCard) {
        String bookTitle = book != null && book.getTitle() != null ? "《" + book.getTitle() + "》" : "";
        String title = message != null && !message.isEmpty() ? message : bookTitle;
        String author = book != null && book.getAuthor() != null ? book.getAuthor() : "";
        String description = author.isEmpty() ? bookTitle : bookTitle + " " + author;
        WRLog.log(3, TAG, "sharePresent giftId:" + giftId + ",audioId:" + audioId + ",duration:" + duration + ",showBookCard:" + showBookCard);
        return shareWebPageToWX(context, toSession, title, cardBitmap, shareUrl, description);
    }

    /**
     * Shares a lecture given as a gift: the lecture's title, the book's title as description, no
     * thumbnail.
     */
    public static boolean shareMyzyLecture(Context context, boolean toSession, Book book, String url, String lectureTitle) {
        String bookTitle = book != null && book.getTitle() != null ? "《" + book.getTitle() + "》" : "";
        return shareWebPageToWX(context, toSession, lectureTitle, null, url, bookTitle);
    }

    /**
     * Fills an authorize page's format with the page to return to (URL-encoded) and the state,
     * in that order.
     */
    public static String generateShareUrl(String format, String redirectUrl, String state) {
        String encoded;
        try {
            encoded = URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = redirectUrl;
        }
        return String.format(format, encoded, state);
    }

    /**
     * The bitmap as JPEG bytes of at most maxBytes: the quality is lowered step by step until it
     * fits (the lowest step is kept even if still larger). The bitmap itself is left as it is.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * 授权好友
     */
    public static Observable<SendAuth.Resp> authFriends() {
        // Same flow as auth() with only the friend scope, except that a signature failure is not
        // reported to Osslog.
        return Observable.create(new Observable.OnSubscribe<SendAuth.Resp>() {
            @Override
            public void call(Subscriber<? super SendAuth.Resp> subscriber) {
                loginSubscriber = subscriber;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_friend";
                req.state = "calvaza_auth";
                boolean result = getApi().sendReq(req);
                WRLog.log(3, TAG, "WXapi.sendReq:" + result + ",checkArgs:" + req.checkArgs());
                WRLog.log(3, TAG, "WX Version " + getWxVersionCode());
                if (!result) {
                    if (!checkWXSignature()) {
                        WRLog.log(3, TAG, "WX_SIGNATURE is not true");
                        subscriber.onError(new AuthException(WX_SIGNATURE_ERROR, "微信验证失败，请通过正规渠道安装微信客户端后登录"));
                    } else {
                        subscriber.onError(new AuthException(SEND_REQ_ERR, "微信授权请求失败"));
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // SDK errors are reported but never escape onCreate.
            getApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            WRLog.assertLog(TAG, e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent first so getIntent() returns the new intent rather than the one that created
        // the activity.
        setIntent(intent);

        try {
            getApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            WRLog.assertLog(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 请求回调
     * Used for Request
     */
    @Override
    public void onReq(BaseReq baseReq) {
        WRLog.log(3, TAG, "WXEntryActivity.onReq:" + baseReq.toString());
        // Requests from WeChat are only logged, and the activity closes at once.
        finish();
    }

    /**
     * 发送回调
     * Used for Response
     */
    @Override
    public void onResp(BaseResp baseResp) {
        WRLog.log(3, TAG, "WXEntryActivity.onResp err:" + baseResp.errCode + ", msg:" + baseResp.errStr +
                ", type:" + baseResp.getType());

        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 微信授权结果
            if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                OsslogCollect.logLogin(OsslogDefine.KEYFUNCRET_WECHAT_LOGIN_FAIL);
                OsslogCollect.logLoginWithDeviceId(OsslogDefine.KEYFUNCRET_WECHAT_LOGIN_FAIL);
                OsslogCollect.logErrorTracking("WeChatLogin",
                        baseResp.errCode,
                        String.valueOf(baseResp.getType()),
                        baseResp.errStr
                );
                if (loginSubscriber != null) {

                    switch (baseResp.errCode) {
                        // The -6 error also gets its own user message below, asking for an install
                        // from an official channel.
                        case -6:
                            // signature check failed
                            OsslogCollect.logReportUnLogin(OsslogDefine.WXSDKLoginFail.WR_SIGNATURE_ERROR);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            // clear singleton
                            api = null;
                            OsslogCollect.logReportUnLogin(OsslogDefine.WXSDKLoginFail.UNKNOWN_ERROR);
                            break;
                        default:
                            break;
                    }

                    loginSubscriber.onError(new AuthException(baseResp.errCode, baseResp.errCode == -6 ?
                            "微信验证失败，请通过正规渠道安装微信读书客户端后登录" : baseResp.errStr));
                }
                // Cleared on any auth failure, even when there is no subscriber; it is set only
                // after a successful result has been delivered.
                setAuthing(false);
            } else {
                OsslogCollect.logLogin(OsslogDefine.KEYFUNCRET_WECHAT_LOGIN_SUCC);
                OsslogCollect.logLoginWithDeviceId(OsslogDefine.KEYFUNCRET_WECHAT_LOGIN_SUCC);
                if (null != loginSubscriber) {
                    loginSubscriber.onNext((SendAuth.Resp) baseResp);
                    loginSubscriber.onCompleted();
                    setAuthing(true);
                }
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && loginSubscriber == null) {
            // message sent without a pending login, nothing to report
        } else if (baseResp.getType() == 19) {
            // ignored response type
        } else {
            // Also reached by a message-send response while a login is pending, which fails that
            // login.
            String errorMsg = "WXEntryActivity unknown code:" + baseResp.errCode +
                    ",type:" + baseResp.getType() + ",msg:" + baseResp.errStr;
            OsslogCollect.logErrorTracking(
                    "WeChatLogin",
                    baseResp.errCode,
                    String.valueOf(baseResp.getType()),
                    baseResp.errStr
            );
            if (loginSubscriber != null) {
                loginSubscriber.onError(new WxRuntimeException(errorMsg));
            }
        }
        // Every response uses up the pending subscriber, so a repeated callback cannot emit to it
        // twice.
        loginSubscriber = null;
        finish();
    }
}
