/*
 * A toolbar container that switches between a normal action row and a rich text action row, which
 * is inflated from a stub the first time it is needed, using a slide and fade. setRichTextMode
 * records the requested mode and calls animToRichTextMode or animToNormalMode. Each of these plays
 * four animators together and uses mAnimating to ignore a switch while one is running. The rich
 * text item views exist only after that first inflation, so setIconHighLight and showNoteItem have
 * no effect before the first switch into rich text mode.
 */
package com.tencent.calvaza.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout

import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRInterpolator

class WRWriteReviewToolBarActionContainer : FrameLayout {
    /**
     * Set true in onAnimationStart and false in onAnimationEnd, so both animation methods return
     * early while a transition is playing.
     */
    private var mAnimating: Boolean = false
    private val mNormalContainer by bindView<View>(R.id.xb)
    private val mRichTextContainerViewStub by bindView<ViewStub>(R.id.yl)
    /**
     * Read only once, when the rich text row is inflated; assigning a new listener afterwards does
     * not rebind the rich text items.
     */
    var onItemClickListener: OnClickListener? = null

    // Inflated on first use; also binds the rich text action items.
    private val richTextContainer: View by lazy {
        // The lazy delegate ensures the stub is inflated only once, since a ViewStub cannot be
        // inflated a second time.
        mRichTextContainerViewStub.inflate().also {
            // This button returns the toolbar to normal mode.
            it.findViewById<View>(R.id.a09)
                    .setOnClickListener { setRichTextMode(false) }
            // These lookups run on the container itself rather than on the inflated view, so the
            // ids are searched across the whole toolbar.
            mRichTextBoldView = findViewById(R.id.a0_)
            mRichTextBoldView?.setOnClickListener(onItemClickListener)
            mRichTextQuoteView = findViewById(R.id.a0d)
            mRichTextQuoteView?.setOnClickListener(onItemClickListener)
            mRichTextListView = findViewById(R.id.a0b)
            mRichTextListView?.setOnClickListener(onItemClickListener)
            mRichTextHeaderView = findViewById(R.id.a0a)
            mRichTextHeaderView?.setOnClickListener(onItemClickListener)
            mRichTextNoteView = findViewById(R.id.a0c)
            mRichTextNoteView?.setOnClickListener(onItemClickListener)
        }
    }

    /**
     * The last requested mode, compared in setRichTextMode so that a repeated request starts no
     * animation.
     */
    private var isRichTextMode: Boolean = false
    private var mRichTextBoldView: View? = null
    private var mRichTextQuoteView: View? = null
    private var mRichTextListView: View? = null
    private var mRichTextHeaderView: View? = null
    private var mRichTextNoteView: View? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)


    private fun animToNormalMode() {
        if (mAnimating) {
            return
        }
        // The normal row starts 60dp to the left and transparent, then slides back into place
        // while the rich text row slides 60dp right and fades out.
        val dpToPx = -UIUtil.dpToPx(60)
        mNormalContainer.translationX = dpToPx.toFloat()
        mNormalContainer.alpha = 0f
        richTextContainer.translationX = 0f
        richTextContainer.alpha = 1f

        // The incoming normal row animates for 300 ms and the outgoing rich text row for 200 ms,
        // so the outgoing row finishes first.
        val objectAnimator = ObjectAnimator.ofFloat(mNormalContainer, "translationX", dpToPx.toFloat(), 0f)
        objectAnimator.duration = 300
        val objectAnimator1 = ObjectAnimator.ofFloat(mNormalContainer, "alpha", 0f, 1f)
        objectAnimator1.duration = 300

        val objectAnimator2 = ObjectAnimator.ofFloat(richTextContainer, "translationX", 0f, UIUtil.dpToPx(60).toFloat())
        objectAnimator2.duration = 200
        val objectAnimator3 = ObjectAnimator.ofFloat(richTextContainer, "alpha", 1f, 0f)
        objectAnimator3.duration = 200
        val animatorSet = AnimatorSet()
        // All four animators start together, and the set ends with the longest one, after 300 ms.
        animatorSet.play(objectAnimator).with(objectAnimator1).with(objectAnimator2).with(objectAnimator3)
        animatorSet.interpolator = WRInterpolator.iOSKeyboardShow()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Made visible at the start because it was set to GONE when rich text mode was
                // entered.
                mNormalContainer.visibility = View.VISIBLE
                mAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The rich text row is hidden only at the end, so it stays visible while it fades
                // out.
                richTextContainer.visibility = View.GONE
                mAnimating = false
            }
        })
        animatorSet.start()
    }

    private fun animToRichTextMode() {
        if (mAnimating) {
            return
        }
        mNormalContainer.alpha = 1f
        mNormalContainer.translationX = 0f
        // The rich text row enters from 80dp to the right while the normal row exits 60dp to the
        // left.
        val containerTranslateX = UIUtil.dpToPx(80)
        richTextContainer.translationX = containerTranslateX.toFloat()
        richTextContainer.alpha = 0f
        val objectAnimator = ObjectAnimator.ofFloat(mNormalContainer, "translationX", 0f, -UIUtil.dpToPx(60).toFloat())
        objectAnimator.duration = 200
        val objectAnimator1 = ObjectAnimator.ofFloat(mNormalContainer, "alpha", 1f, 0f)
        objectAnimator1.duration = 200

        val objectAnimator2 = ObjectAnimator.ofFloat(richTextContainer, "translationX", containerTranslateX.toFloat(), 0f)
        objectAnimator2.duration = 300
        val objectAnimator3 = ObjectAnimator.ofFloat(richTextContainer, "alpha", 0f, 1f)
        objectAnimator3.duration = 300
        val animatorSet = AnimatorSet()
        animatorSet.play(objectAnimator).with(objectAnimator1).with(objectAnimator2).with(objectAnimator3)
        animatorSet.interpolator = WRInterpolator.iOSKeyboardShow()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                richTextContainer.visibility = View.VISIBLE
                mAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mNormalContainer.visibility = View.GONE
                mAnimating = false
            }
        })
        animatorSet.start()
    }

    /**
     * Each bit selects one item, for example 0x5 (BOLD_MASK or UN_ORDER_LIST_MASK) selects bold
     * and list and deselects quote and header. The note item is never changed here.
     */
    fun setIconHighLight(mComposingFloags: Int) {
        mRichTextBoldView?.isSelected = (mComposingFloags and BOLD_MASK) == BOLD_MASK
        mRichTextQuoteView?.isSelected = (mComposingFloags and BLOCK_QUOTE_MASK) == BLOCK_QUOTE_MASK
        mRichTextListView?.isSelected = (mComposingFloags and UN_ORDER_LIST_MASK) == UN_ORDER_LIST_MASK
        mRichTextHeaderView?.isSelected = (mComposingFloags and TITLE_MASK) == TITLE_MASK
    }

    /**
     * Does nothing when the requested mode equals the current one.
     */
    fun setRichTextMode(isRichTextMode: Boolean) {
        if (this.isRichTextMode != isRichTextMode) {
            if (isRichTextMode) {
                animToRichTextMode()
            } else {
                animToNormalMode()
            }
            this.isRichTextMode = isRichTextMode
        }
    }

    /**
     * Has no effect until the rich text row has been inflated.
     */
    fun showNoteItem(show: Boolean) {
        mRichTextNoteView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Each mask is a distinct bit, so the masks can be combined with or and tested
         * independently.
         */
        val BOLD_MASK = 0x1
        val BLOCK_QUOTE_MASK = 0x2
        val UN_ORDER_LIST_MASK = 0x4
        val TITLE_MASK = 0x8
    }
}
