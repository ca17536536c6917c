/*
 * Shows a rounded, bordered horizontal control with an icon and label for the current visibility
 * state, followed by an arrow. Tapping it opens a SecretBoxPopup anchored on mParent. The popup
 * reads and writes mState through a listener object, and each write goes through the mState
 * setter, which redraws the icon, text and arrow. When the popup is dismissed, the registered
 * state-change callback receives the current mState. modifyUI switches between compact and larger
 * sizing and icon sets, then reapplies mState so the visuals match.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.qbar.R
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class SecretCheckbox : _QMUILinearLayout, ThemeViewInf {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Anchor passed to the popup's show; while it is null, a tap only writes a log line.
     */
    var mParent: View? = null
    var activityContext: Context? = null

    private val mIconPadding: Int = context.dip(3)  //图标跟文字的间距

    /**
     * Chooses between the two drawable sets and the sizing in modifyUI and onMeasure; it starts
     * false, so the larger set is used until modifyUI(true).
     */
    private var smallScreen: Boolean = false
    /**
     * Each icon is loaded lazily and mutated, so setTint in the mState setter changes only this
     * view's copy and not other users of the same vector resource.
     */
    private val textDrawableLeftPrivate: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_privacy_idea_private)?.mutate()
    }
    private val textDrawableLeftPublic: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_write_review_public)?.mutate()
    }
    private val textDrawableLeftFollow: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_privacy_idea_followers)?.mutate()
    }

    private val textDrawableLeftBlockFriend: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_circle_blockfriends)?.mutate()
    }

    private val arrowDrawable: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_arrow_small)?.mutate()
    }

    /**
     * The "Big" variants are the ones used when smallScreen is false.
     */
    private val textDrawableLeftPublicBig: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_public_small)?.mutate()
    }


    private val textDrawableLeftFollowBig: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_followed_small)?.mutate()
    }
    private val textDrawableLeftPrivateBig: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_private_small)?.mutate()
    }
    private val textDrawableLeftBlockFriendBig: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_blockfriends_small)?.mutate()
    }
    private val arrowDrawableBig: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_secret_arrow_small)?.mutate()
    }

    private val textView: TextView
    private val arrowImageView: AppCompatImageView
    var showFollowItem = true
    /**
     * Semi-transparent black ARGB color; it is used for the border, the icon and arrow tints, and
     * the label text.
     */
    private var foreColor = Color.parseColor("#80000000")

    /**
     * Maps 0 to the public label, 1 to follow, 2 to private and 3 to block-friend. Any other value
     * falls back to the private icon and label while still storing the raw value, so mState = 7
     * shows the private look but reads back as 7.
     */
    var mState: Int = 0
        set(value) {
            field = value
            val drawable: Drawable? //左侧的图标
            val itemTitle: String //标题文本
            drawable = when(value){
                0 -> {
                    itemTitle = openString
                    if(smallScreen) textDrawableLeftPublic else textDrawableLeftPublicBig
                }
                1 -> {
                    itemTitle = followString
                    if(smallScreen) textDrawableLeftFollow else textDrawableLeftFollowBig
                }
                2 -> {
                    itemTitle = secretString
                    if(smallScreen) textDrawableLeftPrivate else textDrawableLeftPrivateBig
                }
                3 -> {
                    itemTitle = blockFriendString
                    if(smallScreen) textDrawableLeftBlockFriend else textDrawableLeftBlockFriendBig
                }
                else -> {
                    itemTitle = secretString
                    if(smallScreen) textDrawableLeftPrivate else textDrawableLeftPrivateBig
                }
            }
            val imageViewDrawable = if (smallScreen) arrowDrawable else arrowDrawableBig
            // The tint is reapplied on every set because the drawable chosen may differ from the
            // one last shown.
            drawable?.setTint(foreColor)
            imageViewDrawable?.setTint(foreColor)
            arrowImageView.setImageDrawable(imageViewDrawable)
            // Builds a single text span that puts the drawable beside the title, separated by
            // mIconPadding, so the icon is part of the label rather than a separate view.
            textView.text = QMUISpanHelper.generateSideIconText(true,mIconPadding,itemTitle,drawable)
            textView.textColor = foreColor
            backgroundColor = Color.TRANSPARENT
        }


    /**
     * The setter uses textView and arrowImageView, so every mState assignment, including the one
     * in modifyUI, must run after both are created below.
     */
    init {
        orientation = LinearLayout.HORIZONTAL
        borderColor = foreColor
        borderWidth = dimen(R.dimen.border_width)
        gravity = Gravity.CENTER
        backgroundColor = Color.TRANSPARENT
        radius = context.dip(50)
        setOnClickListener {
            mParent?.let {
                val secretPopup = SecretBoxPopup(
                    context,
                    object : SecretBoxListener {
                        // Routing the popup's state through mState makes each choice redraw this
                        // view immediately.
                        override var state: Int
                            get() = mState
                            set(value) {
                                mState = value
                            }
                    }
                )
                // Fires on every dismiss with whatever mState holds, whether or not the popup
                // changed it.
                secretPopup.onDismiss {
                    onStateChangeListener?.invoke(mState)
                }
                secretPopup.show(it)
            }

            if (mParent == null) {
                WRLog.log(Log.INFO, TAG, "mParent null")
            }
        }

        // This initial color is replaced by foreColor as soon as the mState setter runs a few
        // lines below.
        textView = ankoView({ WRTextView(it) }, 0) {
            textColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_17)
        }
        arrowImageView = ankoView({ AppCompatImageView(it) }, 0) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // A placeholder image; the setter swaps in the arrow that matches smallScreen.
            setImageDrawable(arrowDrawable)
        }
        arrowImageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = context.dip(5)
        }

        modifyUI(smallScreen)

        // Self-assignment only triggers the setter, rendering the default state 0 with the current
        // sizing.
        mState = mState

    }

    /**
     * Compact mode uses 11sp text, 10dp horizontal padding and no vertical padding; otherwise it
     * uses 14sp text, 8dp horizontal padding and 5dp vertical padding.
     */
    fun modifyUI(smallScreen: Boolean) {
        this.smallScreen = smallScreen
        if(smallScreen) {
            textView.setTextSize(11f)
            val textLeftPadding = context.dip( 10)
            setPadding(textLeftPadding, 0 , textLeftPadding, 0)
        } else {
            textView.setTextSize(14f)
            val textLeftPadding = context.dip( 8)
            val textTopPadding = context.dip( 5)
            setPadding(textLeftPadding, textTopPadding , textLeftPadding, textTopPadding)
        }
        // Re-runs the setter so the icons and arrow switch to the set for the new size.
        mState = mState
    }

    private var onStateChangeListener: ((Int) -> Unit)? = null

    /** Called with the new state each time the user switches it. */
    fun setOnStateChangeListener(listener: ((Int) -> Unit)?) {
        onStateChangeListener = listener
    }

    /**
     * In compact mode the parent's height spec is ignored and the height is forced to exactly
     * 24dp; the width spec is always passed through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (smallScreen) {
            //小屏时高度固定为 24dp
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(context.dip(24), View.MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun getThemeViewId(): Int = com.tencent.calvaza.qr.R.id.theme


    /**
     * The four title strings are the labels that the mState setter picks for states 0 to 3.
     */
    companion object {
        const val TAG: String = "SecretCheckbox"
        const val secretString: String = "私密"
        const val openString: String = "公开"
        const val followString: String = "关注"
        const val blockFriendString: String = "屏蔽好友"
        const val secretStringTip: String = "仅自己可见"
        const val openStringTip: String = "所有人可见"
        const val followStringTip: String = "仅互相关注可见"
        const val blockFriendStringTip: String = "仅未关注你的人可见"
    }
}
