/*
 * Turns a remote web page into a share image. init creates a hidden WRWebView, adds it to the
 * given container at the content width and loads the URL with channel and login headers; its
 * listener fires 500 ms after the page finishes. generateShareBitmap must come after that, once
 * the web view has a non-zero size: it captures the view and draws it into a fixed-width bitmap,
 * adding a gradient background, a shadow drawable and rounded corners when any outer margin is
 * set. mWebView and mOuterSpaces are the state the two calls share.
 */
package com.tencent.calvaza.user.friend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.a;

import com.qmuiteam.qmui.util.e_2;
import com.qmuiteam.qmui.util.f_2;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.aidl.R;
import com.tencent.calvaza.config.ChannelConfig;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.util.jsapi.JSApiHandler;
import com.tencent.calvaza.ui.webview.WRJsApi;
import com.tencent.calvaza.ui.webview.WRWebChromeClient;
import com.tencent.calvaza.ui.webview.WRWebView;
import com.tencent.calvaza.ui.webview.WRWebViewClient;

import java.util.HashMap;

import rx.functions.Action0;

public class WebViewSharePicture {
    private static final String TAG = "ReadingRankSharePicture";

    /**
     * Output pixels per dp; for example the share image is always 414 × 3 = 1242 px wide.
     */
    private static final int DEFAULT_DENSITY = 3;
    public static final int SHARE_BITMAP_WIDTH_DP = 414; // 图片宽度,
    public static final int DEFAULT_PADDING_HOR_DP = 47; // 默认边距
    public static final int DEFAULT_PADDING_VER_DP = 92; // 默认边距
    public static final int READING_RANK_PADDING_HOR_DP = 47; // 阅读榜边距

    private Context mContext;
    private String mUrl;
    private ViewGroup mContainerViewGroup;
    /**
     * Margins in dp, ordered left, top, right, bottom as read by init and generateShareBitmap; all
     * zeros means no background, shadow or rounding.
     */
    private int[] mOuterSpaces = { 0, 0, 0, 0 };
    private WRWebView mWebView;

    /**
     * @param url 远程WebView地址
     * @param rootViewGroup 远程WebView父容器
     * @param outerSpaces 生成图片时，上下左右添加的背景边距 dp
     * */
    public WebViewSharePicture(@NonNull final Context context, @NonNull final String url, @NonNull  final ViewGroup rootViewGroup, @NonNull final int[] outerSpaces) {
        mContext = context;
        mUrl = url;
        mContainerViewGroup = rootViewGroup;
        // An array of any other length is ignored and the zero margins stay.
        if (outerSpaces.length == 4) {
            // The caller's array is kept by reference, so later changes to it affect the next
            // bitmap.
            mOuterSpaces = outerSpaces;
        }
    }


    /**
     * Builds a JavaScript-enabled WRWebView without scroll bars, wired to the JS API and to
     * WebViewShareHandler. It creates a Handler on Looper.myLooper(), so it must run on a thread
     * that has a Looper.
     */
    public static WRWebView createWebView(Context context, final Action0 finishListener) {
        WRWebView tempView = new WRWebView(context);
        tempView.setHorizontalScrollBarEnabled(false);
        tempView.setVerticalScrollBarEnabled(false);
        tempView.getSettings().setJavaScriptEnabled(true);

        final Handler handler = new Handler(Looper.myLooper());
        WRJsApi jsApi = new WRJsApi(tempView, new WebViewShareHandler(context));
        JSApiHandler.installJsApi(tempView, WRJsApi.class);

        tempView.setWebViewClient(new WRWebViewClient(new WebViewShareHandler(context), jsApi) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The listener is posted 500 ms after onPageFinished to the handler of the
                // creating thread; a null listener is allowed and skipped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finishListener != null) {
                            finishListener.call();
                        }
                    }
                }, 500);
            }
        });

        tempView.setWebChromeClient(new WRWebChromeClient());
        tempView.setBackgroundColor(a.a(context, R.color.app_bg));
        return tempView;
    }

    /**
     * Returns null if init has not run, if the web view has no size yet, or if the capture fails.
     * Example with margins {47, 92, 47, 92}: the bitmap is 1242 px wide and (92 + 92) × 3 = 552 px
     * taller than the capture, and the content starts at (141, 276).
     */
    @Nullable
    public Bitmap generateShareBitmap() {
        View rankContainerView = mWebView;
        // Loaded before the size check but used only when there are margins, as the shadow behind
        // the content.
        Drawable drawable = a.c(mContext, com.tencent.calvaza.eink.R.drawable.share_book_picture_content_bg);
        // 内容容器无效，不可用生成长图
        if (rankContainerView == null || rankContainerView.getWidth() <= 0 || rankContainerView.getHeight() <= 0) {
            return null;
        }

        // 以内容容器视图的当前分辨率，绘制到设计稿的视图分辨中去
        Bitmap table = f_2.a(rankContainerView, (float) DEFAULT_DENSITY / e_2.a);
        if (table == null) {
            return null;
        }

        // 将绘制好的内容作为图片的纹理贴图
        Paint textureBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The MIRROR tiling never shows, because the shader is shifted onto the content rect and
        // only that rect, the capture's exact size, is painted with it.
        BitmapShader bitmapShader = new BitmapShader(table, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        textureBitmapPaint.setShader(bitmapShader);

        // create final Bitmap
        int height = table.getHeight() + ((mOuterSpaces[1] + mOuterSpaces[3]) * DEFAULT_DENSITY);
        // The width is fixed, whatever width the capture has; the height is the capture plus the
        // top and bottom margins.
        Bitmap shareBitmap = Bitmap.createBitmap(SHARE_BITMAP_WIDTH_DP * DEFAULT_DENSITY, height, Bitmap.Config.ARGB_8888);
        if (shareBitmap == null) {
            return null;
        }

        Canvas canvasShare = new Canvas(shareBitmap);
        // 按左、上边距放置内容
        int rectLeft = (mOuterSpaces[0] * DEFAULT_DENSITY);
        int rectTop = (mOuterSpaces[1] * DEFAULT_DENSITY);

        Matrix matrix = new Matrix();
        // Without this translation the texture would start at the canvas origin and look shifted
        // inside the margin-offset rect.
        matrix.setTranslate(rectLeft, rectTop);
        bitmapShader.setLocalMatrix(matrix);

        // Any non-zero margin turns on all three background steps below; with all zeros only the
        // plain rectangle is drawn.
        boolean hasBackgroundSpace = mOuterSpaces[0] !=0 || mOuterSpaces[1] !=0 || mOuterSpaces[2] !=0 || mOuterSpaces[3] !=0;

        // 微渐变的大背景
        if (hasBackgroundSpace) {
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int startColor = 0xffebedf0;
            int endColor = 0xffe9ecf0;
            // Diagonal gradient from the top-left to the bottom-right corner of the whole bitmap.
            LinearGradient gradient = new LinearGradient(0, 0, shareBitmap.getWidth(), shareBitmap.getHeight(), new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
            bgPaint.setShader(gradient);
            canvasShare.drawRect(0f, 0f, shareBitmap.getWidth(), shareBitmap.getHeight(), bgPaint);
        }

        // 阴影背景如果有边距，则需要尽量铺满相应的区域
        if (hasBackgroundSpace) {
            // The shadow reaches 30 dp × 3 = 90 px past each edge of the content.
            int shadowPadding = 30 * DEFAULT_DENSITY;
            drawable.setBounds(rectLeft - shadowPadding, rectTop - shadowPadding, table.getWidth() + rectLeft + shadowPadding, table.getHeight() + rectTop + shadowPadding);
            drawable.draw(canvasShare);
        }

        // 截图容器本身有边距，最终生成的图片需要圆角，否则直角
        if (hasBackgroundSpace) {
            // The radius resource is scaled by the same DEFAULT_DENSITY / e_2.a factor as the
            // capture.
            int radius = (int) (mContext.getResources().getDimension(com.tencent.calvaza.eink.R.dimen.common_card_radius) * DEFAULT_DENSITY / e_2.a);
            RectF rect = new RectF(rectLeft, rectTop, table.getWidth() + rectLeft, table.getHeight() + rectTop);
            canvasShare.drawRoundRect(rect, radius, radius, textureBitmapPaint);
        } else {
            RectF rect = new RectF(rectLeft, rectTop, table.getWidth() + rectLeft, table.getHeight() + rectTop);
            canvasShare.drawRect(rect, textureBitmapPaint);
        }

        // The capture is no longer needed once it has been drawn into shareBitmap; the caller owns
        // the returned bitmap.
        table.recycle();
        return shareBitmap;
    }


    /**
     * Must run before generateShareBitmap. INVISIBLE, unlike GONE, still gets a layout pass, so
     * the view gets the size the capture needs.
     */
    public void init(final Action0 finishListener) {
        mWebView = createWebView(mContext, finishListener);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVisibility(View.INVISIBLE);

        if (mContainerViewGroup != null) {
            // The content width is 414 dp minus the left and right margins, scaled by e_2.a;
            // margins of 47 and 47 give 320 × e_2.a. If the container is null the view is never
            // attached, never laid out, and generateShareBitmap returns null.
            int width = (int) ((SHARE_BITMAP_WIDTH_DP - mOuterSpaces[0] - mOuterSpaces[2]) * e_2.a);
            mContainerViewGroup.addView(mWebView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // 注入当前登录用户信息
        HashMap<String, String> extraHeaders = new HashMap<>();
        // channelId is always sent; vid and skey are added only when an account is logged in.
        extraHeaders.put("channelId", String.valueOf(ChannelConfig.getChannelId()));
        Account userInfo = AccountManager.getInstance().getCurrentLoginAccount();
        if (userInfo != null) {
            extraHeaders.put("vid", userInfo.getVid());
            extraHeaders.put("skey", userInfo.getAccessToken());
        }

        mWebView.loadUrl(mUrl, extraHeaders);
    }


    /**
     * Scheme handler for the share web view; handleFreeUrl always returns false, and all other
     * behaviour comes from DefaultHandler.
     */
    private static class WebViewShareHandler extends SchemeHandler.DefaultHandler {

        public WebViewShareHandler(Context context) {
            super(context);
        }

        @Override
        protected boolean handleFreeUrl(String url, int scene, From from) {
            return false;
        }

    }
}
