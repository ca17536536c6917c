/*
 * Lays out an audio message row: an AudioIcon at the left, a weighted Space that absorbs the
 * leftover width, and a duration TextView pushed to the right edge. It overrides AudioPlayLayout
 * callbacks to switch the icon to play on start, to pause on onPaused and onStop, and to the
 * spinner on loading. setDuration writes AudioUIHelper.formatAudioLength2 of the duration into the
 * text.
 */
package com.tencent.calvaza.audio.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.legacy.widget.Space
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.eink.R

class AudioMessageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AudioPlayLayout(context, attrs) {
    
    /**
     * onMeasure uses this as the exact row height, not as a minimum, whatever the parent allows.
     */
    private val mHeight: Int = resources.getDimensionPixelSize(R.dimen.review_audio_min_height)
    private val mAudioIcon: AudioIcon
    private val mAudioTimeTv: TextView
    
    init {
        setOrientation(LinearLayout.HORIZONTAL)
        val padding: Int = e_2.a(context, 18)
        setPadding(e_2.a(context, 12), 0, padding, 0)
        setGravity(Gravity.CENTER_VERTICAL)
        // Black is looked up once here and used only as the duration text color.
        val mIconColor = androidx.core.content.a.a(getContext(), com.tencent.calvaza.aidl.R.color.black)
        
        mAudioIcon = AudioIcon(context, AudioIcon.SIZE_MEDIUM)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        addView(mAudioIcon, layoutParams)
        
        val space = Space(context)
        // Width 0 with weight 1 gives the Space all the width left after the icon and text are
        // measured, which keeps the text flush right inside the padding.
        val layoutParams2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        addView(space, layoutParams2)
        
        mAudioTimeTv = TextView(context)
        mAudioTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        mAudioTimeTv.setTextColor(mIconColor)
        val layoutParams3 = LinearLayoutCompat.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        
        addView(mAudioTimeTv, layoutParams3)
    }
    
    override fun loading(position: Int) {
        mAudioIcon.setToLoading()
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec passes through unchanged, but the height is replaced with an EXACTLY spec
        // of mHeight. Example: with mHeight at 40 px, the row measures 40 px tall in any parent.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY))
    }
    
    override fun onPaused(position: Int) {
        super.onPaused(position)
        mAudioIcon.setToPause()
    }
    
    override fun onStop() {
        super.onStop()
        mAudioIcon.setToPause()
    }
    
    override fun setDuration(duration: Long) {
        super.setDuration(duration)
        mAudioTimeTv.setText(AudioUIHelper.formatAudioLength2(duration))
    }
    
    override fun start(position: Int) {
        super.start(position)
        mAudioIcon.setToPlay()
    }
}
