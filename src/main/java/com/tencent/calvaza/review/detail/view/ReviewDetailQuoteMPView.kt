/*
 * Fills the base view's quote area for article-style quotes. For type 9, onRender takes the
 * avatar, title and content from the quote itself and shows no cover; for other types it reads
 * them from mpInfo. When mpInfo is null it returns early, and the views keep whatever they showed
 * before. onLayout then balances the line counts of the title and the content. The book layout is
 * always hidden here.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import kotlin.jvm.JvmOverloads

class ReviewDetailQuoteMPView @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null) : ReviewDetailQuoteBaseView(context, attrs) {

    private val mMPAvatar: CircularImageView by bindView(R.id.review_quote_avatar)
    private val mMPName: ReviewUserActionTextView by bindView(R.id.review_quote_user_name)
    private val mMPTitle: TextView by bindView(R.id.review_quote_mp_title)
    private val mMPContent: WRQQFaceView by bindView(R.id.review_quote_mp_content)
    private val mMpThumb: ImageView by bindView(R.id.review_quote_mp_thumb)

    /**
     * Runs on every layout pass but only recalculates the content limit when the bounds changed.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            // A one-line title leaves room for two content lines; a title that wraps to two lines
            // caps the content at one.
            if (mMPTitle.lineCount == 1) {
                mMPContent.setMaxLine(2)
            } else {
                mMPContent.setMaxLine(1)
            }
        }
    }

    override fun onRender(quoteReview: ReviewWithExtra) {
        val avatar: String?
        val title: String?
        val content: String?
        val cover: String?
        if (quoteReview.type == 9) {
            avatar = quoteReview.author.avatar
            title = quoteReview.chapterTitle
            content = quoteReview.content
            cover = null
        } else {
            val mpInfo = quoteReview.mpInfo ?: return
            avatar = mpInfo.avatar
            title = mpInfo.title
            content = mpInfo.content
            cover = mpInfo.cover
        }
        // The icon_review_article drawable is passed to the loader together with the target avatar
        // view.
        WRImgLoader.getAvatar(context, avatar).into(mMPAvatar,
                ContextCompat.getDrawable(context, R.drawable.icon_review_article))
        ReviewUIHelper.displayReviewUserActionView(mMPName,quoteReview,null,true)
        // A one-shot listener: it removes itself on the first layout change, and a name that wraps
        // past one line is then pinned to the top. Each render adds a fresh one.
        mMPName.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                mMPName.removeOnLayoutChangeListener(this)
                if (mMPName.lineCount > 1) {
                    mMPName.gravity = Gravity.TOP
                }
            }
        })

        mMPTitle.text = title
        mMPContent.text = content
        // A cover that is null or empty hides the thumbnail; otherwise the image is loaded at its
        // original size.
        if (cover.isNullOrEmpty()) {
            mMpThumb.visibility = View.GONE
        } else {
            mMpThumb.visibility = View.VISIBLE
            WRImgLoader.getOriginal(context, cover).into(mMpThumb)
        }
        // The base render still records the quote's book, but this view never shows the book
        // layout.
        mBookLayout.visibility = View.GONE
    }

    /**
     * The base init calls this during construction, before this class's own properties are set, so
     * it returns only a constant.
     */
    override fun getLayout(): Int {
        return R.layout.review_detail_mp_quote_layout
    }

}
