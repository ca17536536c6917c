/*
 * Builds a dialog that thanks the user after a purchase and offers to share a member card coupon.
 * The dialog has a white panel with a coupon card image floating on its top edge. The panel's text
 * comes from a feature-configured format string filled with couponPacket's coupon count, plus an
 * optional bonus. couponPacket.shareType decides which share buttons appear. The buttons do no
 * sharing themselves: each emits an Operation on mOperationSubject for whoever observes the
 * dialog.
 */
package com.tencent.calvaza.membership.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getDrawable
import com.google.common.base.Strings
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.redpacket.FeatureMCardPacketDialogText
import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.pay.view.PayDialogActionContainer
import com.tencent.calvaza.pay.view.payDialogActionContainer
import com.tencent.calvaza.pay.view.giftDialogInformationItemView
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.appCompatImageView
import com.tencent.calvaza.ui.wrFrameLayout
import com.tencent.calvaza.ui.wrLinearLayout
import com.tencent.calvaza.util.FontSpan
import com.tencent.calvaza.util.tintDrawable
import moai.feature.Features
import org.jetbrains.anko.dip

/**
 * 会员卡优惠券 分享给好友或朋友圈的弹框
 */
class MemberShipShareToGetCouponDialogFragment(private val couponPacket: CouponPacket) : WRCloseDialogFragment<MemberShipShareToGetCouponDialogFragment.Operation>() {
    init {
        // Set during construction, before any view is built, so it already holds when the dialog
        // first appears.
        preventMaskDismissEvent = true
    }

    override fun getContainerBackgroundDrawable(): Drawable {
        // Transparent so that only the dialog_bg panel and the floating card are visible, with no
        // outer box behind them.
        return ColorDrawable(Color.TRANSPARENT)
    }

    override fun onCreateContentView(inflater: LayoutInflater,
                                     container: ViewGroup): View {
        return container.context.run {
            class ContainerView : _WRFrameLayout(this) {
                init {
                    wrLinearLayout {
                        // 成功消息容器
                        this.layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // The card below is 120dp tall and pinned to the top, and the panel
                            // starts 48dp down, so the card overlaps the panel by 120 - 48 = 72dp.
                            topMargin = dip(48)
                        }

                        orientation = LinearLayout.VERTICAL

                        setBackground(ContextCompat.getDrawable(context, R.drawable.dialog_bg))

                        // The 72dp top padding matches that overlap, so the title starts just
                        // below the card's bottom edge.
                        setPadding(0,
                                dip(72),
                                0,
                                0)

                        // The configured text is a format string that receives couponNum.
                        val couponTxt = Features.get<String>(FeatureMCardPacketDialogText::class.java)
                        giftDialogInformationItemView {

                            val sub1 = String.format(couponTxt, couponPacket.couponNum)

                            // The bonus sentence exists only when bonus is non-empty; otherwise it
                            // stays null and is filtered out below.
                            val sub2 = if (!Strings.isNullOrEmpty(couponPacket.bonus)) {
                                "赠送后你将获得${couponPacket.bonus}"
                            } else {
                                null
                            }

                            // Empty parts are dropped before joining with a full-width comma. With
                            // both parts the result is "sub1，sub2". With no bonus it is just sub1,
                            // with no separator.
                            val contentText = arrayOf(sub1, sub2).filter {
                                !it.isNullOrEmpty()
                            }.joinToString(separator = "，")

                            setTitle("感谢你的购买")
                            setContent(contentText)
                        }.apply {
                            layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                        val paymentMethodButtons = payDialogActionContainer {
                            setStyle(PayDialogActionContainer.Style.Yellow)

                            // shareType 1 or 2 adds the friend button, and 1 or 3 adds the
                            // timeline button. So 1 shows both, 2 and 3 show one each, and any
                            // other value leaves the container with no buttons.
                            if (couponPacket.shareType == 1 || couponPacket.shareType == 2) {
                                val shareFriendBtn = PayDialogActionContainer.createSingleLineButton(context, style).apply {
                                    setText(FontSpan.alignCenterText(true,
                                            dip(4),
                                            resources.getString(R.string.memberCard_share_coupon_to_wx_friend),
                                            getDrawable(context, R.drawable.icon_invite_wechat)?.apply {
                                                tintDrawable(this,
                                                        ContextCompat.getColor(context,
                                                                com.tencent.calvaza.ui.R.color.memberCard_button_text))
                                            }))
                                }

                                shareFriendBtn.setOnClickListener {
                                    // Emits only the choice, Op_Share_Friend; acting on it is left
                                    // to the subscriber.
                                    mOperationSubject.onNext(MemberShipShareToGetCouponDialogFragment.Operation().apply {
                                        op = MemberShipShareToGetCouponDialogFragment.Operation.Op_Share_Friend
                                    })
                                }
                                addButton(shareFriendBtn)
                            }

                            if (couponPacket.shareType == 1 || couponPacket.shareType == 3) {
                                val shareTimelineBtn = PayDialogActionContainer.createSingleLineButton(context, style).apply {
                                    setText(FontSpan.alignCenterText(true,
                                            dip(4),
                                            resources.getString(R.string.memberCard_share_coupon_to_wx_timeline),
                                            getDrawable(context, R.drawable.icon_invite_moment)?.apply {
                                                tintDrawable(this,
                                                        ContextCompat.getColor(context,
                                                                com.tencent.calvaza.ui.R.color.memberCard_button_text))
                                            }))
                                }

                                shareTimelineBtn.setOnClickListener {
                                    mOperationSubject.onNext(MemberShipShareToGetCouponDialogFragment.Operation().apply {
                                        // Same as the friend button, but emits Op_Share_Moment.
                                        op = MemberShipShareToGetCouponDialogFragment.Operation.Op_Share_Moment
                                    })
                                }
                                addButton(shareTimelineBtn)
                            }
                        }.apply {
                            layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                    }

                    // Added after the panel, so the FrameLayout draws the card above the panel
                    // where they overlap.
                    wrFrameLayout {
                        setUseThemeGeneralShadowElevation()

                        appCompatImageView {
                            setImageDrawable(context.getDrawable(R.drawable.membership_coupon_card))
                            // FIT_XY stretches the image to fill the full 190x120dp frame,
                            // ignoring its aspect ratio.
                            scaleType = ImageView.ScaleType.FIT_XY
                        }.apply {
                            layoutParams = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                    }.apply {
                        val w = dip(190)
                        val h = dip(120)
                        layoutParams = FrameLayout.LayoutParams(
                                w,
                                h
                        ).apply {
                            // Top and horizontal centring put the card over the panel's upper
                            // edge, matching the 48dp margin and 72dp padding above.
                            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        }
                    }
                }
            }

            // ContainerView is a local class, so its init reads couponPacket and mOperationSubject
            // straight from the fragment. Each call to onCreateContentView builds a fresh view
            // tree.
            ContainerView()
        }
    }

    /**
     * The value sent on mOperationSubject by the share buttons. op keeps -1 until set, and the
     * buttons here only ever set 0 or 1.
     */
    class Operation {
        var op: Int = -1

        companion object {
            const val Op_Share_Friend = 0
            const val Op_Share_Moment = 1
        }
    }
}
