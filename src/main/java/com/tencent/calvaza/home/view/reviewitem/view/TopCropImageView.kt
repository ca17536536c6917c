/*
 * Image view on CircularImageView that asks for an image larger than itself by a per-side margin
 * chosen through overStyle. The overflow margins feed both preferred sizes and the top offset.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import com.tencent.calvaza.ui.avatar.CircularImageView
import org.jetbrains.anko.dip

/**
 * Draws the image larger than the view by an overflow margin on each side,
 * keeping the top edge shifted up by the vertical margin.
 **/
class TopCropImageView(context: Context): CircularImageView(context) {
    /**
     * Style 1 selects 24dp margins and any other value selects 32dp. Setting the current value
     * again does nothing, so the margins change only on a real switch.
     */
    var overStyle: Int = 0
        set(value) {
            if (field != value) {
                field = value
                if (value == 1) {
                    mOverVertical = context.dip(24).toFloat()
                    mOverHorizontal = context.dip(24).toFloat()
                } else {
                    mOverVertical = context.dip(32).toFloat()
                    mOverHorizontal = context.dip(32).toFloat()
                }
            }
        }

    private var mOverVertical = context.dip(24).toFloat()

    private var mOverHorizontal = context.dip(24).toFloat()

    override fun getPreferredImageHeight(viewHeight: Int, imageHeight: Int): Int {
        // Both margins are added, so a 100px view with a 24px margin asks for 148px.
        return (viewHeight + mOverVertical * 2).toInt()
    }

    override fun getPreferredImageWidth(viewWidth: Int, imageWidth: Int): Int {
        return (viewWidth + mOverHorizontal * 2).toInt()
    }

    /**
     * When the scaled image is shorter than the view, the base class picks the offset. Otherwise
     * the top moves up by mOverVertical, which hides that margin above the view.
     */
    override fun getTransformTop(viewHeight: Int, perferredHeight: Int, imageHeight: Int, scale: Float): Float {
        if (viewHeight > imageHeight * scale) {
            return super.getTransformTop(viewHeight, perferredHeight, imageHeight, scale)
        } else {
            return -mOverVertical
        }
    }

}
