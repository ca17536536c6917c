/*
 * Builds a white horizontal strip: a weighted vertical column with two ellipsized text lines, then
 * a fixed 192-pixel square image. All three constructors build the same child tree and assign the
 * three lateinit views, so the setters can be called any time after construction to fill in the
 * text or the bitmap. Sizes, margins, padding and text sizes are raw pixel values, not
 * density-scaled dp, so the strip looks the same in pixels whatever the screen density.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ShareScreenShotAuthorSignatureBottomView: _WRLinearLayout {
    private lateinit var mLine1TextView: TextView
    private lateinit var mLine2TextView: TextView
    private lateinit var mQRImageView: ImageView

    constructor(context: Context): super(context){
        // Left padding is 0 because each text line brings its own left margin (54 and 72 px), so
        // the two lines start at different x positions.
        setPadding(0, 72, 72, 72)
        backgroundColor = ContextCompat.getColor(context, R.color.config_color_white)
        orientation = HORIZONTAL
        // Anko's linearLayout adds this nested column as a child of the strip, before the image,
        // so the text sits on the left.
        linearLayout {
            orientation = LinearLayout.VERTICAL
            mLine1TextView = textView{
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f)
                textColor = ContextCompat.getColor(context, R.color.config_color_gray_1)
                ellipsize = TextUtils.TruncateAt.END
                // A long first line wraps onto a second line, then ends in an ellipsis.
                maxLines = 2
            }.lparams(width = wrapContent, height = wrapContent){
                leftMargin = 54
            }
            mLine2TextView = textView {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 39f)
                // This color comes from the ui module's R class, not the aidl R used for the first
                // line.
                textColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_5)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }.lparams(width = wrapContent, height = wrapContent){
                leftMargin = 72
                topMargin = 27
            }
        }.lparams(width = 0, height = wrapContent){
            weight = 1F
            gravity = Gravity.CENTER_VERTICAL
        }

        // The image stays empty until setQRCode supplies a bitmap.
        mQRImageView = imageView {
        }.lparams(192, 192){
            leftMargin = 24
        }
    }

    /**
     * Builds the same tree as the one-argument constructor, so any layout change must be made in
     * all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        setPadding(0, 72, 72, 72)
        backgroundColor = ContextCompat.getColor(context, R.color.config_color_white)
        orientation = HORIZONTAL
        linearLayout {
            orientation = LinearLayout.VERTICAL
            mLine1TextView = textView{
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f)
                textColor = ContextCompat.getColor(context, R.color.config_color_gray_1)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 2
            }.lparams(width = wrapContent, height = wrapContent){
                leftMargin = 54
            }
            mLine2TextView = textView {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 39f)
                textColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_5)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }.lparams(width = wrapContent, height = wrapContent){
                leftMargin = 72
                topMargin = 27
            }
        }.lparams(width = 0, height = wrapContent){
            weight = 1F
            gravity = Gravity.CENTER_VERTICAL
        }
        mQRImageView = imageView {
        }.lparams(192, 192){
            leftMargin = 24
        }
    }

    /**
     * Builds the third copy of the same child tree, using the given default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        setPadding(0, 72, 72, 72)
        backgroundColor = ContextCompat.getColor(context, R.color.config_color_white)
        orientation = HORIZONTAL
        linearLayout {
            orientation = LinearLayout.VERTICAL
            mLine1TextView = textView{
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f)
                textColor = ContextCompat.getColor(context, R.color.config_color_gray_1)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 2
            }.lparams(width = wrapContent, height = wrapContent){
                leftMargin = 54
            }
            mLine2TextView = textView {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 39f)
                textColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_5)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }.lparams(width = wrapContent, height = wrapContent){
                leftMargin = 72
                topMargin = 27
            }
        }.lparams(width = 0, height = wrapContent){
            weight = 1F
            gravity = Gravity.CENTER_VERTICAL
        }
        mQRImageView = imageView {
        }.lparams(192, 192){
            leftMargin = 24
        }
    }

    fun setLine1Text(text: String){
        mLine1TextView.text = text
    }

    fun setLine2Text(text: String){
        mLine2TextView.text = text
    }

    /**
     * Passing null clears the image, as ImageView.setImageBitmap does.
     */
    fun setQRCode(bitmap: Bitmap?){
        mQRImageView.setImageBitmap(bitmap)
    }
}
