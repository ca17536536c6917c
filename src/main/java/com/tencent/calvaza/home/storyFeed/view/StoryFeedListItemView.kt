/*
 * Builds a list row in code as a ConstraintLayout with a fixed-size cover image on the right edge.
 * To its left sit a bold title of up to two lines and a one-line abstract below it, preceded by a
 * small icon, and a hidden debug label sits at the top left. The child views are created once in
 * init and kept in fields. render then fills them from a StoryFeed's review, choosing the title,
 * abstract and image source by review type. A meta block on the review either rewrites the
 * abstract as a friends line and shows the icon, or appends tips and hides the icon, and reports
 * the matching exposure event before the cover URL is loaded.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureStoryFeedDebug
import com.tencent.calvaza.home.storyFeed.model.StoryFeed
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.kvlog.KVLog
import moai.feature.Features
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textView

class StoryFeedListItemView(context: Context) : _WRConstraintLayout(context) {
    private val mImageView: QMUIRadiusImageView2
    /**
     * A zero-size spacer whose bottom is pinned above the cover's top by its bottom margin. The
     * title aligns its top to this spacer, so the title starts that far above the image.
     */
    private val mImageViewTopSpace: Space
    private val mTitleTextView: WRTextView
    /**
     * The id is generated before the abstract text view exists so that the icon, created first,
     * can already pin its top to it.
     */
    private val mAbstractTextViewId: Int
    private val mAbstractImageView: ImageView
    private val mAbstractTextView: EmojiconTextView
    private val mDebugTextView: TextView

    init {
        // Pinned to the parent's right, top and bottom, which centres the square cover vertically
        // at the right edge.
        mImageView = QMUIRadiusImageView2(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
            radius = h.b(context, 2)
            layoutParams = ConstraintLayout.LayoutParams(
                    h.a(context, R.dimen.storyfeed_list_item_image_size),
                    h.a(context, R.dimen.storyfeed_list_item_image_size)
            ).apply {
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
        addView(mImageView)

        // The builder call adds the spacer to this layout itself, so no addView follows, and the
        // same applies to the icon and the debug label.
        mImageViewTopSpace = space {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomToTop = mImageView.id
                bottomMargin = h.b(context, 5)
            }
        }

        // With MATCH_CONSTRAINT the width stretches from the parent's left edge to the cover's
        // left edge minus the margin.
        mTitleTextView = WRTextView(context).apply {
            textSize = 20F
            maxLines = 2
            setLineSpacing(h.b(context, 2).toFloat(), 1F)
            setTypeface(Typeface.DEFAULT_BOLD)
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = mImageViewTopSpace.id
                rightToLeft = mImageView.id
                rightMargin = h.a(context, R.dimen.storyfeed_list_item_image_margin_left)
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
        addView(mTitleTextView)

        mAbstractTextViewId = View.generateViewId()
        mAbstractImageView = imageView {
            id = View.generateViewId()
            // 普通、按下（白色着色）、禁用（半透明）三种状态
            val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_top_stories_wow)!!
            // mutate gives the pressed copy its own state, so the white tint does not leak into
            // the normal copy loaded from the same resource.
            val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_top_stories_wow)!!.mutate().apply {
                setTint(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white))
            }
            val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_top_stories_wow)!!.mutate()
            // 255 * 0.5 = 127.5, which truncates to alpha 127.
            disableDrawable.alpha = (255 * 0.5).toInt()
            val stateListDrawable = StateListDrawable()
            // StateListDrawable picks the first matching entry, so disabled is checked before
            // pressed and the empty set is the catch-all and must stay last.
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            stateListDrawable.addState(intArrayOf(), normalDrawable)
            setImageDrawable(stateListDrawable)

            // Stays hidden until render finds a meta block with friends counted.
            visibility = View.GONE
            layoutParams = ConstraintLayout.LayoutParams(
                    h.a(context, R.dimen.storyfeed_list_item_abstract_image_size),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.storyfeed_list_item_abstract_image_size), 1F)
            ).apply {
                leftToLeft = constraintParentId
                topToTop = mAbstractTextViewId
                topMargin = h.b(context, 1)
            }
        }

        // Starts just right of the icon. When the icon is GONE it collapses and goneLeftMargin of
        // 0 replaces the 2 margin, so the text sits flush at the left. Its bottom lines up with
        // the cover's bottom.
        mAbstractTextView = EmojiconTextView(context).apply {
            id = mAbstractTextViewId
            textSize = WRUIHelper.textSize(context, 13F)
            ellipsize = TextUtils.TruncateAt.END
            setSingleLine(true)
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                leftToRight = mAbstractImageView.id
                leftMargin = h.b(context, 2)
                goneLeftMargin = 0
                bottomToBottom = mImageView.id
                rightToLeft = mImageView.id
                rightMargin = h.a(context, R.dimen.storyfeed_list_item_image_margin_left)
            }
        }
        addView(mAbstractTextView)

        // Created hidden; render shows it only when the debug feature is on.
        mDebugTextView = textView {
            textSize = 8F
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.calvaza.ui.R.color.eink_s_normal_bg_color))

            background =
                    UIUtil.DrawableTools.getUnreadViewBackgroundDrawable(context, 0F)

            h.d(this, h.b(context, 8))
            h.h(this, h.b(context, 2))
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                leftToLeft = constraintParentId
                topToTop = constraintParentId
                topMargin = h.b(context, 8)
            }
            visibility = View.GONE
        }

        background = context.getDrawable(R.drawable.eink_s_normal_bg_drawable)
        h.d(this, h.a(context, R.dimen.storyfeed_list_item_padding_horizontal))
    }

    fun render(storyFeed: StoryFeed) {
        val isDebugEnable: Boolean = Features.get(FeatureStoryFeedDebug::class.java)
        var title: String? = null
        var abstract: String? = null
        var imageUrl: String? = null

        // Reset on every render because views are recycled. Type 16 never shows the label, while
        // type 27 and other types show it only when debug is enabled.
        mDebugTextView.visibility = View.GONE

        // Without a review, title, abstract and imageUrl all stay null and are still written into
        // the views below.
        storyFeed.review?.let { review ->
            // 16：取 mpInfo 的内容；27：取 docInfo 的内容
            when (review.type) {
                16 -> {
                    title = review.mpInfo?.title
                    abstract = review.mpInfo?.mpName
                    imageUrl = review.mpInfo?.cover
                }
                27 -> {
                    title = review.title
                    abstract = review.docInfo?.source
                    imageUrl = review.docInfo?.thumbnails?.firstOrNull()
                    if (isDebugEnable) {
                        mDebugTextView.visibility = View.VISIBLE
                        mDebugTextView.text = "reviewType=${review.type}"
                    }
                }
                else -> {
                    if (isDebugEnable) {
                        mDebugTextView.visibility = View.VISIBLE
                        mDebugTextView.text = "reviewType=${review.type}"
                    }
                }
            }

            // Meta overrides the abstract chosen by type, whether or not any friends are counted.
            review.storyFeedMeta?.let {
                if (it.kkLikeUserTotalCount>0){
                    // 有好友在看：展示图标和好友名字
                    mAbstractImageView.visibility = View.VISIBLE
                    // Names are joined with a leading space and a separator after each one, the
                    // trailing separator is cut, and the suffix is added. Users A and B give "
                    // A、B、", then " A、B", then " A、B 在看".
                    abstract = if (it.kkLikeUsers.isEmpty()) {
                        " 朋友在看"
                    } else {
                        it.kkLikeUsers.fold(" ") { acc, kkSimpleUser -> "$acc${kkSimpleUser.name}、" }.let {
                            if (it.endsWith("、")) {
                                it.substring(0, it.length - "、".length)
                            } else {
                                it
                            }
                        } + " 在看"
                    }
                    // Reported on every render, so rebinding the same row reports again.
                    KVLog.StoryFeed.Stories_FriendsExp.report()
                }else{
                    // 无好友在看：在摘要后附上 tips
                    mAbstractImageView.visibility = View.GONE
                    // Appends the tips after the source or account name picked above. Abstract "X"
                    // with tips "Y" becomes "X #Y".
                    abstract += " #${it.tips}"
                    KVLog.StoryFeed.Stories_TopExp.report()
                }
            }
        }


        // The text views are written only after all branches, so the meta override wins over the
        // type-based values.
        mTitleTextView.text = title

        mAbstractTextView.setText(abstract)

        // The original image at imageUrl is loaded into the cover through an ImageViewTarget
        // wrapping mImageView.
        WRImgLoader.getInstance().getOriginal(context, imageUrl)
                .into(ImageViewTarget(mImageView))

    }
}
