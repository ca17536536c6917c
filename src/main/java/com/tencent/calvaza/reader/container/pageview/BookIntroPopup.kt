package com.tencent.calvaza.reader.container.pageview

import android.util.TypedValue
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIWrapContentScrollView
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup
import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.replaceIfEmpty
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin

/**
 * The type is fixed at construction, and every type-dependent choice is made once, in init.
 */
class BookIntroPopup(
        context: Context,
        type: IntroPopupType = IntroPopupType.BookIntro
) : QMUIFullScreenPopup(context) {
    private val introTitleTv = WRQQFaceView(context)
    private val introTv = WRQQFaceView(context)
    private val copyRightTv = WRQQFaceView(context)
    /**
     * Shared with bottomBar, which gets its paging buttons attached to this scroller in show.
     */
    internal val scroller = QMUIWrapContentScrollView(context)
    internal val bottomBar = BottomBar(context)


    /**
     * Uses the trimmed AI summary, falling back through replaceIfEmpty to the trimmed intro, and
     * hides the intro view when the result is null or empty.
     */
    fun refresh(book: Book): BookIntroPopup {
        val intro = book.aiSummary?.trim().replaceIfEmpty(book.intro?.trim())
        // A null intro leaves the view with empty text instead of the placeholder set in init.
        introTv.text = intro?.trim()?.toString() ?: ""
        introTv.visibility = if (intro.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        if (BookHelper.isComicBook(book) && !book.publisher.isNullOrEmpty()) {
            copyRightTv.visibility = View.VISIBLE
            copyRightTv.text = "版权方 " + book.publisher
        } else {
            copyRightTv.visibility = View.GONE
        }
        return this
    }

    fun refresh(intro: String): BookIntroPopup {
        introTv.text = intro.trim()
        copyRightTv.visibility = View.GONE
        return this
    }

    init {
        introTitleTv.apply {
            fontAdaptive {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, sp(20.toFontSize()).toFloat())
            }
            setTextColor(ContextCompat.getColor(context, R.color.black))
            typeface = Typeface.DEFAULT_BOLD
            text = if (type==IntroPopupType.BookIntro) "简介" else "作者介绍"
        }

        introTv.apply {
            lineSpace = context.dip(5F)
            setTextColor(ContextCompat.getColor(context, R.color.black))
            if (type==IntroPopupType.BookIntro){
                fontAdaptive {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, sp(17.toFontSize()).toFloat())
                }
            }else{
                fontAdaptive {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, sp(14.toFontSize()).toFloat())
                }
            }
            // Placeholder that stays until a refresh call replaces it.
            text = "暂无简介"
        }

        copyRightTv.apply {
            fontAdaptive {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, sp(15.toFontSize()).toFloat())
            }
            setTextColor(ContextCompat.getColor(context, R.color.black))
            visibility = View.GONE
        }

        scroller.apply {
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Shows the close button and disables dimming behind the popup.
        closeBtn(true)
        dimAmount(0f)

        closeIcon(ContextCompat.getDrawable(context, com.tencent.calvaza.qr.R.drawable.close_btn_bg))

        // An intro popup gets a white window background, while the other type uses the mask
        // colour.
        if (type==IntroPopupType.BookIntro){
            mWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.white)))
        }else{
            mWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.mask)))
        }

        val scrollerContent = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(context.dip(24), 0, context.dip(24), context.dip(23))
            addView(introTitleTv)
            addView(introTv, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = context.dimen(com.tencent.calvaza.eink.R.dimen.reader_intro_page_popup_title_margin_top)
            })
            addView(copyRightTv, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = context.dip(10)
            })
        }
        scroller.addView(scrollerContent)

        // The card overrides measuring so that its height depends on whether the scroller's
        // content fits on screen.
        val popupContent = object : QMUILinearLayout(context) {
            init {
                borderColor = ContextCompat.getColor(context, R.color.black)
                borderWidth = dimen(R.dimen.border_width)
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                radius = context.dip(16)
                orientation = VERTICAL
                setPadding(0, context.dip(24), 0, context.dip(24))
            }

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val lp = layoutParams as MarginLayoutParams
                // This is the room the card may use. For example, with a 2000 px screen, a 150 px
                // top margin and a 300 px bottom margin, containerHeight is 1550.
                val containerHeight = QMUIDisplayHelper.getScreenHeight(context) - lp.topMargin - lp.bottomMargin
                //step1 ：限制scoller的高度，减掉非scroller高度和多余的margin高度
                scroller.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(containerHeight - paddingTop - paddingBottom, MeasureSpec.AT_MOST)
                )

                // The bar is measured first because the overflow branch subtracts its measured
                // height.
                bottomBar.measure(widthMeasureSpec, heightMeasureSpec)

                // The content fits when the capped scroller is at least as tall as its content.
                // The bar is then hidden, the bottom padding drops to 3dp, and the card wraps the
                // scroller. Padding set here carries into later measure passes.
                if (scroller.measuredHeight >= scrollerContent.measuredHeight) {
                    setPadding(paddingLeft, paddingTop, paddingRight, context.dip(3))
                    bottomBar.visibility = View.GONE
                    setMeasuredDimension(
                            MeasureSpec.getSize(widthMeasureSpec),
                            paddingTop + paddingBottom + scroller.measuredHeight
                    )
                } else {
                    // Overflow case: the bottom padding goes to 0 and the scroller is re-measured
                    // to leave room for the bar. For example, 1550 - 60 top padding - 150 bar
                    // leaves 1340 px. The card then takes the whole containerHeight.
                    setPadding(paddingLeft, paddingTop, paddingRight, 0)
                    // 2. 重新计算scroller 高度
                    scroller.measure(
                            widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(
                                    containerHeight - paddingTop - bottomBar.measuredHeight,
                                    MeasureSpec.AT_MOST
                            )
                    )
                    setMeasuredDimension(
                            MeasureSpec.getSize(widthMeasureSpec),
                            containerHeight
                    )
                }
            }
        }
        popupContent.addView(
                scroller,
                LinearLayout.LayoutParams(matchParent, wrapContent)
        )
        popupContent.addView(
                bottomBar,
                LinearLayout.LayoutParams(matchParent, wrapContent)
        )

        // Small devices use full width with 16dp margins, large devices a 560dp card with 72dp
        // margins, and all others a 400dp card with 16dp margins.
        addView(popupContent, when {
            isSmallDevice(context) -> ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                horizontalMargin = context.dip(16)
            }
            isLargeDevice(context) -> ConstraintLayout.LayoutParams(context.dip(560), wrapContent).apply {
                horizontalMargin = context.dip(72)
            }
            else -> ConstraintLayout.LayoutParams(context.dip(400), wrapContent).apply {
                horizontalMargin = context.dip(16)
            }
        }.alignParentHor().apply {
            topToTop = constraintParentId
            topMargin = context.dip(56)
            // The bottom margin reserves the close button's size, its bottom margin and another
            // 40dp, so the card cannot overlap the button; onMeasure subtracts this margin.
            bottomMargin = context.dimen(com.tencent.calvaza.qr.R.dimen.close_btn_size) + context.dimen(com.tencent.calvaza.qr.R.dimen.close_btn_margin_bottom) + context.dip(40)
        })

        // The close button is a square of close_btn_size, centred horizontally and anchored to the
        // bottom of the popup.
        closeLp(ConstraintLayout.LayoutParams(
                context.dimen(com.tencent.calvaza.qr.R.dimen.close_btn_size),
                context.dimen(com.tencent.calvaza.qr.R.dimen.close_btn_size)
        ).alignParentHor().apply {
            bottomToBottom = constraintParentId
            bottomMargin = context.dimen(com.tencent.calvaza.qr.R.dimen.close_btn_margin_bottom)
        })
    }

    /**
     * The paging buttons must be attached before super.show. After show, the close button is
     * looked up by closeBtnId and restyled, since it exists only once the window content is set.
     */
    override fun show(parent: View) {
        bottomBar.addPagingButtonToScrollView(scroller)
        super.show(parent)
        mWindow?.contentView?.findViewById<QMUIAlphaImageButton>(closeBtnId)?.apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setChangeAlphaWhenPress(false)
            fitsSystemWindows = false
        }
    }

    enum class IntroPopupType{
        BookIntro,
        AuthorIntro
    }
}
