/*
 * Base for closable dialogs that put subclass content in a fixed-width card over a full-screen
 * backdrop and report results through an Observable. show(activity) raises a count shared by all
 * instances, turns on the full-screen mask and returns mOperationSubject, which subclasses emit
 * into. onCreateView builds the shell and fills the card and an optional secondary area. onDismiss
 * unbinds views, lowers the count and hides the mask once no counted dialog remains.
 */
package com.tencent.fullscreendialog

import moai.fragment.base.LifeDetection
import com.tencent.calvaza.R
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import moai.core.watcher.Watchers
import rx.Observable
import rx.subjects.PublishSubject

abstract class WRCloseDialogFragment<T>: FullScreenDialogFragment(), LifeDetection {
    protected val mFirstContentContainer by bindView<FrameLayout>(R.id.firstContentContainer)
    protected lateinit var mSecondaryContentContainer: QMUIFrameLayout
    protected val mContainerView by bindView<QMUIFrameLayout>(R.id.container)
    protected lateinit var mContainerWrapper: ViewGroup
    protected lateinit var mBaseView: ViewGroup
    /**
     * A PublishSubject only delivers items emitted after subscription, so callers must subscribe
     * to what show returns before the subclass emits.
     */
    var mOperationSubject: PublishSubject<T> = PublishSubject.create()
        protected set
    private lateinit var mCloseBtn: AppCompatImageView

    /**
     * True while the dialog is added to an activity that is still there, so resources and getString
     * can be used; callbacks that arrive after it is detached check this first.
     */
    override fun isAttachedToActivity(): Boolean = isAdded && !isRemoving && activity != null

    /** A dialog has no enter/exit animation that results must wait for. */
    override fun isAnimationRunning(): Boolean = false

    /**
     * Used as the width of both the main container and the secondary container, so overriding it
     * resizes both.
     */
    protected open fun getContainerMaxWidth(): Int = dip(270)

    protected open fun getContainerBackgroundDrawable(): Drawable? =
        ContextCompat.getDrawable(requireContext(), R.drawable.dialog_bg)

    protected abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View

    protected open fun onCreateSecondaryContent(secondaryContentContainer: FrameLayout): View? {
        return null
    }

    override fun getDialogHeight() = matchParent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBaseView = inflater.inflate(R.layout.wr_close_dialog_fragment_layout, container, false) as ViewGroup
        // Binds this fragment to mBaseView before mContainerView, a bindView delegate, is first
        // read below.
        WRKotlinKnife.bind(this, mBaseView)

        addKeyboardEvent(mBaseView)

        mContainerView.background = getContainerBackgroundDrawable()

        val params = mContainerView.layoutParams
        params.width = getContainerMaxWidth()
        mContainerView.layoutParams = params

        mContainerView.addView(onCreateContentView(inflater, mContainerView))

        mSecondaryContentContainer = mBaseView.findViewById(R.id.secondaryContentContainer)
        val secondLayoutParams = mSecondaryContentContainer.layoutParams
        secondLayoutParams.width = getContainerMaxWidth()
        mSecondaryContentContainer.layoutParams = secondLayoutParams

        val secondaryContent = onCreateSecondaryContent(mSecondaryContentContainer)
        if (secondaryContent != null){
            // Secondary content fills the width, wraps its height and sits 28dp below the top of
            // its container.
            val secondaryContentLayoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            secondaryContentLayoutParams.topMargin = dip(28)
            mSecondaryContentContainer.addView(secondaryContent, secondaryContentLayoutParams)
        }

        mContainerWrapper = mBaseView.findViewById(R.id.container_wrapper)
        mContainerWrapper.setPadding(0,mContainerWrapper.paddingTop,0,mContainerWrapper.paddingBottom)

        val clickListener = View.OnClickListener {
            dismiss()
        }

        mCloseBtn = mBaseView.findViewById(R.id.close_btn)
        mCloseBtn.setOnClickListener(clickListener)
        // Stays hidden unless a subclass overrides showCloseButton to return true.
        mCloseBtn.visibility = if(showCloseButton()) View.VISIBLE else View.GONE


        mBaseView.findViewById<View>(R.id.clickCloseView).onClick {
            dismiss()
        }

        // Touches that no child view consumes reach mBaseView, so taps outside the card's
        // clickable content also dismiss.
        mBaseView.onClick {
            dismiss()
        }

        return mBaseView
    }

    protected open fun showCloseButton(): Boolean{
        return false
    }

    override fun onDialogShow() {
        // Makes the base view and the wrapper fully opaque once the dialog has actually shown.
        mBaseView.alpha = 1f
        mContainerWrapper.alpha = 1f
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        WRKotlinKnife.unBind(this)
        // Example: showing two dialogs gives a count of 2. The first dismiss leaves 1 and the mask
        // stays, and the second reaches 0 and hides it. Using <= 0 also hides the mask if the
        // count went below zero, as with a dialog that was not shown through show(activity).
        dialogShowCount--

        if (dialogShowCount <= 0) {
            Watchers.of(MaskCall::class.java).showFullMask(false)
        }
    }

    open fun show(activity: FragmentActivity): Observable<T> {
        dialogShowCount++
        Watchers.of(MaskCall::class.java).showFullMask(true)
        // Tags the fragment with its simple class name in the activity's support fragment manager.
        show(activity.supportFragmentManager, this.javaClass.simpleName)
        return mOperationSubject
    }

    companion object {
        /**
         * A single counter covers all instances of every subclass, so the mask tracks all of them
         * together.
         */
        var dialogShowCount = 0
    }


    private fun addKeyboardEvent(baseView: View) {
    }
}
