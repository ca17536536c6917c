/*
 * Shows an empty-state panel inflated from a layout, with an optional message, an optional action
 * button and a rotating loading image. render hides each text view whose value is null or empty
 * and shows the others. setLoadingShowing and setLoadingStart behave the same way: each shows the
 * image and starts it, or hides it and stops it. Button clicks go to whatever ActionListener is
 * stored when the click happens.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.a_2
import butterknife.ButterKnife
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.cd

class HomeEmptyCustomView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null)
    : FrameLayout(mContext, attrs)  {

    private val mEmptyImageView by bindView<InfiniteLoadingView>(R.id.empty_image)
    private val mEmptyInfoTv by bindView<WRTextView>(R.id.empty_info)
    /**
     * The lambda reads mActionListener at click time, so a listener set later through setListener
     * is still used. With no listener, a click does nothing.
     */
    private val mEmptyActionBtn by bindAndSetOnClick<WRButton>(R.id.empty_action, OnClickListener {
        mActionListener?.onActionClick()
    })

    internal var mActionListener : ActionListener? = null

    init {
        // Inflation and attachment come first because the button is used at the end of this block,
        // so its view has to be in the hierarchy by then.
        LayoutInflater.from(mContext).inflate(R.layout.home_custom_empty_view, this, true)
        ButterKnife.bind(this)

        setBackgroundColor(a_2.o(context, R.color.white))
        mEmptyActionBtn.setButtonType(8, cd.E(context, 8))
    }

    fun render(emptyInfo: CharSequence?, actionInfo: CharSequence?) {
        if (emptyInfo.isNullOrEmpty()) {
            mEmptyInfoTv.visibility = View.GONE
        } else {
            mEmptyInfoTv.text = emptyInfo
            mEmptyInfoTv.visibility = View.VISIBLE
        }

        if (actionInfo.isNullOrEmpty()) {
            mEmptyActionBtn.visibility = View.GONE
        } else {
            mEmptyActionBtn.text = actionInfo
            mEmptyActionBtn.visibility = View.VISIBLE
        }

    }

    fun setLoadingShowing(showing: Boolean) {
        if (showing) {
            mEmptyImageView.visibility = View.VISIBLE
            mEmptyImageView.start()
        } else {
            mEmptyImageView.visibility = View.GONE
            mEmptyImageView.stop()
        }
    }

    fun setLoadingStart(loadingStart: Boolean) {
        if (loadingStart) {
            mEmptyImageView.visibility = View.VISIBLE
            mEmptyImageView.start()
        } else {
            mEmptyImageView.visibility = View.GONE
            mEmptyImageView.stop()
        }
    }

    fun setListener(listener: ActionListener?) {
        mActionListener = listener
    }

    interface ActionListener {

        fun onActionClick()
    }

}
