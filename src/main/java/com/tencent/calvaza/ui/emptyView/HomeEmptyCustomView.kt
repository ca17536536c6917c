/*
 * Inflates a white empty-state layout that holds a loading image, an info text and an action
 * button, and lets callers fill it in. render decides which of the text and the button appear.
 * setListener stores the target for button clicks. The two loading methods either show and start
 * the image or hide and stop it. init inflates the layout into this view before it configures the
 * button, because the bound children come from that layout.
 */
package com.tencent.calvaza.ui.emptyView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.InfiniteLoadingView
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView
import org.jetbrains.anko.dip

class HomeEmptyCustomView @JvmOverloads constructor(
        private val mContext: Context, attr: AttributeSet? = null) : FrameLayout(mContext, attr) {
    private val mEmptyImageView: InfiniteLoadingView by bindView(this, R.id.empty_image)
    private val mEmptyInfoTv: WRTextView by bindView(this, R.id.empty_info)
    /**
     * The click handler reads mActionListener only when a click happens, so a listener set later
     * through setListener still gets clicks; with no listener set, a click does nothing.
     */
    private val mEmptyActionBtn: WRButton by bindAndSetOnClick(this, R.id.empty_action) {
        mActionListener?.onActionClick()
    }
    private var mActionListener: ActionListener? = null
    init {
        LayoutInflater.from(mContext).inflate(R.layout.home_custom_empty_view, this, true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        mEmptyActionBtn.setButtonType(8, context.dip(8))
    }

    fun render(emptyInfo: CharSequence?, emptyActionText: CharSequence?) {
        // Null and empty text both hide the view rather than leave a blank line; for example,
        // render("No books", null) shows the text and hides the button.
        if (emptyInfo.isNullOrEmpty()) {
            mEmptyInfoTv.visibility = View.GONE
        } else {
            mEmptyInfoTv.text = emptyInfo
            mEmptyInfoTv.visibility = View.VISIBLE
        }
        if (emptyActionText.isNullOrEmpty()) {
            mEmptyActionBtn.visibility = View.GONE
        } else {
            mEmptyActionBtn.text = emptyActionText
            mEmptyActionBtn.visibility = View.VISIBLE
        }
    }

    interface ActionListener {
        fun onActionClick()
    }

    fun setListener(listener: ActionListener?) {
        mActionListener = listener
    }

    /**
     * Keeps visibility and animation in step: a shown image is started and a hidden one is
     * stopped.
     */
    fun setLoadingShowing(show: Boolean) {
        if (show) {
            mEmptyImageView.visibility = VISIBLE
            mEmptyImageView.start()
        } else {
            mEmptyImageView.visibility = GONE
            mEmptyImageView.stop()
        }
    }

    fun setLoadingStart(start: Boolean) {
        if (start) {
            mEmptyImageView.visibility = VISIBLE
            mEmptyImageView.start()
        } else {
            mEmptyImageView.visibility = GONE
            mEmptyImageView.stop()
        }
    }
}
