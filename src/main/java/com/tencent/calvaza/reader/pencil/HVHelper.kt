/*
 * Maps a view's on-screen rectangle into the coordinate frame of a pen-drawing panel and wraps
 * HvPenDrawManager calls so SDK exceptions are logged, not thrown. setPenDrawArea builds a Rect
 * from a location and size and converts it with rotateRect, using the display rotation and the
 * device's screen origin. It then passes the Rect to setDrawArea and calls resetData. Each safe*
 * wrapper runs its success action only when the SDK call returns normally. All of them share one
 * error counter that caps logging.
 */
package com.tencent.calvaza.reader.pencil

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.HvPenDrawListener
import android.os.HvPenDrawManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import com.tencent.calvaza.util.WRLog

object HVHelper {
    const val TAG = "HVHelper"

    const val MAX_LOG_COUNT = 50
    /**
     * Only ever incremented, so once it passes the cap, later SDK errors are never logged for the
     * life of the process.
     */
    private var count: Int = 0

    private fun getDisplayRotation(context: Context): Int {
        // Falls back to 0 (Surface.ROTATION_0) when the window service or its display is
        // unavailable.
        return (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.rotation
                ?: 0
    }

    // 0 表示原点在左下方； 1 表示升标在左上方
    private fun getScreenOrgPos() =
            if (Build.MODEL.startsWith("N10F") ||
                    Build.MODEL.startsWith("C10") ||
                    Build.MODEL.startsWith("N10Pro")) {
                // Models whose name starts with one of the three listed prefixes use origin 0;
                // every other model gets 1.
                0
            } else {
                1
            }

    // ROTATION_0 = 0;  正常显示，自然方向
    //
    // ROTATION_90 = 1; 旋转90度显示
    //
    // ROTATION_180 = 2;  旋转180度，颠倒显示
    //
    // ROTATION_270 = 3;  旋转270度显示
    private fun rotateRect(context: Context,
                           rt: Rect,
                           rotation: Int): Rect {
        var top = 0
        var bottom = 0
        var left = 0
        var right = 0

        // getRealMetrics reports the full display size, system decoration areas included, in the
        // current orientation.
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getRealMetrics(metrics)

        val w = metrics.widthPixels
        val h = metrics.heightPixels


        // The origin-0 formulas are the origin-1 formulas shifted by two rotations; for example,
        // origin 0 at ROTATION_0 equals origin 1 at ROTATION_180. A rotation outside the four
        // constants leaves every side 0, giving an empty Rect.
        if (getScreenOrgPos() == 0) {
            if (rotation == Surface.ROTATION_0) {
                top = w - rt.right
                bottom = w - rt.left
                left = rt.top
                right = rt.bottom
            } else if (rotation == Surface.ROTATION_90) {
                top = rt.top
                bottom = rt.bottom
                left = rt.left
                right = rt.right
            } else if (rotation == Surface.ROTATION_180) {
                top = rt.left
                bottom = rt.right
                left = h - rt.bottom
                right = h - rt.top
            } else if (rotation == Surface.ROTATION_270) {
                top = h - rt.bottom
                bottom = h - rt.top
                left = w - rt.right
                right = w - rt.left
            }
        } else if (getScreenOrgPos() == 1) {
            // With h = 1800 and rt = (left 100, top 200, right 400, bottom 600), the result is
            // left 1200, top 100, right 1600, bottom 400: the axes swap and the old y is mirrored
            // against h.
            if (rotation == Surface.ROTATION_0) {
                top = rt.left
                bottom = rt.right
                left = h - rt.bottom
                right = h - rt.top
            } else if (rotation == Surface.ROTATION_90) {
                top = h - rt.bottom
                bottom = h - rt.top
                left = w - rt.right
                right = w - rt.left
            } else if (rotation == Surface.ROTATION_180) {
                top = w - rt.right
                bottom = w - rt.left
                left = rt.top
                right = rt.bottom
            } else if (rotation == Surface.ROTATION_270) {
                top = rt.top
                bottom = rt.bottom
                left = rt.left
                right = rt.right
            }
        } else if (getScreenOrgPos() == 2) {
            if (rotation == Surface.ROTATION_0) {
                left = rt.left
                right = rt.right
                top = rt.top
                bottom = rt.bottom
            } else if (rotation == Surface.ROTATION_90) {
                left = h - rt.bottom
                right = h - rt.top
                top = rt.left
                bottom = rt.right
            } else if (rotation == Surface.ROTATION_180) {
                left = w - rt.right
                right = w - rt.left
                top = h - rt.bottom
                bottom = h - rt.top
            } else if (rotation == Surface.ROTATION_270) {
                left = rt.top
                right = rt.bottom
                top = w - rt.right
                bottom = w - rt.left
            }
        }

        return Rect(left, top, right, bottom)

    }

    fun logError(e: Throwable) {
        ++count
        // The counter is incremented before the check, so errors 1 through 49 are logged and the
        // 50th onward are dropped.
        if (count < MAX_LOG_COUNT) {
            WRLog.log(Log.ERROR, TAG, "sdk error", e)
        }
    }

    /**
     * Every Throwable, Errors included, is caught and sent to logError, so succAction not running
     * is the caller's only sign of failure.
     */
    fun HvPenDrawManager.safeEnablePen(rectStatus: Long, isEnable: Boolean, succAction: () -> Unit = {}) {
        try {
            enablePen(rectStatus, isEnable)
            succAction()
        } catch (e: Throwable) {
            logError(e)
        }
    }

    fun HvPenDrawManager.safeEndService(rectStatus: Long, lstn: HvPenDrawListener, succAction: () -> Unit = {}) {
        try {
            endService(rectStatus, lstn)
            succAction()
        } catch (e: Throwable) {
            logError(e)
        }
    }

    fun HvPenDrawManager.safeResetData() {
        try {
            resetData()
        } catch (e: Throwable) {
            logError(e)
        }
    }

    fun HvPenDrawManager.setPenDrawArea(context: Context,
                                        penDrawPtr: Long,
                                        location: IntArray,
                                        width: Int,
                                        height: Int) {
        // location[0] and location[1] are read as the top-left x and y, so the array needs at
        // least two elements.
        var rt = Rect()
        rt.left = location[0]
        rt.top = location[1]
        rt.right = location[0] + width
        rt.bottom = location[1] + height

        rt = rotateRect(context, rt, getDisplayRotation(context))

        // Unlike the safe* wrappers, these two calls are not wrapped in try, so an exception from
        // either reaches the caller.
        setDrawArea(penDrawPtr, rt.left, rt.top, rt.right, rt.bottom)
        resetData()
    }
}
