/*
 * Builds and fills a feed item that shows the review a post quotes, inside one rounded vertical
 * container. From top to bottom the container holds the quoted-review block (an author row, then
 * title and content text), a tip row for deleted or unsupported quotes, a comic strip and, only
 * when the config asks for it, a book-info row. The constructor builds every child view once, and
 * initEvent then wires the clicks. displayData calls innerDisplayData, which stores the bound
 * review and the review it quotes, picks the visible blocks from the quoted id prefix and type,
 * fills texts and images, and ends with renderBookInfo. Click listeners and helper predicates read
 * the stored reviews and forward to mAreaListener. A quoted review that is still null is retried
 * on a short delay, for a limited count.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.common.base.Strings
import com.qmuiteam.qmui.kotlin.alignParentRightTop
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.alignViewHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.review.UIDebug
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView
import com.tencent.calvaza.util.UIUtil
import moai.core.utilities.string.StringExtention
import moai.feature.Features
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent
import rx.Observable

/**
 * mUiConfig is read once during construction to decide whether the book-info row is built. When
 * isBookInfoNeedShow() is false, mBookInfoContainer and its cover, title and author views stay
 * null for the view's whole life. Every later use of them goes through ?. or through
 * needShowBookInfo.
 */
class ReviewItemQuoteView(context: Context, private val mUiConfig: ReviewUIConfig) :
        ReviewItemAreaFrameLayout(context) {
    /**
     * Shared line budget for the quoted title and content. The title's QQFace listener sets the
     * content's max lines to this value minus the title's measured lines, so a 2-line title leaves
     * 1 content line and a 1-line title leaves 2.
     */
    private val mContentAndTitleLines = 3
    private val viewPaddingLeft: Int
    private val viewPaddingTop: Int
    private val viewPaddingRight: Int
    private val quoteViewPaddingTop: Int
    /**
     * Default bottom padding of mQuoteReviewContainer. innerDisplayData swaps in this value, the
     * book-info value or the comic value, depending on what is shown below the block.
     */
    private val quoteViewPaddingBottom: Int
    private val quoteViewPaddingBottomWithBookInfo: Int
    private val quoteViewPaddingBottomWithComic: Int
    /**
     * Horizontal padding of the book-info row. renderBookInfo also uses it as the left and right
     * inset of that row's top divider.
     */
    var mBookInfoContainerPh = 0
    protected var mContainer: QMUILinearLayout
    protected lateinit var mUserInfoLayout: UserInfoLayout
    lateinit var mLectureCoverView: ReviewItemBookCoverAudioPlayView
    private lateinit var mLectureTitleTv: WRQQFaceView
    private lateinit var mLectureInfoTv: WRTextView
    protected var mQuoteReviewContainer: LinearLayout
    protected lateinit var mQuoteReviewContentTitleTv: WRQQFaceView
    protected lateinit var mQuoteReviewContentTv: WRQQFaceView
    protected lateinit var mQuoteReviewContentIcon: QMUIRadiusImageView2
    protected lateinit var mQuoteContentContainer: QMUIConstraintLayout
    protected lateinit var mLectureQuoteContainer: QMUIConstraintLayout
    protected var mReviewItemComicsView: ReviewItemComicsView
    protected var mQuoteReviewTipContainer: ViewGroup
    protected lateinit var mQuoteReviewTipTv: TextView
    /**
     * The review bound by the last innerDisplayData call. The quote-container click listener needs
     * both this and mRefReview to be non-null, and the delayed retry rebinds this same object.
     */
    protected var mOriReview: ReviewWithExtra? = null
    /**
     * The review that mOriReview quotes (review.refReview). The type helpers and the click
     * listeners all read it, so it must be set before they run.
     */
    private var mRefReview: ReviewWithExtra? = null
    /**
     * Ids from the previous bind. innerDisplayData compares them to skip redundant rebinds and
     * records them before any early return.
     */
    private var lastReviewId = 0
    private var lastRefReviewId: String? = null
    /**
     * Null unless mUiConfig asked for book info at construction. Its click listener is attached
     * only when it exists.
     */
    protected var mBookInfoContainer: QMUIConstraintLayout? = null
    private var mBookInfoCover: BookCoverView? = null
    private var mBookInfoTitle: TextView? = null
    private var mBookInfoAuthor: TextView? = null

    /**
     * Receives every click this view forwards. It stays null until setAreaListener or a direct
     * assignment, and until then clicks are dropped through ?..
     */
    var mAreaListener: QuoteAreaListener? = null

    /**
     * Callbacks fired by this view's click listeners. onClickBookInfoContainer is fired by the
     * book-info row and also by the author row for type 21, through UserInfoLayout's
     * gotoBookDetail.
     */
    interface QuoteAreaListener : ReviewItemAreaListener {
        fun onClickReviewQuoteContainer(oriReview: ReviewWithExtra, refReview: ReviewWithExtra)
        fun onClickLecture(review: ReviewWithExtra)
        fun onClickComicThumb(review: ReviewWithExtra)
        fun onCLickLectureCover(
                review: ReviewWithExtra,
                bookCoverView: ReviewItemBookCoverAudioPlayView
        )

        fun onClickBookInfoContainer()
        fun gotoArticleBook(reviewWithExtra: ReviewWithExtra)

    }

    /**
     * Horizontal row that render fills from a review. Actions go to mActionListener, which is null
     * until setActionListener is called, so clicks before that do nothing.
     */
    abstract class InfoLayout(context: Context, protected var mUIConfig: ReviewUIConfig) :
            LinearLayout(context) {
        var mActionListener: ActionListener? = null

        interface ActionListener {
            fun gotoBookDetail(reviewWithExtra: ReviewWithExtra)
            fun gotoArticleBook(reviewWithExtra: ReviewWithExtra)

        }

        abstract fun render(review: ReviewWithExtra)

        fun setActionListener(actionListener: ActionListener) {
            mActionListener = actionListener
        }
    }

    /**
     * Avatar plus name row for the quoted review's author. render picks the avatar source and the
     * click target from review.type. The name takes the remaining width.
     */
    class UserInfoLayout(context: Context, uiConfig: ReviewUIConfig) :
            InfoLayout(context, uiConfig) {
        private val mQuoteReviewAvatarView: CircularImageView
        private val mQuoteReviewNameTv: ReviewUserActionTextView
        /**
         * Each branch loads an avatar and sets the click behaviour for one type group. Then
         * displayReviewUserActionView fills the name for every type. A layout listener is added on
         * every call.
         */
        override fun render(review: ReviewWithExtra) {
            val user = review.author
            val goToArticleBookListener = object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    mActionListener?.gotoArticleBook(review)
                    return false
                }
            }
            val gotoBookDetail = object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    mActionListener?.gotoBookDetail(review)
                    return false
                }
            }
            // Types 16 and 18 load the avatar from review.mpInfo rather than the author, with the
            // article icon as placeholder. Both the avatar and the name's first link open the
            // article book.
            if (review.type == 16 || review.type == 18) {
                WRImgLoader.getAvatar(
                        context, review.mpInfo.avatar
                ).into(
                        mQuoteReviewAvatarView, ContextCompat.getDrawable(
                        context, R.drawable.icon_review_article
                )
                )
                mQuoteReviewAvatarView.setOnClickListener(goToArticleBookListener)
                mQuoteReviewNameTv.setMovementMethodDefault()
                mQuoteReviewNameTv.setOnLink1ClickListener(goToArticleBookListener)
            } else if (review.type == 9) {
                WRImgLoader.getAvatar(
                        context, review.author.avatar
                ).into(
                        mQuoteReviewAvatarView, ContextCompat.getDrawable(
                        context, R.drawable.icon_review_article
                )
                )
                mQuoteReviewAvatarView.setOnClickListener(goToArticleBookListener)
                mQuoteReviewNameTv.setMovementMethodDefault()
                mQuoteReviewNameTv.setOnLink1ClickListener(goToArticleBookListener)
            } else if (review.type == 21 && review.book != null) {
                WRImgLoader.getAvatar(
                        context, review.book.cover
                ).into(
                        mQuoteReviewAvatarView, Drawables.smallAvatar()
                )
                mQuoteReviewAvatarView.setOnClickListener(gotoBookDetail)
                mQuoteReviewNameTv.setMovementMethodDefault()
                mQuoteReviewNameTv.setOnLink1ClickListener(gotoBookDetail)
            } else if(review.type == 20 && review.senseExtra != null){
                val senseExtra = review.senseExtra
                WRImgLoader.getAvatar(
                    context, senseExtra?.avatar
                ).into(
                    mQuoteReviewAvatarView, Drawables.smallAvatar()
                )
                mQuoteReviewAvatarView.setOnClickListener(null)
                mQuoteReviewAvatarView.isClickable = false
                mQuoteReviewNameTv.setMovementMethodCompat(null)
                mQuoteReviewNameTv.setOnLink1ClickListener(null)
            } else {
                user?.let {
                    WRImgLoader.getAvatar(
                            context, it
                    ).into(mQuoteReviewAvatarView, Drawables.smallAvatar())
                }
                mQuoteReviewNameTv.setMovementMethodDefault()
            }

            // The trailing true is passed through to ReviewUIHelper, which fills the name text
            // after the avatar branch has set up the links.
            ReviewUIHelper
                    .displayReviewUserActionView(mQuoteReviewNameTv, review, mUIConfig, true)

            // Align to the top once the name wraps to more than one line
            mQuoteReviewNameTv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself first, so it runs on the first layout after this
                    // render only. Gravity applies to the whole row, moving the avatar to the top
                    // alongside a wrapped name.
                    mQuoteReviewNameTv.removeOnLayoutChangeListener(this)
                    if (mQuoteReviewNameTv.lineCount > 1) {
                        gravity = Gravity.TOP
                    }
                }
            })

        }

        /**
         * The row centers children vertically. The avatar goes in first, and the name is added
         * after it with width 0 and weight 1, so it fills whatever the fixed-size avatar leaves.
         */
        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            mQuoteReviewAvatarView = CircularImageView(
                    ContextThemeWrapper(
                            context, R.style.review_list_item_quote_review_author_avatar
                    ),
                    null,
                    0
            )
            // The avatar is square, using the avatar_size_20 dimension for both width and height,
            // with a right margin before the name.
            addView(
                    mQuoteReviewAvatarView,
                    LayoutParams(
                            resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.avatar_size_20),
                            resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.avatar_size_20)
                    ).apply {
                        rightMargin = resources
                                .getDimensionPixelSize(
                                        R.dimen
                                                .review_list_item_quote_review_avatar_margin_right
                                )
                    }
            )

            mQuoteReviewNameTv =
                    ReviewUserActionTextView(
                            ContextThemeWrapper(
                                    context,
                                    R.style.review_list_item_quote_review_author_name
                            ), null, 0
                    )
            addView(mQuoteReviewNameTv, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                // A negative 1dp top margin nudges the name up against the avatar.
                topMargin = QMUIDisplayHelper.dp2px(context, -1)
                weight = 1f
            })
        }
    }

    /**
     * Order matters here. The paddings are computed first, then mContainer is added, and its
     * children are appended in visual order: quote block, tip row, comics, optional book row.
     * initEvent runs last because its listeners reference lateinit views created above.
     */
    init {
        viewPaddingLeft = resources
                .getDimensionPixelOffset(
                        R.dimen.review_time_line_common_left_margin
                )
        viewPaddingTop = context.dip(16)
        viewPaddingRight = resources
                .getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)
        quoteViewPaddingTop = context.dip(12)
        quoteViewPaddingBottom = context.dip(12)
        quoteViewPaddingBottomWithBookInfo = context.dip(12)
        quoteViewPaddingBottomWithComic = context.dip(10)

        mBookInfoContainerPh = context.dimen(R.dimen.review_list_item_quote_padding_hor)
        setBackgroundResource(R.drawable.s_review_list_item_bg)
        // The bottom padding is 0, so the rounded container reaches the item's bottom edge.
        setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, 0)
        // mContainer clips its children to the rounded radius and gives the whole quoted area its
        // background color.
        mContainer =
                QMUILinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    radius = context.dimen(R.dimen.review_time_line_common_radius)
                    setBackgroundColor(
                            ContextCompat.getColor(context, R.color.review_quote_background)
                    )
                }
        addView(
                mContainer, ViewGroup.LayoutParams
                (matchParent, wrapContent)
        )
        val sidePadding = context.dimen(R.dimen.review_list_item_quote_padding_hor)
        // Anko's linearLayout creates the child inside mContainer and returns it. The block is
        // vertical: user row, then text content or the lecture card.
        mQuoteReviewContainer = mContainer.linearLayout {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.s_review_list_item_quote_bg)
            setPadding(0, quoteViewPaddingTop, 0, quoteViewPaddingBottom)
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            // The action listener adapts InfoLayout actions to QuoteAreaListener. gotoBookDetail
            // ignores its argument and fires onClickBookInfoContainer, while gotoArticleBook
            // passes the review through.
            mUserInfoLayout =
                    UserInfoLayout(context, mUiConfig)
            mUserInfoLayout.apply {
                setPadding(sidePadding, 0, sidePadding, 0)
                setActionListener(object : InfoLayout.ActionListener {
                    override fun gotoBookDetail(reviewWithExtra: ReviewWithExtra) {
                        mAreaListener?.onClickBookInfoContainer()
                    }

                    override fun gotoArticleBook(reviewWithExtra: ReviewWithExtra) {
                        mAreaListener?.gotoArticleBook(reviewWithExtra)

                    }

                })
            }
            addView(
                    mUserInfoLayout,
                    LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                        bottomMargin = context
                                .dimen(
                                        R.dimen
                                                .review_list_item_quote_user_info_margin_bottom
                                )
                    }
            )
            // Square size of the thumbnail shown beside quoted text for types 16, 18, 20 and 23.
            val quoteContentIconSize =
                    context.dimen(R.dimen.review_list_item_quote_content_icon_size)
            // Constraint layout for the quoted text. The icon is pinned top-right, the title fills
            // from the left edge to the icon, and the content sits under the title with the same
            // horizontal bounds.
            mQuoteContentContainer = QMUIConstraintLayout(context).apply {
                mQuoteReviewContentIcon =
                        QMUIRadiusImageView2(context).apply {
                            // A generated id is needed because the title's rightToLeft constraint
                            // refers to the icon by id. It starts GONE until a type with a cover
                            // shows it.
                            id = QMUIViewHelper.generateViewId()
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            visibility = View.GONE
                            layoutParams = ConstraintLayout.LayoutParams(
                                            quoteContentIconSize, quoteContentIconSize
                                    )
                                    .apply {
                                        alignParentRightTop()
                                        topMargin = context.dip(2)
                                    }
                            radius = context.dip(2)
                        }
                addView(mQuoteReviewContentIcon)
                mQuoteReviewContentTitleTv =
                        WRQQFaceView(
                                ContextThemeWrapper(
                                        context,
                                        R.style.review_list_item_quote_review_content_title
                                ),
                                null,
                                0
                        ).apply {
                            // A fixed resource id lets the content view constrain itself below and
                            // beside the title.
                            id = com.tencent.calvaza.qr.R.id.review_item_quote_review_title_tv
                        }
                addView(
                        mQuoteReviewContentTitleTv,
                        ConstraintLayout.LayoutParams(0, wrapContent)
                                .apply {
                                    leftToLeft = constraintParentId
                                    rightToLeft = mQuoteReviewContentIcon.id
                                    topToTop = constraintParentId
                                    rightMargin = context.dip(14)
                                    // goneRightMargin 0 drops the 14dp gap when the icon is GONE,
                                    // so the title then spans the full width.
                                    goneRightMargin = 0
                                }
                )

                mQuoteReviewContentTv =
                        WRQQFaceView(
                                ContextThemeWrapper(
                                        context,
                                        R.style.review_list_item_quote_review_content
                                ),
                                null,
                                0
                        ).apply {
                            // Truncates at the end. Its max line count is set later by the title
                            // listener from mContentAndTitleLines.
                            setEllipsize(TextUtils.TruncateAt.END)
                        }
                addView(
                        mQuoteReviewContentTv,
                        ConstraintLayout.LayoutParams(0, wrapContent)
                                .apply {
                                    alignViewHor(mQuoteReviewContentTitleTv.id)
                                    topToBottom = mQuoteReviewContentTitleTv.id
                                    topMargin = context.dip(5)
                                }
                )
            }
            // Lecture card: the cover is pinned top-right at the 52 by 75 cover size, with a
            // 2-line bold title to its left and a single-line info text below. Clipping is off so
            // the cover's play overlay can draw past the padding.
            mLectureQuoteContainer = _QMUIConstraintLayout(context).apply {
                setBackgroundResource(R.drawable.s_review_list_item_quote_bg)
                setPadding(sidePadding, 0, sidePadding, 0)
                clipChildren = false
                clipToPadding = false
                layoutParams = LinearLayout.LayoutParams(matchParent,
                        wrapContent)
                mLectureCoverView = ReviewItemBookCoverAudioPlayView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                }
                addView(
                        mLectureCoverView,
                        ConstraintLayout.LayoutParams(
                                context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_width_52),
                                context.dimen(com.tencent.calvaza.qr.R.dimen.book_cover_height_75)
                        ).apply {
                            topMargin = context.dip(4)
                            alignParentRightTop()
                        }
                )

                mLectureTitleTv = WRQQFaceView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    setTextColor(
                            ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_2)
                    )
                    setTextSize(context.sp(15))
                    setLineSpace(context.dip(1))
                    setMaxLine(2)
                    setTypeface(Typeface.DEFAULT_BOLD)
                    setEllipsize(TextUtils.TruncateAt.END)
                }
                addView(
                        mLectureTitleTv,
                        ConstraintLayout.LayoutParams(0, wrapContent).apply {
                            topMargin = context.dip(1)
                            leftToLeft = constraintParentId
                            topToTop = constraintParentId
                            // The title stops 14dp before the cover, which is why the cover needs
                            // its generated id.
                            rightToLeft = mLectureCoverView.id
                            rightMargin = context.dip(14)
                        }
                )
                mLectureInfoTv =
                        WRTextView(context).apply {
                            setTextColor(
                                    ContextCompat.getColor(
                                            context,
                                            com.tencent.calvaza.qr.R.color.config_color_gray_5
                                    )
                            )
                            textSize = 13f
                            setSingleLine()
                            ellipsize = TextUtils.TruncateAt.END
                        }
                addView(mLectureInfoTv, ConstraintLayout.LayoutParams(0, wrapContent).apply {
                    alignViewHor(mLectureTitleTv.id)
                    topToBottom = mLectureTitleTv.id
                    topMargin = context.dip(6)
                })
            }
            addView(mLectureQuoteContainer)
        }

        // Fixed 38dp row with single-line, end-ellipsized text. It shows the deleted or
        // unsupported tip and is GONE otherwise.
        mQuoteReviewTipContainer = mContainer.linearLayout {
            setPadding(context.dip(12), 0, context.dip(16), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = ViewGroup
                    .LayoutParams(
                            matchParent,
                            context.dip(38)
                    )
            mQuoteReviewTipTv =
                    TextView(
                            ContextThemeWrapper(
                                    context,
                                    R.style.review_list_item_quote_review_delete_tip
                            ),
                            null,
                            0
                    ).apply {
                        setSingleLine(true)
                        ellipsize = TextUtils.TruncateAt.END
                    }
            addView(
                    mQuoteReviewTipTv,
                    ViewGroup.LayoutParams(
                            wrapContent,
                            wrapContent
                    )
            )
        }
        val comicsSidePadding = context.dip(14)
        // The comic strip sits below the tip row with 14dp side padding and a 13dp bottom padding.
        // It is visible only when isComicReview is true.
        mReviewItemComicsView =
                ReviewItemComicsView(context).apply {
                    setPadding(comicsSidePadding, 0, comicsSidePadding, context.dip(13))
                    setBackgroundResource(R.drawable.s_review_list_item_quote_bg)
                }
        mContainer.addView(mReviewItemComicsView)

        // The book row is only built when the config asks. It starts GONE and renderBookInfo
        // toggles it on each bind.
        if (mUiConfig.isBookInfoNeedShow()) {
            mContainer.apply {
                mBookInfoContainer = _QMUIConstraintLayout(context).apply {
                    clipChildren = false
                    clipToPadding = false
                    visibility = View.GONE
                    setBackgroundResource(R.drawable.s_review_list_item_quote_bg)
                    setPadding(
                            mBookInfoContainerPh,
                            context.dimen(R.dimen.review_list_item_book_info_padding_top),
                            mBookInfoContainerPh,
                            context.dimen(R.dimen.review_list_item_book_info_padding_bottom)
                    )
                    layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                    mBookInfoCover = BookCoverView(context).apply {
                        id = QMUIViewHelper.generateViewId()
                        setCoverSize(Covers.Size.Small)
                    }
                    addView(
                            mBookInfoCover, ConstraintLayout.LayoutParams(
                            resources.getDimensionPixelSize(R.dimen.book_cover_width_in_timeline),
                            resources.getDimensionPixelSize(R.dimen.book_cover_height_in_timeline)
                    ).apply {
                        // The cover is vertically centered and pinned left. The title and author
                        // form a packed vertical chain to its right, so they center together as
                        // one block.
                        alignParentVer()
                        leftToLeft = constraintParentId
                    })
                    mBookInfoTitle = SiYuanSongTiTextView(
                            ContextThemeWrapper(
                                    context,
                                    R.style.review_list_item_book_info_title
                            ),
                            null,
                            0
                    ).apply {
                        id = QMUIViewHelper.generateViewId()
                    }
                    mBookInfoAuthor = SiYuanSongTiTextView(
                            ContextThemeWrapper(
                                    context,
                                    R.style.review_list_item_book_info_author
                            ),
                            null,
                            0
                    ).apply {
                        id = QMUIViewHelper.generateViewId()
                    }
                    addView(
                            mBookInfoTitle, ConstraintLayout.LayoutParams(
                            0, wrapContent
                    ).apply {
                        leftToRight = mBookInfoCover!!.id
                        rightToRight = constraintParentId
                        leftMargin = context
                                .dimen(
                                        R.dimen
                                                .review_list_item_book_info_cover_margin_right
                                )
                        topToTop = constraintParentId
                        bottomToTop = mBookInfoAuthor!!.id
                        verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }
                    )
                    addView(
                            mBookInfoAuthor, ConstraintLayout.LayoutParams(
                            0, wrapContent
                    ).apply {
                        alignViewHor(mBookInfoTitle!!.id)
                        topToBottom = mBookInfoTitle!!.id
                        bottomToBottom = constraintParentId
                        topMargin = context
                                .dimen(
                                        R.dimen
                                                .review_list_item_book_info_author_margin_top
                                )
                    }
                    )
                }
                addView(mBookInfoContainer)
            }

        }
        // This must run after all child views exist, since it attaches listeners to them.
        initEvent()
    }

    private fun initEvent() {
        mQuoteReviewContainer.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                // Does nothing until displayData has bound both reviews.
                val refReview = mRefReview ?: return false
                val review = mOriReview ?: return false
                val refReviewIsAudio = ReviewUIHelper.isAudioReview(refReview)
                // For an audio quote that opens the lecture list directly, a sold-out pay state
                // shows a short toast and stops the click.
                if (refReviewIsAudio && AudioUIHelper.isDirectGoLectureList(refReview)) {
                    // 列表页引用了已经下架了的音频，不能查看。
                    if (refReview.payInfo != null && refReview.payInfo.isSoldout) {
                        Toasts.s("该讲书已下架")
                        return false
                    }
                }
                // If the quoted review itself quotes a sold-out type-15 review, the click is
                // ignored without a toast.
                val refRefReview = refReview.refReview
                if (refRefReview != null
                        && refRefReview.type == 15) {
                    val refRefPayInfo = refRefReview.payInfo
                    if (refRefPayInfo != null && refRefPayInfo.isSoldout) {
                        return false
                    }
                }
                mAreaListener?.onClickReviewQuoteContainer(review, refReview)
                return false
            }
        })

        // Each time the title's line count is computed, the content's limit is updated. For
        // example, a 1-line title leaves 3 − 1 = 2 content lines.
        mQuoteReviewContentTitleTv.setListener(object : QMUIQQFaceView.QQFaceViewListener {
            override fun onCalculateLinesChange(lines: Int) {
                mQuoteReviewContentTv.setMaxLine(mContentAndTitleLines - lines)
            }

            override fun onMoreTextClick() {
            }
        })

        // A sold-out quoted lecture shows a toast. Otherwise the listener receives a new
        // ReviewWithExtra filled by cloneFrom(refReview), not mRefReview itself.
        mLectureQuoteContainer.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mRefReview?.let { refReview ->
                    if (refReview.payInfo != null && refReview.payInfo.isSoldout) {
                        Toasts.s("该讲书已下架")
                        return false
                    }
                    mAreaListener?.onClickLecture(
                            ReviewWithExtra().also {
                                it.cloneFrom(refReview)
                            }
                    )
                }
                return false
            }
        })

        mReviewItemComicsView.onClickItemContainer = { mAreaListener?.onClickComicThumb(it) }
        // Skipped when the book row was never built.
        mBookInfoContainer?.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickBookInfoContainer()
                return false
            }

        })
    }

    /**
     * True when the quoted review has a comic book and its type is neither 4 nor 19. For example,
     * a comic-book quote of type 1 gives true, and the same quote with type 4 gives false.
     */
    private fun isComicReview(): Boolean {
        return mRefReview?.book != null && BookHelper.isComicBook(mRefReview?.book) &&
                !(mRefReview?.type == 4 || mRefReview?.type == 19)
    }

    /**
     * The guards return false for: config off, no book on the outer review, no row, comic mode, or
     * no quoted review. Otherwise the result is true only when both types fall outside their
     * lists. For example, outer type 1 with quoted type 1 gives true, outer type 16 gives false,
     * and quoted type 21 gives false.
     */
    private fun needShowBookInfo(review: Review): Boolean {
        if (!mUiConfig.isBookInfoNeedShow()) return false
        if (review.book == null) return false
        if (mBookInfoContainer == null) return false
        if (isComicReview()) return false
        if (mRefReview == null) return false
        val oriReviewNeedIgnore = when (review.type) {
            16, 18, 9, 17, 21, 19, 23 -> false
            else -> true
        }
        val refReviewNeedIgnore = when (mRefReview!!.type) {
            9, 17, 21, 19 -> false
            else -> true
        }
        return oriReviewNeedIgnore && refReviewNeedIgnore
    }

    /**
     * The author row is hidden when nothing is quoted and for quoted types 16, 18 and 23. Every
     * other quoted type shows it.
     */
    private fun needShowUserInfo(): Boolean {
        if (mRefReview == null) return false
        return when (mRefReview!!.type) {
            16, 18, 23 -> false
            else -> true
        }
    }

    /**
     * Shows and fills the book row when needShowBookInfo allows, otherwise hides it. The divider
     * choice depends on the visibilities set earlier in innerDisplayData, so this must run after
     * them.
     */
    private fun renderBookInfo(review: Review) {
        if (needShowBookInfo(review)) {
            // The book cannot be null here because needShowBookInfo returned false for a null
            // book.
            val book = review.book!!
            toggleBookInfoVisibility(true)
            // With the tip row hidden and either the quote block hidden or the quote being audio,
            // the top divider gets zero insets and zero height. Otherwise it is drawn 1px high,
            // inset by mBookInfoContainerPh on each side.
            if (mQuoteReviewTipContainer.visibility != View.VISIBLE
                    && (mQuoteReviewContainer.visibility != View.VISIBLE ||
                    ReviewUIHelper.isAudioReview(mRefReview))) {
                mBookInfoContainer?.onlyShowTopDivider(
                        0, 0, 0,
                        ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator)
                )
            } else {
                mBookInfoContainer?.onlyShowTopDivider(
                        mBookInfoContainerPh, mBookInfoContainerPh, 1,
                        ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator)
                )
            }

            mBookInfoCover?.renderCover(book)
            mBookInfoTitle?.text = book.title
            mBookInfoAuthor?.text = book.author
        } else {
            toggleBookInfoVisibility(false)
        }
    }

    /**
     * Fills the lecture card from the quoted review's book. The origin id is only used in the
     * crash report.
     */
    private fun renderLecture(originReviewId: String?, refReview: ReviewWithExtra) {
        val book = refReview.book
        // With no book, the method reports the ids and starts a background sync of the quoted
        // review, with errors swallowed into an empty stream. It then returns without touching the
        // card.
        if (book == null) {
            WRCrashReport.reportToRDM(
                    "render lecture failed reviewId:${refReview.reviewId}" +
                            " originReview:${originReviewId}"
            )

            WRKotlinService
                    .of(SingleReviewService::class.java)
                    .syncReviewByReviewId(refReview.reviewId, false)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
            return
        }
        // 绑定数据，主要是绑定到播放器上
        mLectureCoverView.mReview = refReview
        mLectureCoverView.showCenterIcon(View.VISIBLE)
        // A new listener replaces the previous one on each call, so the click always uses this
        // call's refReview.
        mLectureCoverView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onCLickLectureCover(refReview, mLectureCoverView)
                return false
            }
        })
        WRImgLoaderFix.getCover(context, book.cover, Covers.Size.Small)
                .intoCover(mLectureCoverView.coverView, Drawables.cover())

        mLectureTitleTv.text = AudioUIHelper.getLectureTitle(refReview)


        // The info line shows a sold-out message when payInfo says so, and otherwise the book
        // title in book-title quotes.
        mLectureInfoTv.text =
                if (refReview.payInfo?.isSoldout == true) {
                    "讲书已下架"
                } else {
                    "讲解 《${book.title}》"
                }
    }

    private fun toggleBookInfoVisibility(show: Boolean) {
        // Does nothing when the book row was never built.
        mBookInfoContainer?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun displayData(review: ReviewWithExtra) {
        // Starts a bind with 3 tries. Together with the countdown in innerDisplayData, this allows
        // at most two delayed retries when the quoted review is still null.
        innerDisplayData(review, 3)
    }

    /**
     * The steps are: cancel any pending retry, skip a redundant bind, store the reviews, then
     * choose one mode — tip, retry wait, comics, or text quote. Each mode sets the block
     * visibilities before filling content.
     */
    fun innerDisplayData(review: ReviewWithExtra, currentDelayRenderTry: Int) {
        // Removing the pending retry first means a retry scheduled for an older bind cannot
        // overwrite this one.
        removeCallbacks(delayRenderCheck)
        val refReviewId = review.refReviewId

        // debug 模式下 每次都强制刷新
        if (!Features.get<Boolean>(UIDebug::class.java)) {
            // The skip needs matching ids and non-null quoted reviews on both the stored state and
            // the new review. So a bind whose quote was null last time still proceeds, which is
            // what lets the delayed retry fill it in.
            if (lastReviewId == review.id && refReviewId == lastRefReviewId
                    && mRefReview != null
                    && review.refReview != null) {
                return
            }
        }


        // Recorded before any early return, so the next call compares against this bind even when
        // it ends in the tip, retry or comic path.
        lastReviewId = review.id
        lastRefReviewId = review.refReviewId

        mRefReview = review.refReview
        mOriReview = review
        // Tip mode is used for an id prefixed "delete_" or a quoted type that SingleReviewService
        // marks invalid. It hides the quote block and comics, picks the tip text, renders the book
        // row and returns.
        if (refReviewId.startsWith("delete_") ||
                (mRefReview != null &&
                        SingleReviewService.isTypeInvalid(mRefReview!!.type))) {
            mQuoteReviewTipContainer.visibility = View.VISIBLE
            mQuoteReviewContainer.visibility = View.GONE
            mReviewItemComicsView.visibility = View.GONE
            // "delete_art_" also starts with "delete_", so it is tested first. An invalid type
            // comes next, and any other deleted id falls to the generic tip.
            if (refReviewId.startsWith("delete_art_")) {
                mQuoteReviewTipTv.setText(R.string.article_quote_delete_tip)
            } else if (mRefReview != null &&
                    SingleReviewService.isTypeInvalid(mRefReview!!.type)) {
                mQuoteReviewTipTv.setText(R.string.review_quote_not_support_tip)
            } else {
                mQuoteReviewTipTv.setText(R.string.review_quote_delete_tip)
            }
            renderBookInfo(review)
            return
        } else {
            mQuoteReviewTipContainer.visibility = View.GONE
        }

        // The quoted review is not loaded yet. Starting from 3, the countdown gives 2 and posts a
        // retry, then the retry gives 1 and posts again, then the next gives 0 and stops. That is
        // at most two retries 300ms apart, and the book row is not rendered on this path.
        if (mRefReview == null) {
            mReviewItemComicsView.visibility = View.GONE
            mQuoteReviewContainer.visibility = View.GONE
            nextDelayRenderTry = currentDelayRenderTry - 1
            if (nextDelayRenderTry > 0) {
                postDelayed(delayRenderCheck, 300)
            }
            return
        }

        // Comic mode shows the strip, hides the quote block and returns before the book row.
        // needShowBookInfo is false for comics anyway.
        if (isComicReview()) {
            mReviewItemComicsView.visibility = View.VISIBLE
            mQuoteReviewContainer.visibility = View.GONE
            mReviewItemComicsView.displayData(mRefReview!!)
            QMUIViewHelper.setPaddingBottom(mQuoteReviewContainer, quoteViewPaddingBottomWithComic)
            return
        } else {
            mReviewItemComicsView.visibility = View.GONE
            mQuoteReviewContainer.visibility = View.VISIBLE
            QMUIViewHelper.setPaddingBottom(mQuoteReviewContainer, quoteViewPaddingBottom)
        }

        if (needShowUserInfo()) {
            mUserInfoLayout.visibility = View.VISIBLE
            mUserInfoLayout.render(mRefReview!!)
        } else {
            mUserInfoLayout.visibility = View.GONE
        }

        // For non-audio quotes, the texts, icon and title weight are reset before the per-type
        // fill, so values from a previous bind of this reused view do not carry over.
        if (!ReviewUIHelper.isAudioReview(mRefReview)) {
            mLectureQuoteContainer.visibility = View.GONE
            mQuoteReviewContentTitleTv.text = ""
            mQuoteReviewContentTv.text = ""
            mQuoteReviewContentIcon.visibility = View.GONE
            mQuoteReviewContentTitleTv.setTypeface(Typeface.DEFAULT_BOLD)
            // The bottom padding is swapped only when the book row will follow. Otherwise the
            // default set in the comic check above stays.
            if (needShowBookInfo(review)) {
                QMUIViewHelper.setPaddingBottom(
                        mQuoteReviewContainer, quoteViewPaddingBottomWithBookInfo
                )
            }

            when (mRefReview!!.type) {
                // Type 7 titles come from the outer review, in normal weight. The quoted abs goes
                // into the title view when that title is empty, else into the content view. It is
                // written only when range has "-" past index 0: "10-20" passes, while "-5" and
                // "15" do not.
                7 -> {
                    mQuoteReviewContentTitleTv.setTypeface(Typeface.DEFAULT)
                    mQuoteReviewContentTitleTv.text = review.title
                    val textView = if (review.title.isNullOrEmpty()) {
                        mQuoteReviewContentTitleTv
                    } else {
                        mQuoteReviewContentTv
                    }
                    if (!Strings.isNullOrEmpty(mRefReview!!.abs) &&
                            mRefReview!!.range != null &&
                            mRefReview!!.range.indexOf("-") > 0) {
                        textView.text = StringExtention.replaceObjcharater(UIUtil.formatParagraphString(
                                mRefReview!!.abs, false
                        ))
                    }
                }
                // The title is the chapter title from ReviewUIHelper. The abs, when present, fills
                // the content.
                21 -> {
                    mQuoteReviewContentTitleTv.text = ReviewUIHelper.getChapterTitle(context, mRefReview)
                            ?.let { StringExtention.replaceObjcharater(it) }
                    if (!mRefReview?.abs.isNullOrEmpty()) {
                        mQuoteReviewContentTv.text =
                                StringExtention.replaceObjcharater(UIUtil
                                        .formatParagraphString(mRefReview?.abs, false))
                    }

                }
                // Without mpInfo, both text views are hidden and the method returns early.
                // Otherwise, an outer review with no book gets a synthesized article Book built
                // from mpInfo, which writes into the caller's review object.
                16, 18 -> {
                    val mpInfo = mRefReview!!.mpInfo
                    if (mpInfo == null) {
                        mQuoteReviewContentTv.visibility = View.GONE
                        mQuoteReviewContentTitleTv.visibility = View.GONE
                        return
                    }
                    if (review.book == null) {
                        val book = Book()
                        book.bookId = mRefReview!!.belongBookId
                        book.type = BookHelper.BOOK_TYPE_MP_ARTICLE
                        book.title = mpInfo.mpName
                        book.author = context.getString(R.string.mp_name)
                        review.book = book
                    }
                    mQuoteReviewContentTitleTv.text = mpInfo.title
                    mQuoteReviewContentTv.text = mpInfo.content
                    // The thumbnail is shown only when mpInfo has a cover URL.
                    if (mpInfo.cover.isNullOrEmpty()) {
                        mQuoteReviewContentIcon.visibility = View.GONE
                    } else {
                        mQuoteReviewContentIcon.visibility = View.VISIBLE
                        WRImgLoader.getOriginal(context, mpInfo.cover)
                                .into(mQuoteReviewContentIcon)
                    }


                }

                // Video quotes show only the title, with the content cleared, plus the cover
                // thumbnail when its URL is not blank. A missing videoInfo hides both texts and
                // returns.
                23 -> {
                    val videoInfo = mRefReview!!.videoInfo
                    if (videoInfo == null) {
                        mQuoteReviewContentTv.visibility = View.GONE
                        mQuoteReviewContentTitleTv.visibility = View.GONE
                        return
                    }
                    mQuoteReviewContentTitleTv.text = mRefReview!!.title
                    mQuoteReviewContentTv.text = ""
                    if (videoInfo.cover.isBlank()) {
                        mQuoteReviewContentIcon.visibility = View.GONE
                    } else {
                        mQuoteReviewContentIcon.visibility = View.VISIBLE
                        WRImgLoader.getOriginal(
                                context, videoInfo.cover
                        ).into(mQuoteReviewContentIcon)
                    }
                }
                // The icon comes from senseExtra's shareIcon when one exists. Title newlines
                // become spaces so it reads as one line.
                20 -> {
                    val senseExtra = mRefReview!!.senseExtra
                    val displayCover = senseExtra?.shareIcon
                    if (displayCover.isNullOrEmpty()) {
                        mQuoteReviewContentIcon.visibility = View.GONE
                    } else {
                        mQuoteReviewContentIcon.visibility = View.VISIBLE
                        WRImgLoader.getOriginal(context, displayCover)
                                .into(mQuoteReviewContentIcon)
                    }
                    mQuoteReviewContentTitleTv.text = mRefReview!!.title.trim().replace("\n", " ")
                    mQuoteReviewContentTv.text = mRefReview!!.content.trim()
                }
                9 -> {
                    mQuoteReviewContentTitleTv.text = mRefReview?.chapterTitle
                    mQuoteReviewContentTv.text = mRefReview?.content
                }

                // The content is shown only when non-empty and different from the title, so an
                // identical body is not printed twice.
                17 -> {
                    mQuoteReviewContentTitleTv.text = mRefReview?.title
                    if (!Strings.isNullOrEmpty(mRefReview!!.content) && mRefReview!!.content != mRefReview?.title) {
                        mQuoteReviewContentTv.text =
                                ReviewUIHelper.formatReviewContent(mRefReview!!)
                    }
                }

                else -> {
                    mQuoteReviewContentTitleTv.setTypeface(Typeface.DEFAULT)
                    mQuoteReviewContentTitleTv.text = mRefReview?.title
                    mQuoteReviewContentTitleTv.visibility =
                            if (mQuoteReviewContentTitleTv.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                    val textView = if (mQuoteReviewContentTitleTv.visibility == View.GONE) mQuoteReviewContentTitleTv else mQuoteReviewContentTv
                    if (!mRefReview?.content.isNullOrEmpty()) {
                        textView.text =
                                ReviewUIHelper
                                        .formatReviewContent(mRefReview!!)
                    }
                }
            }

            // Final visibility follows text emptiness, so the branches above only need to set
            // text. For example, an empty title leaves the title view GONE.
            mQuoteReviewContentTitleTv.visibility =
                    if (mQuoteReviewContentTitleTv.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            mQuoteReviewContentTv.visibility =
                    if (mQuoteReviewContentTv.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Runs for the audio and text paths after the block visibilities are settled.
        renderBookInfo(review)
    }

    /**
     * Countdown carried from innerDisplayData to the delayed runnable, which passes it back as
     * currentDelayRenderTry.
     */
    private var nextDelayRenderTry = 0

    private val delayRenderCheck = Runnable {
        // Rebinds the same stored review object, so a quoted review attached to it since the last
        // try is picked up.
        mOriReview?.let { innerDisplayData(it, nextDelayRenderTry) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any pending retry so it cannot run after the view leaves the window.
        removeCallbacks(delayRenderCheck)
    }

    /**
     * Releases both cover views. The book cover may be null when the book row was never built.
     */
    fun recycle() {
        mBookInfoCover?.recycle()
        mLectureCoverView.recycle()
    }

    /**
     * Sets the base class's common listener and this view's quote listener to the same object, so
     * both kinds of area clicks reach one receiver.
     */
    fun setAreaListener(areaListener: QuoteAreaListener?) {
        mCommonAreaListener = areaListener
        mAreaListener = areaListener
    }


}
