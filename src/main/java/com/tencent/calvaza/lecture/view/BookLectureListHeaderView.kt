/*
 * Builds a vertical header in code with two rows. The first row holds a hidden round avatar and a
 * large title text. The second row starts GONE and holds a gray info text plus a hidden jump
 * button. renderChapter and renderLecture store the book and put its title into the large text. A
 * click on the jump button is passed to listener.onClickJump together with the button's level.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.qmuiteam.qmui.arch.h as QMUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.g_2 as AnkoLogger

class BookLectureListHeaderView @JvmOverloads constructor(context: Context,
                                                          attr: AttributeSet? = null): _WRLinearLayout(context, attr), AnkoLogger {
    /**
     * The book from the most recent render call.
     */
    private var mBook: Book? = null
    /**
     * Receives jump clicks. While it is null, clicks on the jump button do nothing.
     */
    var listener: Listener? = null
    /**
     * All five lateinit views are assigned in init, so they are set once the constructor returns.
     */
    lateinit var mJumpOperator: JumpOperator
    lateinit var mBookInfoTextView: TextView
    lateinit var mBookAuthorAvatar: CircularImageView
    lateinit var mBookAuthorName: TextView
    lateinit var mBookAuthorViewGroup: LinearLayout

    init {
        QMUIHelper.e(this, QMUIHelper.a(getContext(), R.dimen.lecture_catalog_content_padding_left))
        QMUIHelper.f(this, QMUIHelper.a(getContext(), R.dimen.lecture_catalog_content_padding_right))
        QMUIHelper.h(this, paddingLeft)
        orientation = LinearLayout.VERTICAL
        // First row: horizontal, with the avatar and the title centered vertically.
        _WRLinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            CircularImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageResource(R.drawable.icon_avatar_audio_book)
                // The avatar starts GONE, so the title sits at the row's start until something
                // shows the avatar.
                isVisible = false
            }.let {
                addView(it)
                val width = QMUIHelper.b(context, 20)
                val height = QMUIHelper.b(context, 20)
                it.lparams(width, height) {
                    rightMargin = QMUIHelper.b(context, 6)
                }
                mBookAuthorAvatar = it
            }
            WRTextView(context).apply {
                // The title size goes through WRUIHelper.textSize rather than being set directly
                // as 19.
                textSize = WRUIHelper.textSize(context, 19.0f)
            }.let {
                addView(it)
                it.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                }
                mBookAuthorName = it
            }

        }.let {
            addView(it)
            it.lparams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
            }
            mBookAuthorViewGroup = it
        }

        // Second row: it starts GONE, so neither the info text nor the jump button takes up space
        // until the row is shown.
        _LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            visibility = View.GONE
            WRTextView(context).apply {
                textSize = 12f
                setTextColor(ContextCompat.getColor(this@apply.context, com.tencent.calvaza.ui.R.color.config_color_gray_5))
                val padding = QMUIHelper.b(context, 8)
                setPadding(0, padding, 0, padding)
            }.let {
                addView(it)
                // Zero width with weight 1 lets the info text fill the space the jump button
                // leaves, which keeps the button at the row's end.
                it.lparams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f) {
                    gravity = Gravity.BOTTOM
                }

                mBookInfoTextView = it
            }

            JumpOperator(context, null).apply {
                text = "去底部"
                val color = ContextCompat.getColor(this@apply.context, com.tencent.calvaza.ui.R.color.config_color_blue)
                setTextColor(color)
                textSize = 12f
                setTextStyle(4)
                isVisible = false
                val padding = QMUIHelper.b(context, 8)
                setPadding(padding, padding, padding, padding)
                // level is read from the JumpOperator at click time, not when the listener is
                // attached.
                setOnClickListener {
                    listener?.apply {
                        onClickJump(level)
                    }
                }
            }.let {
                addView(it)
                // Uses the same helper and magnitude as the button's padding of 8, but negative,
                // so the padded button extends past the row's right edge.
                val margin = QMUIHelper.b(context, -8)
                it.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                    rightMargin = margin
                }
                mJumpOperator = it
            }

        }.let {
            addView(it)
            it.lparams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
            }
        }

    }
    fun renderChapter(book: Book, levelAddition: Int) {
        // Only the book and the title change here; the info row, the avatar and the jump button
        // keep their current state.
        mBook = book
        mBookAuthorName.text = book.title
    }

    fun renderLecture(book: Book, vidRank: LectureVidRank) {
        // Same effect as renderChapter: it stores the book and shows its title.
        mBook = book
        mBookAuthorName.text = book.title
    }

    interface Listener {
        fun onClickJump(level: ChapterCatalog.ClickScrollType)
        fun onClickAuthor(author: User)
    }

    override val loggerTag: String
        get() = QMUIHelper.a(this)
}
