/*
 * Holds a list of author rows inside the content child. Callers first build rows with the
 * createAndAdd methods, then updateAuthors fills the existing rows in order. Rows are never
 * created here on demand, and clear removes every row so the list can be rebuilt.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.base.bindView

class BookStoreAuthorView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val mContentView: LinearLayout by bindView(R.id.bookstore_author_content)

    override fun onFinishInflate() {
        super.onFinishInflate()
        mContentView
    }

    fun updateAuthors(authors: List<User>?) {
        authors ?: return

        // Walks children and authors together and stops at whichever runs out first. A child that
        // is not an author item, such as an intro item, uses up its index but no author. With
        // children [intro, item, item] and two authors, the authors go to children 1 and 2.
        // Surplus authors are dropped and surplus rows keep their old content.
        var i = 0
        val cnt = getCount()
        val iter = authors.iterator()
        while (i < cnt && iter.hasNext()) {
            val item = mContentView.getChildAt(i)
            if (item is BookStoreAuthorItemView) {
                item.render(iter.next())
            }
            i++
        }
    }

    fun getCount() = mContentView.childCount

    fun createAndAddAuthorIntroItemView(): BookStoreAuthorIntroItemView? {
        val itemView = mLayoutInflater.inflate(R.layout.bookstore_author_intro_item_view,
                mContentView, false) as BookStoreAuthorIntroItemView
        // Index -1 appends at the end; width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT.
        mContentView.addView(itemView, -1, -2)
        return itemView
    }

    fun createAndAddAuthorItemView(): BookStoreAuthorItemView? {
        val itemView = mLayoutInflater.inflate(R.layout.bookstore_author_item_view,
                mContentView, false) as BookStoreAuthorItemView
        mContentView.addView(itemView, -1, -2)
        return itemView
    }

    fun clear() {
        if (getCount() > 0) {
            mContentView.removeAllViews()
        }
    }
}
