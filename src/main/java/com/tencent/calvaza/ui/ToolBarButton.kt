/*
 * Builds a toolbar button as a constraint layout holding an image and an optional single-line bold
 * label, laid out either as image-above-text (vertical) or image-then-text in a packed chain
 * (horizontal). The orientation is fixed at construction and only read afterwards, so it decides
 * padding, constraints and how gravity changes behave. Both children copy the parent's drawable
 * state, so pressing, selecting or disabling the button switches the background, label colour and
 * image through their state lists together. The label stays hidden until setText gives it
 * non-empty text, and setStateListImage supplies the image states.
 */
package com.tencent.calvaza.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.isLargeDevice
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.modifyConstraintLayoutParam
import org.jetbrains.anko.wrapContent
import kotlin.math.roundToInt
import android.view.ViewManager

@SuppressLint("ViewConstructor")
class ToolBarButton(context: Context, mOrientation: Int = LinearLayout.VERTICAL, imgSize: Int? = null) : _QMUIConstraintLayout(context) {

    /**
     * Only read after construction, so orientation cannot be switched on an existing button.
     */
    private var mOrientation: Int = mOrientation
    val imageView: WRStateListImageView
    val textView: WRTextView

    init {
        // Pressed shows black, every other state white; the label and pressed image use white so
        // they stay visible on the black pressed background.
        background = Drawables.getDrawable(context, R.color.white)!!
                .let { normalDrawable -> Drawables.getDrawable(context, R.color.black).let { pressedDrawable -> StateListDrawable().also {
                    with(it) {
                        addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                        addState(intArrayOf(), normalDrawable)
                    }
                }}}

        minWidth = context.dimen(R.dimen.bottombar_button_minWidth)

        if (this.mOrientation == LinearLayout.HORIZONTAL) {
            setPadding(context.dip(8), context.dip(3), context.dip(8), context.dip(4))
        } else {
            setPadding(0, context.dip(8), 0, context.dip(6))
        }

        // The label's id is generated before either child exists because the horizontal image
        // constraint must point at the label before the label is added.
        val textId = QMUIViewHelper.generateViewId()

        imageView = ankoView(::WRStateListImageView, 0) {
            id = QMUIViewHelper.generateViewId()
            // Lets the image follow the button's pressed and enabled state so its
            // StateListDrawable picks the matching drawable.
            isDuplicateParentStateEnabled = true
        }.lparams(width = imgSize ?: context.dimen(R.dimen.bottombar_button_drawableWidth),
                height = imgSize ?: context.dimen(R.dimen.bottombar_button_drawableWidth)) {
            // Horizontal mode forms a packed chain of image and label between the parent's left
            // and right edges; a bias of 0 pushes the pair to the left.
            if (this@ToolBarButton.mOrientation == LinearLayout.HORIZONTAL) {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                rightToLeft = textId
                horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                horizontalBias = 0.0f
            } else {
                alignParent4()
            }
        }
        textView = ankoView(::WRTextView, 0) {
            // Hidden until setText receives non-empty text, so an icon-only button takes no space
            // for the label.
            visibility = View.GONE
            // A StateListDrawable-style lookup takes the first matching entry: pressed gives
            // white, disabled gives the disabled colour, anything else black.
            setTextColor(
                    ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf()),
                            intArrayOf(ContextCompat.getColor(context, R.color.white),
                                    ContextCompat.getColor(context, R.color.disabled),
                                    ContextCompat.getColor(context, R.color.black))))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(11f)
            }
            typeface = Typeface.DEFAULT_BOLD
            setSingleLine()
            isDuplicateParentStateEnabled = true
            id = textId
        }.lparams(width = wrapContent, height = wrapContent){
            if (this@ToolBarButton.mOrientation == LinearLayout.HORIZONTAL) {
                leftToRight = imageView.id
                topToTop = imageView.id
                bottomToBottom = imageView.id
                leftMargin = context.dip(6)
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                // Chain style and bias must match the image's settings, otherwise the chain's head
                // and tail would disagree on packing.
                horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                horizontalBias = 0.0f
            } else {
                leftToLeft = imageView.id
                rightToRight = imageView.id
                topToBottom = imageView.id
                // Large devices get a 1 dp gap under the image instead of 4 dp.
                topMargin = if (resources.isLargeDevice()) {
                    context.dip(1)
                } else {
                    context.dip(4)
                }
            }
        }
    }

    /**
     * The setter marks the layout itself, and a ViewGroup passes setSelected down to its children,
     * so the getter reads the result back from the image.
     */
    var isSelect: Boolean
        get() {
            return imageView.isSelected
        }
        set(select) {
            this.isSelected = select
        }

    /**
     * Moves the image and label pair by setting horizontalBias on both: LEFT 0, CENTER 0.5, RIGHT
     * 1. Any other gravity value leaves the layout unchanged.
     */
    fun changeLayoutHorizontalGravity(gravity: Int) {
        when(gravity) {
            Gravity.LEFT -> {
                imageView.modifyConstraintLayoutParam {
                    horizontalBias = 0.0f
                }
                textView.modifyConstraintLayoutParam {
                    horizontalBias = 0.0f
                }
            }
            Gravity.CENTER -> {
                imageView.modifyConstraintLayoutParam {
                    horizontalBias = 0.5f
                }
                textView.modifyConstraintLayoutParam {
                    horizontalBias = 0.5f
                }
            }
            Gravity.RIGHT -> {
                imageView.modifyConstraintLayoutParam {
                    horizontalBias = 1.0f
                }
                textView.modifyConstraintLayoutParam {
                    horizontalBias = 1.0f
                }
            }
        }
    }

    fun getOrientation() = mOrientation

    /**
     * State order matters because the first matching entry wins: a disabled button shows the
     * half-transparent icon even when pressed, and pressed beats selected, so a pressed, selected
     * button shows the white-tinted icon.
     */
    fun setStateListImage(normal: Int, select: Int) {
        val defaultDrawable = Drawables.getDrawable(context, normal)!!
        val selectably = Drawables.getDrawable(context, normal, R.color.white)
        val selected = Drawables.getDrawable(context, select)!!
        // Mutating before changing alpha keeps the change off other users of the same resource;
        // (0.5 * 255).roundToInt() rounds 127.5 up to 128.
        val disabled = Drawables.getDrawable(context, normal)!!.mutate().apply {
            alpha = (0.5 * 255).roundToInt()
        }
        imageView.setImageDrawable(StateListDrawable().also {
            with(it) {
                addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                addState(intArrayOf(android.R.attr.state_pressed), selectably)
                addState(intArrayOf(android.R.attr.state_selected), selected)
                addState(intArrayOf(), defaultDrawable)
            }
        })
    }

    /**
     * Non-empty text shows the label and drops the image's bottom constraint so the label can sit
     * under or beside it; empty text hides the label and re-pins the image bottom to the parent so
     * the icon centres vertically again.
     */
    fun setText(text: String) {
        if (text.isNotEmpty()) {
            textView.visibility = View.VISIBLE
            imageView.modifyConstraintLayoutParam {
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }
        } else {
            textView.visibility = View.GONE
            imageView.modifyConstraintLayoutParam {
                bottomToBottom = constraintParentId
            }
        }
        this.textView.text = text
        // The text also becomes the image's accessibility description, which is cleared when the
        // text is empty.
        imageView.contentDescription = text
    }

    /**
     * Same state order as the resource-id overload: disabled, then pressed, then selected, then
     * default.
     */
    fun setStateListImage(normalDrawable: Drawable, selectedDrawable: Drawable) {
        val selectably = normalDrawable.mutate().apply {
            DrawableCompat.setTint(this, ContextCompat.getColor(context, R.color.white))
        }
        val disabled = normalDrawable.mutate().apply {
            alpha = (0.5 * 255).roundToInt()
        }
        val defaultDrawable = normalDrawable
        val stateListDrawable: StateListDrawable = StateListDrawable().also {
            it.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
            it.addState(intArrayOf(android.R.attr.state_pressed), selectably)
            it.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
            it.addState(intArrayOf(), defaultDrawable)
        }
        imageView.setImageDrawable(stateListDrawable)
    }
}

/**
 * Anko DSL builder that creates the button with the given orientation and icon size, adds it to
 * this parent and then runs init on it.
 */
inline fun ViewManager.toolBarButton(orientation: Int = LinearLayout.VERTICAL,
                                     imgSize: Int? = null,
                                     init: ToolBarButton.() -> Unit): ToolBarButton {
    return ankoView({ ToolBarButton(it, orientation, imgSize) }, theme = 0, init = init)
}
