package com.tencent.calvaza.book.detail.fragment

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import moai.fragment.app.DialogFragment

class BookCopyRightDialogFragment(private val mBook: Book) : DialogFragment() {

    /**
     * Receives the publisher row's current text when that row is tapped.
     */
    interface OnPublisherClickListener {
        fun onPublisherClick(content: String)
    }

    /**
     * Keeps only year and month for display; day and time from the parsed value are dropped.
     */
    private val mPublishTimeFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
    /**
     * Publish times in any other layout fail to parse, and the publish time row is then hidden.
     */
    private val mPublishTimeParseFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault())

    /**
     * Inflated once, on first access, with no parent; every bindView field below resolves against
     * this view only after WRKotlinKnife.bind has run.
     */
    private val mBaseView by lazy {
        LayoutInflater.from(activity).inflate(R.layout.book_copy_right_dialog, null, false)
    }

    private val mPublisherContentTV by bindView<TextView>(R.id.book_publisher_content)
    private val mIsbnContentTV by bindView<TextView>(R.id.book_isbn_content)
    private val mPublishTimeContentTV by bindView<TextView>(R.id.book_publish_time_content)
    private val mWordCntContentTV by bindView<TextView>(R.id.book_word_count_content)
    private val mPublishPriceTV by bindView<TextView>(R.id.book_publish_price_content)
    private val mPriceTV by bindView<TextView>(R.id.book_price_content)
    private val mCategoryTV by bindView<TextView>(R.id.book_category_content)

    private val mCopyrightAppeal by bindView<TextView>(R.id.book_copy_right_appeal)

    /**
     * Handed to the appeal button in onCreateView, so assigning it after the view exists does not
     * change the button.
     */
    var copyrightAppealCallback: View.OnClickListener? = null
        set(value) {
            field = value
        }

    /**
     * Looked up on each tap, so it can be assigned at any time; while null, taps on the publisher
     * do nothing.
     */
    var onPublisherListener: OnPublisherClickListener? = null
        set(value) {
            field = value
        }

    init {
        // Set in init so the style is already in place when onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.dialog_random_share_callback)
    }

    override fun onResume() {
        super.onResume()
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: full width in portrait, device width in
        // landscape, height fitted to content.
        val dialogWidth = if (DrawUtils.isLandScape()) UIUtil.DeviceInfo.getDeviceWidth() else -1
        dialog?.window?.setLayout(dialogWidth, -2)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature only works before the window's content is set, which is why it runs here
        // rather than in onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Has to come first; reading any bindView field before this call has no bound view to
        // return.
        WRKotlinKnife.bind(this, mBaseView)
        mCopyrightAppeal.setOnClickListener(copyrightAppealCallback)
        mBaseView.findViewById<View>(R.id.book_copy_right_confirm).setOnClickListener {
            dismiss()
        }
        mPublisherContentTV.setOnClickListener {
            onPublisherListener?.onPublisherClick(mPublisherContentTV.text.toString())
        }
        render(mBook)
        return mBaseView
    }

    private fun render(book: Book?) {
        if (book == null) {
            renderEmptyView()
        } else {
            renderPublisher(book)
            renderIsbn(book)
            renderPublishTime(book)
            renderTotalWord(book)
            // Books sold by chapter skip renderPrice, so their price row keeps whatever visibility
            // the layout gives it.
            if (!BookHelper.isBuyUnitChapters(book)) {
                renderPrice(book)
            }
            renderCategory(book)
        }
    }

    private fun renderPublisher(book: Book) {
        if (book.publisher.isNullOrEmpty()) {
            mBaseView.findViewById<View>(R.id.book_publisher_container).visibility = View.GONE
        } else {
            mPublisherContentTV.text = book.publisher
            mPublisherContentTV.isEnabled = true
        }

    }

    private fun renderIsbn(book: Book) {
        if (book.isbn.isNullOrEmpty()) {
            mBaseView.findViewById<View>(R.id.book_isbn_container).visibility = View.GONE
        } else {
            mIsbnContentTV.text = book.isbn
        }
    }

    private fun renderTotalWord(book: Book) {
        if (book.totalWords > 0) {
            mWordCntContentTV.text = WRUIUtil.formatNumberToTenThousand(book.totalWords)
        } else {
            mBaseView.findViewById<View>(R.id.book_word_count_container).visibility = View.GONE
        }
    }

    private fun renderPublishTime(book: Book) {
        val date: Date? = try {
            // An empty or missing time and an unparseable string both end up as null and hide the
            // row.
            if (book.publishTime.isNullOrEmpty()) null else mPublishTimeParseFormat.parse(book.publishTime)
        } catch (e: ParseException) {
            null
        }
        // A time at or before the epoch is treated as missing too.
        if (date == null || date.time <= 0) {
            mBaseView.findViewById<View>(R.id.book_publish_time_container).visibility = View.GONE
        } else {
            mPublishTimeContentTV.text = mPublishTimeFormat.format(date)
        }
    }

    private fun renderCategory(book: Book) {
        if (book.category.isNullOrEmpty()) {
            mBaseView.findViewById<View>(R.id.book_category_container).visibility = View.GONE
        } else {
            mCategoryTV.text = book.category
        }
    }

    private fun renderPrice(book: Book) {
        // A zero or negative price leaves the price row untouched.
        if (book.price <= 0F) {
            return
        } else {
            // Always two decimals: 12.5 becomes "12.50", 0.5 becomes "0.50".
            val decimalFormat = DecimalFormat("#0.00")
            val priceContainer = mBaseView.findViewById<View>(R.id.book_price_container)
            priceContainer.visibility = View.VISIBLE
            val rmbMark = getString(R.string.rmb_mark)
            // A positive publish price is shown struck through beside the selling price; otherwise
            // only the selling price appears.
            if (book.publishPrice > 0F) {
                mPublishPriceTV.visibility = View.VISIBLE
                mPublishPriceTV.paintFlags = mPublishPriceTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                mPublishPriceTV.text = "$rmbMark${decimalFormat.format(book.publishPrice)}"
            }
            mPriceTV.text = "$rmbMark${decimalFormat.format(book.price)}"
        }
    }

    /**
     * Fills the rows with placeholder text and makes the publisher row untappable and gray; the
     * category and selling price rows are left unchanged. context!! throws if the fragment is not
     * attached.
     */
    private fun renderEmptyView() {
        val emptyText = getString(R.string.book_copyright_empty_item)
        mPublisherContentTV.text = emptyText
        mPublisherContentTV.isEnabled = false
        mPublisherContentTV.setTextColor(ContextCompat.getColor(context!!, R.color.config_color_gray_1))
        mIsbnContentTV.text = emptyText
        mPublishTimeContentTV.text = emptyText
        mWordCntContentTV.text = emptyText
        mPublishPriceTV.text = emptyText
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view bindings made in onCreateView.
        WRKotlinKnife.unBind(this)
    }
}
