/*
 * Builds the bookshelf's top bar in code. It has a bold title at the bottom-left and, on the
 * right, an import button and a select button, each an icon and label inside a full-height
 * clickable wrapper. All three constructors add the same children with the same constraints, most
 * of them tied to the title's bottom edge; the views themselves come from property initializers
 * that run before any constructor body. cancelMode() switches to a selection layout: the button
 * rows go away, and a cancel label, a select-all label and the centered selectCountView appear.
 * The import button opens ImportGuideDialog itself, while the other three taps go to handlers set
 * through the onXxx setters.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView
import com.tencent.calvaza.util.WRCoverSizeCalculator
import com.tencent.calvaza.util.WRLog
import kotlin.math.roundToInt
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ShelfToolBar : QMUIConstraintLayout {
    /**
     * Log tag, used only when the import dialog cannot be shown.
     */
    private val TAG = "ShelfToolBar"
    /**
     * These handlers stay null until the matching setter runs. The click listeners call them with
     * ?.invoke(), so a tap before registration does nothing.
     */
    private var onCancelClick: (() -> Unit)? = null
    private var onEditClick: (() -> Unit)? = null
    private var onSelectAllClick: (() -> Unit)? = null
    /**
     * The title's id is generated here, during property initialization, because the other views'
     * bottomToBottom constraints read it in the constructors.
     */
    private val titleView = SiYuanSongTiHeavyTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        // The size 24 passes through FontSizeManager.toFontSize inside fontAdaptive instead of
        // being set directly; every label below does the same with 17.
        with(FontSizeManager) { fontAdaptive { textSize = FontSizeManager.toFontSize(24f) } }
        textColor = Color.BLACK
        text = "书架"
    }
    private val horButtonPadding = context.dip(6)
    /**
     * Used as the title's bottom margin and also added to 6dp for the button labels' bottom
     * margins, so those labels sit a fixed 6dp above the title's offset.
     */
    private val titleViewBottomMargin = context.dip(8)

    /**
     * Outer wrapper for the import button. It is added with full parent height and takes the
     * click, while the inner container only draws; Gravity.BOTTOM keeps that container at the
     * wrapper's bottom.
     */
    private val uploadContainerClickDelegate = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        gravity = Gravity.BOTTOM
    }
    /**
     * Horizontal row holding the import icon and label, drawn on the shared eink state background.
     */
    private val uploadContainer = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
    }
    private val uploadIcon = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        // The !! makes a missing icon resource fail here, while the view is being constructed.
        val normalIcon = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_bookshelf_import)!!
        val pressedIcon = Drawables.getDrawable(
            context,
            com.tencent.calvaza.eink.R.drawable.icon_bookshelf_import,
            android.R.color.white
        )
        // The disabled variant calls mutate() so the drawable has its own state before its alpha
        // changes. (255 * 0.5).roundToInt() rounds 127.5 up to 128, about half opacity.
        val disabledIcon =
            Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_bookshelf_import)!!.mutate()
                .apply {
                    alpha = (255 * 0.5).roundToInt()
                }
        // A StateListDrawable shows the first entry whose states match. The disabled entry comes
        // first, so a disabled view that is pressed still looks dimmed; pressed comes second, and
        // the empty set last catches every other state.
        setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disabledIcon)
            addState(intArrayOf(android.R.attr.state_pressed), pressedIcon)
            addState(intArrayOf(), normalIcon)

        })

    }
    /**
     * includeFontPadding = false and bottom gravity keep the glyphs tight to the bottom of the
     * label. The color comes from a state list, so it can follow the view's state.
     */
    private val uploadTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        with(FontSizeManager) { fontAdaptive { textSize = FontSizeManager.toFontSize(17f) } }
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        setTypeface(Typeface.DEFAULT_BOLD)
        text = "导入"
    }
    /**
     * Same wrapper pattern as the import button, here for the select button; it is also the view
     * the import wrapper is chained to.
     */
    private val selectContainerClickDelegate = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        gravity = Gravity.BOTTOM
    }
    private val selectContainer = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
    }
    /**
     * Built the same way as uploadIcon: normal, white pressed and half-alpha disabled versions of
     * the select icon.
     */
    private val selectIcon = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        val normalIcon = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_bookshelf_select)!!
        val pressedIcon = Drawables.getDrawable(
            context,
            com.tencent.calvaza.eink.R.drawable.icon_bookshelf_select,
            android.R.color.white
        )
        val disableIcon =
            Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_bookshelf_select)!!.mutate().apply {
                alpha = (255 * 0.5).roundToInt()
            }
        setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disableIcon)
            addState(intArrayOf(android.R.attr.state_pressed), pressedIcon)
            addState(intArrayOf(), normalIcon)
        })
    }
    private val selectTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        with(FontSizeManager) { fontAdaptive { textSize = FontSizeManager.toFontSize(17f) } }
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        setTypeface(Typeface.DEFAULT_BOLD)
        text = "选择"
    }

    /**
     * Starts GONE and is only shown by cancelMode(). The container, not the label, takes the
     * click, and its 24dp left padding widens the tap area to the left of the label.
     */
    private val cancelTextContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setPadding(context.dip(24), 0, 0, 0)
        visibility = View.GONE
        onClick {
            onCancelClick?.invoke()
        }
    }
    private val cancelTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        with(FontSizeManager) { fontAdaptive { textSize = FontSizeManager.toFontSize(17f) } }
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        // The toStateList call is given a separate black drawable for the pressed state, so the
        // white background changes while the label is held.
        background =
            ColorDrawable(
                Color.WHITE
            ).toStateList(pressedBackgroundSet = ColorDrawable(Color.BLACK))
        setTypeface(Typeface.DEFAULT_BOLD)
        text = "取消"
    }

    /**
     * Unlike the cancel container, this one starts visible, but its label starts GONE, so nothing
     * is drawn until cancelMode() shows the label. Its padding is on the right, mirroring the
     * cancel container on the other side.
     */
    private val selectAllTextContainer = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setPadding(0, 0, context.dip(24), 0)
        onClick {
            onSelectAllClick?.invoke()
        }
    }
    private val selectAllTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        with(FontSizeManager) { fontAdaptive { textSize = FontSizeManager.toFontSize(17f) } }
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        background = ColorDrawable(
            Color.WHITE
        ).toStateList(pressedBackgroundSet = ColorDrawable(Color.BLACK))
        setTypeface(Typeface.DEFAULT_BOLD)
        text = "全选"
        visibility = View.GONE
    }
    /**
     * Public so callers can set the count text. It shows a single line and cuts long text with an
     * end ellipsis inside the width its constraints allow.
     */
    val selectCountView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        with(FontSizeManager) { fontAdaptive { textSize = FontSizeManager.toFontSize(17f) } }
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        includeFontPadding = false
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        setTypeface(Typeface.DEFAULT_BOLD)
        text = "书架"
        visibility = View.GONE
    }


    /**
     * The property initializers and the init block have already run, so every view and generated
     * id used below exists before the first addView.
     */
    constructor(context: Context) : super(context) {
        addView(
            titleView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = constraintParentId
                bottomToBottom = constraintParentId
                bottomMargin = titleViewBottomMargin
            }
        )
        // apply returns the container itself, so uploadGroup is uploadContainer after its icon and
        // label are added.
        val uploadGroup = uploadContainer.apply {
            addView(uploadIcon)
            addView(
                uploadTextView,
                LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftMargin = context.dip(4)
                }
            )
        }
        uploadContainerClickDelegate.addView(
            uploadGroup,
            LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                // The division happens after conversion: at density 2.0, dip(24) is 48 px, so this
                // is 24 px. With the select group's equal left margin, the two buttons end up
                // dip(24) apart.
                rightMargin = context.dip(24) / 2
                leftMargin = context.dip(20)
                // At density 2.0 this is 12 + 16 = 28 px, which matches the bottom offset used by
                // the cancel and select-all labels.
                bottomMargin = context.dip(6) + titleViewBottomMargin
            }
        )
        uploadContainerClickDelegate.onClick {
            // The dialog needs a FragmentManager, so it is shown only when the app's current
            // activity is a FragmentActivity. Any other activity, or null, is only logged.
            val activity = WRApplicationContext.sharedInstance().currentActivity
            if (activity is FragmentActivity) {
                ImportGuideDialog(context).show(
                    activity.supportFragmentManager,
                    ImportGuideDialog::class.simpleName
                )
            } else {
                WRLog.log(Log.INFO, TAG, "show ImportGuideDialog fail activity=$activity")
            }
        }
        addView(
            uploadContainerClickDelegate,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = titleView.id
                // This refers to the select wrapper before that wrapper is added. The id was fixed
                // when the field was built and ConstraintLayout resolves ids at layout time, so
                // the order of these addView calls does not affect it.
                rightToLeft = selectContainerClickDelegate.id
            }
        )

        val selectGroup = selectContainer.apply {
            addView(selectIcon)
            addView(
                selectTextView,
                LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftMargin = context.dip(4)
                }
            )
        }

        selectContainerClickDelegate.addView(
            selectGroup,
            LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftMargin = context.dip(24) / 2
                bottomMargin = context.dip(6) + titleViewBottomMargin
            }
        )
        // Only forwards to the registered edit handler; the tap itself does not change the bar's
        // layout.
        selectContainerClickDelegate.onClick {
            onEditClick?.invoke()
        }
        addView(
            selectContainerClickDelegate,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = titleView.id
                // The select wrapper is pinned to the right edge, and the import wrapper hangs off
                // its left side.
                rightToRight = constraintParentId
            }
        )

        cancelTextContainer.addView(
            cancelTextView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                // The cancel label sits at the bottom-right of its container, at the same bottom
                // offset as the button rows.
                bottomMargin = context.dip(6) + titleViewBottomMargin
                bottomToBottom = constraintParentId
                rightToRight = constraintParentId
            }
        )
        addView(
            cancelTextContainer,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                // Occupies the same right edge as the select wrapper; cancelMode() hides the
                // select row and shows this container.
                bottomToBottom = (titleView.id)
                rightToRight = constraintParentId
            }
        )
        selectAllTextContainer.addView(
            selectAllTextView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomMargin = context.dip(6) + titleViewBottomMargin
                bottomToBottom = constraintParentId
                // The select-all label sits at the bottom-left of its container, mirroring the
                // cancel label.
                leftToLeft = constraintParentId
            }
        )
        addView(
            selectAllTextContainer,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = (titleView.id)
                leftToLeft = constraintParentId
            }
        )
        addView(
            selectCountView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomToBottom = (titleView.id)
                // alignParentHor constrains both sides to the parent. With constrainedWidth true,
                // the wrap_content width cannot grow past the space between the 70dp margins,
                // which lets the end ellipsis take effect.
                alignParentHor()
                constrainedWidth = true
                // Only 6dp here, without titleViewBottomMargin, unlike the labels inside the
                // containers.
                bottomMargin = context.dip(6)
                leftMargin = context.dip(70)
                rightMargin = context.dip(70)
            }
        )

    }

    /**
     * Constructor used for layout inflation. Its body repeats the first constructor step for step,
     * so a layout change has to be made in all three.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addView(
            titleView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = constraintParentId
                bottomToBottom = constraintParentId
                bottomMargin = titleViewBottomMargin
            }
        )
        val uploadGroup = uploadContainer.apply {
            addView(uploadIcon)
            addView(
                uploadTextView,
                LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftMargin = context.dip(4)
                }
            )
        }
        uploadContainerClickDelegate.addView(
            uploadGroup,
            LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                rightMargin = context.dip(24) / 2
                leftMargin = context.dip(20)
                bottomMargin = context.dip(6) + titleViewBottomMargin
            }
        )
        // Same import handling as in the first constructor: the dialog is shown only for a
        // FragmentActivity; otherwise the attempt is logged.
        uploadContainerClickDelegate.onClick {
            val activity = WRApplicationContext.sharedInstance().currentActivity
            if (activity is FragmentActivity) {
                ImportGuideDialog(context).show(
                    activity.supportFragmentManager,
                    ImportGuideDialog::class.simpleName
                )
            } else {
                WRLog.log(Log.INFO, TAG, "show ImportGuideDialog fail activity=$activity")
            }
        }
        addView(
            uploadContainerClickDelegate,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = titleView.id
                rightToLeft = selectContainerClickDelegate.id
            }
        )

        val selectGroup = selectContainer.apply {
            addView(selectIcon)
            addView(
                selectTextView,
                LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftMargin = context.dip(4)
                }
            )
        }

        selectContainerClickDelegate.addView(
            selectGroup,
            LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftMargin = context.dip(24) / 2
                bottomMargin = context.dip(6) + titleViewBottomMargin
            }
        )
        selectContainerClickDelegate.onClick {
            onEditClick?.invoke()
        }
        addView(
            selectContainerClickDelegate,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = titleView.id
                rightToRight = constraintParentId
            }
        )

        cancelTextContainer.addView(
            cancelTextView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomMargin = context.dip(6) + titleViewBottomMargin
                bottomToBottom = constraintParentId
                rightToRight = constraintParentId
            }
        )
        addView(
            cancelTextContainer,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = (titleView.id)
                rightToRight = constraintParentId
            }
        )
        selectAllTextContainer.addView(
            selectAllTextView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomMargin = context.dip(6) + titleViewBottomMargin
                bottomToBottom = constraintParentId
                leftToLeft = constraintParentId
            }
        )
        addView(
            selectAllTextContainer,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = (titleView.id)
                leftToLeft = constraintParentId
            }
        )
        addView(
            selectCountView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomToBottom = (titleView.id)
                alignParentHor()
                constrainedWidth = true
                bottomMargin = context.dip(6)
                leftMargin = context.dip(70)
                rightMargin = context.dip(70)
            }
        )

    }

    /**
     * Constructor with a default style attribute; it builds the same child setup as the other two.
     */
    constructor(
        context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        addView(
            titleView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = constraintParentId
                bottomToBottom = constraintParentId
                bottomMargin = titleViewBottomMargin
            }
        )
        val uploadGroup = uploadContainer.apply {
            addView(uploadIcon)
            addView(
                uploadTextView,
                LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftMargin = context.dip(4)
                }
            )
        }
        uploadContainerClickDelegate.addView(
            uploadGroup,
            LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                rightMargin = context.dip(24) / 2
                leftMargin = context.dip(20)
                bottomMargin = context.dip(6) + titleViewBottomMargin
            }
        )
        uploadContainerClickDelegate.onClick {
            val activity = WRApplicationContext.sharedInstance().currentActivity
            if (activity is FragmentActivity) {
                ImportGuideDialog(context).show(
                    activity.supportFragmentManager,
                    ImportGuideDialog::class.simpleName
                )
            } else {
                WRLog.log(Log.INFO, TAG, "show ImportGuideDialog fail activity=$activity")
            }
        }
        addView(
            uploadContainerClickDelegate,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = titleView.id
                rightToLeft = selectContainerClickDelegate.id
            }
        )

        val selectGroup = selectContainer.apply {
            addView(selectIcon)
            addView(
                selectTextView,
                LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    leftMargin = context.dip(4)
                }
            )
        }

        selectContainerClickDelegate.addView(
            selectGroup,
            LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftMargin = context.dip(24) / 2
                bottomMargin = context.dip(6) + titleViewBottomMargin
            }
        )
        // Same forwarding to onEditClick as in the other constructors.
        selectContainerClickDelegate.onClick {
            onEditClick?.invoke()
        }
        addView(
            selectContainerClickDelegate,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = titleView.id
                rightToRight = constraintParentId
            }
        )

        cancelTextContainer.addView(
            cancelTextView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomMargin = context.dip(6) + titleViewBottomMargin
                bottomToBottom = constraintParentId
                rightToRight = constraintParentId
            }
        )
        addView(
            cancelTextContainer,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = (titleView.id)
                rightToRight = constraintParentId
            }
        )
        selectAllTextContainer.addView(
            selectAllTextView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomMargin = context.dip(6) + titleViewBottomMargin
                bottomToBottom = constraintParentId
                leftToLeft = constraintParentId
            }
        )
        addView(
            selectAllTextContainer,
            ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                bottomToBottom = (titleView.id)
                leftToLeft = constraintParentId
            }
        )
        addView(
            selectCountView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomToBottom = (titleView.id)
                alignParentHor()
                constrainedWidth = true
                bottomMargin = context.dip(6)
                leftMargin = context.dip(70)
                rightMargin = context.dip(70)
            }
        )
    }

    init {
        // Runs before any constructor body, so every constructor gets the coverBgMargin horizontal
        // padding. The parent-edge constraints above are measured inside this padding.
        setPadding(WRCoverSizeCalculator.coverBgMargin, 0, WRCoverSizeCalculator.coverBgMargin, 0)

    }

    /**
     * Switches to the selection layout. It hides the import and select rows and shows the cancel
     * container, the count view and the select-all label.
     */
    fun cancelMode() {
        selectContainer.visibility = View.GONE
        uploadContainer.visibility = View.GONE
        cancelTextContainer.visibility = View.VISIBLE
        selectCountView.visibility = View.VISIBLE
        selectCountView.visibility = View.VISIBLE
        selectAllTextView.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the title measured in place. The other views are
        // constrained to its bottom edge, and ConstraintLayout would collapse a GONE view and move
        // that anchor.
        titleView.visibility = View.INVISIBLE
    }

    /**
     * Replaces any earlier handler; only the most recent block runs.
     */
    fun onCancelClick(block: () -> Unit) {
        onCancelClick = block
    }

    fun onEditClick(block: () -> Unit) {
        onEditClick = block
    }

    fun onSelectAllClick(block: () -> Unit) {
        onSelectAllClick = block
    }

    /**
     * Only the label text changes. No selection state is kept here, so the caller passes in
     * whether everything is selected each time.
     */
    fun updateSelectAll(all: Boolean) {
        if (all) {
            selectAllTextView.text = "取消全选"
        } else {
            selectAllTextView.text = "全选"
        }
    }

}
