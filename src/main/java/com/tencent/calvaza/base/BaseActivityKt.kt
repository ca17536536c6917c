/*
 * Extension helpers for activities and views: detecting single-pointer stylus events, returning to
 * the home screen's Discover tab from any context, and testing whether a view lies within the
 * screen bounds. goHome posts its work through runOnMain and picks intent flags by whether the
 * receiver is an Activity.
 */
package com.tencent.calvaza.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.home.fragment.HomeFragment
import com.tencent.calvaza.util.WRLog

fun MotionEvent?.fromPen(): Boolean {
    // A null event, a multi-touch event, or a first pointer that is not a stylus all return false,
    // so a two-finger gesture is rejected even when one finger is a pen.
    if (null == this
            || 1 != pointerCount
            || MotionEvent.TOOL_TYPE_STYLUS != getToolType(0)
    ) {
        return false;
    }
    return true;
}

fun Context.goHome(){
    runOnMain {
        this.let{
            val intent = CalvaZaFragmentActivity.createIntentForHomeFragment(it, HomeFragment.HomeType.Discover.ordinal)
            // From an Activity, home is started first, then every activity in this affinity is
            // finished with a cancelled result.
            if (this is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                setResult(Activity.RESULT_CANCELED, null)
                finishAffinity()
            } else {
                WRLog.log(3, "CONTEXT", "goHome is not ACTIVITY")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }
}

fun View.isViewOnScreen(checkFullVisibility: Boolean = true): Boolean {
    if (!isAttachedToWindow || visibility != View.VISIBLE) {
        return false
    }
    val viewRect = Rect()
    // False when the view is entirely clipped, for example when it is scrolled out of its parent.
    if (!getGlobalVisibleRect(viewRect)) {
        return false
    }
    val screenRect = Rect(0, 0, QMUIDisplayHelper.getScreenWidth(context), QMUIDisplayHelper.getScreenHeight(context))
    val halfFullVisible = viewRect.left >= screenRect.left
            && viewRect.top >= screenRect.top
            && viewRect.right <= screenRect.right
            && viewRect.bottom <= screenRect.bottom

    return if (checkFullVisibility) {
        // The global visible rect is clipped, so matching width and height means nothing is cut
        // off; a 100x200 view clipped to 100x150 fails here but passes when checkFullVisibility is
        // false.
        halfFullVisible && viewRect.width() == width && viewRect.height() == height
    } else halfFullVisible
}
