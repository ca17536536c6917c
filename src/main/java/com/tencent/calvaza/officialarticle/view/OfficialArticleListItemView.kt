/*
 * List row for an official article showing a title, a text line and a thumbnail. onFinishInflate
 * sets text sizes and the bold title once the children exist, and render fills them per article.
 */
package com.tencent.calvaza.officialarticle.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import butterknife.ButterKnife
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.imgloader.WRImgLoader

class OfficialArticleListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        QMUILinearLayout(context, attrs, defStyleAttr) {
    private val mTitleTextView: TextView by bindView(R.id.officialArticleItem_title)
    private val mAbstractTextView: TextView by bindView(R.id.officialArticleItem_abstract)
    private val mImageView: ImageView by bindView(R.id.officialArticleItem_image)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after super.onFinishInflate, once the inflated children are in place.
        ButterKnife.bind(this)
        // Sizes pass through WRUIHelper.textSize with the view's context instead of being set as
        // raw values.
        mTitleTextView.textSize = WRUIHelper.textSize(mTitleTextView.context, 18F)
        mTitleTextView.typeface = Typeface.DEFAULT_BOLD
        mAbstractTextView.textSize = WRUIHelper.textSize(mAbstractTextView.context, 12F)
    }

    fun render(officialArticle: OfficialArticle) {
        mTitleTextView.text = officialArticle.title
        // The abstract view shows the article's account, not a summary.
        mAbstractTextView.text = officialArticle.account
        // Each render makes a new target and loads the original-size image from thumbUrl into
        // mImageView.
        val target = ImageViewTarget(mImageView)
        WRImgLoader.getInstance().getOriginal(context, officialArticle.thumbUrl).into(target)
    }
}
