/*
 * A base dialog fragment that shows subclass content in a fixed-width card, with an optional
 * secondary panel below it and a close button, and passes results back through an Rx subject.
 * show() adds the fragment through the activity's fragment manager and returns mOperationSubject,
 * which subclasses emit on. onCreateView binds the views, gives both containers the width from
 * getContainerMaxWidth, inserts the subclass views, and makes the close button, clickCloseView and
 * root taps dismiss the dialog. A layout-change listener on the root sets the close button's
 * visibility from the keyboard state, and views are unbound in onDismiss.
 */
package com.tencent.calvaza.book.fragment

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import kotlin.math.abs
import moai.fragment.base.LifeDetection
import rx.Observable
import rx.subjects.PublishSubject

abstract class WRCloseDialogFragment<T>: ReaderDialogFragment(), LifeDetection {

    /** Results reach this dialog only while it is attached to its activity. */
    override fun isAttachedToActivity(): Boolean = isAdded && !isRemoving && activity != null

    /** A dialog has no enter/exit animation that results must wait for. */
    override fun isAnimationRunning(): Boolean = false

    /**
     * This card holds the subclass content, and onCreateView sets its width and background.
     */
    protected val mContainerView: QMUIFrameLayout by bindView(R.id.container)

    /**
     * Like the other lateinit views, this is assigned only in onCreateView, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var mContainerWrapper: ViewGroup

    protected lateinit var mSecondaryContentContainer: QMUIFrameLayout

    protected lateinit var mBaseView: ViewGroup

    /**
     * As a PublishSubject, it gives each subscriber only the items emitted after that subscriber
     * joined, so callers should subscribe as soon as show() returns.
     */
    var mOperationSubject: PublishSubject<T> = PublishSubject.create()
        protected set

    private lateinit var mCloseBtn: AppCompatImageView

    /**
     * The mask click listener reads this at tap time, so changing it after the view is created
     * still takes effect.
     */
    private var mPreventMaskDismissEvent: Boolean = false

    init {
        // The style is set in the constructor so it is already in place when the dialog itself is
        // created.
        setStyle(STYLE_NORMAL,R.style.QMUI_Dialog)
    }

    protected abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View?

    protected open fun onCreateSecondaryContent(secondaryContentContainer: FrameLayout): View? {
        // Returning null leaves the secondary container empty.
        return null
    }

    protected open fun showCloseButton(): Boolean {
        return false
    }

    protected open fun getContainerBackgroundDrawable(): Drawable? {
        val dialogBackgroundDrawable = androidx.core.content.a.c(context!!, com.tencent.calvaza.eink.R.drawable.dialog_bg)
        return dialogBackgroundDrawable
    }

    protected open fun getContainerMaxWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.dialog_content_width)
    }

    protected open fun getContainerMarginHorizontal(): Int {
        return com.qmuiteam.qmui.util.j.b(activity!!,R.attr.qmui_dialog_padding_horizontal)
    }

    override fun getDialogHeight(): Int {
        // The root fills the screen, so taps outside the card land on it and act as taps on the
        // mask.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBaseView = inflater.inflate(com.tencent.calvaza.eink.R.layout.wr_close_dialog_fragment_layout, container, false) as ViewGroup
        WRKotlinKnife.bind(this, mBaseView)

        addKeyboardEvent(mBaseView)

        mContainerView.background = getContainerBackgroundDrawable()

        val containerLayoutParams = mContainerView.layoutParams
        // The card's width comes from getContainerMaxWidth, which is the dialog_content_width
        // dimension unless a subclass overrides it.
        containerLayoutParams.width = getContainerMaxWidth()
        mContainerView.layoutParams = containerLayoutParams

        val contentView = onCreateContentView(inflater, mContainerView)
        mContainerView.addView(contentView)

        mSecondaryContentContainer = mBaseView.findViewById(com.tencent.calvaza.eink.R.id.secondaryContentContainer)
        // 宽度跟随主要容器的宽度。
        val secondaryContainerLayoutParams = mSecondaryContentContainer.layoutParams
        secondaryContainerLayoutParams.width = getContainerMaxWidth()
        mSecondaryContentContainer.layoutParams = secondaryContainerLayoutParams
        val secondaryContentView: View? = onCreateSecondaryContent(mSecondaryContentContainer)
        secondaryContentView?.let {
            // The secondary view matches the container's width, wraps its own height and gets a
            // fixed top margin.
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            lp.topMargin = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.pay_membership_entrance_marginTop)
            mSecondaryContentContainer.addView(it, lp)
        }

        mContainerWrapper = mBaseView.findViewById(com.tencent.calvaza.eink.R.id.container_wrapper)
        mContainerWrapper.let {
            val top = it.paddingTop
            // This clears the wrapper's left and right padding and keeps its top and bottom
            // padding.
            it.setPadding(0, top, 0 ,mContainerWrapper.paddingBottom)
        }

        val closeBtnClickListener = View.OnClickListener {
            dismiss()
        }

        mCloseBtn = mBaseView.findViewById(com.tencent.calvaza.eink.R.id.close_btn)
        mCloseBtn.setOnClickListener(closeBtnClickListener)

        // The close button starts hidden unless the subclass opts in, but onKeyboardChanged later
        // sets its visibility again.
        mCloseBtn.visibility = if (!showCloseButton()) View.GONE else View.VISIBLE
        val onBaseViewClickListener = View.OnClickListener {
            if (!mPreventMaskDismissEvent) {
                dismiss()
            }
        }

        mBaseView.findViewById<View>(com.tencent.calvaza.eink.R.id.clickCloseView).setOnClickListener(onBaseViewClickListener)
        // The root and clickCloseView share one listener, so both honour preventMaskDismissEvent,
        // while the close button always dismisses.
        mBaseView.setOnClickListener(onBaseViewClickListener)

        return mBaseView
    }

    override fun onDialogShow() {
        // Both the root and the wrapper are set back to full opacity each time the dialog is
        // shown.
        mBaseView.alpha = 1.0f
        mContainerWrapper.alpha = 1.0f
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Views are unbound after the superclass has handled the dismissal.
        WRKotlinKnife.unBind(this)
    }

    open fun show(activity: FragmentActivity): Observable<T> {
        // The fragment is tagged with its simple class name.
        show(activity.supportFragmentManager, javaClass.simpleName)
        return mOperationSubject
    }

    /**
     * When true, a tap on the mask around the dialog does not dismiss it (Java sets it through
     * setPreventMaskDismissEvent, Kotlin as a property).
     */
    var preventMaskDismissEvent: Boolean
        get() = mPreventMaskDismissEvent
        set(value) {
            mPreventMaskDismissEvent = value
        }

    // 检测键盘变化
    private fun addKeyboardEvent(view: View) {
        val listener = object : View.OnLayoutChangeListener {
            private var wasOpened = false
            // Height changes no larger than this threshold are treated as ordinary relayouts and
            // ignored.
            private val visibleThreshold = e_2.a(100).toInt()

            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // This is the new height minus the old height. For example, going from 1800 to
                // 1100 gives -700, and when that is past the threshold it counts as the keyboard
                // opening because the root shrank.
                val heightDiff = bottom - top - (oldBottom - oldTop)
                if (abs(heightDiff) > visibleThreshold) {
                    val isOpen = heightDiff < 0
                    // wasOpened means onKeyboardChanged is called only when the state flips, not
                    // on every large relayout.
                    if (isOpen != wasOpened) {
                        wasOpened = isOpen
                        onKeyboardChanged(isOpen)
                    }
                }
            }
        }
        view.addOnLayoutChangeListener(listener)
    }

    private fun onKeyboardChanged(isOpen: Boolean) {
        // The button is hidden while the keyboard is open and made visible when it closes.
        mCloseBtn.visibility = if (isOpen) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

}
