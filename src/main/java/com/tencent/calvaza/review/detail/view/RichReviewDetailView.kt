/*
 * Builds the detail screen for one review. The constructor fills the bottom bar with a back
 * button, paging buttons and a like icon with its count. onRenderReview builds the top area on the
 * first call and refreshes it on every later call. Bodies that are HTML of type 1, 4 or 5 go into
 * a web view taken from a pool shared through the companion object, and other bodies use a plain
 * content view. onResume, onPause and onDestroy keep that web view in step with the screen, and
 * onDestroy detaches it and removes it from the pool.
 */
package com.tencent.calvaza.review.detail.view

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.clipboardutil.ClipBoardUtil
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailView
import com.tencent.calvaza.review.RecyclerObjectPool
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.webview.ReviewDetailWebView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.appendCalvaZaLsMediumSpan
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class RichReviewDetailView(val fragment: CalvaZaFragment, val viewModel: RichReviewDetailViewModel,
                           val callback: Callback) : ReviewDetailView(fragment, viewModel, callback) {
    /**
     * True between onResume and onPause, so a web view obtained later in initReviewContentView can
     * be resumed at once.
     */
    private var isResumed: Boolean = false
    /**
     * Set only by the long-press handler, so the dismiss listener resets the web view background
     * only when the dialog came from a long press.
     */
    private var mContentLongPressTag: Boolean = false
    private var mContentWebView: ReviewDetailWebView? = null
    private var topView: ReviewDetailTopView? = null
    /**
     * HTML of the last rendered review, passed to the copy dialog as the HTML clipboard text.
     */
    private var mHtmlContent: String? = null
    private lateinit var praiseIcon: ImageView
    private lateinit var praiseCountTv: TextView

    init {
        coordinatorWrapper.fitsSystemWindows = true
        // A height of 0, with the top tied to the parent and the bottom to the bottom bar, makes
        // the scroll area fill exactly the space above the bar, and bias 0 pins it to the top.
        coordinatorWrapper.layoutParams = ConstraintLayout.LayoutParams(matchParent, 0).apply {
            topToTop = constraintParentId
            bottomToTop = bottomBar.id
            verticalBias = 0.0f
        }
        coordinatorLayout.setDraggableScrollBarEnabled(false)

        bottomBar.setButtons(listOf(BottomBarButton.generateBackButton(context) {
            frag.popBackStack()
        }), BottomBar.BottomBarButtonPosition.Left)
        bindBottomBar()

        _QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            val iconId = QMUIViewHelper.generateViewId()
            val iconBottomId = QMUIViewHelper.generateViewId()
            // Inner container with 10dp side padding that stacks the like icon above its count; a
            // click anywhere in it goes to callback.onLikeClick.
            ankoView({ _QMUIConstraintLayout(it) }, 0) {
                setPadding(dip(10), 0 ,dip(10) ,0)
                praiseIcon = ankoView({ WRStateListImageView(it) }, 0) {
                    id = iconId
                    scaleType = ImageView.ScaleType.FIT_XY
                    val lightIcon = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like)
                    val darkIcon = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like_selected)
                    // Both drawables are given to the state-list view, and onRenderReview sets
                    // isSelected from review.isLike.
                    updateDrawable(lightIcon, darkIcon)
                }.lparams(dip(24), dip(24)){
                    rightToRight = constraintParentId
                    topToTop = constraintParentId
                    bottomToTop = iconBottomId
                    // The icon and the label form a packed vertical chain, each pointing at the
                    // other, so the pair is centred as one block within the container height.
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
                // Starts with the default label, and onRenderReview swaps in the formatted count
                // when likesCount is above zero.
                praiseCountTv = textView("点赞") {
                    id = iconBottomId
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(10f)
                    }
                    typeface = Typeface.DEFAULT_BOLD
                }.lparams(wrapContent, wrapContent) {
                    leftToLeft = iconId
                    rightToRight = iconId
                    topMargin = dip(1)
                    topToBottom = iconId
                    bottomToBottom = constraintParentId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
                onClick{
                    callback.onLikeClick(it)
                }
            }.lparams(wrapContent, matchParent) {
                rightMargin = dip(7)
                rightToRight = constraintParentId
                alignParentVer()
            }
        }.apply {
            bottomBar.addView(this, BottomBar.BottomBarButtonPosition.CenterMatcherParent)
        }
    }

    /**
     * A quoted review, meaning refReview is set or refReviewId is not blank, takes priority over
     * everything else. Otherwise type 7 gets the digest footer, a review with a book gets the book
     * footer, and the rest get the plain one. For example, a type 7 review with a non-blank
     * refReviewId still gets QuoteNormalTopBottomView.
     */
    private fun createBottomView(review: ReviewWithExtra): RichReviewDetailTopBottomView =
        if (review.refReview != null || review.refReviewId?.isBlank() == false) {
            QuoteNormalTopBottomView(context, callback)
        } else {
            when (review.type) {
                7 -> BookDigestTopBottomView(context, callback)
                else -> if (review.book != null) {
                    NormalWithBookTopBottomView(context, callback)
                } else {
                    RichReviewDetailTopBottomView(context, callback)
                }
            }
        }

    /**
     * Takes a web view from the pool if one is returned and reInits it. Otherwise it creates one
     * on the application context rather than this view's context and adds it to the pool.
     */
    private fun initReviewContentView() {
        if (mContentContainer == null) {
            mContentContainer = RecyclerObjectPool(1);
        }
        mContentWebView = mContentContainer?.get()
        if (mContentWebView == null) {
            val webView = ReviewDetailWebView(WRApplicationContext.sharedContext())
            mContentWebView = webView
            mContentContainer?.add(webView)
        } else {
            mContentWebView?.reInit()
        }
        // A long press tints the web view, sets the flag and opens the copy dialog with the stored
        // HTML and the view model's plain content, using an empty string when that content is
        // null. Returning false leaves the event unconsumed.
        mContentWebView?.setOnLongClickListener {
            mContentWebView?.setBackgroundColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_pressed));
            mContentLongPressTag = true
            val plainTextString = viewModel.currentReview?.content
            showCopyDialog(mHtmlContent, plainTextString ?: "")
            false
        }
        mContentWebView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A view obtained after onResume has already run would otherwise miss that call.
        if (isResumed) {
            mContentWebView?.onResume()
        }
    }

    /**
     * Item 0 copies the plain text together with the HTML, using empty HTML when it is null, and
     * shows a success or failure toast. Any choice dismisses the dialog, and the dismissal
     * restores the transparent background only if a long press set the flag.
     */
    private fun showCopyDialog(htmlString: String?, plainTextString: String) {
        QMUIDialog.MenuDialogBuilder(context)
                .addItems(arrayOf(resources.getString(com.tencent.calvaza.eink.R.string.copy))) { dialog, which ->
                    if (which == 0) {
                        if (ClipBoardUtil.copyToClipBoard(context, plainTextString, htmlString ?: "")) {
                            Toasts.s(com.tencent.weread.qr.R.string.copy_success)
                        } else {
                            Toasts.s("复制失败，请重试")
                        }
                    }
                    dialog.dismiss()
                }
                .create()
                .apply {
                    setOnDismissListener {
                        if (mContentLongPressTag) {
                            mContentWebView?.setBackgroundColor(ContextCompat.getColor(this@RichReviewDetailView.context,
                                    com.tencent.weread.qr.R.color.config_color_transparent));
                            mContentLongPressTag = false
                        }
                    }
                }
                .show();
    }

    /**
     * Uses the web view only when the HTML is not plain text and the type is 4, 1 or 5, so HTML of
     * type 7 falls back to the plain content view.
     */
    private fun useWebView(review: ReviewWithExtra): Boolean {
        return ReviewFragmentEntrance.isPlainText(review.htmlContent).not() &&
                (review.type == 4 ||
                        review.type == 1 ||
                        review.type == 5)
    }

    fun bindBottomBar() {
        bottomBar.addPagingButtonToScrollView(coordinatorLayout, {
            // Each paging step scrolls by half the visible content height, upward as a negative
            // amount; with 800px visible, one tap scrolls 400px.
            coordinatorLayout.scrollBy(-(coordinatorLayout.getVisibleContentHeight() / 2))
            onScrollUp()
        }, {
            coordinatorLayout.scrollBy(coordinatorLayout.getVisibleContentHeight() / 2)
            onScrollDown()
        })
    }

    /**
     * Also clears the top view's children. Once the reference is nulled, later calls to onPause,
     * onResume and onDestroy do nothing to the web view.
     */
    fun onDestroy() {
        mContentWebView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            topView?.removeAllViews()
            it.clear()
            it.scrollTo(0, 0)
            mContentContainer?.remove(it)
        }
        mContentWebView = null
    }

    fun onPause() {
        isResumed = false
        mContentWebView?.onPause()
    }

    override fun onRenderReview(review: ReviewWithExtra) {
        val htmlText = review.htmlContent
        mHtmlContent = htmlText
        // The top view is built only on the first render, so the footer and the content view
        // chosen from that first review stay fixed, and later renders only call render.
        if (topView == null) {
            topView = ReviewDetailTopView(context, callback).also {
                it.footerView = createBottomView(review)
                if (useWebView(review)) {
                    initReviewContentView()
                    mContentWebView?.let { content ->
                        it.setDelegateView(content)
                    }
                } else if (review.content.isNullOrBlank().not()) {
                    it.setDelegateView(NormalContentView(context, callback))
                }
                coordinatorLayout.setTopAreaView(it, null)
            }
        }
        topView?.render(review)

        if (mContentWebView != null) {
            // setReviewContent runs only when checkContent accepts the new HTML, and it is
            // deferred through runAfterAnimation with a delay of 0.
            if (mContentWebView?.checkContent(htmlText) == true) {
                fragment.runAfterAnimation({
                    mContentWebView?.setReviewContent()
                }, 0)
            }
        }

        // The count is formatted by formatNumberToTenThousand inside a medium span; a count of
        // zero or below shows the default label instead.
        if (review.likesCount > 0) {
            praiseCountTv.text = SpannableStringBuilder()
                    .appendCalvaZaLsMediumSpan(WRUIUtil.formatNumberToTenThousand(review.likesCount.toLong()).toString())
        } else {
            praiseCountTv.text = "点赞"
        }
        praiseIcon.isSelected = review.isLike
    }

    fun onResume() {
        isResumed = true
        mContentWebView?.onResume()
    }

    /**
     * Loads the local copy first, then syncs the same review id.
     */
    override fun reload() {
        viewModel.loadLocalReview(viewModel.reviewId)
        viewModel.syncReview(viewModel.reviewId)
    }

    /**
     * Combines the base view's callback with ReviewDetailViewCallback; the like button and the
     * content views report through it.
     */
    interface Callback : ReviewDetailView.Callback,
            ReviewDetailViewCallback
    companion object {
        // Shared pool so the content web view can be reused between detail pages
        private var mContentContainer: RecyclerObjectPool<ReviewDetailWebView>? = null
    }
}
