/*
 * When an account exists, loads the small cover image for imgUrl and then shares a web page built
 * from the title, message, URL and that bitmap through WXEntryActivity. The constructor passes the
 * context, fragment and transition type to the base Scheme and keeps the share fields here. The
 * share runs later, inside the image subscriber. If the load gives no bitmap, nothing is shared,
 * and load errors are only logged. With no account, intentWhenNoAccount returns null.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.moai.diamond.request.Response;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.gift.model.ShareTo;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.WRImgLoader;
import com.tencent.calvaza.wxapi.WXEntryActivity;

import rx.functions.Action1;

/**
 * 通过 scheme 直接分享网页到微信
 */
public class ShareScheme extends Scheme {
    Context context;
    ShareTo shareTo;
    String title;
    String msg;
    String url;
    private String imgUrl;

    public ShareScheme(Context context, CalvaZaFragment fragment,
                       TransitionType transitionType,
                       ShareTo shareTo,
                       String imgUrl,
                       String title,
                       String msg,
                       String url,
                       String promoteId) {
        super(context, fragment, transitionType);
        this.context = context;
        this.shareTo = shareTo;
        this.imgUrl = imgUrl;
        this.title = title;
        this.msg = msg;
        this.url = url;
        // mPromoteId is not declared in this class and is assigned directly here rather than
        // passed through super.
        this.mPromoteId = promoteId;

    }

    @Override
    void handleHasAccount() {
        // The cover is loaded asynchronously, so handleHasAccount returns before any share
        // happens, and the share runs in the subscriber callback.
        WRImgLoader.getInstance().getCover(mContext, imgUrl, Covers.Size.Small).build().send()
                .subscribe(new Action1<Response<Bitmap>>() {
                    @Override
                    public void call(Response<Bitmap> response) {
                        // Both the resource and the bitmap inside it are checked, so a missing or
                        // empty image skips the share with no log and no message.
                        if (response.getResource() != null && response.getResource().get() != null) {
                            Bitmap bitmap = response.getResource().get();
                            // The boolean is true only for ShareTo.FRIENDS, and every other
                            // ShareTo value passes false.
                            WXEntryActivity.shareWebPageToWX(context, shareTo == ShareTo.FRIENDS, title, bitmap, url, msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed image load is logged at debug level only, so the user sees no
                        // share and no error.
                        WRLog.log(Log.DEBUG, "ShareScheme", "handleHasAccount fail:" + throwable.toString());
                    }
                });
    }

    @Override
    Intent intentWhenNoAccount() {
        return null;
    }
}
