/*
 * Shows a membership "collage" card in one of three states (collaging, success, overtime) as a
 * view tree built in code: a card column holding a title, countdown, subtitle, divider, members
 * caption and avatar row, with an invite button under the card and a tips text under the button.
 * Callers pass a state and a MemberShipCard to render, which first hides every optional part
 * through resetView and then shows and fills only what that state needs. Expiry, invite and avatar
 * clicks leave the view through three callback properties. AvatarsAdapter fills the avatar row
 * with members and then pads it with placeholder slots.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.d.r
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.qmuiteam.qmui.widget.n
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.fragment.MemberShipCard
import com.tencent.calvaza.membership.fragment.MemberShipCollageFragment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.WRButton
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher

import java.util.Date

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class MemberShipCollageStateCollagingView : _WRConstraintLayout {

    private lateinit var titleView: TextView
    private lateinit var timeCountView: MemberShipCollageTimeCountView
    lateinit var subTitleView: TextView
    private lateinit var usersTitleTextView: TextView
    private lateinit var avatarsAdapter: AvatarsAdapter
    /**
     * These two are plain vars assigned in init rather than lateinit; bottomTipsView is
     * constrained below inviteButton, so the button must be created and given an id first.
     */
    private var inviteButton: WRButton
    private var bottomTipsView: TextView

    /**
     * Setting this installs a click listener on inviteButton that calls the lambda just passed in.
     */
    var onInviteButtonClick: (() -> Unit)? = null
        set(onInviteButtonClick) {
            inviteButton.setOnClickListener { onInviteButtonClick?.invoke() }
        }
    /**
     * Only the collaging state wires timeCountView to this callback.
     */
    var onTimeExpired: (() -> Unit)? = null
    /**
     * Receives the User of a tapped real avatar; placeholder slots never call it.
     */
    var onProfileClick: ((User) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {

        // The same dimension pads all four sides of the whole view.
        setPadding(dimen(R.dimen.content_padding_horizontal), dimen(R.dimen.content_padding_horizontal),
                dimen(R.dimen.content_padding_horizontal), dimen(R.dimen.content_padding_horizontal))
        // The id is generated before the card is built because inviteButton's topToBottom
        // constraint points at it.
        val cardViewId = r.generateViewId()
        ankoView({ _WRLinearLayout(it) }, 0) {
            setId(cardViewId)
            setPadding(dip(20), dip(36), dip(20), dip(45))
            setRadius(dimen(R.dimen.member_card_radius))
            orientation = LinearLayout.VERTICAL
            backgroundColor = ContextCompat.getColor(context, R.color.memberCard_rights_bg)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                // Only the card is pinned to the parent top; the button and tips chain down from
                // it.
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }

            titleView = ankoView({ WRTextView(it) }, 0) {
                gravity = Gravity.CENTER_HORIZONTAL
                setTextColor(ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow))
                textSize = 30f
                setTextStyle(4)
                compoundDrawablePadding = dip(12)
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            }
            timeCountView = ankoView({ MemberShipCollageTimeCountView(it) }, 0) {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = dip(20)
                }
            }
            // Shown only by the success and overtime states; resetView hides it again on every
            // render.
            subTitleView = ankoView({ QMUIAlphaTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(context, R.color.config_color_50_white))
                textSize = 14f
            }.apply {
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    topMargin = dip(20)
                }
            }
            view {
                backgroundColor = ContextCompat.getColor(context, R.color.config_color_20_white)
                layoutParams = LinearLayout.LayoutParams(matchParent, dimen(R.dimen.list_divider_height)).apply {
                    topMargin = dip(36)
                }
            }
            usersTitleTextView = ankoView({ WRTextView(it) }, 0) {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.config_color_40_white))
                textSize = 12f
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = dip(30)
                }
            }

            ankoView({ QMUIFloatLayout(it) }, 0) {
                setGravity(Gravity.CENTER_HORIZONTAL)
                setChildHorizontalSpacing(dip(16))
                // The float layout itself is the container the adapter fills, so the avatars flow
                // centred with 16dip horizontal spacing.
                avatarsAdapter = AvatarsAdapter(this, ImageFetcher(context))
                // Forwards to this view's onProfileClick, read at click time, so a callback
                // assigned after init still receives clicks.
                avatarsAdapter.onProfileClick = {
                    onProfileClick?.invoke(it)
                }
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = dip(24)
                }
            }


        }


        inviteButton = ankoView({ WRButton(ContextThemeWrapper(it, R.style.btn_normal_large)) }, 0) {
            // The id must be set here, inside the construction lambda, because bottomTipsView's
            // layout params read inviteButton.id right after.
            setId(r.generateViewId())
            setButtonType(5, dimen(R.dimen.btn_radius_large))
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(matchParent, dimen(R.dimen.btn_height_large)).apply {
                topMargin = dip(24)
                topToBottom = cardViewId
            }
        }


        bottomTipsView = ankoView({ WRTextView(it) }, 0) {
            setId(r.generateViewId())
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(0xFF565B69.toInt())
            textSize = 13f
            setLineSpacing(dip(4).toFloat(), 1f)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToBottom = inviteButton.id
                topMargin = dip(20)
                leftMargin = dip(16)
                rightMargin = dip(16)
            }
        }


    }

    /**
     * Hides every part that some state shows and clears the title's success icon, so no state
     * inherits leftovers from the previous render; title text, members caption and avatars are
     * instead overwritten by each handled state.
     */
    private fun resetView() {
        timeCountView.visibility = View.GONE
        titleView.setCompoundDrawables(null, null, null, null)
        subTitleView.visibility = View.GONE
        inviteButton.visibility = View.GONE
        bottomTipsView.visibility = View.GONE
    }

    /**
     * Rebuilds the visible content for one state; isBelongsMembers only matters in STATE_OVERTIME,
     * where true hides the invite button.
     */
    fun render(state: MemberShipCollageFragment.State, data: MemberShipCard?, isBelongsMembers: Boolean = false) {

        // A null card returns before resetView, so the view keeps whatever it last showed.
        if (data == null) return

        resetView()

        // For any other state, resetView has already hidden the optional parts, while title,
        // caption and avatars keep their previous content.
        when (state) {

            MemberShipCollageFragment.State.STATE_COLLAGING -> {

                titleView.text = resources.getString(R.string.memberCard_collage_collaging)

                // The lambda reads onTimeExpired when the countdown fires, not when it is
                // assigned, so a later reassignment is still honoured.
                timeCountView.onTimeExpired = {
                    onTimeExpired?.invoke()
                }
                timeCountView.setExpiredTime(data.collageExpiredTime)
                timeCountView.visibility = View.VISIBLE

                val lackPerson = data.lackPerson
                val string = resources.getString(R.string.memberCard_collage_lack_number)
                val usersLackPersonShow = String.format(string, lackPerson)
                // The lack count is formatted into the text and then highlighted where its digits
                // first appear; with lackPerson 2, the first "2" in the formatted string gets the
                // yellow colour and number typeface.
                usersTitleTextView.text = createHighLightNumberStr(usersLackPersonShow, lackPerson)

                val users = data.members
                // With collageRule 3 and one member, setup pads two placeholder avatars so all
                // three slots appear.
                avatarsAdapter.minItemCount = data.collageRule
                // Clearing first keeps avatars from a previous render from piling up.
                avatarsAdapter.clear()
                users.forEach {
                    avatarsAdapter.addItem(it)
                }
                avatarsAdapter.setup()

                inviteButton.text = resources.getString(R.string.memberCard_collage_button_invite)
                inviteButton.visibility = View.VISIBLE
                bottomTipsView.visibility = View.VISIBLE
                val price = WRUIUtil.regularizePriceShort(data.collagePrice)
                val collageText = resources.getString(R.string.memberCard_collage_button_tip)
                // Format arguments in order: collageRule, short price, card name, and the
                // formatted collage life cycle.
                val tipsText = String.format(collageText, data.collageRule, price, data.name, WRUIUtil.formatReadTime(data.collageLifeCycle))
                bottomTipsView.text = tipsText
            }

            MemberShipCollageFragment.State.STATE_SUCCESS -> {
                titleView.text = resources.getString(R.string.memberCard_collage_success)
                val drawable = g.w(context, R.drawable.icon_membership_collage_success)
                titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                val successText = resources.getString(R.string.memberCard_collage_success_expiredTime)
                // expiredTime is taken as seconds and multiplied by 1000 because Date expects
                // milliseconds; it comes from the account's member card summary, not from the card
                // passed in.
                val wrDate = BookHelper.formatMonthDate(Date(AccountManager.instance.memberCardSummary.expiredTime.toLong() * 1000))
                val expiredTimeText = String.format(successText, wrDate)
                subTitleView.text = expiredTimeText
                subTitleView.visibility = View.VISIBLE
                val users = data.members
                val currentUserNum = users.size

                val userShow = String.format(resources.getString(R.string.memberCard_collage_success_users_tips), currentUserNum)
                usersTitleTextView.text = createHighLightNumberStr(userShow, currentUserNum)
                // A minimum of 0 means setup adds no placeholders, so only actual members appear
                // in the success state.
                avatarsAdapter.minItemCount = 0
                avatarsAdapter.clear()
                users.forEach {
                    avatarsAdapter.addItem(it)
                }
                avatarsAdapter.setup()
            }

            MemberShipCollageFragment.State.STATE_OVERTIME -> {
                titleView.text = resources.getString(R.string.memberCard_collage_fail)
                // The full price form is used here, while the tips text uses the short form;
                // createRefundStr then locates this same string inside the formatted refund text.
                val priceShow = WRUIUtil.regularizePrice(data.collagePrice)
                val priceText = String.format(resources.getString(R.string.memberCard_collage_fail_refund), priceShow)
                subTitleView.text = createRefundStr(priceText, priceShow)
                subTitleView.visibility = View.VISIBLE

                val lackPerson = data.lackPerson
                val string = resources.getString(R.string.memberCard_collage_lack_number)
                val usersLackPersonShow = String.format(string, lackPerson)
                usersTitleTextView.text = createHighLightNumberStr(usersLackPersonShow, lackPerson)

                val users = data.members
                avatarsAdapter.minItemCount = data.collageRule
                avatarsAdapter.clear()
                users.forEach {
                    avatarsAdapter.addItem(it)
                }
                avatarsAdapter.setup()

                inviteButton.text = resources.getString(R.string.memberCard_collage_again_button)
                // Members of the group that failed get no retry button; everyone else sees it.
                inviteButton.visibility = if (!isBelongsMembers) View.VISIBLE else View.GONE
                bottomTipsView.visibility = View.VISIBLE
                val price = WRUIUtil.regularizePriceShort(data.collagePrice)
                val collageText = resources.getString(R.string.memberCard_collage_button_tip)
                val tipsText = String.format(collageText, data.collageRule, price, data.name, WRUIUtil.formatReadTime(data.collageLifeCycle))
                bottomTipsView.text = tipsText

            }
            else -> {
            }
        }

    }


    /**
     * Colours and restyles the first occurrence of peopleNumber's digits in totalStr. For "2 of 12
     * joined" and 2, the span covers index 0 to 1; for 12, it covers 5 to 7. The digits must
     * appear in totalStr for the span bounds to be valid.
     */
    private fun createHighLightNumberStr(totalStr: String, peopleNumber: Int): CharSequence {
        val str = SpannableString(totalStr)
        val priceStartIndex = totalStr.indexOf(peopleNumber.toString())
        val priceEndIndex = priceStartIndex + peopleNumber.toString().length
        // SPAN_INCLUSIVE_EXCLUSIVE sets how the span behaves when text is inserted at its edges.
        str.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow)), priceStartIndex, priceEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        str.setSpan(com.qmuiteam.qmui.c.b("wechat number", WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.WECHAT_NUMBER)),
                priceStartIndex, priceEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return str
    }


    /**
     * Only the number typeface is applied here, to the first occurrence of price; unlike the
     * people count, the price keeps the surrounding text colour.
     */
    private fun createRefundStr(totalStr: String, price: String): CharSequence {
        val str = SpannableString(totalStr)
        val priceStartIndex = totalStr.indexOf(price)
        val priceEndIndex = priceStartIndex + price.length
        str.setSpan(com.qmuiteam.qmui.c.b("wechat number", WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.WECHAT_NUMBER)),
                priceStartIndex, priceEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return str
    }


    /**
     * Binds Users to round avatar views inside the given container, and treats one shared fakeUser
     * instance as an empty slot.
     */
    class AvatarsAdapter(ui: ViewGroup, imageFetcher: ImageFetcher) : n<User, CircularImageView>(ui) {

        var onProfileClick: ((User) -> Unit)? = null
        /**
         * render always assigns this before each setup call; success uses 0, the other states use
         * the card's collageRule.
         */
        var minItemCount: Int = Int.MAX_VALUE


        private val imageFetcher: ImageFetcher = imageFetcher
        /**
         * Created once per adapter and added repeatedly as the filler item; bind recognises
         * placeholders by comparing against it.
         */
        private val fakeUser: User by lazy {
            User().apply {
                userVid = "fake"
            }
        }

        override fun createView(ui: ViewGroup): CircularImageView {
            return CircularImageView(ui.context).apply {
                // The same size value gives width, height and a corner radius of half of it, so
                // the background is a circle.
                val size = f.t(ui.context, 48)
                background = GradientDrawable().apply {
                    cornerRadius = size / 2f
                    setColor(com.qmuiteam.qmui.d.c.setColorAlpha(ContextCompat.getColor(ui.context, R.color.config_color_white), 0.1f))
                    // The last two setStroke arguments are dash width and gap, so the ring around
                    // each slot is dashed.
                    setStroke(ui.context.resources.getDimensionPixelSize(R.dimen.avatar_stroke_width),
                            com.qmuiteam.qmui.d.c.setColorAlpha(ContextCompat.getColor(ui.context, R.color.config_color_white), 0.2f),
                            f.t(ui.context, 2).toFloat(), f.t(ui.context, 2).toFloat())
                }

                layoutParams = ViewGroup.LayoutParams(size, size)
            }
        }

        /**
         * Real users load their avatar, with a default drawable as the fallback, and report
         * clicks; placeholders get no image load.
         */
        override fun bind(item: User, view: CircularImageView, pos: Int) {

            if (item != fakeUser) {
                imageFetcher.getAvatar(item, AvatarTarget(view, R.drawable.avatar_default_medium))
                view.setOnClickListener {
                    onProfileClick?.invoke(item)
                }
            } else {
                // Clears any listener that an earlier bind with a real user may have left on this
                // view.
                view.setOnClickListener(null)
            }
        }

        override fun setup() {
            // Pad with placeholder avatars until minItemCount slots are shown
            val avatarSize = minItemCount - size
            // maxOf keeps the count from going negative: with minItemCount 0 and 4 members,
            // avatarSize is -4 and no placeholders are added.
            for (i in 0 until maxOf(0, avatarSize)) {
                addItem(fakeUser)
            }
            // Padding must come before the base setup so that the placeholders are part of the
            // items it handles.
            super.setup()

        }


    }


}
