/*
 * Shows a full-screen dialog for claiming a gift member card, and keeps a cached copy of the offer
 * in KVReceiveMemberCard. The companion's syncGiftMemberCardInfo queries PayService at most once
 * per check window unless forced. It writes the reply into that key-value record and then toggles
 * the member-card entry through GiftMemberCardWatcher. The dialog builds all its views in code,
 * and render fills them from the same cached record, so it shows whatever the last sync stored.
 * Tapping the button calls receiveGiftMemberCard: success marks the record received and hides the
 * entry, while any failure forces a fresh sync.
 */
package com.tencent.calvaza.discover.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIButton
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.fullscreendialog.FullScreenDialogFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.commonwatcher.GiftMemberCardWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.kvDomain.generate.KVReceiveMemberCard
import com.tencent.calvaza.me.main.fragment.AccountFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.parseNumberToLs
import moai.core.watcher.Watchers
import rx.android.schedulers.AndroidSchedulers

/**
 * mContext builds every view when the fragment is constructed, and on success it is also the
 * activity that opens AccountFragment. onlyDismiss skips that navigation and only closes the
 * dialog.
 */
class ReceiveMemberCardDialogFragment(val mContext: Context, val onlyDismiss: Boolean = false) : FullScreenDialogFragment() {

    companion object {
        /**
         * Minimum gap between unforced queries, in milliseconds: 60 * 60 * 12 * 1000 = 43,200,000
         * ms, which is 12 hours, compared against checkTime.
         */
        private const val CHECK_TIME_LAP = 60 * 60 * 12 * 1000
        private const val TAG = "ReceiveMemberCardDialogFragment"
        /**
         * Source value sent with both the query request and the receive request.
         */
        private const val GIFT_MEMBERCARD_SOURCE = "onyx_launcher"

        /**
         * Decides the entry's visibility purely from the cached record: it is shown only when res
         * is 1, day is positive and the card is not yet received. For example, res = 1, day = 7,
         * received = false shows it with showText, while the same record with day = 0 or received
         * = true hides it and passes null text.
         */
        private fun checkShowMemberCardItem(){
            val info = KVReceiveMemberCard()
            if(info.res == 1 && info.day > 0 && !info.received) {
                Watchers.of(GiftMemberCardWatcher::class.java).toggleMemberCardItem(true, info.showText)
            }else{
                Watchers.of(GiftMemberCardWatcher::class.java).toggleMemberCardItem(false, null)
            }
        }

        fun syncGiftMemberCardInfo(force: Boolean = false){
            val info = KVReceiveMemberCard()
            // Query only when forced, or when not yet received and the last check is older than CHECK_TIME_LAP
            if(force || (!info.received && ((System.currentTimeMillis() - info.checkTime) > CHECK_TIME_LAP))) {
                // The request runs on the background scheduler and its result arrives on the
                // Android main thread, where the watcher is notified.
                WRKotlinService.of(PayService::class.java)
                        .queryGiftMemberCard(GIFT_MEMBERCARD_SOURCE, SFB.getSystemHelper().systemMacAddress)
                        .subscribeOn(WRSchedulers.background())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            WRLog.log(Log.INFO, TAG, "syncGiftMemberCardInfo res = ${it.res} day = ${it.days} ${it.showText}")
                            // A null res or days from the server is stored as 0, which makes
                            // checkShowMemberCardItem hide the entry.
                            info.res = it.res ?: 0
                            info.showText = it.showText
                            info.day = it.days ?: 0
                            info.buttonText = it.buttonText
                            info.cardText = it.cardText
                            info.desc = it.desc
                            // checkTime is refreshed only on a successful reply, so after an error
                            // the next unforced call queries again instead of waiting out the
                            // 12-hour window.
                            info.checkTime = System.currentTimeMillis()
                            // The record is persisted first because checkShowMemberCardItem reads
                            // a new KVReceiveMemberCard instance rather than this one.
                            info.update()
                            checkShowMemberCardItem()
                        }, {
                            WRLog.log(Log.ERROR, TAG, "syncGiftMemberCardInfo fail", it)
                            // On failure the entry still reflects the previously cached values.
                            checkShowMemberCardItem()
                        })
            }else{
                WRLog.log(Log.ERROR, TAG, "gift memberCard skip receive=${info.received}")
                // Every path, whether it queries, fails or skips, ends in checkShowMemberCardItem,
                // so callers always get a toggle call.
                checkShowMemberCardItem()
            }
        }
    }

    /**
     * White root that fills the dialog; contentView, mTipView and mCloseBtn are constrained inside
     * it in onCreateView. Each view gets a generated id because the constraints refer to siblings
     * by id.
     */
    private val rootContainer = QMUIConstraintLayout(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        setBackgroundColor(Color.WHITE)
    }

    private val contentView = QMUILinearLayout(mContext).apply{
        id = QMUIViewHelper.generateViewId()
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private val titleView = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 22F
        includeFontPadding = false
        text = "赠吾友"
        gravity = Gravity.CENTER_HORIZONTAL
        setTextColor(Color.BLACK)
        // Falls back to the default bold face when the serif font is not ready; the check happens
        // once, when the fragment is constructed.
        val typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
        if (typeface != null) {
            setTypeface(typeface)
        } else {
            setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    private val titleSecondView = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 22F
        includeFontPadding = false
        text = "愿不再惧怕每个不眠之夜"
        gravity = Gravity.CENTER_HORIZONTAL
        setTextColor(Color.BLACK)
        val typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
        if (typeface != null) {
            setTypeface(typeface)
        } else {
            setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    private val englishContentView = AppCompatImageView(mContext).apply{
        id = QMUIViewHelper.generateViewId()
        setImageResource(R.drawable.receive_card_en)
    }

    /**
     * Card frame with 12dp rounded corners and a black border of width 1; its children are
     * positioned in onCreateView.
     */
    private val cardContentView = QMUIConstraintLayout(mContext).apply{
        id = QMUIViewHelper.generateViewId()
        radius = dip(12)
        borderWidth = 1
        borderColor = Color.BLACK
    }

    private val cardContentRightIcon = AppCompatImageView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(R.drawable.icon_card_texture)
    }

    private val cardTitleIcon = AppCompatImageView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(R.drawable.icon_card_member)
    }

    private val cardTitleTv = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 15f
        setTextColor(Color.BLACK)
        setTypeface(Typeface.DEFAULT_BOLD)
        gravity = Gravity.CENTER_VERTICAL
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
    }

    private val cardSubTitleTv = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 32f
        setPadding(0, dip(2.6f), 0, dip(2.6f))
        includeFontPadding = false
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER_VERTICAL
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
        setTypeface(FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"))
        // Starts GONE, along with the unit label below; render shows both only when day is
        // positive.
        visibility = View.GONE
    }

    private val cardSubTitleDayTv = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 12f
        setPadding(0, dip(5f), 0, dip(5f))
        includeFontPadding = false
        text = "天"
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER_VERTICAL
        visibility = View.GONE
    }

    private val receiveButton = QMUIButton(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        typeface = Typeface.DEFAULT_BOLD
        radius = dip(100)
        textSize = 17F
        // The 50% white color applies only when the button is both pressed and disabled; every
        // other state uses white.
        setTextColor(ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed, -android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_white), Color.WHITE)
        ))
        // StateListDrawable uses the first state set that matches, so the empty default set must
        // come last. Pressed or disabled shows the half-black color, and anything else shows solid
        // black.
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_50_pure_black)))
            addState(intArrayOf(-android.R.attr.state_enabled), ColorDrawable(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_50_pure_black)))
            addState(intArrayOf(), ColorDrawable(Color.BLACK))
        }
    }

    private val mTipView = WRTextView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 11f
        includeFontPadding = false
        setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_50_pure_black))
        gravity = Gravity.CENTER
    }

    private val mCloseBtn = AppCompatImageView(mContext).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(com.tencent.calvaza.qr.R.drawable.close_btn_bg)
    }

    /**
     * Requests a repaint through ScreenRepaintHelper after closing, matching the one done in show.
     */
    override fun dismiss() {
        super.dismiss()
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(500))
    }

    /**
     * Match-parent height makes the white root cover the whole screen.
     */
    override fun getDialogHeight() = matchParent

    override fun show(transaction: FragmentManager, tag: String?) {
        super.show(transaction, tag)
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(500))
    }

    /**
     * Wires the click handlers, attaches every child with its layout params, then calls render so
     * the first frame already shows cached data.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        mCloseBtn.onClick {
            dismiss()
        }

        receiveButton.onClick {
            // Disabling the button first blocks a second request while one is in flight, and
            // switches it to the half-black disabled background.
            receiveButton.isEnabled = false
            receiveButton.text = "领取中..."
            // Only the button view is repainted here, to show the new label and state.
            ScreenRepaintHelper.repaintEveryThing(RepaintInfo(view = receiveButton))
            WRKotlinService.of(PayService::class.java)
                    .receiveGiftMemberCard(GIFT_MEMBERCARD_SOURCE, SFB.getSystemHelper().systemMacAddress)
                    .doOnNext {
                        if(it.succ == 1){
                            val info = KVReceiveMemberCard()
                            info.received = true
                            info.update()
                        }
                    }.subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        WRLog.log(Log.INFO, TAG, "receiveGiftMemberCard res ${it.succ}")
                        if(it.succ == 1){
                            // Hides the entry directly instead of syncing, since the record is
                            // already marked received.
                            Watchers.of(GiftMemberCardWatcher::class.java).toggleMemberCardItem(false, null)
                            Toasts.l("领取成功")
                            // When onlyDismiss is false and mContext is not a
                            // CalvaZaFragmentActivity, nothing navigates and the dialog stays
                            // open.
                            if(onlyDismiss){
                                dismiss()
                            }else{
                                (mContext as? CalvaZaFragmentActivity)?.let {
                                    it.startFragment(AccountFragment())
                                    dismiss()
                                }
                            }
                        }else{
                            // Any reply other than succ == 1 shows the failure label, repaints,
                            // and forces a sync so the cached offer and the entry match the server
                            // again.
                            receiveButton.text = "领取失败"
                            ScreenRepaintHelper.repaintEveryThing(RepaintInfo(500))
                            syncGiftMemberCardInfo(true)
                        }
                    }, {
                        WRLog.log(Log.ERROR, TAG, "receiveGiftMemberCard fail", it)
                        receiveButton.text = "领取失败"
                        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(500))
                        syncGiftMemberCardInfo(true)
                    })
        }

        // The texture icon sits in the card's bottom-right corner, and the title icon sits 20dp
        // from the top-left with cardTitleTv vertically centred beside it.
        cardContentView.addView(cardContentRightIcon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            rightToRight = constraintParentId
            bottomToBottom = constraintParentId
        })
        cardContentView.addView(cardTitleIcon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToTop = constraintParentId
            leftToLeft = constraintParentId
            topMargin = dip(20)
            leftMargin = dip(20)
        })
        cardContentView.addView(cardTitleTv, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToTop = cardTitleIcon.id
            bottomToBottom = cardTitleIcon.id
            leftToRight = cardTitleIcon.id
            leftMargin = dip(6)
            rightMargin = dip(6)
        })

        cardContentView.addView(cardSubTitleTv, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = constraintParentId
            bottomToBottom = constraintParentId
            bottomMargin = dip(15)
            leftMargin = dip(20)
        })

        // The unit label is anchored to the right edge of the day number, so it moves with the
        // number's width.
        cardContentView.addView(cardSubTitleDayTv, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToRight = cardSubTitleTv.id
            bottomToBottom = constraintParentId
            bottomMargin = dip(17)
            leftMargin = dip(1)
        })

        contentView.addView(titleView, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(2)
        })

        contentView.addView(titleSecondView, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(2)
        })

        contentView.addView(englishContentView, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(15)
        })

        contentView.addView(cardContentView, LinearLayout.LayoutParams(dip(316), dip(200)).apply {
            topMargin = dip(36)
        })

        contentView.addView(receiveButton, LinearLayout.LayoutParams(dip(320), dip(48)).apply {
            topMargin = dip(34)
        })

        // contentView is centred horizontally 73dp from the top, mTipView sits 9.5dp below it, and
        // the close button sits 42dp above the bottom edge.
        rootContainer.addView(contentView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToTop = constraintParentId
            alignParentHor()
            topMargin = dip(73)
        })

        rootContainer.addView(mTipView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = contentView.id
            alignParentHor()
            topMargin = dip(9.5f)
        })

        rootContainer.addView(mCloseBtn, ConstraintLayout.LayoutParams(dimen(com.tencent.calvaza.qr.R.dimen.close_btn_size), dimen(com.tencent.calvaza.qr.R.dimen.close_btn_size)).apply {
            bottomToBottom = constraintParentId
            alignParentHor()
            bottomMargin = dip(42f)
        })
        // Must run after the views are attached, since it only sets their text and visibility.
        render()
        return rootContainer
    }

    /**
     * Reads a fresh KVReceiveMemberCard and updates texts and visibility from it; calling it again
     * after a sync refreshes an open dialog.
     */
    fun render(){
        val info = KVReceiveMemberCard()
        WRLog.log(Log.INFO, TAG, "render res = ${info.res} showText = ${info.showText} day = ${info.day} buttonText = ${info.buttonText} cardText = ${info.cardText}")
        cardTitleTv.text = info.cardText ?: ""
        val buttonText = info.buttonText
        // A null or empty buttonText hides the button, leaving no way to claim from this dialog.
        if(!buttonText.isNullOrEmpty()) {
            receiveButton.text = parseNumberToLs(mContext, buttonText, 19f, true, mContext.sp(1))
            receiveButton.visibility = View.VISIBLE
        }else{
            receiveButton.visibility = View.GONE
        }
        mTipView.text = info.desc
        // Example: day = 30 shows "30" in the large font followed by the unit label, while day = 0
        // or a negative value hides both.
        if(info.day > 0) {
            cardSubTitleTv.text = info.day.toString()
            cardSubTitleTv.visibility = View.VISIBLE
            cardSubTitleDayTv.visibility = View.VISIBLE
        }else{
            cardSubTitleTv.visibility = View.GONE
            cardSubTitleDayTv.visibility = View.GONE
        }
    }
}
