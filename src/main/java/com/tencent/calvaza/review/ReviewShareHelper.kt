package com.tencent.calvaza.review

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.ContextProvider
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.imgloader.WRImgLoader
import java.lang.ref.WeakReference

class ReviewShareHelper(context: QMUIFragmentActivity, miniProgramShareUrl: String) : ContextProvider {
    /**
     * The activity is held through a weak reference, so every use goes through get();
     * showSharePictureDialog and prepareCovers skip their work once it has been cleared.
     */
    private val mContextWR: WeakReference<QMUIFragmentActivity>
    /**
     * Stays null until setOsslogListener is called; until then the picture-share click only
     * dismisses the sheet and builds the share text.
     */
    private var mOsslogListener: OsslogListener? = null
    private var mShareViewBitmap: Bitmap? = null
    /**
     * Starts at the companion's template, but the constructor always replaces it with the URL
     * passed in.
     */
    private var mMiniProgramShareUrl = SHARE_MIMI_PROGRAM_FM_URL
    /**
     * Title, message and combined text are written together by buildShareTitleAndMsg, and
     * mCacheReviewId records which review they belong to.
     */
    private var mCacheShareTitle: String? = null
    private var mCacheShareMsg: String? = null
    private var mCacheShareToWeiBoMsg: String? = null
    private var mCacheReviewId: String? = null
    private var mPreapareCacheReviewId: String? = null
    /**
     * Written later by the image loader callback, so it can still be null just after prepareCovers
     * returns.
     */
    private var mAuthorAvatarCover: Bitmap? = null

    init {
        mContextWR = WeakReference(context)
        mMiniProgramShareUrl = miniProgramShareUrl
    }

    /**
     * Picture sharing is offered only when ReviewUIHelper reports the review as neither an audio
     * review nor a chapter-info review.
     */
    private fun canSharePicture(review: Review): Boolean {
        return !ReviewUIHelper.isAudioReview(review) && !ReviewUIHelper.isChapterInfoReview(review)
    }

    /**
     * The first matching branch decides the wording. Branches test type 7, then type 10 or FM
     * read, FM lecture, lecture, type 3, and finally titled reviews or thoughts. A null argument
     * leaves every cache untouched.
     */
    protected fun buildShareTitleAndMsg(reviewWithExtra: ReviewWithExtra?) {
        if (reviewWithExtra != null) {
            // The strings are rebuilt when the review id changes or when the title or message is
            // still null.
            if (mCacheShareTitle != null && mCacheShareMsg != null
                    && reviewWithExtra.reviewId == mCacheReviewId) {
                return
            }
            mCacheReviewId = reviewWithExtra.reviewId
            val book = reviewWithExtra.book
            val author = reviewWithExtra.author
            val userName: String = UserHelper.getUserNameShowForShare(author)
            // Most branches extend the user name prefix, but the FM lecture and titled-review
            // branches clear it first.
            val titleBuilder: StringBuilder = StringBuilder(userName)
            val msgBuilder: StringBuilder = StringBuilder()
            var msg: String? = ""
            if (reviewWithExtra.type == 7) {
                titleBuilder.append("对《")
                        .append(if (book != null) book.title else "")
                // append copies the title's current characters, so the combined text and the title
                // share a prefix but get different suffixes. For name "A" and book "B", the title
                // becomes "A对《B》的书摘" and the combined text "A对《B》的朗读".
                msgBuilder.append(titleBuilder).append("》的朗读")
                titleBuilder.append("》的书摘")
                msg = reviewWithExtra.abs
            } else if (reviewWithExtra.type == 10 || isFmRead(reviewWithExtra)) {
                titleBuilder.append("朗读了《")
                        .append(if (book != null) book.title else "")
                msgBuilder.append(titleBuilder).append("》的朗读")
                titleBuilder.append("》的书摘")
                msg = reviewWithExtra.abs
            } else if (isFmLecture(reviewWithExtra)) {
                //FM的听书讲解
                titleBuilder.delete(0, titleBuilder.length)
                titleBuilder.append(reviewWithExtra.title)
                msgBuilder.append(titleBuilder)
            } else if (ReviewUIHelper.isLectureReview(reviewWithExtra)) {
                //讲解
                titleBuilder.append("讲解的《")
                        .append(if (book != null) book.title else "").append("》还不错，分享给你听")
                msgBuilder.append(titleBuilder)
            } else if (reviewWithExtra.type == 3) {
                //在读
                var percent = reviewWithExtra.content
                if (percent == null || percent.length == 0) {
                    percent = "1"
                }
                msg = if (percent.toInt() >= 100) "已读完" else "已读 $percent%"
                // Without a book, the title stays the bare user name and the combined text stays
                // empty.
                if (book != null) {
                    //在读
                    titleBuilder.append("在读《")
                            .append(book.title).append("》")
                    msgBuilder.append(titleBuilder)
                }
            } else {
                //点评
                if (!TextUtils.isEmpty(reviewWithExtra.title)) {
                    // The combined text takes the name before the title builder is replaced. Name
                    // "A" with title "T" gives the combined text "A的点评《T》" and the title "T".
                    msgBuilder.append(titleBuilder).append("的点评《")
                    titleBuilder.delete(0, titleBuilder.length)
                    titleBuilder.append(reviewWithExtra.title)
                    msgBuilder.append(titleBuilder).append("》")
                } else {
                    //想法
                    if (book != null && reviewWithExtra.refReviewId == null) {
                        titleBuilder.append("对《")
                                .append(book.title).append("》")
                                .append("的想法")
                        msgBuilder.append(titleBuilder)
                    } else {
                        titleBuilder.append("的想法")
                        msgBuilder.append(titleBuilder)
                    }
                }
                // The message keeps its initial "" when content is null.
                if (reviewWithExtra.content != null) {
                    msg = reviewWithExtra.content
                }
            }
            mCacheShareTitle = titleBuilder.toString()
            mCacheShareMsg = msg
            mCacheShareToWeiBoMsg = msgBuilder.toString()
        }
    }

    override fun getContext(): Context {
        // This throws once the activity has been collected, so callers need the activity to still
        // be alive.
        return mContextWR.get()!!
    }

    /**
     * The avatar load starts only when the author has a non-empty avatar and the review has a
     * non-empty audioId. The review id is recorded whenever both context and review exist, even if
     * no load starts.
     */
    fun prepareCovers(review: Review?) {
        val context: Context? = mContextWR.get()
        if (context != null && review != null) {
            if (review.author != null && review.author.avatar != null
                    && review.author.avatar.length > 0
                    && review.audioId != null
                    && review.audioId.length > 0) {
                WRImgLoader.getInstance()
                        .getCover(context, review.author.avatar, Covers.Size.Avatar)
                        .into(object : BitmapTarget() {
                            override fun renderBitmap(bitmap: Bitmap) {
                                mAuthorAvatarCover = bitmap
                            }

                            // Placeholders are ignored, so mAuthorAvatarCover keeps its previous
                            // value until a bitmap arrives.
                            override fun renderPlaceHolder(drawable: Drawable?) {}
                        })
            }
            mPreapareCacheReviewId = review.reviewId
        }
    }

    fun setOsslogListener(osslogListener: OsslogListener) {
        mOsslogListener = osslogListener
    }

    /**
     * 由外部设置分享的平顶图
     */
    fun setShareViewBitmap(shareViewBitmap: Bitmap?) {
        mShareViewBitmap = shareViewBitmap
    }


    interface OsslogListener {
        fun onClickFriend()

        fun onClickMoment()

        fun onClickQZone()

        fun onClickWeibo()

        fun onClickChat()

        fun onClickPicture()
    }

    /**
     * The title is also the tag that the click handler matches on, so titles need to differ from
     * each other and from the picture-share label.
     */
    class AddOnShareItem(val iconRes: Int,
                         val title: String, val isFirstLine: Boolean, val onClickListener: View.OnClickListener?,
                         val isBeforeCommonShareItem: Boolean)

    /**
     * The method returns without showing anything for a null review, a local review or a cleared
     * activity. Sheet items go in this order: add-ons flagged before, then the picture item, then
     * the remaining add-ons.
     */
    @JvmOverloads
    fun showSharePictureDialog(reviewWithExtra: ReviewWithExtra?, shareUrl: String?, isCanZhuanfa: Boolean,
                               addOnShareItemList: List<AddOnShareItem>? = null) {
        if (reviewWithExtra == null || ReviewHelper.isLocalReview(reviewWithExtra)) {
            return
        }
        val activity: QMUIFragmentActivity = mContextWR.get() ?: return
        prepareCovers(reviewWithExtra)
        val builder: QMUIBottomSheet.BottomGridSheetBuilder = QMUIBottomSheet.BottomGridSheetBuilder(activity)
        // last argument: 0 for the first line, 1 for the second line
        if (addOnShareItemList != null && !addOnShareItemList.isEmpty()) {
            for (addOnShareItem in addOnShareItemList) {
                if (addOnShareItem.isBeforeCommonShareItem) {
                    // The title is passed as both the label and the tag; the last argument picks
                    // the row, 0 for the first line and 1 for the second.
                    builder.addItem(addOnShareItem.iconRes,
                            addOnShareItem.title, addOnShareItem.title,
                            if (addOnShareItem.isFirstLine) 0 else 1)
                }
            }
        }
        /**
         * The picture item needs both canSharePicture and ReviewUIHelper.canShareToOut, and it
         * always goes on the first row.
         */
        if (canSharePicture(reviewWithExtra) && ReviewUIHelper.canShareToOut(reviewWithExtra)) {
            builder.addItem(R.drawable.icon_more_operation_share_pic,
                    activity.getString(R.string.pic_share),
                    activity.getString(R.string.pic_share),
                    0)
        }
        if (addOnShareItemList != null && !addOnShareItemList.isEmpty()) {
            for (addOnShareItem in addOnShareItemList) {
                if (!addOnShareItem.isBeforeCommonShareItem) {
                    builder.addItem(addOnShareItem.iconRes,
                            addOnShareItem.title, addOnShareItem.title,
                            if (addOnShareItem.isFirstLine) 0 else 1)
                }
            }
        }
        builder.setOnSheetItemClickListener(object : QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener {
            override fun onClick(dialog: QMUIBottomSheet, itemView: View) {
                // The sheet is dismissed and the share text rebuilt before any handler runs,
                // whichever item was tapped.
                val itemText = itemView.tag as String
                dialog.dismiss()
                buildShareTitleAndMsg(reviewWithExtra)
                // The picture label is checked first, so an add-on that uses the same title would
                // never receive the click.
                if (itemText == activity.getString(R.string.pic_share)) {
                    if (mOsslogListener != null) {
                        mOsslogListener!!.onClickPicture()
                    }
                } else if (addOnShareItemList != null && !addOnShareItemList.isEmpty()) {
                    // The first add-on whose title matches handles the click, and the return stops
                    // the search; with no listener the tap does nothing more.
                    for (addOnShareItem in addOnShareItemList) {
                        if (itemText == addOnShareItem.title) {
                            if (addOnShareItem.onClickListener != null) {
                                addOnShareItem.onClickListener.onClick(itemView)
                            }
                            return
                        }
                    }
                }
            }
        })
        builder.build().show()
    }

    private fun isFmLecture(reviewWithExtra: ReviewWithExtra): Boolean {
        return reviewWithExtra.type == 14
                && reviewWithExtra.audioColumn?.type != 2
    }

    private fun isFmRead(reviewWithExtra: ReviewWithExtra): Boolean {
        // This is the complement of isFmLecture among type 14 reviews: the audio column must be
        // present and have type 2.
        return reviewWithExtra.type == 14
                && reviewWithExtra.audioColumn?.type == 2
    }

    companion object {
        private const val TAG: String = "ReviewShareHelper"
        @JvmField
        val SHARE_URL: String = "https://calvaza.qq.com/wrpage/book/review/%s"
        @JvmField
        val SHARE_MIMI_PROGRAM_FM_URL: String = "index?%s"
        @JvmField
        val SHARE_MINI_PROGRAM_DETAIL_URL: String = "/page/radio_detail/radio_detail?%s"
        @JvmField
        val SHARE_LECTURE_BOOK_URL_WITH_AUTHOR: String = "https://calvaza.qq.com/wrpage/book/lecture/list?bookId=%s&authorVid=%s&autojump=1"
    }
}
