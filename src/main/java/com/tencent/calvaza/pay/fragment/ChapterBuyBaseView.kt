/*
 * Builds the chapter-purchase screen: it inflates the book_chapter_buy_fragment layout into this
 * linear layout, keeps references to its top bar, expandable chapter list and bottom price bar,
 * and then sets them up in the order top bar, list, events. Clicks on back, select all and confirm
 * are passed to the optional mListener, so they do nothing until a caller sets it. The caller
 * supplies the list adapter and pushes state in through setPriceText, setPriceCountText,
 * setSelectAllBtnText and setConfirmButtonEnable. The view itself keeps only the set of expanded
 * group positions and the child row height it is given.
 */
package com.tencent.calvaza.pay.fragment

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.ExpandableListAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.qmuiteam.qmui.span.QMUITextSizeSpan
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.pay.view.ExpandableListViewWithFixedHeader
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.LineThroughTextView
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.UIUtil

import java.util.HashSet

import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sp

class ChapterBuyBaseView(context: Context) : _QMUILinearLayout(context) {

    /**
     * Receives the back, select-all and confirm clicks; while it is null those clicks are dropped.
     */
    var mListener: ChapterBuyViewIf? = null
    lateinit var mListView: ExpandableListViewWithFixedHeader
    private lateinit var mSelectAllButton: Button
    /**
     * Positions of the groups that are open now, kept current by the expand and collapse listeners
     * set in initListView.
     */
    val mExpandedGroup: HashSet<Int> = HashSet()
    private lateinit var mTopBar: TopBar
    private lateinit var mBottomBar: QMUILinearLayout
    private lateinit var mSelectCountTv: TextView
    private lateinit var mSelectAllPriceTv: LineThroughTextView
    private lateinit var mSelectAllPriceTitleTv: TextView
    private lateinit var mDisCountContainer: ViewGroup
    private lateinit var mDisCountTv: WRTextView
    private lateinit var mBuyConfirmButton: WRButton
    /**
     * A separate group row, inflated with no parent and handed to the list as its fixed header;
     * expandCurrentGroup reads its measured height.
     */
    private val mFixedHeaderView: View
    /**
     * Height of one child row, set from outside; expandCurrentGroup subtracts it from the header
     * height, so while it stays 0 the scroll offset is the whole header height.
     */
    var mChildViewHeight: Int = 0

    init {
        val layoutInflater = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with attachToRoot false and added afterwards through AnkoInternals.addView, so
        // the lookups run on the inflated tree; every lateinit view must be found here before the
        // init calls below use it.
        layoutInflater.inflate(R.layout.book_chapter_buy_fragment, this, false).apply {
            mTopBar = findViewById(R.id.topbar)
            mListView = findViewById(R.id.chapter_list_view)
            mBottomBar = findViewById(R.id.bottom_bar)
            mSelectCountTv = findViewById(R.id.chapter_selected_count_tv)
            mSelectAllPriceTv = findViewById(R.id.chapter_seleted_price_all)
            mSelectAllPriceTv.setLineThroughEnabled(false)
            mSelectAllPriceTitleTv = findViewById(R.id.chapter_selected_price_title)
            mDisCountContainer = findViewById(R.id.buy_all_chapter_discount_container)
            mDisCountTv = findViewById(R.id.buy_all_chapter_discount)
            mBuyConfirmButton = findViewById(R.id.chapter_buy_confirm)
            AnkoInternals.addView(this@ChapterBuyBaseView, this)
        }
        val inflater = LayoutInflater.from(getContext())
        mFixedHeaderView = inflater.inflate(R.layout.book_chapter_buy_list_group_item, null, false)

        // These calls come after the lookups because each one uses the lateinit fields set above.
        initTopBar()
        initListView()
        initEvent()
        mBottomBar.onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_lighten))
    }

    private fun initEvent() {
        mBuyConfirmButton.setOnClickListener { mListener?.onClickPayConfirm() }
    }

    private fun initListView() {
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val childAt = view.getChildAt(0)
                // Once row 0 has scrolled out, the divider is fully opaque; while row 0 is still
                // first, how far it has scrolled off (-top, e.g. 12 when its top is at -12) sets
                // the alpha. With no child laid out yet nothing changes.
                if (view.firstVisiblePosition > 0) {
                    mTopBar.setDividerAlpha(255)
                } else if (childAt != null && view.firstVisiblePosition == 0) {
                    val offset = -childAt.top
                    mTopBar.computeAndSetDividerAlpha(offset)
                }
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

        })
        mListView.setHeaderView(mFixedHeaderView)
        mListView.setOnGroupExpandListener {
            mExpandedGroup.add(it)
        }
        mListView.setOnGroupCollapseListener {
            mExpandedGroup.remove(it)
        }
        // A tap on a group header does not open or close it: the tap goes to the row's check box
        // and returning true consumes it, so groups open only through expandGroup calls such as
        // expandCurrentGroup.
        mListView.setOnGroupClickListener { _, v, _, _ ->
            groupClick(v)
            true
        }
        mListView.setGroupIndicator(null)
    }

    private fun initTopBar() {
        mTopBar.setTitle(R.string.book_chapter_buy_title)
        mTopBar.addLeftBackImageButton().setOnClickListener { mListener?.onClickBackButton() }
        mSelectAllButton = mTopBar.addRightTextButton(
                R.string.select_all_btn,
                com.tencent.calvaza.qr.R.id.topbar_chapters_buy_select_all_button)
        mSelectAllButton.setOnClickListener { mListener?.onClickSelectAll() }
    }

    /**
     * Styles all of [oldPrice] with the PlayfairDisplay typeface, if FontRepo has it ready, and a
     * 22sp size; no strike span is added here, the line through is switched on the text view by
     * setPriceText.
     */
    private fun makeStrikeThroughBigText(oldPrice: String): CharSequence {
        val spannableString = SpannableStringBuilder(oldPrice)
        val customTypefaceSpan = QMUICustomTypefaceSpan("WeChatNumber", FontRepo.getTypefaceIfReady("PlayfairDisplay-Regular.ttf"))
        spannableString.setSpan(customTypefaceSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(QMUITextSizeSpan(context.sp(22), context.dip(1)), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * Same styling as makeStrikeThroughBigText but only over the first [length] characters, so a
     * leading number is enlarged and the rest keeps the view's style; [length] must not exceed
     * text.length or setSpan throws.
     */
    private fun setTextSpan(text: String, length: Int): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(text)
        val customTypefaceSpan = QMUICustomTypefaceSpan("WeChatNumber", FontRepo.getTypefaceIfReady("PlayfairDisplay-Regular.ttf"))
        spannableString.setSpan(customTypefaceSpan, 0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(QMUITextSizeSpan(context.sp(22), context.dip(1)), 0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        return spannableString
    }

    /**
     * Expands [groupPosition] without animation and selects child child - 1; for child other than
     * 0 it waits for the next layout pass, then scrolls flat position groupPosition + child to
     * headerOffset below the top with no duration, e.g. header 120 px and child height 40 give
     * offset 80.
     */
    fun expandCurrentGroup(groupPosition: Int, child: Int) {
        mListView.expandGroup(groupPosition, false)
        mListView.setSelectedChild(groupPosition, child - 1, false)
        if (child != 0) {
            mListView.post {
                val headerOffset = mFixedHeaderView.height - mChildViewHeight
                mListView.smoothScrollToPositionFromTop(groupPosition + child, headerOffset, 0)
            }
        }
    }

    fun groupClick(groupView: View) {
        // Forwards the click to the check box inside the group row; a row without one is ignored.
        groupView.findViewById<View>(R.id.chapter_buy_item_check_box)?.callOnClick()
    }

    fun setAdapter(adapter: ExpandableListAdapter) = mListView.setAdapter(adapter)


    fun setConfirmButtonEnable(enable: Boolean) = mBuyConfirmButton.setEnabled(enable)

    /**
     * Enlarges only the first s.toString().length characters, so [format] must put the count
     * first: "%d chapters" with 12 gives "12 chapters" with "12" styled.
     */
    fun setPriceCountText(format: String, s: Int) {
        mSelectCountTv.text = setTextSpan(String.format(format, s), s.toString().length)
    }

    /**
     * With a positive [discount] (percent off) the full price is shown with a line through and the
     * reduced price in the discount container: price 10.0 and discount 20 give 8.0 and a title
     * with 八折. Otherwise "price unit" is shown with only the price styled and the container
     * hidden; [unit] is used only then.
     */
    fun setPriceText(price: Double, unit: String, discount: Int) {
        if (discount > 0) {
            val discountTip = MemberShipPresenter.discountToChinese(discount)
            mSelectAllPriceTitleTv.text = String.format(resources.getString(R.string.pay_buy_book_detail_price_title_membership), discountTip)
            val priceStr = UIUtil.regularizePrice(price)
            val discountPrice = price * (100 - discount) / 100f
            val discountPriceStr = UIUtil.regularizePrice(discountPrice)
            mSelectAllPriceTv.text =makeStrikeThroughBigText(priceStr)
            mSelectAllPriceTv.setLineThroughEnabled(true)
            mDisCountContainer.visibility = View.VISIBLE
            mDisCountTv.text = discountPriceStr
        } else {
            mSelectAllPriceTitleTv.text = resources.getString(R.string.pay_buy_book_detail_price)
            val priceStr = UIUtil.regularizePrice(price)
            mSelectAllPriceTv.text = setTextSpan("$priceStr $unit", priceStr.length)
            mSelectAllPriceTv.setLineThroughEnabled(false)
            mDisCountContainer.visibility = View.GONE
        }
    }

    fun setSelectAllBtnText(s: CharSequence) {
       mSelectAllButton.text=s
    }

    interface ChapterBuyViewIf {

        fun onClickBackButton() {}

        fun onClickPayConfirm() {}

        fun onClickSelectAll() {}
    }
}
