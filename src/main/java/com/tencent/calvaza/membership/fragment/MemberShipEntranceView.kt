/*
 * Builds a bordered, rounded membership card entirely in code and fills its text from account
 * data. The card has a top row with a card icon, two stacked text lines and an action button, and
 * a bottom strip with one line of text. The init block creates every child view and assigns the
 * lateinit fields, so render can be called any time after construction. Each call to render reads
 * AccountManager at that moment and rewrites the texts for the given entrance type, and button
 * taps are forwarded to whatever onButtonClick holds.
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.qbar.R
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.permanentMemberShip
import com.tencent.calvaza.feature.membership.FeatureMemberShipBuyTips
import com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveTipsText
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIHelper
import java.util.Date
import moai.feature.Features
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import rx.Subscription

/**
 * Vertical container: the first child is the icon, text and button row, and the second is
 * bottomContainer.
 */
class MemberShipEntranceView(context: Context): _QMUILinearLayout(context) {
    /**
     * Released in onDetachedFromWindow. No code in this class assigns it.
     */
    private var memberShipReceiveCountDownSub: Subscription? = null
    lateinit var button: TextView
    lateinit var bottomView: TextView
    lateinit var line1View: TextView
    lateinit var line2View: TextView
    /**
     * A val set in init, which Kotlin allows because the constructor assigns it exactly once.
     */
    val bottomContainer: QMUIFrameLayout

    /**
     * Holds the type from the most recent render call.
     */
    private var mType: MemberShipPresenter.EntranceType? = null

    /**
     * Read at tap time rather than at construction, so a listener set or replaced after init still
     * takes effect. When it is null, taps do nothing.
     */
    var onButtonClick: (() -> Unit)? = null

    /**
     * The property onButtonClick already generates a JVM setter named setOnButtonClick with the
     * same parameter type. Renaming this function for the JVM avoids a platform declaration clash,
     * and Java callers see setOnButtonClickListener.
     */
    @JvmName("setOnButtonClickListener")
    fun setOnButtonClick(listener: (() -> Unit)?) {
        onButtonClick = listener
    }

    /**
     * All child views are built here, in order, so every lateinit field is assigned before render
     * or any outside caller can touch it.
     */
    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setBorderWidth(dimen(R.dimen.border_width))
        setBorderColor(ContextCompat.getColor(context, R.color.black))
        setRadius(dimen(com.tencent.calvaza.qr.R.dimen.dialog_content_radius))
        // The top row's padding comes from the same horizontal dimension that bottomView uses
        // later, so both rows' text starts at the same inset.
        linearLayout {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            horizontalPadding = dimen(com.tencent.calvaza.eink.R.dimen.pay_dialog_infinite_padding_horizontal)
            topPadding = dimen(com.tencent.calvaza.eink.R.dimen.pay_dialog_infinite_padding_top)
            bottomPadding = dimen(com.tencent.calvaza.eink.R.dimen.pay_dialog_infinite_padding_bottom)
            imageView {
                setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_infinite_card_small))
            }.lparams {
                val imageWidth = dimen(com.tencent.calvaza.eink.R.dimen.pay_dialog_infinite_card_drawable_width)
                // height follows the card's aspect ratio
                val imageHeight = WRUIHelper.getDrawableHeight(dimen(com.tencent.calvaza.eink.R.dimen.pay_dialog_infinite_card_drawable_width), 1.3235294f)
                width = imageWidth
                height = imageHeight
                gravity = Gravity.CENTER_VERTICAL
                topMargin = dip(1)
            }
            // Text column between the icon and the button. A width of 0 with weight 1 lets it take
            // all space left after the icon and the button are measured, so long text wraps
            // instead of pushing the button off the row.
            linearLayout {
                orientation = VERTICAL
                line1View = textView {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(13f)
                    }
                    typeface = Typeface.DEFAULT_BOLD
                    textColor = ContextCompat.getColor(context, R.color.black)
                }.lparams(matchParent, wrapContent)

                // The size is set once directly and then again inside fontAdaptive with a
                // different base, so whichever assignment runs last decides the shown size.
                line2View = textView {
                    textSize = WRUIHelper.textSize(context, 13F)
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(12f)
                    }
                    typeface = Typeface.DEFAULT_BOLD
                    textColor = ContextCompat.getColor(context, R.color.black)
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(2)
                }
            }.lparams(width = 0, height = wrapContent) {
                weight = 1f
                leftMargin = dimen(com.tencent.calvaza.eink.R.dimen.pay_dialog_infinite_card_margin_right)
            }

            // Built through ankoView with theme 0, so the WRTextView uses the surrounding context
            // with no extra theme wrapper. Its click listener only forwards to onButtonClick.
            button = ankoView({ WRTextView(it) }, 0) {
                gravity = Gravity.CENTER
                setOnClickListener {
                    onButtonClick?.invoke()
                }
                typeface = Typeface.DEFAULT_BOLD
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(12f)
                }
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                setBorderColor(ContextCompat.getColor(context, R.color.divider))
                setBorderWidth(dip(1))
                setRadius(-1)
                // The minimum width and height keep short labels from shrinking the button below
                // this tappable size.
                minWidth = dip(57)
                minHeight = dip(26)
                verticalPadding = dip(4)
                horizontalPadding = dip(15)
            }.lparams(width = wrapContent, height = wrapContent) {
                topMargin = dip(1)
            }
        }.lparams(matchParent, wrapContent)

        // Frame that holds the bottom text and draws a divider along its top edge only, separating
        // it from the row above.
        bottomContainer = ankoView({ _QMUIFrameLayout(it) }, 0) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            onlyShowTopDivider(0, 0, dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
            bottomView = textView {
                textColor = ContextCompat.getColor(context, R.color.black)
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(11f)
                }
                typeface = Typeface.DEFAULT_BOLD
                // Top and bottom padding differ by one dip (8 vs 9). Horizontal padding matches
                // the top row.
                val horizontalPadding =  dimen(com.tencent.calvaza.eink.R.dimen.pay_dialog_infinite_padding_horizontal)
                val topPadding = dip(8)
                val bottomPadding = dip(9)
                setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding)
            }
        }.lparams(matchParent, wrapContent)
    }

    /**
     * Builds the bottom line for the free-book and listening types from the current AccountManager
     * summary. A permanent membership gets a fixed string. Otherwise expiredTime, in seconds, is
     * multiplied by 1000 into milliseconds for Date; for example, 1000 becomes 1000000 ms, and the
     * result is formatted as month and day into the template.
     */
    private fun getMemberCardExpiredString(): String {
        val accountManager = AccountManager.getInstance()
        val memberCardExpiredTextString: String
        memberCardExpiredTextString = if (accountManager.memberCardSummary.permanentMemberShip()) {
            resources.getString(com.tencent.calvaza.eink.R.string.memberCard_permanent)
        } else {
            String.format(resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_expiredTime_time), DateUtil.formatMonthDate(Date(accountManager.memberCardSummary.expiredTime * 1000L), true))
        }
        return memberCardExpiredTextString
    }

    /**
     * The superclass call runs first, then any held subscription is cancelled so it stops after
     * the view leaves the window. The ?. call skips this when no subscription was set.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        memberShipReceiveCountDownSub?.unsubscribe()
    }

    /**
     * Texts are recomputed from AccountManager on every call, so callers must call again to
     * reflect changed account data. Types matched by no branch fall into else and leave every view
     * showing what the previous render set.
     */
    fun render(type: MemberShipPresenter.EntranceType) {
        mType = type
        when (type) {
            MemberShipPresenter.EntranceType.Receive, MemberShipPresenter.EntranceType.InfiniteNone -> {
                // With a positive count, for example 7, the count is formatted into the title.
                // With 0 or less, the template without days is used instead.
                val remainCount = AccountManager.getInstance().memberCardSummary.totalFreeReadDay
                line1View.text = if (remainCount > 0) {
                    String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_title_receive), remainCount)
                } else {
                    context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_title_receive_without_days)
                }
                line2View.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipDialog_title2_receive)
                button.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_button_receive)
                bottomView.text = MemberShipReceiveFragment.createOriginalPriceText(context)
            }
            MemberShipPresenter.EntranceType.Buy, MemberShipPresenter.EntranceType.Recommend,
            MemberShipPresenter.EntranceType.RecommendNone -> {
                // Both line1 and the bottom text prefix come from Features values rather than
                // string resources.
                line1View.text = Features.get(FeatureMemberShipReceiveTipsText::class.java)
                line2View.text = String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_title_buy), UIUtil.regularizePriceShort(AccountManager.getInstance().hintsForRecharge.pricePerMonth))
                button.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_button_buy)
                // Joins the feature tip text, the predicted saved money formatted by
                // regularizePrice and a currency suffix into one string.
                bottomView.text = "${Features.get<Any>(FeatureMemberShipBuyTips::class.java)}${UIUtil.regularizePrice(AccountManager.getInstance().hintsForRecharge.predictedSavedMoney)}元"
            }
            MemberShipPresenter.EntranceType.BuyToGetDiscount -> {
                // The discount amount comes from type.data on the enum constant itself, not from
                // AccountManager. The monthly price in line2 uses the short price format, as in
                // the Buy branch.
                line1View.text = String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_subtitle_buyToGetDiscount), UIUtil.regularizePrice(type.data))
                line2View.text = String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_title_buy), UIUtil.regularizePriceShort(AccountManager.getInstance().hintsForRecharge.pricePerMonth))
                button.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_button_buy)
                // This branch hides the bottom text instead of setting it, and it does not change
                // bottomContainer.
                bottomView.visibility = View.GONE
            }
            MemberShipPresenter.EntranceType.FreeObtainBook -> {
                line1View.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_subtitle_freeObtain)
                // Fills the free-obtain title with AccountManager's remainCount. This is a
                // different field from the totalFreeReadDay used by the Receive branch.
                line2View.text = String.format(context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_title_freeObtain), AccountManager.getInstance().remainCount)
                button.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_button_freeObtain)
                bottomView.text = getMemberCardExpiredString()
            }
            MemberShipPresenter.EntranceType.FreeReadingBook -> {
                line1View.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_subtitle_freeReading)
                line2View.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_title_freeReading)
                button.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_button_freeReading)
                bottomView.text = getMemberCardExpiredString()
            }
            MemberShipPresenter.EntranceType.FreeListening, MemberShipPresenter.EntranceType.Listen -> {
                // The listening types reuse the free-reading title string for line1 and add their
                // own subtitle and button text.
                line1View.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_title_freeReading)
                line2View.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_subtitle_freeListening)
                button.text = context.resources.getString(com.tencent.calvaza.eink.R.string.membershipEntrance_button_freeListening)
                bottomView.text = getMemberCardExpiredString()
            }
            else -> {}
        }
    }

}
