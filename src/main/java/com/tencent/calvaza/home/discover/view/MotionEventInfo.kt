/*
 * Holds the state of one touch gesture: the down, move and up coordinates, the move distances, the
 * horizontal move-by, a long-press flag and an item position. Setters are private, so callers
 * change it only through the update methods.
 */
package com.tencent.calvaza.home.discover.view

import android.graphics.Point

class MotionEventInfo {
    var movePoint = Point()
        private set
    var touchPoint = Point()
        private set
    var upPoint = Point()
        private set
    var moveDistanceHor = 0f
        private set
    var moveDistanceVer = 0f
        private set
    var longPress: Boolean = false
        private set
    var itemPosition = 0
        private set
    var moveByHor = 0f
        private set

    /**
     * The Point instances are changed in place rather than replaced, so a reference taken from
     * touchPoint, movePoint or upPoint keeps showing later updates.
     */
    fun updateTouchPoint(x: Int, y: Int) {
        touchPoint.x = x
        touchPoint.y = y
    }

    fun updateTouchMovePoint(x: Int, y: Int) {
        movePoint.x = x
        movePoint.y = y
    }

    fun updateTouchUpPoint(x: Int, y: Int) {
        upPoint.x = x
        upPoint.y = y
    }

    fun updateMoveDistance(moveDistanceHor: Float, moveDistanceVer: Float) {
        this.moveDistanceHor = moveDistanceHor
        this.moveDistanceVer = moveDistanceVer
    }

    fun updateLongPress(mLongPress: Boolean) {
        this.longPress = mLongPress
    }

    fun updateItemPosition(itemPosition: Int) {
        this.itemPosition = itemPosition
    }

    fun updateMoveBy(moveByHor: Float) {
        this.moveByHor = moveByHor
    }
}
