/*
 * Builds a vertical membership-rights panel: a 40dp title strip above a flex row of icon-and-label
 * tiles, one tile per entry of memberCardRights. The init block creates both children once. Tile
 * click listeners look up onItemClick only when a tile is tapped, so a listener can be attached
 * any time after construction. The init block sets only the plain title; the owner must call
 * renderSummary to show the free-read day count, which it reads from MemberShipPresenter and
 * AccountManager.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.ui._QMUIAlphaLinearLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip

class MemberShipRightsView : _QMUILinearLayout {
    private val titleView: TextView

    /**
     * Receives the zero-based position of the tapped tile in memberCardRights; while it is null,
     * taps do nothing.
     */
    var onItemClick: ((Int)->Unit)? = null

    /**
     * The JVM name is changed because the property's generated setter already has the signature
     * setOnItemClick(Function1), and two identical signatures would not compile.
     */
    @JvmName("setOnItemClickListener")
    fun setOnItemClick(listener: ((Int)->Unit)?) {
        onItemClick = listener
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Builds one tile from a pair of drawable resource id and label text: a circular icon above a
     * centred label.
     */
    private fun createRightsItemView(data: Pair<Int, String>): View {
        return object: _QMUIAlphaLinearLayout(context) {
            init {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL

                addView(ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageDrawable(Drawables.getDrawable(context, data.first))
                    background = ShapeDrawable().apply {
                        paint.color = ContextCompat.getColor(context, R.color.memberCard_rights_item_img)
                        // Eight equal outer radii of 26dp on a 52dp by 52dp icon (half its side)
                        // make the rounded rectangle a full circle; the nulls mean no inner
                        // cutout.
                        shape = RoundRectShape(floatArrayOf(dip(26).toFloat(),
                                dip(26).toFloat(),
                                dip(26).toFloat(),
                                dip(26).toFloat(),
                                dip(26).toFloat(),
                                dip(26).toFloat(),
                                dip(26).toFloat(),
                                dip(26).toFloat()),
                                null, null)
                    }
                }, LinearLayout.LayoutParams(dip(52), dip(52)).apply {
                    topMargin = dip(28)
                })

                addView(WRTextView(context).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setTextColor(ContextCompat.getColor(context, R.color.memberCard_rights_item_text))
                    textSize = 11f
                    text = makeText(data.second)
                    setLineSpacing(dip(4).toFloat(), 1.0f)
                }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dip(10)
                })
            }

            // Highlights everything from the line break to the end
            private fun makeText(str: String): CharSequence {
                // A label without a line break is returned unstyled. With one, the span starts at
                // the first newline: for "Free\nDaily" it covers indices 4 to 10, tinting the
                // whole second line.
                if (str.contains("\n")) {
                    return SpannableString(str).apply {
                        setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.memberCard_rights_item_text_highlight)),
                                indexOf("\n"), length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
                return str
            }
        }
    }

    fun renderSummary() {
        // Once the free membership has been received, the title is the base title joined by
        // common_link_mark to the day count followed by 天; otherwise it is the base title alone.
        val title = if (MemberShipPresenter.hasReceiveFreeMemberShip()) {
            val freeReadDayCount = AccountManager.getInstance().memberCardSummary.totalFreeReadDay
            SpannableString(arrayOf(resources.getString(R.string.memberCard_rights_title),
                    "${freeReadDayCount}天").joinToString(resources.getString(R.string.common_link_mark))).apply {
                // Day count is drawn in the Din typeface
                val start = indexOf("$freeReadDayCount")
                // For a count of 7, the span runs from the first "7" in the string to one
                // character later, so only the digits get the typeface and 天 does not.
                setSpan(QMUICustomTypefaceSpan("Din", FontRepo.getTypefaceIfReady(
                        "CalvaZaLS-Medium.otf"
                )), start, start + "$freeReadDayCount".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }else{
            resources.getString(R.string.memberCard_rights_title)
        }
        titleView.text = title
    }

    init {
        orientation = VERTICAL
        titleView = WRTextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(ContextCompat.getColor(context, R.color.memberCard_rights_title))
            textSize = 12f
            text = resources.getString(R.string.memberCard_rights_title)
            setPadding(context.dip(20), 0, context.dip(20), 0)
            setBackgroundColor(ContextCompat.getColor(context, R.color.memberCard_rights_title_bg))
        }
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, dip(40)))
        addView(FlexboxLayout(context).apply {
            // Tiles are 72dp wide; SPACE_BETWEEN puts the first and last tiles against the 12dp
            // side padding and spreads the gaps between the rest evenly.
            justifyContent = JustifyContent.SPACE_BETWEEN
            setPadding(context.dip(12), 0, context.dip(12), 0)
            memberCardRights.forEachIndexed { index, data ->
                addView(createRightsItemView(data).apply {
                    // Each listener captures its own index, while onItemClick itself is read at
                    // tap time.
                    setOnClickListener {
                        onItemClick?.invoke(index)
                    }
                    // Keeps tiles whose labels are only one line from being shorter than 160dp.
                    minimumHeight = context.dip(160)
                }, context.dip(72), LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
