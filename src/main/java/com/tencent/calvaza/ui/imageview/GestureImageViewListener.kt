package com.tencent.calvaza.ui.imageview

/** What a [GestureImageView] reports while the user touches, moves, zooms and flings its image. */
interface GestureImageViewListener {
    /** A finger went down at (x, y). */
    fun onTouch(x: Float, y: Float)

    /** The image centre moved to (x, y). */
    fun onPosition(x: Float, y: Float)

    /** The image is now at [scale], zoomed about (fromX, fromY). */
    fun onScale(scale: Float, fromX: Float, fromY: Float)

    fun onFling()
}
