/*
 * A bottom-bar button built from a vertical container holding an icon above a single line of bold
 * text. The pressed and enabled state of the outer frame flows down to the container's background,
 * the icon and the text colour, because each of those views duplicates its parent's state. Setting
 * `text` or `drawableId` rebuilds the matching child view. The companion factories return preset
 * buttons with fixed ids that forward clicks to a callback.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.WRUIHelper
import kotlin.math.roundToInt
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.lines
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.wrapContent

open class BottomBarButton(context: Context, text: String?, drawableId: Int?) : _FrameLayout(context) {
    protected lateinit var imageView: ImageView
    protected lateinit var textView: WRTextView
    var text: String? = null
        get() = field
        set(value) {
            field = value;
            textView.setText(value);
            // Null or blank text uses GONE rather than INVISIBLE, so the label takes no space and
            // the icon is centred alone.
            textView.visibility = if (value != null && !value.isBlank()) View.VISIBLE else View.GONE;
        }
    protected val containerView: LinearLayout

    var drawableId: Int? = null
        get() = field
        set(value) {
            field = value
            value?.let {
                val normalDrawable = Drawables.getDrawable(imageView.context, it)!!
                val pressedDrawable = Drawables.getDrawable(imageView.context, it, R.color.white)
                // Disabled state shows the icon at half opacity
                val disableDrawable = Drawables.getDrawable(imageView.context, it)!!.mutate().let {
                    it.alpha = (255 * 0.5).roundToInt()
                    it
                }

                // The first matching state wins, so order matters. A disabled button that is
                // pressed still shows the half-opacity icon. The empty state set matches
                // everything, so it must come last.
                val stateList = StateListDrawable()
                stateList.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                stateList.addState(intArrayOf(), normalDrawable)
                imageView.setImageDrawable(stateList)
            } ?: run {
                field = null
            }
            // A null id clears the icon instead of leaving the previous image.
            value ?: run {
                imageView.setImageDrawable(null)
            }
        }

    init {
        id = QMUIViewHelper.generateViewId()
        // The frame does not copy its own parent's state. The children below do copy state, so
        // this frame's pressed and enabled state drives the whole button.
        isDuplicateParentStateEnabled = false
        containerView = linearLayout {
            id = QMUIViewHelper.generateViewId()
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            isDuplicateParentStateEnabled = true
            padding = dip(8)
            gravity = Gravity.CENTER
            imageView = imageView {
                id = QMUIViewHelper.generateViewId()
                contentDescription = text
                isDuplicateParentStateEnabled = true
            }.lparams(width = dimen(R.dimen.bottombar_button_drawableWidth),
                    height = WRUIHelper.getDrawableHeight(dimen(R.dimen.bottombar_button_drawableWidth), 1f)) {
                topMargin = dip(4)
                bottomMargin = dip(4)
            }
            // `WRTextView` is built through `ankoView` so it is added to the container like the
            // built-in Anko views.
            textView = ankoView({ WRTextView(it) }, 0) {
                textSize = WRUIHelper.textSize(context, 13f)
                typeface = Typeface.DEFAULT_BOLD
                lines = 1
                setTextColor(ContextCompat.getColor(context, R.color.eink_s_normal_text_color))
                isDuplicateParentStateEnabled = true
            }.lparams(width = wrapContent, height = wrapContent)
        }.lparams(width = wrapContent, height = matchParent){
            gravity = Gravity.CENTER
            topMargin = dip(2)
            bottomMargin = dip(2)
        }
        // These assignments must come after the views are created. Both setters touch the lateinit
        // `textView` and `imageView`, which would throw if read earlier.
        this.text = text
        this.drawableId = drawableId
    }

    companion object {
        @JvmOverloads
        fun generatePreviousButton(context: Context, block: (BottomBarButton) -> Unit = { _ -> }): BottomBarButton {
            return BottomBarButton(context, "上一页", R.drawable.icon_toolbar_up).apply {
                // The fixed id replaces the generated one from `init`, so callers can look this
                // button up by resource id. Previous and Next start disabled until a caller
                // enables them.
                id = R.id.bottombar_prev
                isEnabled = false
                onClick {
                    // The clicked view is the button itself, so the cast cannot fail.
                    block(it as BottomBarButton)
                }
            }
        }

        @JvmOverloads
        fun generateNextButton(context: Context, block: (BottomBarButton) -> Unit = { _ -> }): BottomBarButton {
            return BottomBarButton(context, "下一页", R.drawable.icon_toolbar_down).apply {
                id = R.id.bottombar_next
                isEnabled = false
                onClick {
                    block(it as BottomBarButton)
                }
            }
        }

        @JvmOverloads
        fun generateBackButton(context: Context, block: (BottomBarButton) -> Unit = { _ -> }): BottomBarButton {
            return BottomBarButton(context, "返回", R.drawable.icon_toolbar_back).apply {
                id = R.id.bottombar_back
                onClick {
                    block(it as BottomBarButton)
                }
            }
        }

        @JvmOverloads
        fun generateCancelButton(context: Context, block: (BottomBarButton) -> Unit = { _ -> }): BottomBarButton {
            return BottomBarButton(context, "取消", R.drawable.icon_toolbar_close).apply {
                id = R.id.bottombar_cancel
                onClick {
                    block(it as BottomBarButton)
                }
            }
        }
    }
}
