/*
 * Builds one popup row that shows a review. The row has a header with the avatar and name, then a
 * body block (commentView) with the comment text, an optional quote, a divider and a bar holding
 * two buttons. All sizes come from a reader font size given at construction. init creates every
 * child once and stores it in the lateinit fields. After that, render fills those fields from a
 * Review, and refreshFontSize resizes them for a new font size. The two button containers are
 * exposed through the PopItemView properties.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.recommend.replaceObjCharacter
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyLinearLayoutParams
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

/**
 * fontSizeFollowReader is the base for every text and icon size, each derived by adding or
 * subtracting dip offsets. It is a var because refreshFontSize replaces it. The count and quote
 * texts apply it as pixels, so with 48 and density 2 an icon becomes 48+14=62 px and a count text
 * 48-6=42 px.
 */
class PopupReviewItemView(context: Context,
                          private var fontSizeFollowReader: Int) : PopupReviewBaseView(context), PopItemView {
    private lateinit var mAvatarView: CircularImageView
    private lateinit var mNameTv: WRQQFaceView
    private lateinit var mCommentTv: WRQQFaceView
    private lateinit var mQuoteTv: WRTextView
    private lateinit var mDivider: QMUILinearLayout
    private lateinit var mPraiseIcon: WRStateListImageView
    private lateinit var mPraiseCount: TextView
    private lateinit var mPraiseBtn: QMUILinearLayout
    private lateinit var mCommentIcon: WRStateListImageView
    private lateinit var mCommentCount: TextView
    private lateinit var mCommentBtn: QMUILinearLayout
    /**
     * Assigned once in init. render later rewrites its top margin depending on whether a quote is
     * shown.
     */
    val commentView: View

    init {
        // The same 20dp value serves as the row's top padding and as the side margins of the
        // header, comment text and divider. The quote and the button bar are not given these side
        // margins.
        val spacing = dip(20)
        setPadding(0, spacing, 0, 0)
        // One color state list is shared by every text view, so all text colors follow view state
        // in the same way.
        val normalTextColor = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color)
        setBackground(ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable))
        //头像和姓名
        ankoView({ _QMUILinearLayout(it) }, 0) {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL

            // The avatar is a square whose side is the font size plus 7dp, the same formula the
            // two button icons use.
            val size = fontSizeFollowReader + dip(7)
            ankoView({ CircularImageView(it) }, 0) {
                mAvatarView = this
            }.layoutParams = LinearLayout.LayoutParams(size, size)

            ankoView({ WRQQFaceView(it) }, 0) {
                mNameTv = this
                setTextColor(normalTextColor)
                setTypeface(Typeface.DEFAULT_BOLD)
                setTextSize(fontSizeFollowReader - dip(2))
                setEllipsize(TextUtils.TruncateAt.END)
                setSingleLine(true)
            }.layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply {
                // A zero width with weight 1 makes the name fill whatever the avatar leaves. With
                // single-line END ellipsizing, a long name is cut instead of widening the row.
                weight = 1f
                horizontalMargin = dip(12)
            }
        }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            leftMargin = spacing
            rightMargin = spacing
        }

        //正文与引用
        commentView = ankoView({ _QMUILinearLayout(it) }, 0) {
            orientation = LinearLayout.VERTICAL
            // The body block does not copy its parent's pressed state. The children that set
            // isDuplicateParentStateEnabled true take their state from this block instead, so
            // pressing it recolors only the body.
            isDuplicateParentStateEnabled = false

            ankoView({ WRQQFaceView(it) }, 0) {
                mCommentTv = this
                topPadding = dip(3)
                setTextSize(fontSizeFollowReader)
                setEllipsize(TextUtils.TruncateAt.END)
                // The comment is capped at three lines and ends with an ellipsis when longer.
                setMaxLine(3)
                setTextColor(normalTextColor)
                isDuplicateParentStateEnabled = true
            }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                leftMargin = spacing
                rightMargin = spacing
            }

            ankoView({ WRTextView(it) }, 0) {
                mQuoteTv = this
                leftPadding = dip(8)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(2)).toFloat())
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
                setTextColor(normalTextColor)
                onlyShowLeftDivider(0, 0, dip(2), ContextCompat.getColor(context, com.tencent.qbar.R.color.border_color))
                isDuplicateParentStateEnabled = true
            }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dip(10)
                bottomMargin = dip(3)
            }

            ankoView({ _QMUILinearLayout(it) }, 0) {
                mDivider = this
                // A 1dp translucent black line separates the text from the button bar.
                backgroundColor = Color.parseColor("#1A000000")
            }.layoutParams = LinearLayout.LayoutParams(matchParent, dip(1)).apply {
                topMargin = dip(12)
                leftMargin = spacing
                rightMargin = spacing
            }

            ankoView({ _QMUILinearLayout(it) }, 0) {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                isDuplicateParentStateEnabled = true
                ankoView({ _QMUILinearLayout(it) }, 0) {
                    mPraiseBtn = this
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                    val size = fontSizeFollowReader + dip(7)
                    setPadding(0, dip(3), 0, dip(3))
                    // The 43dp minimum height keeps each button tall enough to press even at small
                    // font sizes.
                    minimumHeight = dip(43)
                    ankoView({ WRStateListImageView(it) }, 0) {
                        mPraiseIcon = this
                        // StateListDrawable uses the first entry whose states match. Because
                        // pressed is listed before selected, a pressed button shows the
                        // white-tinted icon even while it is selected. The empty state set comes
                        // last and matches everything else.
                        setImageDrawable(StateListDrawable().apply {
                            addState(intArrayOf(android.R.attr.state_pressed), Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like, android.R.color.white))
                            // The selected entry is added only when the drawable loads. If it does
                            // not load, a selected button falls back to the default icon.
                            ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like_selected)?.also {
                                addState(intArrayOf(android.R.attr.state_selected), it)
                            }
                            addState(intArrayOf(), ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like))
                        })
                    }.layoutParams = LinearLayout.LayoutParams(size, size)
                    ankoView({ DinMediumTextView(it) }, 0) {
                        mPraiseCount = this
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(3)).toFloat())
                        setTextColor(normalTextColor)
                    }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        leftMargin = dip(4)
                    }
                    background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
                    // no action; the listener only makes the button clickable
                    onClick { }
                }.layoutParams = LinearLayout.LayoutParams(0, matchParent).apply {
                    // Both buttons use width 0 with weight 1, so they split the bar's width
                    // equally.
                    weight = 1f
                }

                ankoView({ _QMUILinearLayout(it) }, 0) {
                    mCommentBtn = this
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                    val size = fontSizeFollowReader + dip(7)
                    setPadding(0, dip(3), 0, dip(3))
                    minimumHeight = dip(43)
                    ankoView({ WRStateListImageView(it) }, 0) {
                        mCommentIcon = this
                        val iconContext = this.context
                        setImageDrawable(StateListDrawable().apply {
                            // mutate() gives this drawable its own state, so setting alpha to 128
                            // (255 × 0.5 = 127.5, rounded) does not dim other users of the same
                            // icon. The disabled entry is listed first, so a disabled button never
                            // shows the pressed icon. The !! throws if the icon cannot be loaded.
                            addState(intArrayOf(-android.R.attr.state_enabled), Drawables.getDrawable(iconContext, com.tencent.calvaza.eink.R.drawable.icon_review_detail_comment)!!.mutate().apply { alpha = (255 * 0.5).roundToInt() })
                            addState(intArrayOf(android.R.attr.state_pressed), Drawables.getDrawable(iconContext, com.tencent.calvaza.eink.R.drawable.icon_review_detail_comment, android.R.color.white))
                            addState(intArrayOf(), Drawables.getDrawable(iconContext, com.tencent.calvaza.eink.R.drawable.icon_review_detail_comment)!!)
                        })
                    }.layoutParams = LinearLayout.LayoutParams(size, size)
                    ankoView({ DinMediumTextView(it) }, 0) {
                        mCommentCount = this
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(3)).toFloat())
                        setTextColor(normalTextColor)
                    }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        leftMargin = dip(4)
                    }
                    background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
                    // no action; the listener only makes the button clickable
                    onClick { }
                }.layoutParams = LinearLayout.LayoutParams(0, matchParent).apply {
                    weight = 1f
                }
            }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
        // The params are set here, after the block is built. LinearLayout.LayoutParams is a
        // MarginLayoutParams, so the casts in render succeed and can change topMargin.
        commentView.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
    }

    /**
     * Returns the whole praise button container, not just its icon.
     */
    override val praiseView: View get() {
        return mPraiseBtn
    }

    override val commentBtnView: View? get() {
        return mCommentBtn
    }

    /**
     * Reapplies the same offsets init used, so sizes stay consistent after a font change. For
     * example, size 40 at density 2 gives 54 px icons, 34 px count text and 36 px quote text. The
     * name and comment go through WRQQFaceView's own setTextSize(Int), while the others set pixel
     * sizes explicitly.
     */
    fun refreshFontSize(size: Int) {
        fontSizeFollowReader = size
        mNameTv.setTextSize(fontSizeFollowReader - dip(2))
        mPraiseIcon.modifyLinearLayoutParams {
            val iconSize = fontSizeFollowReader + dip(7)
            width = iconSize
            height = iconSize
        }
        mCommentIcon.modifyLinearLayoutParams {
            val iconSize = fontSizeFollowReader + dip(7)
            width = iconSize
            height = iconSize
        }
        mPraiseCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(3)).toFloat())
        mCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(3)).toFloat())
        mQuoteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(2)).toFloat())
        mCommentTv.setTextSize(fontSizeFollowReader)
    }

    /**
     * Fills the row from a review. With no author it returns before touching any view, so
     * everything keeps what it showed before.
     */
    override fun render(review: Review, showQuote: Boolean) {
        val author = review.author ?: return

        WRImgLoader.getAvatar(context, author.avatar)
                .into(mAvatarView, com.tencent.calvaza.qr.R.drawable.avatar_default_small)

        // When author.isV is true, the "[vf_mi]" token is appended to the name text and passed to
        // the face view as it stands.
        mNameTv.text = "${author.name}" + if (author.isV) "[vf_mi]" else ""

        val abstractText =  if (showQuote) {
            // The quote is used only when showQuote is true and the trimmed abstract is not blank.
            // let runs even on a null abstract, and isNullOrBlank turns null or whitespace-only
            // text into null.
            review.abs?.trim().let { if (it.isNullOrBlank()) null else it }
        } else {
            null
        }

        if (abstractText != null) {
            mQuoteTv.text = abstractText
            mQuoteTv.visibility = View.VISIBLE

            (commentView.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                // With a quote, the gap above the body comes from a dimension resource.
                it.topMargin = context.dimen(com.tencent.calvaza.eink.R.dimen.review_list_item_quote_margin_top)
            }
        } else {
            (commentView.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                // Without a quote, the gap is 12dp minus 5dp. At density 2 that is 24 − 10 = 14
                // px.
                it.topMargin = context.dip(12) - context.dip(5)
            }
            mQuoteTv.visibility = View.GONE
        }

        val contentText =  review.content?.trim()

        // A null, empty or whitespace-only comment hides the comment view. Otherwise the trimmed
        // text is passed through replaceObjCharacter before display.
        if (contentText.isNullOrBlank()) {
            mCommentTv.visibility = View.GONE
        } else {
            mCommentTv.text = replaceObjCharacter(contentText)
            mCommentTv.visibility = View.VISIBLE
        }

        // Counts of zero or less show an empty label, so only the icon remains. For example, 0
        // likes shows "" and 5 likes shows "5". The comment count follows the same rule.
        if (review.likesCount > 0) {
            mPraiseCount.text = "${review.likesCount}"
        } else {
            mPraiseCount.text = ""
        }

        if (review.commentsCount > 0) {
            mCommentCount.text = "${review.commentsCount}"
        } else {
            mCommentCount.text = ""
        }

        // Both branches register the same selected and default icons. They differ only in the
        // pressed icon: a liked review shows the white-tinted selected icon while pressed, and an
        // unliked one shows the white-tinted plain icon.
        if (review.isLike) {
            mPraiseIcon.setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like_selected, android.R.color.white))
                ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like_selected)?.also {
                    addState(intArrayOf(android.R.attr.state_selected), it)
                }
                addState(intArrayOf(), ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like))
            })
        } else {
            mPraiseIcon.setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like, android.R.color.white))
                ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like_selected)?.also {
                    addState(intArrayOf(android.R.attr.state_selected), it)
                }
                addState(intArrayOf(), ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like))
            })
        }
        // Setting selected from isLike lets the state list show the selected icon for a liked
        // review when that drawable loaded. This runs after the drawable is replaced, so the new
        // list picks up the state.
        mPraiseIcon.isSelected = review.isLike
    }
}
