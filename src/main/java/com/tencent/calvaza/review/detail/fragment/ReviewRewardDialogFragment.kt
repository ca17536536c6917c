/*
 * Shows a dialog for tipping the author of a review and reports the chosen amount, or a top-up
 * request, through RewardListener. onCreateContentView loads the cached balances, fills in the
 * author and motto, picks a random preset amount and builds a row of preset buttons that write
 * into the amount field. Every change to that field, and every balance refresh in onResume, goes
 * through updateRewardAmount. It compares the amount with the spendable balance, shows that
 * balance either plainly or in red with a deposit link, and enables the reward button only for a
 * positive, affordable amount below the cap.
 */
package com.tencent.calvaza.review.detail.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.e.c_2
import com.qmuiteam.qmui.h.f_2
import com.qmuiteam.qmui.util.e_2
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.article.model.ReviewRewardWithExtra
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.AccountBalance
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.CashierInputFilter
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.rx.ObservableResult

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class ReviewRewardDialogFragment(private val mRewardReview: ReviewRewardWithExtra,
                                 private val mRewardListener: RewardListener)
    : WRCloseDialogFragment<Any>() {

    companion object {
        private val TAG = ReviewRewardDialogFragment::class.java.simpleName
    }

    /**
     * onRewardClick gets the amount last parsed from the field when the reward button is tapped.
     * onDepositClick fires when the deposit link in the balance line is tapped.
     */
    interface RewardListener {
        fun onRewardClick(rewardAmount: Float)
        fun onDepositClick()
    }

    private var mBalance = 0.0 // 账户余额
    /**
     * The part of mBalance that updateRewardAmount subtracts before comparing the balance with the
     * reward amount.
     */
    private var mGiftBalance = 0.0
    /**
     * The last amount parsed from the input field, or 0 when the text is not a number. The reward
     * click handler reads it, and each balance refresh checks it again.
     */
    private var mRewardAmount = 0f

    // 单次打赏支持的最大金额
    private val mMaxRewardAmount = 9999.99f

    private val mAvatarView: CircularImageView by bindView(R.id.reward_dialog_avatar)
    private val mRewardButton: QMUIAlphaTextView by bindView(R.id.reward_dialog_button)
    private val mToUserNameView: EmojiconTextView by bindView(R.id.reward_dialog_to_user)
    private val mTipsView: EmojiconTextView by bindView(R.id.reward_dialog_tips)
    private val mRewardAmountView: EditText by bindView(R.id.reward_dialog_reward_amount)
    private val mAccountTextView: TextView by bindView(R.id.reward_dialog_account)
    private val mAmountOptionsContainer: LinearLayout by bindView(R.id.reward_dialog_amount_options_container)
    /**
     * Dismisses the dialog first, then passes mRewardAmount, so the amount sent is whatever the
     * field held at the tap.
     */
    private val mOnRewardClickListener = object : AntiTrembleClickListener() {
        override fun onAntiTrembleClick(view: View): Boolean {
            dismiss()
            mRewardListener.onRewardClick(mRewardAmount)
            OsslogCollect.logReport(OsslogDefine.DetailArticle.CLICK_REWARD_BUTTON)
            return false
        }
    }

    /**
     * Seeds the balances from AccountManager's cached values. The first updateRewardAmount call,
     * triggered while the view is built, then has numbers to compare before the network refresh
     * returns.
     */
    private fun initAccountBalance() {
        mBalance = AccountManager.getInstance().balance
        mGiftBalance = AccountManager.getInstance().giftBalance
    }

    private fun refreshAccountBalance() {
        // Fetch errors are replaced by an empty stream, so a failed request simply completes and
        // the cached balances stay in use. Work is subscribed on the background scheduler, and
        // results are delivered on the main thread because onNext updates views.
        WRKotlinService.of(PayService::class.java)
                .getAccountBalance().onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(object : Subscriber<ObservableResult<AccountBalance>>() {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "refreshAccountBalance fail:$e")
                    }

                    override fun onNext(ret: ObservableResult<AccountBalance>?) {
                        ret?.let {
                            WRLog.log(Log.DEBUG, TAG, "refreshAccountBalance succ:${ret.result}")
                            mBalance = it.result.balance
                            mGiftBalance = it.result.giftBalance
                            // Re-runs the check with the current amount so the balance text and
                            // button state follow the fresh balance. For example, a balance rising
                            // from 5.0 to 20.0 turns a red 6.66 line back to gray and enables the
                            // button.
                            updateRewardAmount(mRewardAmount)
                        }
                    }

                })
    }

    private fun updateRewardAmount(rewardAmount: Float) {
        mRewardAmount = rewardAmount
        // The spendable balance excludes the gift balance. With mBalance 10.0 and mGiftBalance
        // 2.0, the shown and compared balance is 8.0, so 8.88 fails and 6.66 passes.
        val balance = mBalance - mGiftBalance
        val rewardAmountWithFund = mRewardAmount <= balance
        val accountBalanceTips = String.format(resources.getString(R.string.reward_dialog_account_balance), WRUIUtil.regularizePrice(balance))
        val context = requireContext()
        if (rewardAmountWithFund) {
            mAccountTextView.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_5))
            mAccountTextView.text = accountBalanceTips
        } else {
            // In the unaffordable case the line turns red and gets a clickable span. This branch
            // logs a deposit-reminder event every time it runs, including on each keystroke that
            // leaves the amount unaffordable.
            OsslogCollect.logReport(OsslogDefine.DetailArticle.REWARD_REMIND_DEPOSIT)
            mAccountTextView.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.text_red))
            mAccountTextView.movementMethod = c_2.getInstance()
            val depositTips = SpannableString(accountBalanceTips + "  " + resources.getString(R.string.pay_deposit_no_space))
            val linkSpan = object : f_2(
                    ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.text_link_lighten_normal),
                    ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.text_link_lighten_pressed),
                    ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.transparent),
                    ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.transparent)
            ) {
                override fun onSpanClick(widget: View) {
                    OsslogCollect.logReport(OsslogDefine.DetailArticle.REWARD_CLICK_DEPOSIT)
                    mRewardListener.onDepositClick()
                }
            }
            // The span starts at the end of the balance text, so it covers the two spaces and the
            // deposit label but not the balance figure.
            depositTips.setSpan(linkSpan, accountBalanceTips.length, depositTips.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            mAccountTextView.text = depositTips
        }
        // Enabled only for amounts above zero, within the spendable balance and below
        // mMaxRewardAmount. An unparsable field arrives here as 0 and so disables the button.
        mRewardButton.isEnabled = mRewardAmount > 0 && rewardAmountWithFund && mRewardAmount < mMaxRewardAmount
    }

    override fun getContainerBackgroundDrawable(): Drawable? = ColorDrawable(Color.TRANSPARENT)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.review_reward_dialog_fragment, container, false)
        val context = requireContext()

        // Must run before the setText at the end of this method, which fires the watcher and calls
        // updateRewardAmount.
        initAccountBalance()

        val reviewAuthor = mRewardReview.author
        WRImgLoader.getInstance().getAvatar(context, reviewAuthor.avatar).into(ImageViewTarget(mAvatarView))
        mToUserNameView.text = reviewAuthor.name
        // Wraps the reward motto between the left and right mark strings.
        mTipsView.text = resources.getString(R.string.left_mark) + mRewardReview.rewardMotto + resources.getString(R.string.right_mark)


        val rewardAmountOptions = floatArrayOf(1.99f, 3.99f, 6.66f, 8.88f)
        // Math.random() is in [0, 1), so the index is 0 to 3. For example, a draw of 0.8 gives
        // 3.2, index 3, and a default of 8.88.
        mRewardAmount = rewardAmountOptions[(Math.random() * 4).toInt()] // 随机默认打赏金额
        for (amount in rewardAmountOptions) {
            val amountView = TextView(context)
            amountView.gravity = Gravity.CENTER
            amountView.text = amount.toString()
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            amountView.setTextColor(ContextCompat.getColorStateList(context, com.tencent.calvaza.ui.R.color.text_link_lighten))
            val dp15 = e_2.a(15)
            amountView.setPadding(0, dp15, 0, dp15)
            // Writing the preset into the field goes through the text watcher, so picking an
            // option re-runs the affordability check just as typing would.
            amountView.setOnClickListener {
                OsslogCollect.logReport(OsslogDefine.DetailArticle.CLICK_CHANGE_REWARD_PRICE)
                mRewardAmountView.setText(amount.toString())
            }
            // Zero width with weight 1 makes the four options share the row equally.
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.weight = 1f
            mAmountOptionsContainer.addView(amountView, lp)
        }
        val cashierInputFilter = CashierInputFilter()
        // Configures the input filter with the same maximum that updateRewardAmount checks
        // against.
        cashierInputFilter.setMaxValue(mMaxRewardAmount)
        mRewardAmountView.filters = arrayOf<InputFilter>(cashierInputFilter)
        mRewardAmountView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Every edit is parsed as a float. Empty text or a partial entry such as "." throws
            // NumberFormatException and is treated as 0, which disables the button.
            override fun afterTextChanged(s: Editable) {
                try {
                    val amount = s.toString().toFloat()
                    updateRewardAmount(amount)
                } catch (e: NumberFormatException) {
                    updateRewardAmount(0f)
                }

            }

        })
        // The watcher is already attached, so this call runs updateRewardAmount with the random
        // default and sets the initial balance line and button state.
        mRewardAmountView.setText(mRewardAmount.toString())
        // Puts the cursor after the default amount so that editing starts from the end.
        mRewardAmountView.setSelection(mRewardAmountView.text.length)
        mRewardButton.setOnClickListener(mOnRewardClickListener)
        return view
    }

    /**
     * Refreshes the balances every time the dialog resumes; the result updates the view
     * asynchronously.
     */
    override fun onResume() {
        super.onResume()
        refreshAccountBalance()
    }
}
