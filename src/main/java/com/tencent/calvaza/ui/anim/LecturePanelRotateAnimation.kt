/*
 * Turns a view about its vertical axis, from startPosition to endPosition degrees, over the given
 * duration. initialize places the pivot at the view's centre, sets the starting rotation and moves
 * the camera. applyTransformation then sets the rotation for each frame before the superclass
 * builds the transform. fillAfter keeps the final angle after the animation ends.
 */
package com.tencent.calvaza.ui.anim

import android.view.View
import android.view.animation.Transformation

import org.jetbrains.anko.ca
import org.jetbrains.anko.ce

class LecturePanelRotateAnimation constructor(var view : View, var startPosition : Float, var endPosition : Float, duration : Long) : ViewPropertyAnimation(), ca {

    init {
        this.duration = duration
        //必须有，不然会播放完恢复到原始位置
        this.fillAfter = true
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot is the view's centre. For example, a 200 by 80 view pivots at (100, 40).
        mPivotX = width / 2f
        mPivotY = height / 2f
        ce.a(this, "LecturePanelRotateAnimation，mPivotX: $mPivotX，mPivotY: $mPivotY" )
        mRotationY = startPosition
        // The camera distance is set here once and stays the same for every frame.
        mCameraZ = -40f
    }

    override fun applyTransformation(interpolatedTime : Float, t : Transformation) {
        ce.a(this, "LecturePanelRotateAnimation_interpolatedTime: $interpolatedTime")
        // Linear interpolation between the two angles. For example, start 0, end 180 and
        // interpolatedTime 0.5 give 90.
        mRotationY = startPosition + (endPosition - startPosition) * interpolatedTime
        super.applyTransformation(interpolatedTime, t)
        applyTransformation(t)
    }
}
