/*
 * An author card with a bold name and an intro text that can be tapped for more. Text sizes are
 * set after inflation through FontSizeManager.fontAdaptive. The intro's "more" link opens a
 * BookIntroPopup. The two render overloads fill the card, either from an AuthorIntro or from a
 * bare name.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.pageview.BookIntroPopup
import com.tencent.calvaza.storesearchservice.domain.AuthorIntro
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.qqface.WRQQFaceView

class BookStoreAuthorIntroItemView @JvmOverloads constructor(context: Context,
                                                             attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : QMUILinearLayout(context, attrs, defStyleAttr) {

    private val mAuthorNameTextView by bindView<TextView>(R.id.bookstore_author_intro_name)
    private val mAuthorInfoTextView by bindView<WRQQFaceView>(R.id.bookstore_author_intro_info)
    val authorBaikeTextView by bindView<TextView>(R.id.bookstore_author_baike)

    /**
     * Created lazily, on the first render with an intro or the first tap on the more link.
     */
    private val introPopup: BookIntroPopup by lazy { BookIntroPopup(context, BookIntroPopup.IntroPopupType.AuthorIntro) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mAuthorNameTextView.typeface = Typeface.DEFAULT_BOLD
        FontSizeManager.fontAdaptive(mAuthorNameTextView) {
            mAuthorNameTextView.setTextSize(FontSizeManager.toFontSize(18f))
        }
        // sp(14) turns 14sp into pixels, so toFontSize gets a pixel value here but a plain 18f for
        // the name.
        val infoFontSize = mAuthorInfoTextView.sp(14)
        FontSizeManager.fontAdaptive(mAuthorInfoTextView) {
            mAuthorInfoTextView.setTextSize(FontSizeManager.toFontSize(infoFontSize))
        }
        mAuthorInfoTextView.setNeedUnderlineForMoreText(true)
        mAuthorInfoTextView.setListener(object : QMUIQQFaceView.QQFaceViewListener {
            override fun onMoreTextClick() {
                // The popup is anchored on the view's root view.
                introPopup.show(mAuthorInfoTextView.rootView)
            }

            override fun onCalculateLinesChange(line: Int) {

            }

        })
    }

    fun render(authorIntro:AuthorIntro?){
        if (authorIntro != null){
            mAuthorNameTextView.text = authorIntro.author
            mAuthorInfoTextView.text = authorIntro.authorinfo
            // The popup text is refreshed along with the card, so the full text stays in step with
            // the shortened one.
            introPopup.refresh(authorIntro.authorinfo)
            mAuthorInfoTextView.visibility = VISIBLE
        } else {
            // With a null intro only the info text is hidden; the name keeps whatever it showed
            // before.
            mAuthorInfoTextView.visibility = GONE
        }
    }

    fun render(authorName:String){
        mAuthorNameTextView.text = authorName
    }
}
