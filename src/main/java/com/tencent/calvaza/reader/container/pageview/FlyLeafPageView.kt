/*
 * Displays the flyleaf of a gifted book: a dedication block of message text, sender name and send
 * date, placed beside or below the title and author views inherited from SignaturePageView.
 * setPageContent reads the gift record from the database on a background scheduler, stores it in
 * present, and calls renderPresent on the main thread, which fills the three views and makes them
 * visible. Constraints are wired once in init and rewired by updateLayoutByOrientation on every
 * orientation change. recycle clears the stored gift and hides the dedication text again.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.giftservice.GiftService
import com.tencent.calvaza.model.domain.PresentDetail
import com.tencent.calvaza.model.domain.PresentStatus
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRPlainTextCursor
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.isLargeDevice
import java.text.SimpleDateFormat
import java.util.Locale
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class FlyLeafPageView @JvmOverloads constructor(
        context: Context,
        forcePortrait: Boolean = false)
    : SignaturePageView(context, forcePortrait) {

    /**
     * Holds the prefixed self-name line plus any custom message; it stays hidden until a gift is
     * rendered.
     */
    private val flyleafView: PlainTextPageView
    /**
     * Last gift loaded by setPageContent; it is assigned just before renderPresent, which
     * dereferences it with !!, and recycle resets it to null.
     */
    private var present: PresentStatus? = null

    /**
     * Sits at 50% of the width and splits the landscape layout into two halves;
     * middleGuidelineMargin keeps each half 20dp away from it.
     */
    private val middleGuideline: Guideline
    private val middleGuidelineMargin: Int

    companion object {
        /**
         * Preset messages; a gift message exactly equal to one of them is not printed on the
         * flyleaf.
         */
        val defaultSendMsg = arrayOf(
                "有一种好书，叫迫不及待。",
                "光阴给我们经验，读书给我们知识。",
                "这本书给我启发，希望也能帮到你。",
                "旧书不厌百回读，熟读深思子自知。",
                "赠吾友，愿不再惧怕每个不眠之夜。",
                "重拾阅读的习惯，为生活埋下微小的信仰。",
                "书中横卧着整个过去的灵魂。",
                "虽不能行万里路，但也要破万卷书。",
                "读一本好书，就是和许多高尚的人谈话。"
        )

        protected fun format() = SimpleDateFormat("yyyy.M.d", Locale.getDefault())

        @JvmStatic
        fun isDefaultSendMsg(sendMsg: String) = defaultSendMsg.any { it == sendMsg }
    }

    init {
        flyleafView = PlainTextPageView(context).apply {
            visibility = View.GONE
            id = generateViewId()
            fontSize = sp(FontSizeManager.toFontSize(24))
            paragraphSpace = "0"
            textAlign = PlainTextPageView.TextAlign.LEFT
            isSingleLineAlignCenter = false
            fontFamily = CSS.FontFamily.FANG_ZHENG_ZI_JI
            fontColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
        }

        middleGuideline = Guideline(context).apply {
            id = generateViewId()
        }

        middleGuidelineMargin = dip(20)

        mSignatureView.apply {
            fontSize = sp(FontSizeManager.toFontSize(24))
            rotation = 0f
        }

        mSignatureTimeView.apply {
            fontSize = sp(FontSizeManager.toFontSize(22))
            rotation = 0f
        }

        resources.apply {
            // Only large devices get 90dp of horizontal padding on both sides; otherwise the
            // superclass padding is kept.
            if (isLargeDevice(this)) {
                horPadding = dip(90)
                setPadding(horPadding, 0, horPadding, 0)
            }
        }

        addView(middleGuideline, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            orientation = ConstraintLayout.LayoutParams.VERTICAL
            guidePercent = 0.5f
        })

        // Width 0 with both horizontal sides constrained means the view stretches between its
        // anchors; its bottom is tied to the sender name so the text sits directly above it.
        addView(flyleafView, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentHor()
            bottomToTop = mSignatureView.id
        })

        (mSignatureView.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Links flyleaf, sender name, date and parent bottom into one vertical chain, with a
            // 23dp gap between the message and the sender.
            topToBottom = flyleafView.id
            bottomToTop = mSignatureTimeView.id
            this.topMargin = dip(23)
        }

        (mSignatureTimeView.layoutParams as ConstraintLayout.LayoutParams).apply {
            topToBottom = mSignatureView.id
            bottomToBottom = constraintParentId
            topMargin = 0
            bottomMargin = 0
        }

        // forcePortrait wins; a missing configuration is treated as portrait.
        val isLandscape = when {
            forcePortrait -> false
            else -> {
                resources.configuration?.let {
                    it.orientation == Configuration.ORIENTATION_LANDSCAPE
                } ?: false
            }
        }
        updateLayoutByOrientation(isLandscape = isLandscape)
    }

    private fun renderPresent(present: PresentStatus) {
        val selfName = ServiceHolder.userHelper.getUserNameShowForMySelf(AccountManager.getInstance().currentLoginAccount)
        val text = StringBuilder()
        text.append("赠予$selfName")
        // The message goes on its own line only when it is non-empty and not a preset; an empty or
        // preset message leaves just the one line.
        present.msg?.apply {
            takeIf {
                !it.isEmpty()
            }?.apply {
                if (!isDefaultSendMsg(this)) {
                    text.append("\n").append(this)
                }
            }
        }

        flyleafView.setPage(BookPageFactory(), object : WRPlainTextCursor(text.toString(), actionHandler?.book?.language) {
            override fun createCssMap(paraOffset: Int, content: String, cssStyles: HashMap<String, String>): PlainTextCSSMap {
                val cssMap = super.createCssMap(paraOffset, content, cssStyles)
                // When the gift has a non-empty message, a 10px top margin is set on a span that
                // starts one character past content's end and is as long as the message.
                present.msg?.takeIf { !it.isEmpty() }?.apply {
                    cssMap.put(content.length + 1, length, CSS.BoxSize.MARGIN_TOP.propertyName(), "10px")
                }
                return cssMap
            }
        })
        // The trailing space is part of the rendered sender text.
        val sendUserName = "${ServiceHolder.userHelper.getUserNameShowForMySelf(present.sender)} "
        val sendDate = DateUtil.getFormat_yyyymmdd_s(present.begTime)
        // A zero begin time marks a broken record: it is reported and the detail is fetched again
        // in the background with errors swallowed. This page is not re-rendered from that fetch,
        // so the date shown stays the one formatted above.
        if (this.present!!.begTime.time == 0L) {
            // Report the broken gift record and reload its detail in the background
            WRCrashReport.reportToRDM("flyLeafPage error mGiftId:${present.giftId}")
            WRKotlinService.of(GiftService::class.java).loadGiftDetail(present.giftId)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe()
        }
        // One factory is shared by both signature lines.
        val factory = BookPageFactory()
        mSignatureView.setPage(factory, sendUserName, actionHandler?.book?.language)
        mSignatureTimeView.setPage(factory, sendDate, actionHandler?.book?.language)
        mSignatureView.visibility = View.VISIBLE
        mSignatureTimeView.visibility = View.VISIBLE
        flyleafView.visibility = View.VISIBLE
    }

    private fun updateLayoutByOrientation(isLandscape: Boolean) {
        // Landscape pins the author to the parent bottom and starts a packed chain at the
        // flyleaf's top edge on the parent top; portrait stacks the flyleaf under the author with
        // the configured top margin.
        if (isLandscape) {
            (mBookAuthorView.layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomMargin = 0
                bottomToBottom = constraintParentId
                // Reassigning layoutParams makes the view request a new layout, which editing the
                // params in place does not do.
                mBookAuthorView.layoutParams = this
            }
            (flyleafView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = constraintParentId
                topToBottom = ConstraintLayout.LayoutParams.UNSET
                topMargin = 0
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                flyleafView.layoutParams = this
            }
        } else {
            (mBookAuthorView.layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomMargin = 0
                bottomToTop = flyleafView.id
                mBookAuthorView.layoutParams = this
            }
            (flyleafView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = ConstraintLayout.LayoutParams.UNSET
                topToBottom = mBookAuthorView.id
                topMargin = dimen(R.dimen.reader_fly_leaf_page_content_margin_top)
                flyleafView.layoutParams = this
            }
        }

        // In landscape the title takes the left half, while the flyleaf and sender name take the
        // right half.
        updateViewByOrientation(mBookTitleView, right = false, isLandscape = isLandscape)
        updateViewByOrientation(flyleafView, right = true, isLandscape = isLandscape)
        updateViewByOrientation(mSignatureView, right = true, isLandscape = isLandscape)
    }

    /**
     * right=true moves the view's left edge and right=false its right edge; landscape anchors that
     * edge to the guideline with a 20dp margin, portrait anchors it to the parent with no margin.
     */
    private fun updateViewByOrientation(view: View, right: Boolean, isLandscape: Boolean) {
        view.apply {
            (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                if (right) {
                    if (isLandscape) {
                        leftToLeft = middleGuideline.id
                        leftMargin = middleGuidelineMargin
                    } else {
                        leftToLeft = constraintParentId
                        leftMargin = 0
                    }
                } else {
                    if (isLandscape) {
                        rightToRight = middleGuideline.id
                        rightMargin = middleGuidelineMargin
                    } else {
                        rightToRight = constraintParentId
                        rightMargin = 0
                    }
                }
                view.layoutParams = this
            }
        }
    }

    override fun onOrientationChanged(isLandscape: Boolean) {
        updateLayoutByOrientation(isLandscape = isLandscape)
        super.onOrientationChanged(isLandscape)
    }

    override fun recycle() {
        super.recycle()
        // Only the dedication text is hidden here; renderPresent shows it again on the next load.
        present = null
        flyleafView.visibility = View.GONE
    }

    override fun setPageContent() {
        // Runs only for books with a non-blank gift id; otherwise nothing is loaded and the
        // dedication stays hidden.
        mBook?.fromGiftId?.takeIf { !it.isBlank() }?.apply {
            // Cancels any earlier load, so a late result for a previous book cannot render over
            // this one.
            mSubscription?.unsubscribe()

            // The database read runs off the main thread. Errors become an empty stream, so a
            // failed read, or a null detail or gift, leaves the page unrendered without raising an
            // error.
            mSubscription = Observable.fromCallable {
                WRKotlinService.of(GiftService::class.java).getGiftDetailFromDB(this)
            }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe(
                            { presentDetail: PresentDetail? ->
                                presentDetail?.gift?.apply {
                                    present = this
                                    renderPresent(this)
                                }
                            },
                            { },
                            { })
        }
    }
}
