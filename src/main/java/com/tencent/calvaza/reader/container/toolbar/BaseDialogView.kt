/*
 * Builds a reusable modal dialog: a full-screen translucent mask that centres a white, bordered,
 * rounded card holding a header row (close button, title, optional subtitle) and an optional
 * content view placed below the header. Subclasses and callers configure it through properties
 * whose setters update the child views at once. The title and subtitle setters toggle visibility
 * and then call formatHeaderStyle, which resizes the title and shifts the header depending on
 * whether a subtitle shows. Clicks on the mask go to the onClick listener, clicks on the card are
 * swallowed, and the close button runs onCloseButtonClick, which by default detaches the whole
 * view from its parent.
 */
package com.tencent.calvaza.reader.container.toolbar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.WRUIHelper

import com.tencent.calvaza.aidl.R as AidlR
import com.tencent.calvaza.eink.R as EinkR

abstract class BaseDialogView(context: Context) : _WRFrameLayout(context) {

    protected val closeView : ImageView

    /**
     * These ids are generated before the init block so that the title and subtitle can constrain
     * to each other even though one of them does not exist yet when the other is built.
     */
    private val titleTextViewId = View.generateViewId()
    private val subtitleTextViewId = View.generateViewId()

    protected val titleTextView : TextView
    protected var subtitleTextView : TextView

    protected val headerLayout : _WRConstraintLayout
    protected val containerLayout : _WRConstraintLayout

    /**
     * The close button's click handler reads this property at click time, so replacing it later
     * takes effect without rewiring the button.
     */
    var onCloseButtonClick: (view: View) -> Unit = {
        hide()
    }

    var contentView: View? = null
        set(value) {
            // A previous content view is detached only when a different view is assigned.
            field?.let { view ->
                if(view != value) {
                    (view.parent as ViewGroup).removeView(field)
                }
            }

            // The new view is pinned under the header and stretched between the card's left and
            // right edges, with its own height.
            value?.let { view ->
                view.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                    topToBottom = headerLayout.id
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                }
                containerLayout.addView(view)
            }
            field = value
        }

    /**
     * Property initializers write the backing field without calling the setter, so init assigns
     * this again to sync the close button's visibility.
     */
    var shouldShowCloseButton = false
        set(value) {
            field = value
            closeView.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Like shouldShowCloseButton, the initial value does not run the setter; init gives the card
     * this same width itself.
     */
    var contentWidth: Int = context.resources.getDimensionPixelSize(R.dimen.dialog_content_width)
        set(value) {
            field = value
            // The setter replaces the card's layout params entirely with the new width and a
            // wrap-content height.
            containerLayout.layoutParams = FrameLayout.LayoutParams(value, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        }

    var title: CharSequence? = null
        set(value) {
            field = value
            titleTextView.visibility = if (value == null) View.GONE else View.VISIBLE
            titleTextView.text = value
            formatHeaderStyle()
        }

    var subtitle: CharSequence? = null
        set(value) {
            field = value
            subtitleTextView.visibility = if (value == null) View.GONE else View.VISIBLE
            subtitleTextView.text = value
            formatHeaderStyle()
        }

    /**
     * The mask's click listener reads this at click time; setClickListener assigns it.
     */
    protected open var onClick: View.OnClickListener? = null

    protected open fun formatHeaderStyle(){
        val titleTextSize: Float
        // Subtitle presence is judged from its visibility, so this must run after the subtitle
        // setter has updated it, which both setters do before calling here.
        val hasSubtitle = subtitleTextView.visibility == View.VISIBLE
        // For example, setting a non-null subtitle gives an 18 size title and the with-subtitle
        // top margin; clearing it back to null returns to 22 and the plain margin.
        titleTextSize = if (hasSubtitle) 18f else 22f
        titleTextView.setTextSize(WRUIHelper.textSize(context, titleTextSize))
        val topMargin = context.resources.getDimensionPixelSize(if (hasSubtitle) R.dimen.dialog_title_margin_top_with_subtitle else R.dimen.dialog_title_margin_top)
        // Relies on headerLayout having ConstraintLayout params, which init assigns; the params
        // are reassigned so the new margin is applied.
        val headerLayoutParams = headerLayout.layoutParams as ConstraintLayout.LayoutParams
        headerLayoutParams.topMargin = topMargin
        headerLayout.layoutParams = headerLayoutParams
    }

    init {
        // The close button must exist before the title, because the title's right edge is
        // constrained to its id.
        closeView = ImageView(context).apply {
            id = R.id.dialog_close_view_id
            setBackgroundResource(EinkR.drawable.eink_s_normal_bg_drawable)
            // The drawables are mutated so the colour filter and alpha changes do not spread to
            // other users of the same resource's shared state.
            val pressDrawable = Drawables.getDrawable(context, EinkR.drawable.icon_close)!!.mutate()
            val normalDrawable = Drawables.getDrawable(context, EinkR.drawable.icon_close)!!
            pressDrawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, AidlR.color.white), PorterDuff.Mode.SRC_ATOP)
            // A StateListDrawable uses the first state that matches, so disabled comes first at
            // alpha 127, pressed is drawn tinted white, and the empty state set is the fallback.
            val s = StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), Drawables.getDrawable(context, EinkR.drawable.icon_close)!!.mutate()
                        .apply { alpha = (255 * 0.5).toInt() })
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), normalDrawable)
            }
            setImageDrawable(s)
            setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.dialog_close_padding),
                    context.resources.getDimensionPixelSize(R.dimen.dialog_close_padding),
                    context.resources.getDimensionPixelSize(R.dimen.dialog_close_padding),
                    context.resources.getDimensionPixelSize(R.dimen.dialog_close_padding)
            )
            layoutParams = ConstraintLayout.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.dialog_close_width),
                    WRUIHelper.getDrawableHeight(context.resources.getDimensionPixelSize(R.dimen.dialog_close_width), 1f)).apply {
                topToTop = constraintParentId
                bottomToBottom = constraintParentId
                rightToRight = constraintParentId
                // The right margin is the horizontal content padding minus the close button's own
                // padding.
                rightMargin = context.resources.getDimensionPixelSize(R.dimen.dialog_content_padding_horizontal) - context.resources.getDimensionPixelSize(R.dimen.dialog_close_padding)
            }

            // Delegates through the property instead of capturing its current value.
            onClick { onCloseButtonClick(it) }
            visibility = View.GONE
        }

        titleTextView = TextView(context).apply {
            id = titleTextViewId
            setTextSize(WRUIHelper.textSize(context, 22f))
            setTypeface(Typeface.DEFAULT_BOLD)
            // Title and subtitle form a packed vertical chain between the header's top and bottom,
            // so they stay grouped whether or not the subtitle shows.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToTop = constraintParentId
                bottomToTop = subtitleTextViewId
                leftToLeft = constraintParentId
                rightToRight = closeView.id
                rightMargin = context.resources.getDimensionPixelSize(R.dimen.dialog_content_padding_horizontal)
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
            visibility = View.GONE
        }
        subtitleTextView = TextView(context).apply {
            id = subtitleTextViewId
            setTextSize(WRUIHelper.textSize(context, 12f))
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToBottom = titleTextViewId
                leftToLeft = titleTextViewId
                rightToRight = titleTextViewId
                bottomToBottom = constraintParentId
            }
            visibility = View.GONE
        }

        headerLayout = _WRConstraintLayout(context).apply {
            id = View.generateViewId()
            val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.dialog_content_padding_horizontal)
            // Only the horizontal padding is changed; the existing vertical padding is kept.
            setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToTop = constraintParentId
            }
            addView(closeView)
            addView(titleTextView)
            addView(subtitleTextView)
        }

        containerLayout = _WRConstraintLayout(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, AidlR.color.white))
            setBorderWidth(context.resources.getDimensionPixelSize(R.dimen.border_width))
            setBorderColor(ContextCompat.getColor(context, AidlR.color.divider))
            setRadius(context.resources.getDimensionPixelSize(R.dimen.dialog_content_radius))
            // The card is centred in the full-screen mask at the default content width.
            FrameLayout.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.dialog_content_width),
                    FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                layoutParams = this
            }
            addView(headerLayout)
            // Consume clicks on the dialog itself so they don't reach the mask behind it
            onClick {  }
        }

        addView(containerLayout)

        // The mask fills its parent and its tinted background dims whatever lies behind the card.
        id = R.id.reader_dialog_mask
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setBackgroundColor(ContextCompat.getColor(context, EinkR.color.three_quarters_white))
        // Runs the setter so the close button, created GONE, becomes visible by default.
        shouldShowCloseButton = true

        setOnClickListener { onClick?.onClick(it) }
    }

    fun setClickListener(listener:View.OnClickListener){
        onClick = listener
    }

    /**
     * The view must be attached to a ViewGroup when this is called, since the parent is cast
     * without a null check.
     */
    fun hide(){
        (parent as ViewGroup).removeView(this)
    }
}
