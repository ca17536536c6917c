/*
 * Shows QMUI dialogs as Rx Observables: each method fills a builder, wires every button to dismiss
 * the dialog and emit its value on a PublishSubject, and returns that subject with the dialog
 * created and shown inside doOnSubscribe on the main thread. Dismissal, by a button or any other
 * way, completes the subject, so a subscriber receives at most the one pressed value and then
 * completion.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.LinearLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBlockBuilder
import com.tencent.calvaza.util.rxutilies.TransformerOnce
import com.tencent.calvaza.ui.dialog.showForEPaper
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

object DialogHelper {
    /**
     * Emits the text of the pressed button; the result then passes through a TransformerOnce built
     * from the title.
     */
    fun showTitleMessageDialog(context: Context, title: String, msg: String, vararg itemStr: String): Observable<String> {
        val builder = QMUIDialog.MessageDialogBuilder(context)
        val item = PublishSubject.create<String>()
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setChangeAlphaForPressOrDisable(false)
        for (str in itemStr) {
            // Android delivers the dismiss listener later through the dialog's handler, so the
            // onNext below still reaches subscribers before the onCompleted fired by that
            // listener.
            builder.addAction(str, QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                item.onNext(str)
            })
        }
        // Showing inside doOnSubscribe means no click can happen before someone subscribes, which
        // matters because a PublishSubject does not replay values emitted earlier.
        return item.doOnSubscribe {
            builder.create().showForEPaper().setOnDismissListener {
                item.onCompleted()
            }
        }.subscribeOn(AndroidSchedulers.mainThread()).compose(TransformerOnce(title))
    }

    /**
     * Emits the string resource id of the chosen menu item, and sets the builder's action
     * container to horizontal orientation.
     */
    fun showMenuDialog(context: Context, vararg itemResId: Int): Observable<Int> {
        val builder = QMUIDialog.MenuDialogBuilder(context)
        val item = PublishSubject.create<Int>()
        builder.setChangeAlphaForPressOrDisable(false)
        builder.setActionContainerOrientation(LinearLayout.HORIZONTAL)
        for (resId in itemResId) {
            builder.addItem(context.resources.getString(resId), DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                item.onNext(resId)
            })
        }
        return item.doOnSubscribe {
            builder.create().showForEPaper().setOnDismissListener { item.onCompleted() }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    fun showMessageDialog(context: Context, message: String, vararg actions: QMUIDialogAction): Observable<Int> {
        val builder = QMUIDialog.MessageDialogBuilder(context)
        val item = PublishSubject.create<Int>()
        builder.setMessage(message)
        actions.forEach {
            // Each action is identified by its hashCode, so callers match the emitted Int against
            // hashCode() of the actions they passed in.
            it.onClick { dialog, _ ->
                dialog.dismiss()
                item.onNext(it.hashCode())
            }
            builder.addAction(it)
        }
        return item.doOnSubscribe {
            builder.create().showForEPaper().setOnDismissListener { item.onCompleted() }
        }.subscribeOn(AndroidSchedulers.mainThread()).compose(TransformerOnce(message))
    }

    /**
     * props is read in step with itemResId, so it needs at least as many entries as there are ids,
     * or the loop throws ArrayIndexOutOfBoundsException.
     */
    fun showMessageBlockDialog(context: Context, props: Array<Int>, title: String, message: String, vararg itemResId: Int): Observable<Int> {
        val builder = QMUIDialogBlockBuilder(context)
        val item = PublishSubject.create<Int>()
        builder.setTitle(title)
                .setChangeAlphaForPressOrDisable(false)
                .setActionDivider(1, R.color.black, 0, 0)
                .setContent(message)
        var index = 0
        val resIt = itemResId.iterator()
        while (resIt.hasNext()) {
            val resId = resIt.next()
            builder.addAction(0, resId, props[index]) { dialog, _ ->
                dialog.dismiss()
                item.onNext(resId)
            }
            index++
        }
        return item.doOnSubscribe {
            builder.create().showForEPaper().setOnDismissListener { item.onCompleted() }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits the resource id of the pressed button; button labels are given as resource ids and
     * piped through TransformerOnce built from the message.
     */
    fun showMessageDialog(context: Context, message: String, vararg itemResId: Int): Observable<Int> {
        val builder = QMUIDialog.MessageDialogBuilder(context)
        val item = PublishSubject.create<Int>()
        builder.setMessage(message)
        for (resId in itemResId) {
            builder.addAction(resId, QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                item.onNext(resId)
            })
        }
        return item.doOnSubscribe {
            builder.create().showForEPaper().setOnDismissListener { item.onCompleted() }
        }.subscribeOn(AndroidSchedulers.mainThread()).compose(TransformerOnce(message))
    }

    /** Same as the vararg form, for callers that hand the button texts over as one `intArrayOf(...)`. */
    @JvmName("showMessageDialogWithIds")
    fun showMessageDialog(context: Context, message: String, itemResIds: IntArray): Observable<Int> =
            showMessageDialog(context, message, *itemResIds)
}
