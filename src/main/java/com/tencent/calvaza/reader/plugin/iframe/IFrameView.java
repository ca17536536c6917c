/*
 * A web view that plays embedded pages inside the reader and shares touch handling with it.
 * initWebView must be called after construction. It sets up the settings, installs a client that
 * injects a stylesheet link each time a page finishes loading, and builds the gesture handler that
 * the touch methods delegate to. Each touch dispatched to the view goes both to the page and to
 * that handler, and the view always reports it consumed. releaseWebView clears and destroys the
 * view, after which the instance must not be used.
 */
package com.tencent.calvaza.reader.plugin.iframe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.reader.container.touch.TouchHandler;
import com.tencent.calvaza.reader.container.touch.TouchInterface;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.util.jsapi.JSApiHandler;
import com.tencent.calvaza.ui.webview.WRJsApi;
import com.tencent.calvaza.ui.webview.WRWebView;
import com.tencent.calvaza.ui.webview.WRWebViewClient;
import com.tencent.calvaza.ui.webview.WebViewExplorer;

public class IFrameView extends WRWebView implements TouchInterface {

    /**
     * Created in initGesture; the touch methods need it to be set.
     */
    private TouchHandler mTouchHandler;
    private static final String CSS_URL = "https://res.example/reader/cover/script/WREpubMPVideo.css";

    private static class MPVideoWebViewClient extends WRWebViewClient {
        public MPVideoWebViewClient(SchemeHandler schemeHandler, JSApiHandler.JsApi jsApi) {
            super(schemeHandler, jsApi);
        }

        /**
         * Builds a script that creates a stylesheet link element with the given URL as href and
         * appends it to the document head.
         */
        private String linkNodeHtml(String url) {
            String head =
                    "var styleNode = document.createElement('link');\n" +
                            "styleNode.rel = \"stylesheet\";\n" +
                            "styleNode.type = \"text/css\";\n";

            String linkTemplate = head +
                    "styleNode.href = \"_href_\";\n";

            String reval = linkTemplate.replace("_href_", url);

            return reval + "document.getElementsByTagName('head')[0].appendChild(styleNode);\n";
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view instanceof WRWebView) {
                // The script is run as a javascript: URL after the base client has handled the
                // finished page.
                String js = "javascript:" + linkNodeHtml(CSS_URL);
                ((WRWebView) view).exec(js);
            }
        }
    }

    public IFrameView(Context context) {
        super(context);
    }
    private void initGesture(){
        ReaderGestureDetector gestureDetector=new ReaderGestureDetector(getContext(),"MPVideoView");
        gestureDetector.setReaderGesture(new ReaderGestureDetector.ReaderGesture(){
            // Swipes that start within 48 dp of the view's bottom, where the player toolbar sits,
            // are reported handled. Other swipes go to the default handling.
            private int playToolbarHeight= QMUIDisplayHelper.dp2px(IFrameView.this.getContext(),48);
            @Override
            public boolean scrollLeft(MotionEvent start, MotionEvent end) {
                if(start.getY()>IFrameView.this.getHeight()-playToolbarHeight){
                    //底部
                    return true;
                }
                return super.scrollLeft(start, end);
            }

            @Override
            public boolean scrollRight(MotionEvent start, MotionEvent end) {
                if(start.getY()>IFrameView.this.getHeight()-playToolbarHeight){
                    //底部
                    return true;
                }
                return super.scrollRight(start, end);
            }

            @Override
            public boolean onClick(MotionEvent e) {
                // Taps are always reported handled by the detector.
                return true;
            }
        });
        mTouchHandler = new TouchHandler();
        // The detector is the only candidate the touch handler consults.
        mTouchHandler.setCandidates(new TouchInterface[]{gestureDetector});
    }
    /**
     * Tests whether the event point lies inside the rectangle at the view's window position and
     * size. The right and bottom edges are excluded.
     */
    private boolean isEventInView(MotionEvent ev){
        int[] windowPos = new int[2];
        this.getLocationInWindow(windowPos);
        int anchorX = windowPos[0];
        int anchorY = windowPos[1];
        int width = getWidth();
        int height = getHeight();
        int rpX=(int) ev.getX();
        int rpY=(int) ev.getY();
        return rpX >= anchorX&& rpX < (anchorX + width)
                && rpY >= anchorY&& rpY < (anchorY + height);
    }


    @Override
    public void resetTouch() {
        mTouchHandler.resetTouch();
    }

    @Override
    public void cancel() {
        mTouchHandler.cancel();
    }

    @Override
    public boolean interceptTouch(MotionEvent ev) {
        return mTouchHandler.interceptTouch(ev);
    }

    @Override
    public boolean onLogicTouchEvent(MotionEvent event) {
        // The web view's own dispatch runs first so the page still receives the event, then the
        // gesture handler sees it. Returning false leaves the event unclaimed at this level.
        super.dispatchTouchEvent(event);
        mTouchHandler.onLogicTouchEvent(event);
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through onLogicTouchEvent and is reported consumed, so parents never
        // see it as unhandled.
        onLogicTouchEvent(ev);
        return true;
    }

    @Override public boolean iteratorIntercept(@NonNull MotionEvent ev){
        // This view never claims an event during iterated interception.
        return false;
    }

    /**
     * History and cache are cleared and a blank page is loaded to stop the current content before
     * pausing and destroying the view.
     */
    public void releaseWebView() {
        this.clearHistory();
        this.clearCache(true);
        this.loadUrl("about:blank");
        this.onPause();
        this.removeAllViews();
        this.destroyDrawingCache();
        this.destroy();
    }

    public void initWebView() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pages without a declared charset are decoded as GBK.
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

        // DOM storage is on, text zoom is fixed at 100 percent regardless of the system font
        // scale, and mixed secure and insecure content is always allowed.
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        this.setWebChromeClient(new WebChromeClient());
        SchemeHandler.DefaultHandler defaultHandler = new SchemeHandler.DefaultHandler(getContext());
        this.setWebViewClient(new MPVideoWebViewClient(defaultHandler, new WRJsApi(this, defaultHandler)));
        WebViewExplorer.setZoomControlGone(this);
        this.requestFocus(View.FOCUS_DOWN);
        // Gesture setup comes last, so the touch methods work only after initWebView has run.
        initGesture();
    }
}
