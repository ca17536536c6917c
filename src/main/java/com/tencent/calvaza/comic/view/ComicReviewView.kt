/*
 * Builds a vertical comic-reader page that shows a chapter's likes, up to three reviews, a see-all
 * row, like and write-review buttons and an add-to-shelf row. Each constructor builds the same
 * child tree and routes clicks to the outer Listener, to the review adapter, or to like() from
 * ChapterFakeReviewLikeAction. render must be called with a ReaderPage before the content means
 * anything: it stores the page and image fetcher, feeds the chapter's like state to
 * renderChapterReview, refills the adapter, then sets dividers and row visibility. A like click
 * goes through like(), and afterLikeReview re-renders from the review it gets back. updateTheme
 * recolors every part and reads the visibility that render left behind to size the dividers.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.action.ChapterFakeReviewLikeAction
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.avatar.PraiseAndRepostAvatarsView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ComicReviewView: ThemeLinearLayout, ChapterFakeReviewLikeAction {
    /**
     * Lateinit views are assigned inside the constructors' builder blocks, so each is set before
     * any other method of the instance can run.
     */
    private lateinit var reviewItemLikeView: PraiseAndRepostAvatarsView
    private lateinit var comicReviewItemViewContainer: QMUILinearLayout
    /**
     * Owns the review item views inside comicReviewItemViewContainer; render clears and refills it
     * on every call.
     */
    private lateinit var comicReviewItemViewsAdapter: ComicReviewItemViewsAdapter
    /**
     * Holds the rounded header card built in the constructor; updateTheme casts its background to
     * GradientDrawable, which holds only because the constructors install one.
     */
    private val likeAndCommentView: QMUILinearLayout
    /**
     * Gets navigation, comment, write-review and see-more events; while null those clicks do
     * nothing, and render treats the add-shelf check as false.
     */
    var listener: Listener? = null
    /**
     * Arrow appended to the see-more text; kept so updateTheme can tint it.
     */
    private var seeMoreDrawable: Drawable? = null
    private lateinit var seeMoreTextView: TextView
    private val addShelfTextView: ComicAddShelfView
    /**
     * Last review given to renderChapterReview; the like and write-review buttons ignore clicks
     * while this is null.
     */
    private var chapterReview: ChapterFakeReview? = null
    private lateinit var mLikeView: ComicReviewActionView
    private lateinit var commentView: ComicReviewActionView
    /**
     * Receives the chapter uid of the current page when the add-shelf row is clicked.
     */
    var onAddShelfClick: ((Int) -> Unit)? = null
    /**
     * Set by render; before that, an add-shelf click finds no page and does nothing.
     */
    private var mReaderPage: ReaderPage? = null
    private var mThemeResId = R.xml.default_white
    /**
     * Builds, top to bottom, the header card, the row of two action buttons and the add-shelf row,
     * each added to this layout in that order.
     */
    constructor(context: Context): super(context) {
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.CENTER_HORIZONTAL
        // Starts with the default white theme's colors; updateTheme later replaces them for the
        // active theme.
        backgroundColor = ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 1)
        val paddingHor = h.a(context, R.dimen.comic_reader_review_padding_hor)
        this.setPadding(paddingHor, h.b(context, 32), paddingHor, h.b(context, 50))

        // Rounded card stacking the likes avatar row, the review list and the see-more row in that
        // order.
        val reviewHeaderContainerView = ankoView({ _WRLinearLayout(it) }, 0) {
            this.orientation = LinearLayout.VERTICAL
            backgroundDrawable = GradientDrawable().apply {
                setColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 23))
                cornerRadius = h.b(context, 12).toFloat()
            }

            this@ComicReviewView.reviewItemLikeView = ankoView({ PraiseAndRepostAvatarsView(it) }, 0) {
                this.setPadding(h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14), h.a(context, R.dimen.comic_reader_review_inner_padding_hor), h.b(context, 14))
                this.setAvatarSize(h.a(context, R.dimen.avatar_size_small))
                this.setAvatarSpace(h.b(context, 8))
                this.setIconMarginRight(h.a(context, R.dimen.comic_collapse_avatars_addon_icon_margin_right))
                this.setInfoMarginLeft(h.a(context, R.dimen.comic_collapse_avatars_addon_info_margin_left))
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }


             // Review list container; its top and bottom dividers are set later by render and
             // updateTheme.
             comicReviewItemViewContainer = ankoView({ _WRLinearLayout(it) }, 0) {
                 this.setPadding(0, h.b(context, 8), 0, h.b(context, 13))
                 this.orientation = LinearLayout.VERTICAL
                 // Each forwarder reads listener at event time, so a listener assigned after
                 // construction still receives item events.
                 comicReviewItemViewsAdapter = ComicReviewItemViewsAdapter(this, object : ComicReviewItemView.Listener{
                     override fun gotoProfile(user: User) {
                        listener?.gotoProfile(user)
                     }

                     override fun gotoReviewDetail(reviewWithExtra: ReviewWithExtra) {
                         listener?.gotoReviewDetail(reviewWithExtra)
                     }

                     override fun onCommentClick(review: ReviewWithExtra, comment: Comment?, reviewAnchor: View) {
                         listener?.onCommentClick(review, comment, reviewAnchor)
                     }
                 })
            }.apply {
                 layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
             }

            // Starts GONE; render shows it only when the page has more reviews than the list
            // holds.
            this@ComicReviewView.seeMoreTextView = ankoView({ QMUIAlphaTextView(it) }, 0) {
                this.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                this.setTextColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 16))
                this.textSize = 14f
                // mutate() gives this view its own drawable state, so the tint set in updateTheme
                // does not spread to other users of the same drawable resource.
                this@ComicReviewView.seeMoreDrawable = f_2.a(context, R.drawable.icon_cell_arrow)?.mutate()
                this.visibility = View.GONE
                this.setPadding(h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14), h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14))
                this.setChangeAlphaWhenPress(true)
                this.setOnClickListener {
                    listener?.onSeeMoreClick()
                }
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    gravity = Gravity.CENTER
                }
            }

            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                this.bottomMargin = h.b(context, 24)
            }
        }

        // The header card is kept under this name so updateTheme can recolor its background.
        this.likeAndCommentView = reviewHeaderContainerView
        linearLayout {
            this.orientation = LinearLayout.HORIZONTAL
            this.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                this.bottomMargin = h.b(context, 24)
            }
            // Both action buttons are squares of this size; the comment button is pushed right by
            // a left margin.
            val size = h.b(context, 80)
            mLikeView = com.tencent.calvaza.comic.view.ComicReviewActionView(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(size, size)
                // Acts only once a chapter review is present: logs the click, then calls like(),
                // whose outcome returns through afterLikeReview.
                this.setOnClickListener(GuestOnClickWrapper.wrap {
                    chapterReview?.let {
                        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_Like)
                        this@ComicReviewView.like(it)
                    }
                })
                this.bg.setColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.comic_reader_like_btn_bg))
                this.imageView.updateDrawable(f_2.a(context, R.drawable.icon_reading_comic_praise),
                        f_2.a(context, R.drawable.icon_reading_comic_praise_selected))
                this.textView.setText(R.string.comic_review_prise_tips)
            }
            addView(mLikeView)
            commentView = com.tencent.calvaza.comic.view.ComicReviewActionView(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    leftMargin = h.b(context, 39)
                }
                // Passes the clicked button to the listener as the anchor view, again only when a
                // chapter review is present.
                this.setOnClickListener(GuestOnClickWrapper.wrap { view ->
                    chapterReview?.let {
                        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_WriteIdea)
                        listener?.onWriteReviewClick(view)
                    }
                })
                this.bg.setColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.comic_reader_comment_btn_bg))
                this.imageView.setImageDrawable(f_2.a(context, R.drawable.icon_reading_comic_new_review))
                this.textView.setText(R.string.comic_write_review)
            }
            addView(commentView)
        }

        // The inner onAddShelfClick is the child's own property; this@ComicReviewView selects the
        // outer callback, which gets the page's chapterUid.
        addShelfTextView = ankoView({ ComicAddShelfView(it) }, 0) {
            this.onAddShelfClick = {
                mReaderPage?.apply {
                    this@ComicReviewView.onAddShelfClick?.invoke(this.chapterUid)
                }
            }
            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }

    }

    /**
     * Builds the same tree as the context-only constructor, for creation with XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.CENTER_HORIZONTAL
        backgroundColor = ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 1)
        val paddingHor = h.a(context, R.dimen.comic_reader_review_padding_hor)
        this.setPadding(paddingHor, h.b(context, 32), paddingHor, h.b(context, 50))

        val reviewHeaderContainerView = ankoView({ _WRLinearLayout(it) }, 0) {
            this.orientation = LinearLayout.VERTICAL
            backgroundDrawable = GradientDrawable().apply {
                setColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 23))
                cornerRadius = h.b(context, 12).toFloat()
            }

            this@ComicReviewView.reviewItemLikeView = ankoView({ PraiseAndRepostAvatarsView(it) }, 0) {
                this.setPadding(h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14), h.a(context, R.dimen.comic_reader_review_inner_padding_hor), h.b(context, 14))
                this.setAvatarSize(h.a(context, R.dimen.avatar_size_small))
                this.setAvatarSpace(h.b(context, 8))
                this.setIconMarginRight(h.a(context, R.dimen.comic_collapse_avatars_addon_icon_margin_right))
                this.setInfoMarginLeft(h.a(context, R.dimen.comic_collapse_avatars_addon_info_margin_left))
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }


            this@ComicReviewView.comicReviewItemViewContainer = ankoView({ _WRLinearLayout(it) }, 0) {
                this.setPadding(0, h.b(context, 8), 0, h.b(context, 13))
                this.orientation = LinearLayout.VERTICAL
                comicReviewItemViewsAdapter = ComicReviewItemViewsAdapter(this, object : ComicReviewItemView.Listener{
                    override fun gotoProfile(user: User) {
                        listener?.gotoProfile(user)
                    }

                    override fun gotoReviewDetail(reviewWithExtra: ReviewWithExtra) {
                        listener?.gotoReviewDetail(reviewWithExtra)
                    }

                    override fun onCommentClick(review: ReviewWithExtra, comment: Comment?, reviewAnchor: View) {
                        listener?.onCommentClick(review, comment, reviewAnchor)
                    }
                })
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }

            this@ComicReviewView.seeMoreTextView = ankoView({ QMUIAlphaTextView(it) }, 0) {
                this.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                this.setTextColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 16))
                this.textSize = 14f
                this@ComicReviewView.seeMoreDrawable = f_2.a(context, R.drawable.icon_cell_arrow)?.mutate()
                this.visibility = View.GONE
                this.setPadding(h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14), h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14))
                this.setChangeAlphaWhenPress(true)
                this.setOnClickListener {
                    listener?.onSeeMoreClick()
                }
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    gravity = Gravity.CENTER
                }
            }

            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                this.bottomMargin = h.b(context, 24)
            }
        }

        this.likeAndCommentView = reviewHeaderContainerView
        linearLayout {
            this.orientation = LinearLayout.HORIZONTAL
            this.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                this.bottomMargin = h.b(context, 24)
            }
            val size = h.b(context, 80)
            mLikeView = com.tencent.calvaza.comic.view.ComicReviewActionView(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(size, size)
                this.setOnClickListener(GuestOnClickWrapper.wrap {
                    chapterReview?.let {
                        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_Like)
                        this@ComicReviewView.like(it)
                    }
                })
                this.bg.setColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.comic_reader_like_btn_bg))
                this.imageView.updateDrawable(f_2.a(context, R.drawable.icon_reading_comic_praise),
                        f_2.a(context, R.drawable.icon_reading_comic_praise_selected))
                this.textView.setText(R.string.comic_review_prise_tips)
            }
            addView(mLikeView)
            commentView = com.tencent.calvaza.comic.view.ComicReviewActionView(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    leftMargin = h.b(context, 39)
                }
                this.setOnClickListener(GuestOnClickWrapper.wrap { view ->
                    chapterReview?.let {
                        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_WriteIdea)
                        listener?.onWriteReviewClick(view)
                    }
                })
                this.bg.setColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.comic_reader_comment_btn_bg))
                this.imageView.setImageDrawable(f_2.a(context, R.drawable.icon_reading_comic_new_review))
                this.textView.setText(R.string.comic_write_review)
            }
            addView(commentView)
        }

        addShelfTextView = ankoView({ ComicAddShelfView(it) }, 0) {
            this.onAddShelfClick = {
                mReaderPage?.apply {
                    this@ComicReviewView.onAddShelfClick?.invoke(this.chapterUid)
                }
            }
            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
    }
    /**
     * Builds the same tree as the context-only constructor, with attributes and a default style.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.CENTER_HORIZONTAL
        backgroundColor = ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 1)
        val paddingHor = h.a(context, R.dimen.comic_reader_review_padding_hor)
        this.setPadding(paddingHor, h.b(context, 32), paddingHor, h.b(context, 50))

        val reviewHeaderContainerView = ankoView({ _WRLinearLayout(it) }, 0) {
            this.orientation = LinearLayout.VERTICAL
            backgroundDrawable = GradientDrawable().apply {
                setColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 23))
                cornerRadius = h.b(context, 12).toFloat()
            }

            this@ComicReviewView.reviewItemLikeView = ankoView({ PraiseAndRepostAvatarsView(it) }, 0) {
                this.setPadding(h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14), h.a(context, R.dimen.comic_reader_review_inner_padding_hor), h.b(context, 14))
                this.setAvatarSize(h.a(context, R.dimen.avatar_size_small))
                this.setAvatarSpace(h.b(context, 8))
                this.setIconMarginRight(h.a(context, R.dimen.comic_collapse_avatars_addon_icon_margin_right))
                this.setInfoMarginLeft(h.a(context, R.dimen.comic_collapse_avatars_addon_info_margin_left))
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }


            this@ComicReviewView.comicReviewItemViewContainer = ankoView({ _WRLinearLayout(it) }, 0) {
                this.setPadding(0, h.b(context, 8), 0, h.b(context, 13))
                this.orientation = LinearLayout.VERTICAL
                comicReviewItemViewsAdapter = ComicReviewItemViewsAdapter(this, object : ComicReviewItemView.Listener{
                    override fun gotoProfile(user: User) {
                        listener?.gotoProfile(user)
                    }

                    override fun gotoReviewDetail(reviewWithExtra: ReviewWithExtra) {
                        listener?.gotoReviewDetail(reviewWithExtra)
                    }

                    override fun onCommentClick(review: ReviewWithExtra, comment: Comment?, reviewAnchor: View) {
                        listener?.onCommentClick(review, comment, reviewAnchor)
                    }
                })
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }

            this@ComicReviewView.seeMoreTextView = ankoView({ QMUIAlphaTextView(it) }, 0) {
                this.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                this.setTextColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 16))
                this.textSize = 14f
                this@ComicReviewView.seeMoreDrawable = f_2.a(context, R.drawable.icon_cell_arrow)?.mutate()
                this.visibility = View.GONE
                this.setPadding(h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14), h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.b(context, 14))
                this.setChangeAlphaWhenPress(true)
                this.setOnClickListener {
                    listener?.onSeeMoreClick()
                }
            }.apply {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    gravity = Gravity.CENTER
                }
            }

            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                this.bottomMargin = h.b(context, 24)
            }
        }

        this.likeAndCommentView = reviewHeaderContainerView
        linearLayout {
            this.orientation = LinearLayout.HORIZONTAL
            this.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                this.bottomMargin = h.b(context, 24)
            }
            val size = h.b(context, 80)
            mLikeView = com.tencent.calvaza.comic.view.ComicReviewActionView(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(size, size)
                this.setOnClickListener(GuestOnClickWrapper.wrap {
                    chapterReview?.let {
                        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_Like)
                        this@ComicReviewView.like(it)
                    }
                })
                this.bg.setColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.comic_reader_like_btn_bg))
                this.imageView.updateDrawable(f_2.a(context, R.drawable.icon_reading_comic_praise),
                        f_2.a(context, R.drawable.icon_reading_comic_praise_selected))
                this.textView.setText(R.string.comic_review_prise_tips)
            }
            addView(mLikeView)
            commentView = com.tencent.calvaza.comic.view.ComicReviewActionView(context).apply {
                this.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    leftMargin = h.b(context, 39)
                }
                this.setOnClickListener(GuestOnClickWrapper.wrap { view ->
                    chapterReview?.let {
                        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_WriteIdea)
                        listener?.onWriteReviewClick(view)
                    }
                })
                this.bg.setColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.comic_reader_comment_btn_bg))
                this.imageView.setImageDrawable(f_2.a(context, R.drawable.icon_reading_comic_new_review))
                this.textView.setText(R.string.comic_write_review)
            }
            addView(commentView)
        }

        addShelfTextView = ankoView({ ComicAddShelfView(it) }, 0) {
            this.onAddShelfClick = {
                mReaderPage?.apply {
                    this@ComicReviewView.onAddShelfClick?.invoke(this.chapterUid)
                }
            }
            this.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
    }

    /**
     * Called with the review after a like or unlike; the super call runs first, then
     * renderChapterReview updates the button's selected state, its text and the avatar row from
     * that review.
     */
    override fun afterLikeReview(chapterReview: ChapterFakeReview, isLike: Boolean, reviewLikeBtn: View?) {
        super.afterLikeReview(chapterReview, isLike, reviewLikeBtn)
        renderChapterReview(chapterReview)
    }

    /**
     * Returns the like button; it is set in every constructor, so it is non-null after
     * construction.
     */
    override fun getLikeView(): View? = mLikeView

    /**
     * Stores the review, then syncs the like button and avatar row. For example, likesCount 10
     * with four users in likes, two of them followed, shows two avatars with a count of 10.
     */
    private fun renderChapterReview(chapterReview: ChapterFakeReview?) {
        this.chapterReview = chapterReview
        chapterReview?.let {
            mLikeView.imageView.isSelected = it.isLike
            mLikeView.textView.text = resources.getString(if (it.isLike) R.string.comic_review_prised_tips else R.string.comic_review_prise_tips)
            // A null likes list becomes empty, so the avatar row can still show with only a count.
            var likes: List<User> = it.likes ?: listOf()
            // Keeps only users the reader follows or the reader themself; likesCount is left
            // unfiltered.
            likes = likes.filter {
                it.isFollowing || AccountManager.getInstance().isMySelf(it)
            }
            // With likesCount 0 the avatar row is hidden even if likes has entries.
            if (it.likesCount > 0) {
                val title = context.resources.getString(R.string.review_detail_aggregation_praise)
                val action = context.resources.getString(R.string.review_detail_aggregation_praise_more)
                val count = it.likesCount
                val data = PraiseAndRepostAvatarsView.ItemData(R.drawable.icon_review_detail_praise_title,
                        title, action, likes, count)
                // Uses the fetcher stored by render; before the first render this is null.
                reviewItemLikeView.setData(listOf(data), mImageFetcher)
                reviewItemLikeView.visibility = View.VISIBLE
            } else {
                reviewItemLikeView.visibility = View.GONE
            }
        }?: let {
            mLikeView.imageView.isSelected = false
            reviewItemLikeView.visibility = View.GONE
        }
    }

    /**
     * Kept between calls because renderChapterReview also runs from afterLikeReview, outside
     * render.
     */
    private var mImageFetcher: ImageFetcher? = null
    /**
     * Fills the page from a ReaderPage. noticeAddShelfChapterUid -1 or any value not matching the
     * page's chapter leaves the add-shelf decision to the listener's delegate alone.
     */
    fun render(page: ReaderPage, imageFetcher: ImageFetcher, noticeAddShelfChapterUid: Int) {
        this.mImageFetcher = imageFetcher
        this.mReaderPage = page
        // Like state goes first, because the top divider below depends on the avatar row's
        // visibility that this call sets.
        val chapterReview = page.reviewPage?.chapterReview
        this.renderChapterReview(chapterReview)

        // With no reviewPage, the list, dividers and see-more row keep whatever the previous
        // render left.
        page.reviewPage?.apply {
            // Clears the adapter, adds at most MAX_REVIEW_COUNT_TO_SHOW reviews, then calls setup.
            comicReviewItemViewsAdapter.clear()
            this.reviews.take(MAX_REVIEW_COUNT_TO_SHOW).forEach { review ->
                comicReviewItemViewsAdapter.addItem(review)
            }
            comicReviewItemViewsAdapter.setup()
            // A top divider is drawn only if the avatar row sits above the list.
            val needTopDivider = reviewItemLikeView.visibility == View.VISIBLE
            val showComicReviewItemContainer = comicReviewItemViewsAdapter.size > 0
            // If the adapter holds one item per review added: 5 reviews give 3 shown, 5 > 3, so
            // the bottom divider and see-more row appear; 2 reviews give 2 shown and neither
            // appears.
            val needBottomDivider = showComicReviewItemContainer && ((this.reviews.size) > comicReviewItemViewsAdapter.size)
            if (showComicReviewItemContainer) {
                comicReviewItemViewContainer.visibility = View.VISIBLE
                // Divider inset on both sides by the inner padding; a thickness of 1 draws it and
                // 0 hides it.
                comicReviewItemViewContainer.updateTopDivider(
                        h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        if (needTopDivider) 1 else 0,
                        ThemeManager.getInstance().getColorInTheme(ThemeManager.getInstance().currentThemeResId, 11))
                comicReviewItemViewContainer.updateBottomDivider(
                        h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                        if (needBottomDivider) 1 else 0,
                        ThemeManager.getInstance().getColorInTheme(ThemeManager.getInstance().currentThemeResId, 11))
            } else {
                comicReviewItemViewContainer.visibility = View.GONE
            }

            if (needBottomDivider) {
                // The count comes from totalCount, not from the size of the loaded review list.
                val seeMoreString = String.format(resources.getString(R.string.comic_review_see_all_reviews), this.totalCount)
                seeMoreTextView.text = h.a(false, h.b(context, 4), seeMoreString, seeMoreDrawable)
                seeMoreTextView.visibility = View.VISIBLE
            } else {
                seeMoreTextView.visibility = View.GONE
            }
        }

        // A missing listener or delegate counts as false.
        val needShowAddShelf = listener?.pageViewActionDelegate?.isNeedShowAddShelf() ?: false
        // Example: page chapterUid 7 with notice 7 shows the row even if the delegate says no, but
        // render(false) then gets needShowAddShelf as false.
        val notifyNeedUpdateAddShelf = noticeAddShelfChapterUid > -1 && noticeAddShelfChapterUid == page.chapterUid
        if (needShowAddShelf || notifyNeedUpdateAddShelf) {
            addShelfTextView.visibility = View.VISIBLE
            addShelfTextView.render(needShowAddShelf)
        } else {
            // INVISIBLE rather than GONE, so the row still takes its space.
            addShelfTextView.visibility = View.INVISIBLE
            addShelfTextView.render(false)
        }
    }

    /**
     * Recolors every part for the new theme, and stores the theme id.
     */
    override fun updateTheme(themeResId: Int) {
        mThemeResId = themeResId
        // The black reader theme dims the avatar row to half opacity; every other theme keeps it
        // opaque.
        var isBlack = themeResId == R.xml.reader_black
        backgroundColor = ThemeManager.getInstance().getColorInTheme(themeResId, 1)
        (likeAndCommentView.background as GradientDrawable).setColor(ThemeManager.getInstance().getColorInTheme(themeResId, 23))
        reviewItemLikeView.alpha = if (isBlack) 0.5f else 1.0f
        // Divider thickness is worked out again from the visibility render left, so a theme change
        // keeps the same dividers with new colors.
        comicReviewItemViewContainer.updateTopDivider(
                h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                if (reviewItemLikeView.visibility == View.VISIBLE) 1 else 0,
                ThemeManager.getInstance().getColorInTheme(themeResId, 11))
        comicReviewItemViewContainer.updateBottomDivider(
                h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                h.a(context, R.dimen.comic_reader_review_inner_padding_hor),
                if (seeMoreTextView.visibility == View.VISIBLE) 1 else 0,
                ThemeManager.getInstance().getColorInTheme(themeResId, 11))
        // Passes the theme on so each review item recolors itself.
        comicReviewItemViewsAdapter.updateTheme(themeResId)
        seeMoreTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 5))
        // Tints the mutated arrow, so the tint stays on this view's copy.
        seeMoreDrawable?.setTint(ThemeManager.getInstance().getColorInTheme(themeResId, 17))
        addShelfTextView.updateTheme(themeResId)
    }

    /**
     * Returns a fixed id from the ui resources for the theme system.
     */
    override fun getThemeViewId(): Int {
        return com.tencent.calvaza.ui.R.id.reader_empty_theme
    }

    /**
     * Callbacks from this view to its host, plus the delegate that render asks whether to show the
     * add-shelf row.
     */
    interface Listener {
        /**
         * Read on each render; null means the add-shelf row is shown only through a matching
         * noticeAddShelfChapterUid.
         */
        val pageViewActionDelegate: ComicReaderActionDelegate?
        fun gotoProfile(user: User)
        fun gotoReviewDetail(review: ReviewWithExtra)
        fun onCommentClick(review: ReviewWithExtra, comment: Comment?, anchorView: View)
        fun onWriteReviewClick(anchorView: View)
        fun onSendReviewClick(content: String, syncToWeiXin: Int)
        fun onSeeMoreClick()
    }

    companion object {
        /**
         * Caps the reviews listed per page; with more on the page, the see-more row and bottom
         * divider appear.
         */
        private const val MAX_REVIEW_COUNT_TO_SHOW = 3
    }
}
