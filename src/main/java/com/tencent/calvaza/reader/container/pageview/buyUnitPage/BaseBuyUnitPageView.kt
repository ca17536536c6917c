/*
 * Shows the page that appears when a book's readable part ends: a vertically stacked block with a
 * title and subtitle, held between two weighted spacers, and a finish-reading button below them.
 * The layout is built while the object is constructed, but its texts stay empty until
 * actionHandler is given a non-null value. That setter picks the subtitle from isTrailBook and
 * shows the spacers for uploaded books. Touches go through mTouchHandler, whose only candidate is
 * a gesture detector that passes clicks to interceptClick.
 */
package com.tencent.calvaza.reader.container.pageview.buyUnitPage

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.pageview.FinishReadingButton
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.pageview.recommendpage.PaddingView
import com.tencent.calvaza.reader.container.pageview.recommendpage.RecommendPageTitleView
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.ui._QMUILinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen

open class BaseBuyUnitPageView(context: Context, val forcePortrait: Boolean, private val isTrailBook: Boolean) :
        NotchInsetConsumedVirtualPageView(context), PageViewInf, TouchInterface {

    override var actionHandler: PageViewActionDelegate? = null
        set(value) {
            field = value
            // Setting null only clears the field and leaves the texts from an earlier handler in
            // place.
            value?.let {
                title.mTitleView.text = "试读结束"
                // The trial-only flag chooses between two fixed notices; the title text is the
                // same in both cases.
                if (isTrailBook) {
                    title.mSubView.text = "应版权方要求，本书仅支持试读，纸书等相关信息请前往手机端查看"
                } else {
                    title.mSubView.text = "应版权方要求，后续内容需付费阅读"
                }
                // Only uploaded books make the spacers visible here; for other books they keep
                // whatever visibility PaddingView starts with, and this setter never hides them
                // again.
                if (BookHelper.isUploadedBook(value.bookId)) {
                    paddingTitleTop.visibility = View.VISIBLE
                    paddingTitleBottom.visibility = View.VISIBLE
                }
            }
        }

    /**
     * Holds the gesture candidate registered in initGesture; it must be set up before touches
     * arrive.
     */
    private val mTouchHandler = TouchHandler()

    /**
     * These lateinit fields are assigned inside the container initializer below, so they are ready
     * before any later code, including the actionHandler setter, can use them.
     */
    private lateinit var paddingTitleTop: View
    private lateinit var title: RecommendPageTitleView
    private lateinit var paddingTitleBottom: View
    /**
     * Children are added in order: top spacer, title, bottom spacer, then the button. The two
     * spacers have equal weight 1, so they split the leftover height and keep the title vertically
     * centred above the button.
     */
    private val container: _QMUILinearLayout = _QMUILinearLayout(context).apply {
        val padding = context.dimen(R.dimen.reader_recommend_page_paddingHorizontal)
        setPadding(padding, context.dimen(R.dimen.reader_recommend_page_padding_top),
                padding, context.dimen(R.dimen.reader_recommend_page_padding_bottom))
        orientation = LinearLayout.VERTICAL
        clipToPadding = false
        clipChildren = false

        paddingTitleTop = ankoView({ PaddingView(it) }, 0) {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent, 1f)
        }

        title = ankoView({ RecommendPageTitleView(it) }, 0) {
            // The title gets a generated id so it has a unique id within the layout.
            id = QMUIViewHelper.generateViewId()
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER
            }
        }

        paddingTitleBottom = ankoView({ PaddingView(it) }, 0) {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent, 1f)
        }

        // The finish button is added last with default layout params, so it sits at the bottom of
        // the column.
        ankoView({ FinishReadingButton(it) }, 0) {}
    }

    override var page: Page = Page()

    private fun initGesture() {
        val gesture = ReaderGestureDetector(context, "BaseBuyUnitPageView")
        gesture.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            // The click is passed to interceptClick together with this page view, and its result
            // becomes the gesture's return value.
            override fun onClick(e: MotionEvent) =
                    interceptClick(this@BaseBuyUnitPageView, e)
        })

        mTouchHandler.setCandidates(gesture)
    }

    /**
     * This runs after the property initializers above, so container already holds all four
     * children when it is attached to fill the frame.
     */
    init {
        addView(container, FrameLayout.LayoutParams(matchParent, matchParent))
        initGesture()
    }
}
