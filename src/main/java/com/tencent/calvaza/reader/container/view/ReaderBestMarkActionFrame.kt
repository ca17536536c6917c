/*
 * Shows a bar of close, catalog, previous and next controls for stepping through a list of
 * best-mark ranges, and forwards each action to a PageViewActionDelegate. The frame starts hidden,
 * and its host feeds touches through the TouchInterface methods rather than normal view dispatch.
 * interceptTouch claims a gesture only when its ACTION_DOWN lands on a visible child, and
 * onLogicTouchEvent then replays events into the view tree. mBestMarkId should be set before
 * mBestMarks, because the setter looks that id up to choose currentIndex; prev and next then move
 * currentIndex and refresh button states.
 */
package com.tencent.calvaza.reader.container.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.ui._QMUIFrameLayout

import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

import kotlin.math.max
import kotlin.math.min

@SuppressLint("ViewConstructor")
@StabilityInferred(parameters = 0)
class ReaderBestMarkActionFrame(context: Context) : _QMUIFrameLayout(context), TouchInterface {
    private val mOutRect = Rect()
    private val mCloseImageBtn: QMUIAlphaImageButton
    private val mCatalogBtn: QMUIAlphaImageButton
    private val mPrevText: ViewGroup
    private val mNextText: ViewGroup
    private val mToolFrame: View
    var actionHandler: PageViewActionDelegate? = null

    private var mNeedHandleTouch = false
    private var mDownView: View? = null

    var mBestMarks: List<RangedBestMarkContent>? = null
        set(mBestMarks) {
            field = mBestMarks
            // Select the mark matching mBestMarkId; keep the current index if it is not in the list
            val index = this.mBestMarks?.indexOfFirst { it.bookmarkId == mBestMarkId }
            // A null list yields a null index and resets to 0. A match replaces the index: with
            // three marks and the id on the second, currentIndex becomes 1.
            if(index == null || index != -1){
                currentIndex = index ?: 0
            }
            changeButtonClickable()
        }

    var mBestMarkId: String? = null

    private var currentIndex = 0

    init {
        isClickable = false
        val context = context
        val layoutInflater = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching so it can be configured first and added once at the end; this
        // local shadows the field until it is assigned below.
        val mToolFrame = layoutInflater.inflate(R.layout.reader_readeronly_bestmark_frame,this,false)
        mCloseImageBtn = mToolFrame.findViewById(R.id.close)
        mCatalogBtn = mToolFrame.findViewById(R.id.catalog)
        mPrevText = mToolFrame.findViewById(R.id.prev)
        mNextText = mToolFrame.findViewById(R.id.next)
        val prevTextTV = mToolFrame.findViewById<TextView>(R.id.prev_text)
        val nextTextTV = mToolFrame.findViewById<TextView>(R.id.next_text)
        mCloseImageBtn.setOnClickListener { onClickCloseImage() }
        mCatalogBtn.setOnClickListener { onClickCatalog() }
        mPrevText.setOnClickListener {
            currentIndex = max(0,currentIndex - 1)
            mBestMarks?.getOrNull(currentIndex)?.let { bestMark ->
                turnToBestMarkContent(bestMark)
            }

        }
        mNextText.setOnClickListener {
            // The upper clamp is the list size, one past the last index, where getOrNull gives
            // null and no turn happens; next is disabled at the last index anyway.
            currentIndex = min(mBestMarks?.size ?: 0,currentIndex + 1)
            mBestMarks?.getOrNull(currentIndex)?.let { bestMark ->
                turnToBestMarkContent(bestMark)
            }
        }
        prevTextTV.setText(QMUISpanHelper.generateSideIconText(
                true,
                mToolFrame.context.dip(7),
                mToolFrame.resources.getString(R.string.reader_bestmark_prev),
                QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reading_back)
        ))
        nextTextTV.setText(QMUISpanHelper.generateSideIconText(
                false,
                mToolFrame.context.dip(7),
                mToolFrame.resources.getString(R.string.reader_bestmark_next),
                QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reading_forward)
        ))

        addView(mToolFrame)
        this.mToolFrame = mToolFrame
        QMUIViewHelper.setBackgroundKeepingPadding(mToolFrame, createBgWithColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black)))
        // Stays GONE until the host shows it, so interceptTouch declines every gesture meanwhile.
        visibility = GONE
    }

    /**
     * Enables prev only when an earlier mark exists and next only when a later one does. With one
     * mark at index 0, both are disabled; with three marks at index 1, both are enabled. The first
     * branch tolerates a null list through the ?: 0 fallback.
     */
    private fun changeButtonClickable() {
        if(currentIndex == 0){
            mPrevText.isEnabled = false
            mNextText.isEnabled = currentIndex < (mBestMarks?.size ?: 0) - 1
        }else if(currentIndex == mBestMarks!!.size - 1){
            mPrevText.isEnabled = currentIndex > 0
            mNextText.isEnabled = false
        }else{
            mPrevText.isEnabled = true
            mNextText.isEnabled = true
        }
    }

    /**
     * Rounds only the two top corners to 20dp, since the radii array holds x/y pairs starting at
     * the top-left; fixed radii are used rather than ones derived from the height.
     */
    private fun createBgWithColor(color: Int): QMUIRoundButtonDrawable {
        val background = QMUIRoundButtonDrawable()
        background.setColor(color)
        val radiusPixel = context.dip(20).toFloat()
        background.setCornerRadii(floatArrayOf(radiusPixel, radiusPixel, radiusPixel, radiusPixel, 0f, 0f, 0f, 0f))
        background.setIsRadiusAdjustBounds(false)
        return background
    }


    /**
     * x and y are in this frame's coordinates, which match the parent-relative rects from
     * getHitRect; the first visible child in child order wins.
     */
    private fun hitChildView(x: Int, y: Int): View? {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == VISIBLE) {
                child.getHitRect(mOutRect)
                if (mOutRect.contains(x, y)) {
                    return child
                }
            }
        }
        return null
    }

    private fun onClickCatalog() {
        if (mBestMarks?.isNotEmpty() == true) {
            // -1 is passed when currentIndex has fallen outside the list.
            val bestMarkContentId = mBestMarks?.getOrNull(currentIndex)?.bestMarkContentId ?: -1
            actionHandler?.showBestMarkCatalog(bestMarkContentId,mBestMarks!!)
        }
    }

    private fun onClickCloseImage() {
        actionHandler?.showBestMarkFootBar(false, true)
        actionHandler?.refreshPageContainer()
    }

    /**
     * Re-derives currentIndex by equality scan; with duplicate entries the last match wins.
     */
    private fun turnToBestMarkContent(bestMark: RangedBestMarkContent) {
        mBestMarks?.let {
            for (i in it.indices) {
                if (it[i] == bestMark) {
                    currentIndex = i
                }
            }
        }

        actionHandler?.turnToBestMark(bestMark)

        changeButtonClickable()
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (visibility == VISIBLE) {
            val action = ev.action
            val tx = ev.x.toInt()
            val ty = ev.y.toInt()
            // The decision is made on the down event and kept for the rest of the gesture.
            if ((action == MotionEvent.ACTION_DOWN)) {
                mNeedHandleTouch = hitChildView(tx, ty) != null
            }
        } else {
            mNeedHandleTouch = false
        }

        return mNeedHandleTouch
    }

    override fun onLogicTouchEvent(ev: MotionEvent)
            : Boolean {
        val action = ev.action
        val tx = ev.x.toInt()
        val ty = ev.y.toInt()
        val child =
                hitChildView(tx, ty)
        // Remembers which child the gesture started on, so a finger that slides off it can still
        // be cancelled.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownView = child
        }
        // Events over a child are replayed into this view's own tree and consumed.
        if (child != null
        ) {
            dispatchTouchEvent(ev)
            return true
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mDownView != null) {
                // Rewrites the caller's event in place, so the pressed child resets without firing
                // a click; mDownView is not cleared afterwards.
                ev.action = MotionEvent.ACTION_CANCEL
                dispatchTouchEvent(ev)
            }
        }

        return false
    }

    /**
     * Nothing is held between gestures that needs resetting here.
     */
    override fun cancel() {
    }

}
