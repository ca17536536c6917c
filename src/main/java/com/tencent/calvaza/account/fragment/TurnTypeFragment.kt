/*
 * Shows the page-turn setting as two mutually exclusive rows, horizontal and vertical, each marked
 * by a checkmark. Tapping a row calls update, which flips both checkmarks and stores the choice in
 * AccountSettingManager. The initial marks are set from the stored value once the rows are built.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class TurnTypeFragment: BaseSettingFragment(0) {
    /**
     * Both rows are assigned in onCreateDetail, and update reads them, so update must not run
     * before that.
     */
    private lateinit var horItemView: ItemView
    private lateinit var verItemView: ItemView

    private fun createCustomItemView(title: Int): ItemView {
        return ItemView(context).apply {
            setText(getString(title))
        }
    }

    /**
     * Sets one mark visible and the other gone. For example, update(true) shows the vertical check
     * and hides the horizontal one. Only the vertical choice is logged.
     */
    private fun update(isVertical: Boolean) {
        horItemView.toggleCheck(!isVertical)
        verItemView.toggleCheck(isVertical)
        AccountSettingManager.getInstance().setLayoutPageVertically(isVertical)
        if (isVertical) {
            OsslogCollect.logReport(OsslogDefine.Setting.SETTING_PAGETURNUPDOWN)
        }
    }

    override fun initTopBar() {
        mTopBar.run {
            setTitle(R.string.setting_reading_pageturn_type)
            addLeftBackImageButton().run {
                setOnClickListener { popBackStack() }
            }
        }
    }

    override fun onCreateDetail(baseView: View) {
        horItemView = createCustomItemView(R.string.setting_reading_pageturn_animation_horizontal)
        verItemView = createCustomItemView(R.string.setting_reading_pageturn_animation_vertical)
        QMUIGroupListView.a(activity).run {
            a(horItemView) { update(false) }
            a(verItemView) { update(true) }
            a(false)
            a(mGroupListView)
        }
        // Restores the marks from the stored setting, since both rows start with their check
        // hidden.
        val layoutPageVertical = AccountSettingManager.getInstance().isLayoutPageVertically()
        horItemView.toggleCheck(!layoutPageVertical)
        verItemView.toggleCheck(layoutPageVertical)
    }

    class ItemView(context: Context): QMUICommonListItemView(context) {
        /**
         * Declared before init, so it already exists when init adds it as the custom accessory.
         */
        val checkView =
            AppCompatImageView(context).apply {
                setImageResource(com.tencent.calvaza.ui.R.drawable.icon_checkmark)
            }

        fun toggleCheck(check: Boolean) {
            checkView.visibility = if (check) View.VISIBLE else View.GONE
        }

        init {
            orientation = QMUICommonListItemView.VERTICAL
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h.b(
                context, 56)
            )
            accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM
            addAccessoryCustomView(checkView)
            // Hidden by default; the owning fragment decides which row shows its check.
            checkView.visibility = View.GONE
        }
    }
}
