/*
 * Shows a placeholder screen while the given BookFragment prepares its cursor off the main thread,
 * then switches to that fragment. The screen is a full-size EmptyView with a bottom bar whose back
 * button leaves early.
 */
package com.tencent.calvaza.book.fragment

import android.os.Bundle
import android.view.View

import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyView

import org.jetbrains.anko.custom.ankoView

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BookLoadingFragment(var bookFragment: BookFragment) : CalvaZaFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cursor setup runs on the background scheduler, and the result is handled on the main
        // thread. onErrorResumeNext turns any failure into true, so the switch to bookFragment
        // happens even when setup fails.
        bookFragment.initCursorBackground()
                .subscribeOn(WRSchedulers.background())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { Observable.just(true) }
                .subscribe { runAfterResumed { startFragmentAndDestroyCurrent(bookFragment) } }
    }

    override fun onCreateView(): View {
        EmptyView(context).show(true)
        return _QMUIConstraintLayout(context).apply {
            ankoView({ EmptyView(it) }, 0) {
                show(true)
            }.lparams(width = matchParent, height = matchParent)
            // The bar is added after the EmptyView, so it draws on top of it. Its back button pops
            // the back stack instead of waiting for the load to finish.
            ankoView({ BottomBar(it) }, 0) {
                addButton(
                        BottomBarButton.generateBackButton(context) {
                            popBackStack()
                        }, BottomBar.BottomBarButtonPosition.Left)
            }.lparams(width = matchParent, height = wrapContent) {
                bottomToBottom = constraintParentId
            }
        }
    }
}
