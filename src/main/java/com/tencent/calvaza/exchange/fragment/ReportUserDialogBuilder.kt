/*
 * Builds a QMUI dialog for reporting a user, with a title and prompt, a checklist of one row per
 * accuse item from UserAccuseHelper, and a cancel/confirm bar. onCreateContent lays out the views
 * and keeps the empty option container in mGroup. It then fills that container through
 * ReportOptionsAdapter, which creates an ItemView for each item and sets its title. Each row holds
 * its own ticked state in its checkbox image. On confirm, the rows are read back by position,
 * matched to the helper's item list, and the chosen items are handed to actionListener.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.qmuiteam.qmui.widget.n
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feedback.UserAccuseHelper
import com.tencent.calvaza.feedback.model.UserAccuseItem
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReportUserDialogBuilder(context: Context, user: User) : QMUIDialogBuilder<ReportUserDialogBuilder>(context) {
    /**
     * Assigned only while onCreateContent builds the button bar, along with actionBtn, so reading
     * either before the content is created throws.
     */
    lateinit var cancelBtn: QMUIAlphaTextView
    lateinit var actionBtn: QMUIAlphaTextView
    /**
     * Holds one ItemView per accuse item. It is assigned inside the layout block and read by both
     * the adapter and the confirm handler.
     */
    lateinit var mGroup: LinearLayout
    lateinit var mAdapter: ReportOptionsAdapter
    var context: Context
    /**
     * Receives both button taps; while it is null, tapping either button has no effect from this
     * code.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onClickCancel(dialog: QMUIDialog)
        fun onClickConfirm(dialog: QMUIDialog, accuseItem: List<UserAccuseItem>)
    }

    init {
        this.context = context
    }

    /**
     * Builds the header, the option container and the button bar in that order. The adapter is
     * created only afterwards, because it needs mGroup, which is assigned inside the layout block.
     */
    override fun onCreateContent(dialog: QMUIDialog, parent: ViewGroup, context: Context) {
        parent.linearLayout {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dip(34), 0, 0)
            linearLayout {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                ankoView({ WRTextView(it) }, 0) {
                    textSize = 24f
                    textColor = ContextCompat.getColor(context, R.color.config_color_gray_0)
                    text = "举报用户"
                }.lparams(width = wrapContent, height = wrapContent)
                ankoView({ WRTextView(it) }, 0) {
                    textSize = 12f
                    textColor = ContextCompat.getColor(context, R.color.config_color_gray_6)
                    text = "请选择举报的原因"
                }.lparams(width = wrapContent, height = wrapContent){
                    topMargin = dip(4)
                }
            }.lparams(width = matchParent, height = wrapContent)
            linearLayout {
                orientation = LinearLayout.VERTICAL
                setPadding(0, dip(18), 0, dip(24))
                // Captures this still-empty container so the adapter can fill it with rows after
                // layout.
                mGroup = this
            }
            linearLayout {
                orientation = LinearLayout.HORIZONTAL
                background = UIUtil.DrawableTools.getCommonGradientButtonBackgroundDrawable()
                ankoView({ QMUIAlphaTextView(it) }, 0) {
                    cancelBtn = this
                    textSize = 15f
                    textColor = ContextCompat.getColor(context, R.color.config_color_white)
                    text = resources.getString(R.string.cancel)
                    gravity = Gravity.CENTER
                    setChangeAlphaWhenPress(true)
                    setOnClickListener {
                        // Hands the listener the dialog this builder created.
                        actionListener?.onClickCancel(mDialog)
                    }
                }.lparams(width = 0, height = matchParent) {
                    weight = 1f
                }
                ankoView({ QMUIAlphaTextView(it) }, 0) {
                    actionBtn = this
                    textSize = 15f
                    textColor = ContextCompat.getColor(context, R.color.config_color_white)
                    text = resources.getString(R.string.confirm)
                    gravity = Gravity.CENTER
                    setChangeAlphaWhenPress(true)
                    setOnClickListener {
                        // Collects ticked items by position, taking child i to show
                        // userAccuseItems[i].
                        val accuseItems = arrayListOf<UserAccuseItem>()
                        // option views are added in the same order as the accuse items
                        for (index in 0..mGroup.childCount) {
                            (mGroup.getChildAt(index) as? ItemView)?.run {
                                // The bounds check stops a child index with no matching item from
                                // indexing past the list. For example, with three items where the
                                // first and third rows are ticked, the result holds the items at
                                // indices 0 and 2, in that order.
                                if (index >= 0 && index < UserAccuseHelper.getHelper().userAccuseItems.size && selected) {
                                    accuseItems.add(UserAccuseHelper.getHelper().userAccuseItems[index])
                                }
                            }
                        }
                        // The listener receives an empty list when no row is ticked.
                        actionListener?.onClickConfirm(mDialog, accuseItems)
                    }
                }.lparams(width = 0, height = matchParent) {
                    weight = 1f
                }
            }.lparams(width = matchParent, height = dip(52))
        }
        mAdapter = ReportOptionsAdapter(context, mGroup)
        mAdapter.clear()
        // Items are added in the helper's list order, which the confirm handler's index lookup
        // depends on.
        UserAccuseHelper.getHelper().userAccuseItems.forEach {
            mAdapter.addItem(it)
        }
        mAdapter.setup()
    }

    /**
     * A single checklist row, made of a title that takes the spare width and a checkbox icon at
     * the end. Tapping anywhere on the row flips the icon's selected state, and that flag is the
     * only record of whether the row is chosen.
     */
    class ItemView(context: Context) : _WRLinearLayout(context) {
        var textView: WRTextView
        var imageView: WRStateListImageView

        init {
            orientation= HORIZONTAL
            val size = dip(24)
            val hSize = dip(14)
            setPadding(size, hSize, size, hSize)
            textView = ankoView({ WRTextView(it) }, 0) {
                textSize = 15f
                textColor = ContextCompat.getColor(context, R.color.config_color_gray_0)
            }.lparams(width = 0, height = wrapContent) {
                weight = 1f
            }
            imageView = ankoView({ WRStateListImageView(it) }, 0) {
                updateDrawable(g.w(context, R.drawable.qmui_icon_checkbox_normal), g.w(context, R.drawable.qmui_icon_checkbox_checked))
            }.lparams(width = wrapContent, height = wrapContent) {
                leftMargin = size
                gravity = Gravity.CENTER_VERTICAL
            }
            setOnClickListener {
                imageView.isSelected = !imageView.isSelected
            }
        }

        fun render(userItem: UserAccuseItem) {
            textView.text = userItem.accuseTitle
        }

        /**
         * Reads the checkbox's selected flag, which row taps toggle.
         */
        val selected:Boolean
            get() = imageView.isSelected
    }

    /**
     * Turns each UserAccuseItem into an ItemView placed inside parentView.
     */
    class ReportOptionsAdapter(context: Context, parentView: ViewGroup) : n<UserAccuseItem, ItemView>(parentView) {
        var context:Context
        init {
            this.context = context
        }

        override fun createView(parentView: ViewGroup): ItemView {
            return ItemView(parentView.context)
        }

        /**
         * Sets only the title and leaves the view's ticked state unchanged.
         */
        override fun bind(item: UserAccuseItem, view: ItemView, position: Int) {
            view.render(item)
        }
    }
}
