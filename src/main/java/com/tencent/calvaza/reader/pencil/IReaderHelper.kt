/*
 * Sets up an HWSurfaceView for fast pen input and wipes its canvas. initSdk first makes the
 * surface a transparent layer above the window and registers the holder callback. It then
 * configures pen type, width, color, tag, tool types and line mode on the frame-buffer surface,
 * and attaches the touch listener last. clearCanvas repaints whatever the surface currently shows.
 */
package com.tencent.calvaza.reader.pencil

import android.eink.view.HWSurfaceView
import android.eink.view.IAhwTouchListener
import android.graphics.Color
import android.graphics.PixelFormat
import android.util.Log
import android.view.SurfaceHolder
import com.tencent.calvaza.util.WRLog

object IReaderHelper {
    const val TAG = "IReaderHelper"

    /**
     * Pre-incremented on each initSdk call, so successive setups get tags 1, 2, 3 and so on.
     */
    private var ahwPenTag = 0

    fun initSdk(surfaceView: HWSurfaceView, listener: IAhwTouchListener, callback: SurfaceHolder.Callback) {
        try {
            surfaceView.holder.setFormat(PixelFormat.TRANSPARENT)

            //two lines for SurfaceView
            surfaceView.setZOrderOnTop(true)
            surfaceView.holder.addCallback(callback)

            //Fast ink sdk start
            val framBufferHandSurface = surfaceView.fbSurface
            framBufferHandSurface.setAhwPenType(0)
            framBufferHandSurface.setAhwPenWidth(FullScreenHandWritingView.baseStrokeWidth)
            framBufferHandSurface.setAhwPenColor(Color.BLACK)
            framBufferHandSurface.setAhwPenTag(++ahwPenTag)

            // restrict which tool types the surface reacts to
            framBufferHandSurface.setAhwToolTypes(intArrayOf(2, 1))
            framBufferHandSurface.setAhwEnableLineMode(false)
            //must set AhwTouchListener here
            framBufferHandSurface.setAhwTouchListener(listener)
        } catch (t: Throwable) {
            // A throw at any step is caught and only logged, so setup can stop part-way and the
            // caller gets no error.
            WRLog.log(Log.INFO, TAG, "initSdk fail", t)
        }
    }

    fun clearCanvas(surfaceView: HWSurfaceView) {
        // The canvas must be unlocked and posted after drawing; between the two calls the whole
        // surface is filled white.
        val canvas = surfaceView.holder.lockCanvas()
        canvas.drawColor(Color.WHITE)
        surfaceView.holder.unlockCanvasAndPost(canvas)
    }

}
