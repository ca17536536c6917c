/*
 * Binds one comment row: render copies a NormalCommentViewModule into the avatar, the divider, the
 * content text and two child directors, one for the author title and one for likes. It keeps the
 * values from the previous call so that unchanged content is not set again. init builds the child
 * directors from the bound title and like layouts and reads other lateinit views, so those views
 * must be bound before this class's init runs. The like callback reads mLastModule, so it does
 * nothing until render has run once. A row whose module level is above this director's level is
 * drawn as a child, with a smaller, indented avatar.
 */
package com.tencent.calvaza.review.detail.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import butterknife.BindView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.singlereviewservice.comment.NormalCommentViewModule
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.DrawUtils
import org.jetbrains.anko.dip

/**
 * level is the nesting level treated as top level: rows deeper than it are children.
 * fontSizeFollowReader is a pixel size that defaults to dip(17), and both child directors get the
 * same value.
 */
class CommentItemDirector(root: View, private val fragment: CalvaZaFragment, val level: Int,
                          val clickListener: (clickedView: View, module: NormalCommentViewModule,
                                              skipLogViewer: Boolean) -> Unit,
                          val likeListener: (reviewId: String, isLike: Boolean) -> Unit,
                          val header: Boolean = false,
                          private val fontSizeFollowReader: Int = fragment.context.dip(17)
                          ): ViewDirector(root) {

    companion object {
        private const val TAG = "CommentItemDirector"

        //评论内容被屏蔽或者删除
        const val CONTENT_FORBIDDEN = "该评论已被屏蔽"
        const val CONTENT_DEL = "该评论已被删除"

        //子Item的高亮消失的时长
        private const val BLINK_ANIM_DURATION: Long = 2000
        //正常头像大小
        private val SIZE_AVATAR_NORMAL = DrawUtils.dip2px(30f)
        //子一级Item的头像大小
        private val SIZE_AVATAR_CHILD = DrawUtils.dip2px(20f)
        //子一级Item的头像margin left
        private val MARGIN_AVATAR_CHILD = DrawUtils.dip2px(42f)
    }

    @BindView(R.id.comment_list_normal_item_layout_container)
    lateinit var containerLayout: ViewGroup
    @BindView(R.id.comment_list_normal_item_layout_title)
    lateinit var titleLayout: ViewGroup
    @BindView(R.id.comment_list_normal_item_layout_picture)
    lateinit var pictureLayout: ViewGroup
    @BindView(R.id.comment_list_normal_item_view_divider)
    lateinit var dividerView: View
    @BindView(R.id.comment_list_normal_item_iv_avatar)
    lateinit var avatarIv: CircularImageView
    @BindView(R.id.comment_list_normal_item_tv_content)
    lateinit var contentTv: WRQQFaceView
    @BindView(R.id.comment_list_normal_item_layout_like)
    lateinit var likeLayout: ViewGroup

    /**
     * Starts at the title layout. setDividerAlignId stores the title id for align type 1, the
     * avatar id for type 2 and View.NO_ID for any other type.
     */
    private var dividerAlignId: Int = R.id.comment_list_normal_item_layout_title

    private val mAuthorDir: CommentItemAuthorDirector
    private val mLikeDir: CommentItemLikeDirector

    // 上一次展示时的数据，比较前后两次数据是否一致，确定是否需要刷新数据
    private var mLastUserVid: String? = null
    private var mLastReplyVid: String? = null
    private var mLastReviewType: Int? = null
    private var mLastContent: String = ""
    private var mLastReplyName: String? = null
    private var mLastIsChild: Boolean = false
    private var mLastModule: NormalCommentViewModule? = null
    private var mLastInvalid: Boolean = false

    private fun handleContent(contentTv: WRQQFaceView, content: String) {
        // 查找内容中的书名，目前只取出书名，不做样式处理
        ReviewUIHelper.findBookNameInClude(content).forEach { (start, end) ->
            if (end < content.length) {
                val bookName = runCatching { content.subSequence(start + 1, end).toString() }.getOrNull()
            }
        }
    }

    /**
     * Invalid rows show the placeholder text with no reply prefix. Valid rows get a prefix when
     * replyName is non-empty: with replyName "A" and content "hi", the text becomes "回复 A: hi".
     */
    private fun renderContent(replyName: String?, content: String, invalid: Boolean) {
        val trimContent = ReviewUIHelper.trimLineBreak(content)
        if (invalid) {
            contentTv.text = trimContent
            handleContent(contentTv, trimContent)
            contentTv.setTextColor(Color.BLACK)
        } else {
            contentTv.setTextColor(Color.BLACK)
            if (replyName == null || replyName.isEmpty()) {
                contentTv.text = trimContent
                handleContent(contentTv, trimContent)
            } else {
                val reply = "回复 ${replyName}: "
                contentTv.text = reply + trimContent
                handleContent(contentTv, reply + trimContent)
            }
        }
    }

    init {
        mAuthorDir = this.applyChild(CommentItemAuthorDirector(titleLayout, fontSizeFollowReader))

        // currentLike is the like director's mLastLiked, so the listener receives the opposite,
        // which is the requested new state. For example, a shown like sends false.
        mLikeDir = this.applyChild(CommentItemLikeDirector(likeLayout, fontSizeFollowReader) {
            currentLike ->
            val module = mLastModule ?: return@CommentItemLikeDirector
            likeListener.invoke(module.commentId, !currentLike)
        })

        avatarIv.contentDescription = "头像"

        // The content text is two dip smaller than the shared font size.
        contentTv.setTextSize(fontSizeFollowReader - contentTv.context.dip(2))

        val itemClick = View.OnClickListener {v ->
            val commentModule = mLastModule ?: return@OnClickListener
            clickListener.invoke(v, commentModule, false)
        }
        val itemLongClick = View.OnLongClickListener {v ->
            val commentModule = mLastModule ?: return@OnLongClickListener true
            clickListener(v, commentModule, true)
            return@OnLongClickListener true
        }

        refreshFontSize()

        // Only header rows get the tinted background. Every other row clears it so that it draws
        // no background of its own.
        if (header) {
            root.setBackgroundColor(ContextCompat.getColor(
                    context, R.color.black_alpha_10))
        } else {
            root.background = null
        }
    }

    private fun setDividerAlignId(id: Int) {
        // 分割线未变化，直接使用上一次的，不做改变
        if (dividerAlignId == id) {
            return
        }

        dividerAlignId = id
    }

    fun render(module: NormalCommentViewModule, review: ReviewWithExtra?) {
        mLastUserVid = module.domain.authorVid
        mLastReplyVid = module.domain.replayVid
        mLastReviewType = review?.type
        mLastModule = module

        // INVISIBLE hides the divider on the last row but keeps its space, so the row height stays
        // the same.
        if (module.isListTail) {
            dividerView.visibility = View.INVISIBLE
        } else {
            dividerView.visibility = View.VISIBLE
            val type: Int = module.dividerAlignType()
            when (type) {
                1 -> setDividerAlignId(R.id.comment_list_normal_item_layout_title)
                2 -> setDividerAlignId(R.id.comment_list_normal_item_iv_avatar)
                else -> setDividerAlignId(View.NO_ID)
            }
        }

        mAuthorDir.render(module, review)

        // Any non-zero actualDel marks the comment as invalid. Such a row hides the like area, and
        // its content is replaced at the content selection below.
        val invalid: Boolean = module.actualDel != 0

        if (invalid) {
            mLikeDir.setVisible(false)
        } else {
            mLikeDir.setVisible(true)
            // When changeLikeLocal is set, the display flips the domain's like state and moves the
            // count by one. isLike true with 5 likes shows not liked and 4, while isLike false
            // with 5 shows liked and 6.
            if (module.changeLikeLocal) {
                if (module.domain.isLike) {
                    mLikeDir.render(false, module.domain.likeCount - 1)
                } else {
                    mLikeDir.render(true, module.domain.likeCount + 1)
                }
            } else {
                mLikeDir.render(module.domain.isLike, module.domain.likeCount)
            }

            module.domain.picture

        }


        // The avatar image is requested at the current size on every render, but its layout params
        // change only when the child state differs from the last render.
        val isChild = module.level > level
        val avatarSize = if (isChild) SIZE_AVATAR_CHILD else SIZE_AVATAR_NORMAL
        WRImgLoader.getAvatar(avatarIv.context, module.domain.avatarUrl, Covers.Size(avatarSize, avatarSize)).into(avatarIv)
        // mLastIsChild starts false, so a top-level row keeps its layout-file avatar size until a
        // child render has changed it.
        if (mLastIsChild != isChild) {
            mLastIsChild = isChild
            val lp = avatarIv.layoutParams as ViewGroup.MarginLayoutParams
            lp.width = avatarSize
            lp.height = avatarSize
            lp.leftMargin = if (mLastIsChild) MARGIN_AVATAR_CHILD else 0
            lp.rightMargin = QMUIDisplayHelper.dpToPx(if (isChild) 8 else 12)
            avatarIv.layoutParams = lp
        }

        val content = if (invalid) {
            // An actualDel of 1 gives the deleted text, and any other non-zero value gives the
            // blocked text.
            if (module.actualDel == 1) {
                CONTENT_DEL
            } else {
                CONTENT_FORBIDDEN
            }
        } else {
            module.domain.content
        }

        // A reply name is shown only for valid rows that are two or more levels below this
        // director's level, or that answer a comment other than their parent. With level 0, a
        // level-1 reply to its parent gets no prefix, but a level-2 reply does.
        val replyName: String? = if (!invalid && (module.level > level + 1 ||
                (module.domain.toCommentId != module.parentCommentId))) {
            module.domain.replyName
        } else {
            null
        }

        // 内容和审核情况发生变化才刷新
        if (mLastContent != content || mLastReplyName != replyName || mLastInvalid != invalid) {
            mLastContent = content
            mLastReplyName = replyName
            mLastInvalid = invalid
            renderContent(replyName, content, invalid)
        }
    }

    fun refreshFontSize() {
    }

}
