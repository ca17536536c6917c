/*
 * Builds QMUI bottom list sheets with centered items and a Cancel button, then offers four
 * one-item confirmation sheets on top of that builder. Each of those sheets sets a title and a
 * single item. Its click listener dismisses the sheet through dismissForEPaper before running the
 * caller's action, and the sheet is shown with showForEPaper. The builder is subclassed only when
 * titleConfig is given, to restyle the title view.
 */
package com.tencent.calvaza.ui.bottomsheet

import android.content.Context
import android.view.View
import android.widget.TextView

import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout
import com.tencent.calvaza.ui.R

/**
 * 可取消的ActionSheet
 *
 */
fun Context.cancelAbleActionSheet(titleConfig: ((titleView: TextView) -> Unit)? = null): QMUIBottomSheet.BottomListSheetBuilder =
        (if (titleConfig == null)
            QMUIBottomSheet.BottomListSheetBuilder(this)
        else
            object : QMUIBottomSheet.BottomListSheetBuilder(this) {
                override fun onCreateTitleView(
                    dialog: QMUIBottomSheet,
                    rootLayout: QMUIBottomSheetRootLayout,
                    context: Context
                ): View? {
                    // titleConfig runs only when the base title view is a TextView; any other
                    // view, or null, is returned unchanged.
                    val titleView = super.onCreateTitleView(dialog, rootLayout, context)
                    if (titleView is TextView) {
                        titleConfig(titleView)
                    }
                    return titleView
                }
            }
        )
        .setSkinManager(QMUISkinManager.defaultInstance(this))
        .setGravityCenter(true)
        .setAddCancelBtn(true)
        .setCancelText(getString(R.string.cancel))

/**
 * Returns the shown sheet, as handed back by showForEPaper.
 */
fun Context.showBookMoveOutActionSheet(title: String, action: () -> Unit) =
        cancelAbleActionSheet()
                .setTitle(title)
                .addItem(ActionSheetBookMoveOut(this))
                .setOnSheetItemClickListener { dialog, _, _, _ ->
                    dialog.dismissForEPaper()
                    // The listener ignores which item was tapped, since the sheet holds one item;
                    // the sheet is dismissed before action runs.
                    action()
                }.build().showForEPaper()


fun Context.showCloseActionSheet(title: String, action: () -> Unit) =
        cancelAbleActionSheet()
                .setTitle(title)
                .addItem(ActionSheetClose(this))
                .setOnSheetItemClickListener { dialog, _, _, _ ->
                    dialog.dismissForEPaper()
                    action()
                }.build().showForEPaper()

/**
 * Unlike the other helpers, the title comes from the logout_tips string, not from a parameter.
 */
fun Context.showLogoutActionSheet(action: () -> Unit) =
        cancelAbleActionSheet()
                .setTitle(getString(R.string.logout_tips))
                .addItem(ActionSheetLogout(this))
                .setOnSheetItemClickListener { dialog, _, _, _ ->
                    dialog.dismissForEPaper()
                    action()
                }.build().showForEPaper()

fun Context.showOpenActionSheet(title: String, action: () -> Unit) =
        cancelAbleActionSheet()
                .setTitle(title)
                .addItem(ActionSheetOpen(this))
                .setOnSheetItemClickListener { dialog, _, _, _ ->
                    dialog.dismissForEPaper()
                    action()
                }.build().showForEPaper()
