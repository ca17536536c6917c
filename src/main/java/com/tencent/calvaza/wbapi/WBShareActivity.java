/*
 * Shares text, an image or a web page to Weibo through the Weibo SDK. Callers use the static
 * shareToWB and shareWebPageToWB helpers, which build SDK objects and start this activity with
 * them as parcelable extras. onCreate reads the extras back into one WeiboMultiMessage and sends
 * it through a lazily built share handler. When the Weibo client returns, onActivityResult passes
 * the result to that handler with this activity as callback, so a success, cancel or fail toast is
 * shown, and then the activity finishes.
 */
package com.tencent.calvaza.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.common.a.ai;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.sqlitelint.R;
import com.tencent.calvaza.BaseActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.wxapi.WXEntryActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class WBShareActivity extends BaseActivity implements WbShareCallback {
    private static final String TAG = "WBShareActivity";
    public final static String SHARE_BOOK_URL = "https://calvaza.qq.com/wrpage/book/share/%s";
    public static final String SHARE_BOOK_COMIC_URL = "https://calvaza.qq.com/wrpage/comic/detail/%s";

    /**
     * Extra keys written by sendMessage and read by onCreate; both sides must use the same
     * constants or the parts arrive as null.
     */
    private static final String IMAGE = "image";
    private static final String TEXT = "text";
    private static final String WEBPAGE = "webpage";

    /**
     * Built once per activity in getShareHandler and reused by onActivityResult to decode the
     * client's reply.
     */
    private WbShareHandler mShareHandler;
    private AuthInfo mAuthInfo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Every part is optional: a missing extra leaves its field unset, so the message carries
        // only what the helper supplied.
        TextObject textObject = getIntent().getParcelableExtra(TEXT);
        if (textObject != null) weiboMessage.textObject = textObject;
        ImageObject imageObject = getIntent().getParcelableExtra(IMAGE);
        if (imageObject != null) weiboMessage.imageObject = imageObject;
        WebpageObject webpageObject = getIntent().getParcelableExtra(WEBPAGE);
        // A web page goes into mediaObject, not into a field of its own.
        if (webpageObject != null) weiboMessage.mediaObject = webpageObject;
        try {
            WbShareHandler shareHandler = getShareHandler(this);
            shareHandler.shareMessage(weiboMessage, false);
        } catch (Throwable tr) {
            // 分享抛出异常时，延迟 1s 后关闭当前页面
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> finish());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 接收微博客户端返回的分享结果
        mShareHandler.doResultIntent(data, this);
        // Finishes after any outcome; the activity exists only to carry one share round trip.
        finish();
    }

    @Override
    public void onWbShareSuccess() {
        Toasts.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareCancel() {
        Toasts.makeText(this, "分享已取消", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareFail() {
        Toasts.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up the Weibo client's package info through the application context, so it can be
     * called without an activity.
     */
    public static boolean isWeiboInstalled() {
        PackageManager packageManager = WRApplicationContext.sharedInstance().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo("com.sina.weibo", 0);
        } catch (Exception e) {
            // Only a missing package counts as not installed. Any other lookup failure is logged
            // and reported as installed.
            if (e instanceof PackageManager.NameNotFoundException) {
                return false;
            } else {
                WRLog.log(Log.DEBUG, TAG, "check isWXInstalled fail:" + e.toString());
                return true;
            }
        }
        return packageInfo != null;
    }

    /**
     * 创建一个分享处理器
     *
     * @return ShareHandler
     */
    private WbShareHandler getShareHandler(Activity activity) {
        if (mShareHandler == null) {
            // The AuthInfo and the SDK install run only on the first call for this instance.
            if (mAuthInfo == null) {
                mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
                WbSdk.install(activity, mAuthInfo);
            }
            mShareHandler = new WbShareHandler(activity);
        }
        // Registration runs on every call, not only when the handler is first created.
        mShareHandler.registerApp(); // 将应用注册到微博客户端
        return mShareHandler;
    }

    /**
     * Null parts are still put as extras. onCreate's null checks then skip them, so one method
     * serves every share mix.
     */
    private static void sendMessage(TextObject textObject, ImageObject imageObject, WebpageObject webpageObject, Activity context) {
        Intent intent = new Intent(context, WBShareActivity.class);
        intent.putExtra(TEXT, textObject);
        intent.putExtra(IMAGE, imageObject);
        intent.putExtra(WEBPAGE, webpageObject);
        context.startActivity(intent);
    }

    public static void shareWebPageToWB(String title, String description, String actionUrl, Activity context, Bitmap bitmap) {
        // The title doubles as the text part, and no separate image is attached.
        sendMessage(getTextObj(title), null, getWebPageObj(title, description, actionUrl, context, bitmap), context);
    }

    public static void shareToWB(String text, Activity activity) {
        sendMessage(getTextObj(text), null, null, activity);
    }

    public static void shareToWB(Bitmap bitmap, Activity activity) {
        sendMessage(null, getImageObj(bitmap, activity), null, activity);
    }

    public static void shareToWB(String text, Bitmap bitmap, Activity activity) {
        sendMessage(getTextObj(text), getImageObj(bitmap, activity), null, activity);
    }

    /**
     * A null result leaves the text part out of the message, because sendMessage and onCreate pass
     * nulls through untouched.
     */
    private static TextObject getTextObj(String text) {
        if (ai.isNullOrEmpty(text)) {
            return null;
        }
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * Returns null for a null bitmap, which drops the image part. Otherwise the shrunk bitmap is
     * the image and the launcher icon is always the thumbnail.
     */
    private static ImageObject getImageObj(Bitmap origin, Activity activity) {
        if (origin == null) {
            return null;
        }
        Bitmap bitmap = shrinkBitmap(origin);
        ImageObject imageObject = new ImageObject();
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        imageObject.setImageObject(bitmap);
        imageObject.setThumbImage(thumb);
        return imageObject;
    }

    private static Bitmap shrinkBitmap(Bitmap bitmap) {
        // Passes 500 * 1024 = 512,000 as the size argument, then decodes the returned bytes back
        // into a Bitmap for the SDK.
        byte[] bytes = WXEntryActivity.bmpToByteArray(bitmap, 500 * 1024);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static WebpageObject getWebPageObj(String title, String description, String actionUrl, Activity context, Bitmap bitmap) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every shared page its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 设置缩略图，没有传入图片时使用应用图标
        Bitmap thumb = bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
}
