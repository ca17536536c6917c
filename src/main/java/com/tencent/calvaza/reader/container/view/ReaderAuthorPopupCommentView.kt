/*
 * Builds the content of a popup bubble for one comment: the author's name, a readable creation
 * time and up to four lines of comment text. getContainerContentView creates the views and stores
 * them in the lateinit fields, and render fills them from a Comment. Kotlin throws if render
 * touches those fields before the views exist, so render must come after the views are built. The
 * last rendered comment is kept and passed to onClickBubble when the bubble is tapped. onClickUser
 * is exposed here but never invoked.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.view.ReviewCommentItemReplyAndContentTextView
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ReaderAuthorPopupCommentView(context: Context) : PopupReviewBaseView(context) {
    private lateinit var userTextView: TextView
    private lateinit var commentTimeView: TextView
    private lateinit var commentTextView: ReviewCommentItemReplyAndContentTextView

    var onClickUser: ((user: User) -> Unit)? = null
    /**
     * Only assignable through setOnClickBubble. It receives null if the bubble is tapped before
     * any render call.
     */
    var onClickBubble: ((comment: Comment?) -> Unit)? = null
        private set

    fun setOnClickBubble(onClickBubble: ((comment: Comment?) -> Unit)?) {
        this.onClickBubble = onClickBubble
    }

    private var comment: Comment? = null

    override fun getContainerContentView(): View? {
        return ankoView({ _QMUILinearLayout(it) }, 0) {
            setChangeAlphaWhenPress(true)
            setPadding(context.dip(16), context.dip(13), context.dip(16), context.dip(10))
            orientation = LinearLayout.VERTICAL
            linearLayout {
                orientation = LinearLayout.HORIZONTAL

                userTextView = ankoView({ WRTextView(it) }, 0) {
                    textSize = 15f
                    textColor = ContextCompat.getColor(context, R.color.config_color_50_white)
                    setTextStyle(4)
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1.0f
                    rightMargin = context.dip(16)
                }

                commentTimeView = textView {
                    textSize = 12f
                    textColor = ContextCompat.getColor(context, R.color.config_color_50_white)
                }
            }

            commentTextView = ankoView({ ReviewCommentItemReplyAndContentTextView(it) }, 0) {
                textSize = 15f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_white))
                maxLines = 4
            }.lparams(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                topMargin = context.dip(4)
            }

            // The listener reads comment at tap time, so it reports the comment from the most
            // recent render.
            setOnClickListener {
                onClickBubble?.invoke(comment)
            }
        }
    }

    fun render(commentItem: Comment){
        comment = commentItem
        // With a null author nothing below runs. The name, time and text views keep what the
        // previous render set, though comment has already been replaced.
        commentItem.author?.let {
            // When isV is true, the name gets a verify icon beside it with 4dp spacing. Otherwise
            // the plain name is shown.
            val userName = if (it.isV) {
                QMUISpanHelper.generateSideIconText(false,
                        context.dip(4),
                        it.name,
                        WRUIUtil.makeVerifyDrawable(context, 3))
            } else {
                it.name
            }
            userTextView.text = userName
            commentTimeView.text = DateUtil.getReadableFormat(commentItem.createTime)
            // replyUser and content go to the text view together, and null content becomes empty
            // text. Both colour arguments are the same 50% white resource.
            commentTextView.setData(commentItem.replyUser, commentItem.content ?: "",
                    ContextCompat.getColor(context, R.color.config_color_50_white),
                    ContextCompat.getColor(context, R.color.config_color_50_white))
        }

    }
}
