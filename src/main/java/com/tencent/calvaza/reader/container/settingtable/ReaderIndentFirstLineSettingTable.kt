/*
 * Builds a settings panel, anchored to the bottom of its parent, where the reader chooses between
 * flush first lines and indented first lines, with a paragraph-spacing switch inside the indented
 * card. Tapping a card saves indentFirstLine to AccountSettingManager, moves the selected state
 * between the two cards, and redraws the switch. The switch keeps its on/off value in its tag, and
 * its look and clickability depend on whether the indent card is selected. setActionHandler loads
 * the saved values into the views; before that call both cards start unselected. While visible,
 * the panel claims every touch through the TouchInterface hooks, and both the back button and the
 * transparent mask hide it by setting GONE.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.*
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundColor

class ReaderIndentFirstLineSettingTable : QMUIConstraintLayout, TouchInterface {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    internal val TAG = "ReaderIndentFirstLineSettingTable"


    internal var mActionHandler: PageViewActionDelegate? = null

    /**
     * Fill used by both card backgrounds when a card is neither pressed nor selected. It must stay
     * above the drawables, because property initializers run in declaration order and an earlier
     * read would get 0.
     */
    private var unSelectColor = Color.parseColor("#1A000000")

    /**
     * 按下或选中时为黑色背景，否则为浅灰背景
     */
    private val noIndentDrawable =
        StateListDrawable().apply {
            // StateListDrawable uses the first entry whose states match, so the empty set at the
            // end is the fallback, and pressed or selected both give black.
            addState(
                intArrayOf(
                    android.R.attr.state_pressed,
                ),
                ColorDrawable(Color.BLACK),
            )
            addState(
                intArrayOf(
                    android.R.attr.state_selected,
                ),
                ColorDrawable(Color.BLACK),
            )
            addState(
                intArrayOf(),
                ColorDrawable(unSelectColor),
            )
        }

    /**
     * Same states as noIndentDrawable, but a separate instance, because a drawable keeps the state
     * of the view it is attached to and cannot be shared between two backgrounds.
     */
    private val hasIndentDrawable =
        StateListDrawable().apply {
            addState(
                intArrayOf(
                    android.R.attr.state_pressed,
                ),
                ColorDrawable(Color.BLACK),
            )
            addState(
                intArrayOf(
                    android.R.attr.state_selected,
                ),
                ColorDrawable(Color.BLACK),
            )
            addState(
                intArrayOf(),
                ColorDrawable(unSelectColor),
            )
        }

    /**
     * 无缩进 容器
     */
    private val noIndentContainer: QMUIConstraintLayout =
        QMUIConstraintLayout(context).apply {
            // A generated id is needed because the ConstraintLayout params below refer to views by
            // id.
            id = QMUIViewHelper.generateViewId()
            background = noIndentDrawable
            radius = dip(12)
        }


    /**
     * 缩进容器
     */
    private val indentContainer: QMUIConstraintLayout =
        QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            background = hasIndentDrawable
            radius = dip(12)
        }

    /**
     * 无缩进icon
     */
    private val noIndentIcon: AppCompatImageView =
        AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            val normal = Drawables.getDrawable(context, R.drawable.icon_reader_no_indent)!!
            val pressed = Drawables.getDrawable(context, R.drawable.icon_reader_no_indent, android.R.color.white)
            val disabled = Drawables.getDrawable(context, R.drawable.icon_reader_no_indent)!!.mutate().apply {
                alpha = (255 * 0.5).roundToInt()
            }
            val selected = Drawables.getDrawable(context, R.drawable.icon_reader_no_indent, android.R.color.white)
            setImageDrawable(
                StateListDrawable().apply {
                    // The disabled entry comes first, so a disabled icon stays half transparent
                    // even while pressed: 255 * 0.5 = 127.5, which rounds to alpha 128. mutate()
                    // keeps this alpha from reaching other drawables loaded from the same
                    // resource.
                    addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                    addState(intArrayOf(android.R.attr.state_pressed), pressed)
                    // If no selected variant is returned, a selected icon falls through to the
                    // normal entry.
                    if (selected != null) {
                        addState(intArrayOf(android.R.attr.state_selected), selected)
                    }
                    addState(intArrayOf(), normal)
                },
            )
        }


    /**
     * Selected and pressed states reach this text from its card through ViewGroup state dispatch,
     * so its color state list follows the card without being set here.
     */
    internal val noIndentView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "首行顶格"
        setTextColor(ContextCompat.getColorStateList(context,
            com.tencent.qbar.R.color.eink_s_normal_text_color))
        gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        FontSizeManager.fontAdaptive(this) { textSize = 16f }
    }

    /**
     * 缩进icon
     */
    private val hasIndentIcon: AppCompatImageView =
        AppCompatImageView(context).apply {
            // Built the same way as noIndentIcon, from the indent resource.
            id = QMUIViewHelper.generateViewId()
            val normal = Drawables.getDrawable(context, R.drawable.icon_reader_indent)!!
            val pressed = Drawables.getDrawable(context, R.drawable.icon_reader_indent, android.R.color.white)
            val disabled = Drawables.getDrawable(context, R.drawable.icon_reader_indent)!!.mutate().apply {
                alpha = (255 * 0.5).roundToInt()
            }
            val selected = Drawables.getDrawable(context, R.drawable.icon_reader_indent, android.R.color.white)
            setImageDrawable(
                StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disabled)
                    addState(intArrayOf(android.R.attr.state_pressed), pressed)
                    if (selected != null) {
                        addState(intArrayOf(android.R.attr.state_selected), selected)
                    }
                    addState(intArrayOf(), normal)
                },
            )
        }

    /**
     * Its selected state, inherited from indentContainer, is what updateLineSpaceSwitch reads to
     * decide whether the switch is active.
     */
    internal val hasIndentView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "首行缩进"
        setTextColor(ContextCompat.getColorStateList(context,
            com.tencent.qbar.R.color.eink_s_normal_text_color))
        gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        FontSizeManager.fontAdaptive(this) { textSize = 16f }
    }

    private val lineSpaceTitle = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "段间距"
        setTextColor(ContextCompat.getColorStateList(context,
            com.tencent.qbar.R.color.eink_s_normal_text_color))
        gravity = Gravity.CENTER_VERTICAL
        FontSizeManager.fontAdaptive(this) { textSize = 14f }
    }

    /**
     * The UnSelect pair is shown while the no-indent card is chosen and the switch is inactive;
     * the Select pair below is shown while the indent card is chosen.
     */
    private val lineUnSelectSpaceOnDrawable = resources.getDrawable(R.drawable.icon_unselect_switch_on)
    private val lineUnSelectSpaceOffDrawable = resources.getDrawable(R.drawable.icon_unselect_switch_off)

    private val lineSelectSpaceOnDrawable = resources.getDrawable(R.drawable.icon_select_switch_on)
    private val lineSelectSpaceOffDrawable = resources.getDrawable(R.drawable.icon_select_switch_off)

    /**
     * The tag holds the switch value and starts as true. Readers compare it with == true, so any
     * non-Boolean tag counts as off. The 8dp padding widens the touch area and is offset again in
     * the bottom margin below.
     */
    internal val paragraphSpaceSwitch = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        val padding = dip(8)
        setPadding(padding, padding, padding, padding)
        tag = true
        adjustViewBounds = true
    }

    /**
     * 内容容器，带顶部分割线
     */
    private val contentContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        backgroundColor = Color.WHITE
        onlyShowTopDivider(0, 0, dip(1), ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_lighten))
    }


    /**
     * 中间间隔
     */
    private val centerView: QMUILinearLayout =
        QMUILinearLayout(context).apply {
            // A 10dp-wide spacer that the two cards are attached to on either side.
            id = QMUIViewHelper.generateViewId()
            backgroundColor = Color.TRANSPARENT
        }

    /**
     * 底部按钮
     */
    private val bottomBar =
        BottomBar(context).apply {
            id = QMUIViewHelper.generateViewId()
        }

    /**
     * 上方透明遮罩，点击关闭
     */
    private val maskView =
        QMUILinearLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            backgroundColor = Color.TRANSPARENT
            // Hides the whole panel, not only the mask.
            onClick {
                this@ReaderIndentFirstLineSettingTable.visibility = View.GONE
            }
        }

    init {
        // Saves false, then moves the selection before redrawing the switch. updateLineSpaceSwitch
        // reads hasIndentView.isSelected, which only changes once indentContainer's selection has
        // been passed down to it, so redrawing first would pick the wrong drawable set. The switch
        // value itself is passed through unchanged.
        with(noIndentContainer) {
            onClick {
                AccountSettingManager.getInstance().indentFirstLine = false
                noIndentContainer.isSelected = true
                indentContainer.isSelected = false
                updateLineSpaceSwitch(paragraphSpaceSwitch.tag == true)
            }
        }

        // Mirror of the no-indent handler: it saves true and selects the indent card, so the
        // switch becomes clickable.
        with(indentContainer) {
            onClick {
                AccountSettingManager.getInstance().indentFirstLine = true
                noIndentContainer.isSelected = false
                indentContainer.isSelected = true
                updateLineSpaceSwitch(paragraphSpaceSwitch.tag == true)
            }
        }


        /**
         * 段间距控制开关
         */
        with(paragraphSpaceSwitch) {
            // Passes in the opposite of the current tag, so true becomes false and false or a
            // missing tag becomes true. Clicks only reach here while updateLineSpaceSwitch has
            // left the switch clickable.
            onClick {
                updateLineSpaceSwitch(paragraphSpaceSwitch.tag != true)
            }
        }


        with(bottomBar) {
            setButtons(
                listOf(
                    BottomBarButton.generateBackButton(this@ReaderIndentFirstLineSettingTable.context) {
                        this@ReaderIndentFirstLineSettingTable.visibility = View.GONE
                    },
                ),
                BottomBar.BottomBarButtonPosition.Left,
            )
        }
        // Vertical stack: the bottom bar is pinned to the bottom, contentContainer sits on top of
        // it, and the mask fills the rest up to the top, so a tap anywhere above the content hides
        // the panel.
        addView(bottomBar, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })

        noIndentContainer.addView(noIndentIcon,
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = dip(16)
                topMargin = dip(16)
            })


        noIndentContainer.addView(noIndentView, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = noIndentIcon.id
            topToBottom = noIndentIcon.id
            topMargin = dip(10)
        })


        indentContainer.addView(hasIndentIcon, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = dip(16)
            topMargin = dip(16)
        })



        indentContainer.addView(hasIndentView, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = hasIndentIcon.id
            topToBottom = hasIndentIcon.id
            topMargin = dip(10)
        })

        indentContainer.addView(lineSpaceTitle, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = hasIndentIcon.id
            // Pinning both top and bottom to the switch centers the title vertically on it.
            topToTop = paragraphSpaceSwitch.id
            bottomToBottom = paragraphSpaceSwitch.id
        })


        indentContainer.addView(paragraphSpaceSwitch, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            leftToRight = lineSpaceTitle.id
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // 11dp minus the switch's 8dp padding gives a 3dp margin, so the visible icon sits
            // 11dp above the card's bottom edge.
            bottomMargin = dip(11) - dip(8)
        })

        // Both cards are 134dp tall. constrainedWidth keeps the MATCH_PARENT width inside the
        // space between the 20dp left margin and centerView.
        contentContainer.addView(noIndentContainer, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            dip(134)).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            rightToLeft = centerView.id
            constrainedWidth = true
            leftMargin = dip(20)
            topMargin = dip(20)
            bottomMargin = dip(20)
        })

        // Height 0 lets the spacer's height come from its vertical constraints instead of its
        // content.
        contentContainer.addView(centerView, ConstraintLayout.LayoutParams(
            dip(10),
            0).apply {
            alignParentHor()
            topToTop = noIndentView.id
            bottomToBottom = noIndentView.id
        })

        contentContainer.addView(indentContainer, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            dip(134)).apply {
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            // Pinning top and bottom to the no-indent card keeps the two cards level.
            topToTop = noIndentContainer.id
            bottomToBottom = noIndentContainer.id
            leftToRight = centerView.id
            constrainedWidth = true
            rightMargin = dip(20)
        })


        addView(contentContainer, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            alignParentHor()
            bottomToTop = bottomBar.id
        })

        // Height 0, with the top pinned to the parent and the bottom pinned to contentContainer,
        // stretches the mask over all the space above the content.
        addView(maskView, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            0).apply {
            alignParentHor()
            bottomToTop = contentContainer.id
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }


    /**
     * The only place where saved settings are pushed into the views. It must run before the panel
     * is shown, or both cards stay unselected and the switch keeps its initial tag with no image.
     */
    fun setActionHandler(actionHandler: PageViewActionDelegate?) {
        mActionHandler = actionHandler

        // true selects the indent card, false selects the no-indent card, so exactly one card is
        // selected.
        AccountSettingManager.getInstance().indentFirstLine.run {
            // 按当前设置选中对应选项
            noIndentContainer.isSelected = !this
            indentContainer.isSelected = this
        }

        // Falls back to false when the storage instance or its setting is null.
        val paragraphSpaceEnabled =
            ReaderSQLiteStorage.sharedInstance()?.setting?.let { it.paragraphSpaceEnabled }
                ?: false

        // Runs after the card selection above, because the switch's look depends on it.
        updateLineSpaceSwitch(paragraphSpaceEnabled)
    }


    /**
     * Always stores enable in the tag, then picks one of four drawables. For example, with the
     * indent card selected and enable false, the switch becomes clickable and shows
     * lineSelectSpaceOffDrawable; with the no-indent card selected and enable true, it becomes
     * unclickable and shows lineUnSelectSpaceOnDrawable. Clearing isClickable stops its click
     * listener from firing, so the value can only be toggled while indent is chosen.
     */
    internal fun updateLineSpaceSwitch(enable: Boolean) {
        // 是否选中 段间距才真的可以走点击逻辑
        val isClickable = hasIndentView.isSelected
        paragraphSpaceSwitch.tag = enable
        if (isClickable) {
            paragraphSpaceSwitch.isClickable = true
            if (!enable) {
                paragraphSpaceSwitch.setImageDrawable(lineSelectSpaceOffDrawable)
            } else {
                paragraphSpaceSwitch.setImageDrawable(lineSelectSpaceOnDrawable)
            }

        } else {
            paragraphSpaceSwitch.isClickable = false
            if (!enable) {
                paragraphSpaceSwitch.setImageDrawable(lineUnSelectSpaceOffDrawable)
            } else {
                paragraphSpaceSwitch.setImageDrawable(lineUnSelectSpaceOnDrawable)
            }
        }
    }


    /**
     * While visible the panel claims every event, so touches do not reach whatever lies behind it;
     * once hidden it falls back to the default behaviour.
     */
    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (visibility == View.VISIBLE) {
            return true
        }
        return super.interceptTouch(ev)
    }

    /**
     * Feeds the event into normal view dispatch, so the cards, switch, mask and back button get
     * their clicks.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun cancel() {
        // The qualified super call selects TouchInterface's own implementation.
        super<TouchInterface>.cancel()
    }

    /**
     * Delegates unchanged to the inherited implementation.
     */
    override fun resetTouch() {
        super.resetTouch()
    }

    /**
     * Delegates unchanged to the inherited implementation.
     */
    override fun iteratorIntercept(event: MotionEvent): Boolean {
        return super.iteratorIntercept(event)
    }
}
