/*
 * Declares what a zoomable view provides: its size, container scroll offsets, scale and zoom
 * callbacks, redrawing and vertical scrolling.
 */
package com.tencent.calvaza.reader.container.view

interface ZoomableView {

    fun getWidth(): Int

    fun getHeight(): Int

    fun containerScrollX(): Int

    fun containerScrollY(): Int

    fun onScaleBegin(left: Int, top: Int): Boolean

    fun onZoomStateChanged(zoomed: Boolean)

    fun invalidate()

    fun scrollYBy(distance: Int): Int
}
