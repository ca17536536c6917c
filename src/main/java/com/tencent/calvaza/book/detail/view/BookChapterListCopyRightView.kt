package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a_2

import com.google.common.a.ai
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.c.f
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.LineThroughTextView
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRUIUtil

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.cb
import org.jetbrains.anko.cd

public class BookChapterListCopyRightView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val mISBNRow: CopyRightRow
    private val mPriceRow: PriceRowView
    /**
     * Display format for the publish-time row. render first parses the book's string with
     * mPublishTimeParseFormat and then formats the result with this one, so only year and month
     * reach the screen.
     */
    private val mPublishTimeFormat: SimpleDateFormat
    private val mPublishTimeParseFormat: SimpleDateFormat
    private val mPublishTimeRow: CopyRightRow
    private val mPublisherRow: CopyRightRow
    private val mWordCountRow: CopyRightRow
    private val mCategoryRow: CopyRightRow
    /**
     * Each click listener reads this field when it fires, so it can be replaced at any time. While
     * it is null, clicks do nothing.
     */
    public var callback: Callback? = null

    public abstract interface Callback {
        public abstract fun onPublisherClick(publisher: String)

        public abstract fun onSeeMoreClick()
    }

    /**
     * A label/value pair. The title has a minimum width of 66, so values in different rows start
     * at the same offset when their titles are shorter than that. The class is open so that
     * PriceRowView can add a third view after the value.
     */
    private open class CopyRightRow(context: Context) : _WRLinearLayout(context) {
        val mContentView: TextView
        val mTitleView: TextView

        init {
            setOrientation(HORIZONTAL)
            setPadding(0, 0, 0, cd.D(getContext(), 6))
            val titleView = WRTextView(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
            titleView.setTextColor(a_2.o(context, R.color.config_color_gray_5))
            titleView.setTextSize(15.0f)
            titleView.setMinWidth(cd.D(titleView.getContext(), 66))
            org.jetbrains.anko.a.a_2.a(this, titleView)
            titleView.setLayoutParams(LinearLayout.LayoutParams(cb.Bd(), cb.Bd()).also({ lp: LinearLayout.LayoutParams ->
                lp.rightMargin = cd.D(getContext(), 5)
            }))
            mTitleView = titleView
            val contentView = WRTextView(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
            contentView.setTextColor(a_2.o(context, R.color.config_color_gray_0))
            contentView.setTextSize(15.0f)
            org.jetbrains.anko.a.a_2.a(this, contentView)
            contentView.setLayoutParams(LinearLayout.LayoutParams(cb.Bd(), cb.Bd()))
            mContentView = contentView
        }

        /**
         * This only recolours the value text as a link. The click listener is attached separately,
         * in render.
         */
        public fun setContentClickabke() {
            mContentView.setTextColor(a_2.d(getContext(), R.color.text_link_lighten))
        }
    }

    /**
     * Adds a third text view after the value, with a left margin. render puts the publish price
     * there when there is one.
     */
    private class PriceRowView(context: Context) : CopyRightRow(context) {
        val mOldPriceView: LineThroughTextView

        init {
            val oldPriceView = LineThroughTextView(org.jetbrains.anko.a.a_2.G(org.jetbrains.anko.a.a_2.a(this), 0))
            oldPriceView.setGravity(17)
            oldPriceView.setTextColor(a_2.o(context, R.color.config_color_gray_0))
            oldPriceView.setTextSize(15.0f)
            org.jetbrains.anko.a.a_2.a(this, oldPriceView)
            oldPriceView.setLayoutParams(LinearLayout.LayoutParams(cb.Bd(), cb.Bd()).also({ lp: LinearLayout.LayoutParams ->
                lp.leftMargin = cd.D(getContext(), 10)
            }))
            mOldPriceView = oldPriceView
        }
    }

    init {
        // The parse pattern uses kk, so hours run 1–24. For example, "2019-03-05 14:30:00" parses
        // to a date that the display format shows as year 2019 and month 03.
        mPublishTimeParseFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault())
        mPublishTimeFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
        setOrientation(VERTICAL)
        setBackgroundResource(R.drawable.list_divider_inset_both)
        setPadding(getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal),
                f.dpToPx(20), getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal),
                f.dpToPx(15))
        val sectionHeaderTv = WRTextView(getContext())
        sectionHeaderTv.setTextColor(a_2.o(getContext(), R.color.config_color_gray_0))
        sectionHeaderTv.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.book_chapterList_sectionHeader_textSize).toFloat())
        sectionHeaderTv.setText("版权")
        addView(sectionHeaderTv, LayoutParams(-1, -2).also({ lp: LayoutParams ->
            lp.bottomMargin = f.dpToPx(14)
        }))
        // The order of the addView calls fixes the on-screen order. The single row variable is
        // reused, so each row is stored in its field before the variable is reassigned.
        var row = CopyRightRow(getContext())
        addView(row, -1, -2)
        row.mTitleView.setText(getResources().getString(R.string.book_copyright_item_publisher))
        // Publisher is the only row styled as a link, which matches the click listener that render
        // installs on it.
        row.setContentClickabke()
        this.mPublisherRow = row
        row = CopyRightRow(getContext())
        addView(row, -1, -2)
        row.mTitleView.setText(getResources().getString(R.string.book_copyright_item_publish_time))
        this.mPublishTimeRow = row
        row = CopyRightRow(getContext())
        addView(row, -1, -2)
        row.mTitleView.setText(getResources().getString(R.string.book_copyright_item_isbn))
        this.mISBNRow = row
        row = CopyRightRow(getContext())
        addView(row, -1, -2)
        row.mTitleView.setText(getResources().getString(R.string.book_copyright_item_word_count))
        this.mWordCountRow = row
        val pricerowview = PriceRowView(getContext())
        addView(pricerowview, -1, -2)
        pricerowview.mTitleView.setText(R.string.book_copyright_item_price)
        this.mPriceRow = pricerowview
        row = CopyRightRow(getContext())
        addView(row, -1, -2)
        row.mTitleView.setText(getResources().getString(R.string.book_copyright_item_category))
        this.mCategoryRow = row
        val seeMoreBtn = (QMUIAlphaTextView(getContext()) as View).let({ it: View ->
            val btn = it as QMUIAlphaTextView
            btn.setTextSize(2, 15.0f)
            btn.setTextColor(a_2.d(getContext(), R.color.config_color_gray_2))
            val originText = getResources().getString(R.string.book_copyright_appel_button) as CharSequence
            val btnText = SpannableString(originText)
            // The underline covers the whole text, from index 0 to its length.
            btnText.setSpan(UnderlineSpan(), 0, btnText.length, 17)
            btn.setText(btnText)
            btn.setPadding(0, cd.D(getContext(), 6), 0, cd.D(getContext(), 12))
            btn.setOnClickListener(OnClickListener {
                val callback = this.callback
                if (callback != null) {
                    callback.onSeeMoreClick()
                }
            })
            return@let it
        }) as View
        addView(seeMoreBtn, -1, -2)
    }

    public fun render(book: Book, wordCount: Int, position: Int) {
        val publisher = book.getPublisher()
        // A null or empty publisher hides the row. The click listener is attached only on the
        // shown path.
        if (publisher == null || publisher.length <= 0) {
            this.mPublisherRow.setVisibility(8)
        } else {
            this.mPublisherRow.setVisibility(0)
            this.mPublisherRow.mContentView.setText(book.getPublisher())
            this.mPublisherRow.mContentView.setOnClickListener(OnClickListener {
                val callback = this.callback
                if (callback != null) {
                    // The listener captures book and reads getPublisher() again when the click
                    // happens.
                    callback.onPublisherClick(book.getPublisher())
                }
            })
        }
        val publishTime = book.getPublishTime()
        var time: Date? = null
        try {
            if (publishTime != null && publishTime.length > 0) {
                time = this.mPublishTimeParseFormat.parse(publishTime)
            }
        } catch (e: ParseException) {
            // an unparseable time leaves the row hidden
        }
        // The row shows only when a date was parsed and its time is after the epoch. A null or
        // empty string, a failed parse, or a time of 0 or less all hide the row.
        if (!(time != null && time.getTime() > 0)) {
            this.mPublishTimeRow.setVisibility(8)
        } else {
            this.mPublishTimeRow.setVisibility(0)
            this.mPublishTimeRow.mContentView.setText(this.mPublishTimeFormat.format(time))
        }
        val isbn = book.getIsbn()
        if (isbn == null || isbn.length <= 0) {
            this.mISBNRow.setVisibility(8)
        } else {
            this.mISBNRow.setVisibility(0)
            this.mISBNRow.mContentView.setText(book.getIsbn())
        }
        // Comic books relabel the row as a page count and show the wordCount argument. Other books
        // relabel it as a word count and use book.getTotalWords(), ignoring wordCount. Both
        // branches set the title, so each call leaves the right label whatever an earlier call
        // set.
        if (BookHelper.isComicBook(book)) {
            this.mWordCountRow.mTitleView.setText(R.string.book_copyright_item_page_count)
            this.mWordCountRow.mContentView.setText(if (wordCount > 0) WRUIUtil.formatNumberToTenThousand(wordCount.toLong()) else "")
        } else {
            this.mWordCountRow.mTitleView.setText(R.string.book_copyright_item_word_count)
            this.mWordCountRow.mContentView.setText(if (book.getTotalWords() > 0) WRUIUtil.formatNumberToTenThousand(book.getTotalWords()) else "")
        }
        // Visibility follows the text just written: a count of 0 or less writes "", so the row
        // hides. For example, a comic with wordCount 0 ends up with its row hidden.
        val text = this.mWordCountRow.mContentView
        if (ai.isNullOrEmpty(text.getText().toString())) {
            this.mWordCountRow.setVisibility(8)
        } else {
            this.mWordCountRow.setVisibility(0)
        }
        if (BookHelper.isBuyUnitChapters(book)) {
            mPriceRow.setVisibility(GONE)
        } else {
            mPriceRow.setVisibility(VISIBLE)
            if (book.getPrice() <= 0) {
                return
            }
            // The publish price appears with the rmb_mark prefix only when it is positive. The
            // current price in the value view is written without the prefix.
            if (book.getPublishPrice() > 0) {
                mPriceRow.mOldPriceView.setVisibility(VISIBLE)
                mPriceRow.mOldPriceView.setText(getContext().getResources().getString(R.string.rmb_mark) + WRUIUtil.regularizePrice(book.getPublishPrice()))
            } else {
                mPriceRow.mOldPriceView.setVisibility(GONE)
            }
            mPriceRow.mContentView.setText(WRUIUtil.regularizePrice(book.getPrice()))
        }
        val category = book.getCategory()
        if (category == null || category.length <= 0) {
            this.mCategoryRow.setVisibility(8)
        } else {
            this.mCategoryRow.setVisibility(0)
            this.mCategoryRow.mContentView.setText(book.getCategory())
        }
        // This uses the same top-padding rule as the chapter header: dpToPx(8) at position 0 and
        // dpToPx(20) elsewhere.
        setPadding(getPaddingLeft(), if (position == 0) f.dpToPx(8) else f.dpToPx(20), getPaddingRight(), getPaddingBottom())
    }
}
