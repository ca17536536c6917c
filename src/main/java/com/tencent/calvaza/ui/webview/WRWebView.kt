/*
 * Configures a nested-scroll WebView for the app's pages. During construction, init enables
 * JavaScript and DOM storage, adds app and screen details to the user agent, and prepares a white
 * fade drawable. When the bottom-fade flag is set and scrolling has reached the end of its range,
 * dispatchDraw paints that fade over the bottom 96 dp. Attach and detach events feed a lifecycle
 * subject, text selection can be redirected to a caller-supplied ActionMode, and overscroll-mode
 * failures that mention the WebView are swallowed.
 */
package com.tencent.calvaza.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.ActionMode
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopWebView
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.weread.qr.R
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.WRLog
import com.trello.rxlifecycle.android.FragmentEvent
import java.util.Locale
import moai.core.utilities.deviceutil.Devices
import rx.subjects.BehaviorSubject

open class WRWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.webViewStyle): QMUIContinuousNestedTopWebView(context, attrs, defStyle) {

    /**
     * Read on every dispatchDraw to decide whether to paint the bottom fade.
     */
    private var shouldShowBottomGradient: Boolean = false

    /**
     * A BehaviorSubject replays the latest event to new subscribers; it receives ATTACH and DETACH
     * from the window callbacks.
     */
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()
    /**
     * Fade height in pixels, converted from 96 dp for this context's density.
     */
    private val gradientDistance = QMUIDisplayHelper.dp2px(context, 96)
    private val gradientDrawable = GradientDrawable()

    var cacheKey: String? = null

    /** When set, text selection shows this mode instead of the system's selection toolbar. */
    var customActionMode: ActionMode? = null

    fun setShouldShowBottomGradient(shouldShowBottomGradient: Boolean) {
        this.shouldShowBottomGradient = shouldShowBottomGradient
    }



    /**
     * Converts the top bar height from pixels to dp by dividing by density and truncating; for
     * example, 144 px at density 3.0 gives 48.
     */
    override fun getExtraInsetTop(density: Float): Int {
        return (this.resources.getDimensionPixelSize(R.dimen.topbar_height)/
                QMUIDisplayHelper.getDensity(context)).toInt()
    }

    /**
     * Runs during base construction, before any subclass property initializers, so an overriding
     * init cannot rely on subclass fields.
     */
    init {
        init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected open fun init() {
        // Fades from fully transparent white at the top to opaque white at the bottom.
        gradientDrawable.colors = intArrayOf(QMUIColorHelper.setColorAlpha(Color.WHITE, 0.0f), Color.WHITE)
        gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM

        this.removeJavascriptInterface("searchBoxJavaBridge_")

        this.settings.javaScriptEnabled = true
        this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        val app = WRApplicationContext.sharedContext()

        val screen = Devices.getScreenWidth(app).toString() + "x" + Devices.getScreenHeight(app).toString()
        // Example: "CalvaZa/<version> (Android; 30; Screen/1080x2340; Scale/2.75)".
        val wxInfo = "CalvaZa/" + AppConfig.appVersion + " (Android; " +
                Devices.getDeviceInfos(app).sdkIntVersion + "; Screen/" +
                screen + "; Scale/" +
                Devices.getDensity(app) + ")"

        val userAgent = this.settings.userAgentString
        // Appends the app suffix only when it is absent, so repeated init calls on the same
        // settings don't stack it.
        if (userAgent == null || !userAgent.contains(wxInfo)) {
            this.settings.userAgentString = userAgent + " " + wxInfo
        }
        this.settings.domStorageEnabled = true

        // Enables remote debugging of web contents for the whole process, but only when
        // BonusHelper allows it.
        if (BonusHelper.canShowBonus()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }


    fun exec(jsCode: String) {
        evaluateJavascript(jsCode, null)
    }

    /**
     * The lifecycle event is emitted before the superclass handles attachment; detach follows the
     * same order.
     */
    override fun onAttachedToWindow() {
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetachedFromWindow()
    }

    override fun setOverScrollMode(mode: Int) {
        // Failures whose message mentions the WebView are logged and ignored; anything else is rethrown.
        try{
            super.setOverScrollMode(mode)
        }catch (e: Exception){
            // The match is case-insensitive; a null message counts as no match and is rethrown.
            if (e.message?.lowercase(Locale.getDefault())?.contains("webview") == true) {
                WRLog.log(Log.WARN, TAG, "setOverScrollMode fail", e)
            } else {
                throw e
            }
        }
    }

    /**
     * A no-op mode that customActionMode can hold so no system selection toolbar is shown.
     */
    object EmptyActionMode : ActionMode() {
        override fun setTitle(resId: Int) {}

        override fun setTitle(title: CharSequence?) {}

        override fun setSubtitle(resId: Int) {}

        override fun setSubtitle(subtitle: CharSequence?) {}

        override fun setCustomView(view: View?) {}

        override fun invalidate() {}

        override fun finish() {}

        /**
         * Every getter returns null, declared Nothing? because null is the only value it can
         * produce.
         */
        override fun getMenu(): Nothing? {
            return null
        }

        override fun getTitle(): Nothing? {
            return null
        }

        override fun getSubtitle(): Nothing? {
            return null
        }

        override fun getCustomView(): Nothing? {
            return null
        }

        override fun getMenuInflater(): Nothing? {
            return null
        }
    }

    /**
     * When customActionMode is set, it is returned and the callback is never invoked, so no system
     * toolbar starts.
     */
    override fun startActionMode(callback: ActionMode.Callback): ActionMode {
        return this.customActionMode ?: super.startActionMode(callback)
    }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode {
        return this.customActionMode ?: super.startActionMode(callback, type)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Paints only when flagged and scrolled to at least the end of the scroll offset range,
        // that is, at the bottom of the content.
        if (shouldShowBottomGradient && currentScroll >= getScrollOffsetRange()) {
            canvas.save()
            // The canvas uses scrolled content coordinates, so the strip starts at scrollY +
            // height - gradientDistance; for example, 500 + 1000 - 288 = 1212.
            canvas.translate(0f, (scrollY + height - gradientDistance).toFloat())
            gradientDrawable.setBounds(0, 0, width, gradientDistance)
            gradientDrawable.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * The superclass applies safe-area insets only when isNeedDispatchSafeAreaInset holds;
     * otherwise the insets pass through unchanged.
     */
    override fun applySystemWindowInsets21(insets: WindowInsetsCompat?): WindowInsetsCompat? {
        return if (isNeedDispatchSafeAreaInset) {
            super.applySystemWindowInsets21(insets)
        } else {
            insets
        }
    }

    companion object {
        private const val TAG = "WRWebView"
    }
}
