/*
 * Builds the membership purchase list: a tappable coupon summary line followed by one row per buy
 * option, where an option is either a promotion or a membership card. Callers pass data through
 * render(), which stores it, rebuilds the ItemAdapter's item list and binds a
 * MemberShipBuyOptionItemView to each entry. The click handlers, the expiry callback and
 * buyEnabled are kept on the outer view and copied onto the adapter, and the adapter applies them
 * when it binds rows. Each card row picks its price, tag and description from the best coupon for
 * that card, the card's promo fields and a feature flag. A row also clears its subscription when
 * it is detached or hidden.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.QMUIItemViewsAdapter
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.feature.membership.FeatureFirstMonthDiscount
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.membership.fragment.MemberCardPromotion
import com.tencent.calvaza.membership.fragment.MemberShipCard
import com.tencent.calvaza.membership.domain.CouponItem
import com.tencent.calvaza.membership.utils.MemberCardCouponHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.LineThroughTextView
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.UIUtil
import java.util.ArrayList
import kotlin.math.max
import moai.feature.Features
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import rx.Subscription

/**
 * A vertical LinearLayout: the coupon line is added first in init, so the rows the adapter appends
 * later always sit below it.
 */
class MemberShipBuyOptionListView : _QMUILinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The adapter copies this callback into each card row during bind, so the setter re-renders
     * the stored data to hand the new callback to rows that are already bound.
     */
    var onTimeExpired: (() -> Unit)? = null
        set(value) {
            field = value
            buyOptionsAdapter.onTimeExpired = value
            render(memberCardPromotion, buyOptionCards)
        }

    /**
     * The property's generated setter already has the JVM name setOnTimeExpired, so this function
     * is renamed for the JVM to avoid a clash; Java callers use setOnTimeExpiredListener.
     */
    @JvmName("setOnTimeExpiredListener")
    fun setOnTimeExpired(listener: (() -> Unit)?) {
        onTimeExpired = listener
    }

    /**
     * Bind applies this flag to each row's clickability and buy button, so the setter re-renders
     * the stored data for the change to take effect on rows already shown.
     */
    var buyEnabled: Boolean = true
        set(value) {
            field = value
            buyOptionsAdapter.buyEnabled = value
            render(memberCardPromotion, buyOptionCards)
        }

    /**
     * No re-render is needed here: the listeners set in bind read the adapter's current
     * onItemBuyClick when a click happens. The Boolean is true for a tap on the buy button and
     * false for a tap on the row.
     */
    var onItemBuyClick: ((MemberShipBuyOptionItemData, isClickBuyButton: Boolean) -> Unit)? = null
        set(value) {
            field = value
            buyOptionsAdapter.onItemBuyClick = value
        }

    @JvmName("setOnItemBuyClickListener")
    fun setOnItemBuyClick(listener: ((MemberShipBuyOptionItemData, isClickBuyButton: Boolean) -> Unit)?) {
        onItemBuyClick = listener
    }

    /**
     * Read only when the coupon line is tapped, so changing it takes effect at once.
     */
    var onCouponsInfoClick: (() -> Unit)? = null

    @JvmName("setOnCouponsInfoClickListener")
    fun setOnCouponsInfoClick(listener: (() -> Unit)?) {
        onCouponsInfoClick = listener
    }

    /**
     * Created at the end of init, after the coupon line has been added, so that its rows go below
     * that line.
     */
    private val buyOptionsAdapter: ItemAdapter
    private val couponsTextView: TextView
    /**
     * The last data passed to render(), kept so the onTimeExpired and buyEnabled setters can
     * rebuild the list with it. Both start empty, so a setter called before any render() produces
     * an empty list.
     */
    private var buyOptionCards: List<MemberShipCard> = ArrayList()
    private var memberCardPromotion: MemberCardPromotion? = null

    init {
        orientation = LinearLayout.VERTICAL
        onlyShowTopDivider(
                context.dip(20),
                context.dip(20),
                1,
                ContextCompat.getColor(context, R.color.config_color_08_white)
        )
        setPadding(0, context.dip(24), 0, context.dip(21))

        // The coupon line is hidden until refreshCouponInfo finds coupons.
        couponsTextView = QMUIAlphaTextView(context).also { view ->
            view.setPadding(0,0,0, view.context.dip(12))
            view.setTextColor(
                    ContextCompat.getColor(
                            view.context,
                            R.color.config_color_60_white
                    )
            )
            view.textSize = 12f
            // The arrow icon is mutated before tinting, so the tint changes this copy only and not
            // other users of the same drawable resource.
            view.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    QMUIDrawableHelper.getVectorDrawable(
                            view.context,
                            com.tencent.calvaza.eink.R.drawable.icon_arrow_membership_history
                    )?.mutate()?.also {
                        QMUIDrawableHelper.setDrawableTintColor(
                                it, ContextCompat.getColor(
                                view.context,
                                com.tencent.calvaza.eink.R.color.memberCard_rights_item_text_highlight
                        )
                        )
                    },
                    null
            )
            view.compoundDrawablePadding = view.context.dip(3)
            view.setOnClickListener {
                onCouponsInfoClick?.invoke()
            }
            addView(view)
            view.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { params ->
                params.leftMargin = context.dip(20)
                params.rightMargin = context.dip(20)
            }
        }

        // The parent passed in is this layout, so the adapter adds its rows straight into this
        // list after the coupon line.
        buyOptionsAdapter = ItemAdapter(this)
    }

    /**
     * Shows the number of coupons and the largest coupon amount in a formatted resource string,
     * and gives both numbers a highlight colour and a custom typeface. When there are no coupons,
     * the line is hidden instead.
     */
    fun refreshCouponInfo() {
        if (MemberCardCouponHelper.hasMemberCardCoupons(null)) {
            val promoCountStr = MemberCardCouponHelper.getCoupons().size.toString()
            // Uses the largest coupon's money. The ?: 0 fallback only matters if getCoupons() is
            // empty despite the check above.
            val couponsSave = UIUtil.regularizePriceShort(
                    MemberCardCouponHelper.getCoupons().maxByOrNull { it.money }?.money ?: 0
            )
            val couponsStrFormat = context.resources.getString(com.tencent.calvaza.eink.R.string.memberCard_coupon_info)
            val couponsStr = String.format(couponsStrFormat, promoCountStr, couponsSave)

            val stringBuilder = SpannableString(couponsStr)
            // The count is searched for from the start and the amount from the end. If both render
            // as the same text, for example "2" and "2", each span then lands on a different
            // occurrence, as long as the count comes first in the resource text.
            var indexOfStr = couponsStr.indexOf(promoCountStr)
            stringBuilder.setSpan(
                    ForegroundColorSpan(
                            ContextCompat.getColor(
                                    context,
                                    com.tencent.calvaza.eink.R.color.memberCard_buyItem_text1_yellow
                            )
                    ),
                    indexOfStr,
                    indexOfStr + promoCountStr.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            stringBuilder.setSpan(
                    QMUICustomTypefaceSpan(
                            "Din",
                            FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
                    ),
                    indexOfStr,
                    indexOfStr + promoCountStr.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            indexOfStr = couponsStr.lastIndexOf(couponsSave, couponsStr.length)
            stringBuilder.setSpan(
                    ForegroundColorSpan(
                            ContextCompat.getColor(
                                    context,
                                    com.tencent.calvaza.eink.R.color.memberCard_buyItem_text1_yellow
                            )
                    ),
                    indexOfStr,
                    indexOfStr + couponsSave.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            stringBuilder.setSpan(
                    QMUICustomTypefaceSpan(
                            "Din",
                            FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
                    ),
                    indexOfStr,
                    indexOfStr + couponsSave.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            couponsTextView.text = stringBuilder
            couponsTextView.visibility = View.VISIBLE
        } else {
            couponsTextView.visibility = View.GONE
        }
    }

    /**
     * Stores its arguments for later re-renders, then rebuilds the item list from scratch. A
     * promotion whose canShow() is true goes first, followed by one item per card in list order.
     * An empty card list with no promotion leaves only the coupon line.
     */
    fun render(memberCardPromotion: MemberCardPromotion?, cardList: List<MemberShipCard>) {
        buyOptionCards = cardList
        this.memberCardPromotion = memberCardPromotion
        // Clearing first is required, because addItem appends; without it, each render would add
        // duplicate rows.
        buyOptionsAdapter.clear()
        memberCardPromotion?.let {
            if (it.canShow()) {
                buyOptionsAdapter.addItem(
                    MemberShipBuyOptionItemData(
                        memberCardPromotion = memberCardPromotion
                    )
                )
            }
        }
        cardList.forEach {
            buyOptionsAdapter.addItem(
                MemberShipBuyOptionItemData(memberShipCard = it)
            )
        }
        // setup() is what creates or reuses the row views and calls bind on them, so it must come
        // after all the addItem calls.
        buyOptionsAdapter.setup()

        // The coupon line is refreshed on every render, because coupon data can change between
        // renders.
        refreshCouponInfo()
    }

    /**
     * Turns each MemberShipBuyOptionItemData into a MemberShipBuyOptionItemView. The outer view
     * pushes its callbacks and buyEnabled into this adapter through its setters.
     */
    class ItemAdapter(parentView: ViewGroup) :
        QMUIItemViewsAdapter<MemberShipBuyOptionItemData, MemberShipBuyOptionItemView>(parentView) {
        var onItemBuyClick: ((MemberShipBuyOptionItemData, Boolean) -> Unit)? = null
        var onTimeExpired: (() -> Unit)? = null
        var buyEnabled = true

        override fun bind(
                item: MemberShipBuyOptionItemData,
                view: MemberShipBuyOptionItemView,
                position: Int
        ) {
            // If an item has both a card and a promotion, the card is used. If it has neither,
            // nothing is rendered, but the click handlers below are still attached.
            if (item.memberShipCard != null) {
                view.render(item.memberShipCard)
                view.onTimeExpired = onTimeExpired
            } else if (item.memberCardPromotion != null) {
                view.render(item.memberCardPromotion)
            }
            // When buyEnabled is false, the row and its button stop taking taps, but their
            // listeners stay attached.
            view.isClickable = buyEnabled
            view.buyButton.isEnabled = buyEnabled
            // Each lambda captures the item and reads onItemBuyClick only when it fires, so a
            // listener set after binding is still used.
            view.buyButton.setOnClickListener {
                onItemBuyClick?.invoke(item, true)
            }
            view.setOnClickListener {
                onItemBuyClick?.invoke(item, false)
            }
        }

        /**
         * Rows fill the width, and each one has a 4dp bottom margin.
         */
        override fun createView(parentView: ViewGroup): MemberShipBuyOptionItemView {
            return MemberShipBuyOptionItemView(
                parentView.context
            ).also { it ->
                it.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { params ->
                        params.bottomMargin = it.context.dip(4)
                    }
            }
        }
    }

    /**
     * A single buy-option row: the price at the top left, an optional struck-through original
     * price and a tag to its right, a description underneath, and a buy button at the top right.
     */
    class MemberShipBuyOptionItemView(context: Context) : _QMUIConstraintLayout(context) {
        private val priceTextView: TextView
        private val originalPriceTextView: LineThroughTextView
        private val promoTextView: TextView
        private val descTextView: TextView
        val buyButton: WRButton

        /**
         * One segment of the description. updateDescText joins the non-empty segments with a
         * separator.
         */
        private data class DescPart(var string: String, var isTimePart: Boolean = false)
        private val descParts = mutableListOf<DescPart>()

        /**
         * The card passed to the latest render(card) call; the promotion render leaves it
         * unchanged.
         */
        private var card: MemberShipCard? = null
        /**
         * Cancelled by clearTimer, which runs on every card render, on detach and whenever the row
         * stops being visible.
         */
        private var subscription: Subscription? = null

        var onTimeExpired: (() -> Unit)? = null

        /**
         * Empty parts are dropped before joining, so there is no stray separator. For example, the
         * parts ["Name", "", "X"] give Name, the separator, then X.
         */
        private fun updateDescText() {
            descTextView.text = descParts.map { it.string }
                    .filter { it.isNotEmpty() }
                    .joinToString(context.resources.getString(com.tencent.calvaza.eink.R.string.common_link_mark))
        }

        init {
            setChangeAlphaWhenPress(true)
            setPadding(context.dip(20), context.dip(10), context.dip(20), context.dip(14))

            priceTextView = WRTextView(context).also { it ->
                it.id = R.id.memberCard_buyItem_price
                it.typeface =
                        FontRepo.getTypefaceIfReady("PlayfairDisplay-Regular.ttf")
                it.textSize = 24f
                addView(it)
                it.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.topToTop = ConstraintSet.PARENT_ID
                    it.leftToLeft = ConstraintSet.PARENT_ID
                }
            }

            originalPriceTextView = LineThroughTextView(context).also { it ->
                it.id = R.id.memberCard_buyItem_original_price
                it.typeface =
                        FontRepo.getTypefaceIfReady("PlayfairDisplay-Regular.ttf")
                it.textSize = 16f
                it.textColor = ContextCompat.getColor(context, R.color.config_color_white)
                addView(it)
                it.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    // The original price is centred on the price line. When it is GONE,
                    // ConstraintLayout treats it as zero-size, so the promo tag, which is attached
                    // to its right, moves up next to the price.
                    it.topToTop = R.id.memberCard_buyItem_price
                    it.bottomToBottom = R.id.memberCard_buyItem_price
                    it.leftToRight = R.id.memberCard_buyItem_price
                    it.leftMargin = context.dip(8)
                }
            }

            promoTextView = WRTextView(context).also { it ->
                it.setPadding(context.dip(8), context.dip(2), context.dip(8), context.dip(2))
                it.background = QMUIRoundButtonDrawable().also { drawable ->
                    drawable.setColor(
                            ContextCompat.getColor(
                                    context,
                                    com.tencent.calvaza.eink.R.color.memberCard_buyItem_text_limit_bg
                            )
                    )
                    drawable.setIsRadiusAdjustBounds(true)
                }
                it.textSize = 10f
                it.setTextColor(
                        ContextCompat.getColor(
                                context,
                                com.tencent.calvaza.eink.R.color.memberCard_buyItem_text_limit
                        )
                )
                addView(it)
                it.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.topToTop = R.id.memberCard_buyItem_original_price
                    it.bottomToBottom = R.id.memberCard_buyItem_original_price
                    it.leftToRight = R.id.memberCard_buyItem_original_price
                    it.leftMargin = context.dip(8)
                }
            }

            descTextView = WRTextView(context).also { it ->
                it.textSize = 11f
                addView(it)
                // A width of 0 makes the description fill the space between the price's left edge
                // and the buy button, with an 8dp gap before the button.
                it.layoutParams = ConstraintLayout.LayoutParams(
                        0,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.topToBottom = R.id.memberCard_buyItem_price
                    it.leftToLeft = R.id.memberCard_buyItem_price
                    it.rightToLeft = R.id.memberCard_buyItem_buy
                    it.rightMargin = context.dip(8)
                    it.topMargin = context.dip(3)
                }
            }

            // The ContextThemeWrapper applies the small-button style before the view is created,
            // and the button's height comes from a dimension resource.
            buyButton = WRButton(ContextThemeWrapper(context, R.style.btn_small)).also {
                it.id = R.id.memberCard_buyItem_buy
                it.setButtonType(5, it.dimen(R.dimen.btn_radius))
                addView(it)
                it.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        context.dimen(R.dimen.btn_height)
                ).also { params ->
                    params.topToTop = ConstraintSet.PARENT_ID
                    params.rightToRight = ConstraintSet.PARENT_ID
                    params.topMargin = context.dip(11)
                }
            }
        }

        /**
         * Promotion rows are always golden and never show an original price. The description text
         * is set directly, and descParts is not used.
         */
        fun render(promotion: MemberCardPromotion) {
            setItemGolden(true)
            priceTextView.text = UIUtil.regularizePrice(promotion.price)
            originalPriceTextView.visibility = View.GONE
            promoTextView.text = promotion.label
            promoTextView.visibility = View.VISIBLE
            descTextView.text = promotion.description
            buyButton.text = resources.getString(com.tencent.calvaza.eink.R.string.pay_buy)
        }

        /**
         * Chooses between a coupon layout and a normal layout, based on getOptimalCoupon for this
         * card's productId.
         */
        fun render(card: MemberShipCard) {
            this.card = card
            val coupon = MemberCardCouponHelper.getOptimalCoupon(card.productId)

            // Rows are reused across renders, so any old subscription and old description parts
            // are removed first. Without clearing descParts, the parts from each render would pile
            // up.
            clearTimer()
            descParts.clear()

            if (coupon != null) {
                renderHasCoupon(card, coupon)
            } else {
                renderNormal(card)
            }
        }

        /**
         * Golden colours are used for the price and description when true; otherwise white
         * variants are used.
         */
        private fun setItemGolden(isGolden: Boolean) {
            priceTextView.setTextColor(ContextCompat.getColor(context, if (isGolden) com.tencent.calvaza.eink.R.color.memberCard_buyItem_text1_yellow else com.tencent.calvaza.eink.R.color.memberCard_buyItem_text1_white))
            descTextView.setTextColor(ContextCompat.getColor(context, if (isGolden) com.tencent.calvaza.eink.R.color.memberCard_buyItem_text2_yellow else com.tencent.calvaza.eink.R.color.memberCard_buyItem_text2_white))
        }

        /**
         * A row is golden when the card has a promo discount or is limited-time. The displayed
         * price, the tag and the description all depend on whether the card is an auto-series card
         * and whether FeatureFirstMonthDiscount is on.
         */
        private fun renderNormal(card: MemberShipCard) {
            val hasDiscount = card.hasPromoDiscountPrice()
            val showCountDown = card.isLimitedTime > 0

            setItemGolden(hasDiscount || showCountDown)

            val openFirstMonthDiscount = Features.get<Boolean>(FeatureFirstMonthDiscount::class.java)
            // The promo price is used for discounted cards, except for auto-series cards while the
            // feature is off, which show the normal price. For example, a discounted auto-series
            // card shows card.price when the flag is false.
            priceTextView.text = if (hasDiscount) {
                if(card.isAutoSeriesCard){//连续包月
                    if(openFirstMonthDiscount){
                        UIUtil.regularizePrice(card.promoPrice)
                    }else{
                        UIUtil.regularizePrice(card.price)
                    }
                }else{
                    UIUtil.regularizePrice(card.promoPrice)
                }
            } else {
                UIUtil.regularizePrice(card.price)
            }
            originalPriceTextView.visibility = View.GONE

            // A discounted auto-series card with the flag off gets no tag at all, even if it is
            // also limited-time, because the else-if below is skipped.
            if (hasDiscount) {
                //连续包月第一次优惠才展示
                if(card.isAutoSeriesCard){
                    if(openFirstMonthDiscount){
                        promoTextView.text = card.promoLabel
                        promoTextView.visibility = View.VISIBLE
                    }else{
                        promoTextView.visibility = View.GONE
                    }
                }else{
                    promoTextView.text = card.promoLabel
                    promoTextView.visibility = View.VISIBLE
                }
            } else if (showCountDown) {
                // The limited-time tag is shown only for cards without a discount.
                promoTextView.text = resources.getString(com.tencent.calvaza.eink.R.string.memberCard_buy_option_limit_time_tag)
                promoTextView.visibility = View.VISIBLE
            } else {
                promoTextView.visibility = View.GONE
            }

            // For auto-series cards, the short per-month price plus 元/月 is appended directly to
            // the name, with no separator, but only when there is a discount and the flag is on.
            // Otherwise an empty string is appended. The series subtitle follows as a second part.
            if (card.isAutoSeriesCard) {
                val price = if (hasDiscount) {
                    if(openFirstMonthDiscount){
                        UIUtil.regularizePriceShort(card.pricePerMonth) + "元/月"
                    }else{
                        ""
                    }
                } else {
                    ""
                }
                descParts.addAll(listOf(
                        DescPart(card.name + price),
                        DescPart(context.resources.getString(com.tencent.calvaza.eink.R.string.memberCard_buy_option_series_subtitle))
                ))
            } else {
                descParts.addAll(listOf(
                        DescPart(card.name),
                        DescPart(card.desc)
                ))
            }
            updateDescText()

            buyButton.text = resources.getString(com.tencent.calvaza.eink.R.string.pay_buy)
        }

        /**
         * Coupon rows are always golden. They show the price after the coupon, the full price
         * struck through, no promo tag, and three description parts: the name, the per-month price
         * and the coupon amount.
         */
        private fun renderHasCoupon(card: MemberShipCard, coupon: CouponItem) {
            setItemGolden(true)

            // The discounted price is clamped so it cannot go below zero. For example, a price of
            // 1000 with a coupon of 1500 shows 0.
            priceTextView.text = UIUtil.regularizePrice(
                    max( 0, card.price - coupon.money)
            )
            originalPriceTextView.visibility = View.VISIBLE
            // Shows the full card price as the reference price next to the discounted one.
            originalPriceTextView.text = UIUtil.regularizePrice(card.price)

            promoTextView.visibility = View.GONE

            descParts.add(DescPart(card.name))
            // This uses integer division, so it truncates. For example, (1000 - 200) / 3 gives
            // 266. Unlike the price above, this value is not clamped.
            val pricePerMonth = (card.price - coupon.money) / card.months
            descParts.add(
                DescPart(
                    UIUtil.regularizePriceShort(pricePerMonth) + "元/月"
                )
            )
            descParts.add(
                DescPart(
                    "使用${UIUtil.regularizePriceShort(coupon.money)}元优惠券"
                )
            )
            updateDescText()

            buyButton.text = resources.getString(com.tencent.calvaza.eink.R.string.pay_buy)
        }

        private fun startTimeCount() {
        }

        /**
         * Safe to call repeatedly: with no subscription, this does nothing.
         */
        private fun clearTimer() {
            subscription?.unsubscribe()
            subscription = null
        }

        /**
         * isShown also checks the visibility of ancestors, so a row inside a hidden parent does
         * not start.
         */
        private fun tryToStartTimeCount() {
            if (isAttachedToWindow && isShown) {
                startTimeCount()
            }
        }

        /**
         * Attaching can make the row eligible to start, so it tries again here.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            tryToStartTimeCount()
        }

        /**
         * Cancels the subscription so that nothing keeps running after the row leaves the window.
         */
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            clearTimer()
        }

        /**
         * This also fires when an ancestor's visibility changes, with that ancestor as
         * changedView. Any state other than VISIBLE clears the subscription.
         */
        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            if (visibility == VISIBLE) {
                tryToStartTimeCount()
            } else {
                clearTimer()
            }
        }
    }

    /**
     * A list entry holding either a card or a promotion. Both default to null, and the adapter's
     * bind prefers the card when both are set.
     */
    class MemberShipBuyOptionItemData (
            val memberShipCard: MemberShipCard? = null,
            val memberCardPromotion: MemberCardPromotion? = null
    )
}
