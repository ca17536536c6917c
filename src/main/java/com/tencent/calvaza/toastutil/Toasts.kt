/*
 * Builds and shows custom toasts for the app context. Each toast gets a centered, bold, white
 * message in a fixed-width TextView, wrapped in a FrameLayout. It is placed bottom-center, offset
 * upward by ToastModule.bottomPadding. Every public entry point goes through showToast, which
 * builds and shows the toast on the main thread. Null messages are dropped and the call returns
 * Unit.
 */
package com.tencent.calvaza.toastutil

import com.tencent.calvaza.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.modulecontext.ModuleContext
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@SuppressLint("ShowToast")
object Toasts {

    /**
     * Replaces the platform toast view with the custom view, then sets bottom-center gravity with
     * the current padding.
     */
    private fun generateCustomToast(text: CharSequence, @ToastDuration duration: Int): Toast {
        val toast = Toast.makeText(ModuleContext.app.context, text, duration)
        toast.view = getToastView(ModuleContext.app.context, text)

        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, ToastModule.bottomPadding())
        return toast
    }

    private fun getToastView(context: Context, text: CharSequence): View {
        val message = TextView(context)
        message.setBackgroundResource(R.drawable.toast_bg)
        // Width comes from a dimension resource while height wraps the text, so long messages grow
        // downward in lines instead of widening.
        val width = context.resources.getDimensionPixelSize(R.dimen.toast_width)
        val verticalPadding = context.resources.getDimensionPixelSize(R.dimen.toast_padding_ver)
        val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.toast_padding_hor)
        message.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        message.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        message.gravity = Gravity.CENTER
        message.setTextColor(ContextCompat.getColor(context,R.color.white))
        // The text size is assigned inside FontSizeManager.fontAdaptive's block, from
        // toFontSize(14f), instead of being set directly.
        FontSizeManager.fontAdaptive(message) {
            textSize = FontSizeManager.toFontSize(14f)
        }
        message.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        message.text = text

        // The FrameLayout is the toast's root view; the TextView's fixed width is applied as its
        // child layout parameter.
        val layout = FrameLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        layout.addView(message)
        return layout
    }

    /**
     * The action builds the toast as well as showing it, so view creation also happens on the main
     * thread. The main-thread path runs synchronously; any other thread posts the action through
     * the main-thread scheduler.
     */
    private fun showToast(action: () -> Toast) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            action().show()
        } else {
            Observable.just(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { action().show() }
        }
    }

    /**
     * Shows msg for Toast.LENGTH_LONG; a null msg shows nothing.
     */
    fun l(msg: CharSequence?) = msg?.let {
        toast(msg, Toast.LENGTH_LONG)
    } ?: Unit

    fun l(@StringRes resId: Int) = toast(resId, Toast.LENGTH_LONG)

    fun toast(msg: CharSequence?, @ToastDuration duration: Int) = msg?.run {
        showToast {
            generateCustomToast(this, duration)
        }
    } ?: Unit

    /**
     * The string is resolved inside the action, so the lookup runs on the main thread.
     */
    fun toast(@StringRes resId: Int, @ToastDuration duration: Int) {
        showToast {
            generateCustomToast(ModuleContext.app.context.resources.getString(resId), duration)
        }
    }

    /**
     * The gravity passed here overrides the bottom-center placement, and its zero offsets drop the
     * bottom padding.
     */
    fun toast(msg: CharSequence?, @ToastDuration duration: Int, gravity: Int) = msg?.run {
        showToast {
            generateCustomToast(this, duration).apply {
                setGravity(gravity, 0, 0)
            }
        }
    } ?: Unit

    /**
     * Unlike the two-argument resId overload, this resolves the string on the caller's thread
     * before dispatching.
     */
    fun toast(@StringRes resId: Int, @ToastDuration duration: Int, gravity: Int) = toast(ModuleContext.app.context.resources.getString(resId), duration, gravity)

    fun s(msg: CharSequence?) = msg?.let { toast(msg, Toast.LENGTH_SHORT) } ?: Unit

    /**
     * Applies gravity only if the toast view contains a TextView with id message; the same toast
     * is returned either way, for chaining.
     */
    fun setGravity(toast: Toast, gravity: Int): Toast {
        (toast.view?.findViewById<View>(R.id.message) as? TextView)?.gravity = gravity
        return toast
    }

    fun s(@StringRes resId: Int) = toast(resId, Toast.LENGTH_SHORT)

    /**
     * Limits annotated duration parameters to Toast.LENGTH_LONG or Toast.LENGTH_SHORT.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(value = [Toast.LENGTH_LONG, Toast.LENGTH_SHORT])
    annotation class ToastDuration
}
