/*
 * Shows short and long toasts, text or string resource, with optional gravity, always building and
 * showing them on the main thread. Each toast() call goes through showToast, which posts to the
 * main thread when needed, and then generateCustomToast, which swaps in a styled view whose source
 * depends on the API level. makeText and getHackToast instead return plain toasts whose internal
 * handler is wrapped below Android O. The reflective handles used by both paths are resolved once
 * when the object loads, and each user checks them for null before use.
 */
package com.tencent.calvaza.util

import com.tencent.calvaza.R
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log.ERROR
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.calvaza.modulecontext.ModuleContext.app
import java.lang.reflect.Field
import java.lang.reflect.Method
import moai.core.watcher.Watchers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

object Toasts {
    /**
     * Marks duration parameters; the callers in this object pass Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ToastDuration

    /** A screen that shows the toasts sent to it through Watchers. */
    interface ToastWatcher : Watchers.Watcher {
        /**
         * Text and resource-id overloads, each with an optional gravity, match the toast()
         * overloads below; nothing in this object calls them.
         */
        fun onToast(msg: CharSequence, duration: Int)
        fun onToast(resId: Int, duration: Int)
        fun onToast(msg: CharSequence, duration: Int, gravity: Int)
        fun onToast(resId: Int, duration: Int, gravity: Int)
    }

    private const val TAG = "Toasts"

    /**
     * Each handle stays null when its lookup throws, and the failure is logged.
     */
    private val tnField: Field?
    private val tnHandlerField: Field?
    private val makeToast: Method?

    init {
        // Reads the private mTN field of Toast; isAccessible is set so later get and set calls
        // succeed.
        tnField = try {
            Toast::class.java.getDeclaredField("mTN").apply {
                isAccessible = true
            }
        } catch (e: Throwable) {
            WRLog.log(ERROR, TAG, "hack Toast Handle failed", e)
            null
        }
        tnHandlerField = try {
            // Looked up on the declared type of mTN, so a null tnField gives null through the safe
            // calls instead of throwing.
            tnField?.type?.getDeclaredField("mHandler")?.apply {
                isAccessible = true
            }
        } catch (e: Throwable) {
            WRLog.log(ERROR, TAG, "hack Toast Handle failed", e)
            null
        }

        // Only looked up on API 30 and above, the only branch of generateCustomToast that calls
        // it; getMethod finds public methods only.
        makeToast = if (Build.VERSION.SDK_INT >= 30) {
            try {
                val clazz = Class.forName("android.widget.ToastPresenter")
                val method = clazz.getMethod("getTextToastView", Context::class.java, CharSequence::class.java)
                method
            } catch (e: Throwable) {
                WRLog.log(ERROR, TAG, "hack Toast Handle failed", e)
                null
            }
        } else {
            null
        }

    }

    // Swallows exceptions thrown while the wrapped handler dispatches toast messages
    private class CatchHandler(private val impl: Handler) : Handler() {
        /**
         * super.dispatchMessage calls handleMessage below, so an Exception from the wrapped
         * handler is dropped here instead of reaching the looper; Errors still propagate.
         */
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }

        }

        /**
         * Forwards to the original TN handler, so show and hide messages behave as before.
         */
        override fun handleMessage(msg: Message) {
            impl.handleMessage(msg)
        }

    }

    // Below Android O, replaces the toast's internal TN handler with one that catches exceptions
    private fun hackToast(toast: Toast): Toast {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return toast
        }

        // Copied into locals so the null check below smart-casts them.
        val tnField = tnField
        val tnHandlerField = tnHandlerField

        if (tnField == null || tnHandlerField == null) {
            return toast
        }


        try {
            // Replaces the TN instance's mHandler with a CatchHandler around the old one; if any
            // step throws, the failure is logged and the toast is returned as it was.
            val tninstance = tnField.get(toast)
            val handler = tnHandlerField.get(tninstance) as Handler
            tnHandlerField.set(tninstance, CatchHandler(handler))
        } catch (e: Exception) {
            WRLog.log(ERROR, "Toast", "hack failed", e)
        }

        return toast
    }

    @JvmStatic
    fun getHackToast(context: Context): Toast {
        return hackToast(Toast(context))
    }

    /**
     * Builds a bold 14sp white centred TextView with the toast_bg background and the toast_width
     * dimension as its width, inside a wrap-content FrameLayout.
     */
    private fun getToastView(context: Context, text: CharSequence): View {
        val tv = TextView(context).apply {
            setBackgroundResource(R.drawable.toast_bg)
            setLayoutParams(ViewGroup.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.toast_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            val paddingVer = context.resources.getDimensionPixelSize(R.dimen.toast_padding_ver)
            val paddingHor = context.resources.getDimensionPixelSize(R.dimen.toast_padding_hor)
            setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
            gravity = Gravity.CENTER
            setTextColor(context.resources.getColor(R.color.white))
            textSize = 14f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setText(text)
        }
        return FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(tv)
        }
    }

    internal fun generateCustomToast(text: CharSequence,
                                     @ToastDuration duration: Int): Toast {
        // Below R, the styled view from getToastView is set and the toast is centred; these toasts
        // do not pass through hackToast.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Toast.makeText(app.context, text, duration)
                    .apply {
                        view = getToastView(app.context, text)
                        setGravity(Gravity.CENTER, 0, 0)
                    }
        } else {
            Toast.makeText(app.context, text, duration)
                    .apply {
                        try {
                            // A null receiver makes this a static call; if makeToast is null, the
                            // result isn't a View, or the call throws, the toast keeps the view
                            // from makeText.
                            val toastView = makeToast?.invoke(null, app.context, text)
                            if (toastView is View) {
                                view = toastView
                            }
                        } catch (e: Throwable) {
                        }
                    }
        }
    }

    private fun showToast(action: () -> Toast) {
        // Off the main thread, Observable.just(true) observed on the main-thread scheduler runs
        // the action there, so building and showing both happen on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            action().show()
        } else {
            Observable.just(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        action().show()
                    }
        }
    }

    @JvmStatic
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
        // Unlike toast(), this keeps the default view from Toast.makeText and only wraps the
        // handler below O.
        return hackToast(Toast.makeText(context, text, duration))
    }

    @JvmStatic
    fun setGravity(toast: Toast, gravity: Int): Toast {
        // Sets text gravity on the view with id R.id.message; if there is no such view, or it
        // isn't a TextView, nothing changes.
        toast.view?.findViewById<View>(R.id.message).let {
            if (it is TextView) {
                it.gravity = gravity
            }
        }
        return toast
    }

    @JvmStatic
    fun l(text: CharSequence?) {
        // Null text is ignored; l uses LENGTH_LONG and s uses LENGTH_SHORT.
        text?.let { toast(it, Toast.LENGTH_LONG) }
    }

    @JvmStatic
    fun s(text: CharSequence?) {
        text?.let { toast(it, Toast.LENGTH_SHORT) }
    }

    @JvmStatic
    fun l(resId: Int) {
        toast(resId, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun s(resId: Int) {
        toast(resId, Toast.LENGTH_SHORT)
    }

    /** A short toast of the string resource (the same as s(resId)). */
    @JvmStatic
    fun show(resId: Int) {
        s(resId)
    }

    @JvmStatic
    fun toast(resId: Int, @ToastDuration duration: Int) {
        showToast {
            // The string is resolved inside the lambda, so on the main thread when the call is
            // posted.
            val text = app.context.resources.getString(resId)
            generateCustomToast(text, duration)
        }
    }

    @JvmStatic
    fun toast(text: CharSequence?, @ToastDuration duration: Int) {
        if (text == null) return
        showToast {
            generateCustomToast(text, duration)
        }
    }

    @JvmStatic
    fun toast(resId: Int, @ToastDuration duration: Int, gravity: Int) {
        // Here the string is resolved on the calling thread before posting.
        toast(app.context.resources.getString(resId), duration, gravity)
    }

    @JvmStatic
    fun toast(text: CharSequence?, @ToastDuration duration: Int, gravity: Int) {
        if (text == null) return
        showToast {
            // Gravity is applied with zero offsets after generateCustomToast, so below R it
            // replaces the CENTER set there.
            generateCustomToast(text, duration).apply { setGravity(gravity, 0, 0) }
        }
    }

}
