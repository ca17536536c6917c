/*
 * Base for a page hosted inside a parent CalvaZaFragment, which it asks for its activity, keyboard
 * handling and navigation. Its view is built lazily, once, from onCreateView using the parent's
 * activity. Tab selection drives the lifecycle: selecting calls onResume, which calls subscribe
 * with the shared CompositeSubscription, and deselecting calls onPause, which clears that
 * composite. Each bindObservable variant runs the work on the background scheduler, ties it to the
 * parent's lifecycle and delivers results on the main thread. It also adds the result to the
 * composite, so deselecting the tab cancels everything bound while the tab was selected.
 */
package com.tencent.calvaza.ui.renderkit.pageview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.qmuiteam.qmui.arch.QMUIFragment
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import java.util.HashMap
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

abstract class PageController(val mParent: CalvaZaFragment) {
    /**
     * Holds every subscription made through bindObservable. It is only ever cleared, never
     * unsubscribed, so it stays usable across repeated select and deselect cycles.
     */
    internal val subscription = CompositeSubscription()

    protected var mIsScrolling: Boolean = false
    protected var mIsSelected: Boolean = false

    /**
     * Asks the parent on every access, so it is only meaningful while the parent is attached.
     */
    val activity: Activity
        get() = mParent.requireActivity()

    abstract fun onCreateView(context: Context): View

    /**
     * onCreateView runs once, on first access, with the activity as its context; touching view
     * before the parent is attached fails in the activity getter.
     */
    val view: View by lazy { onCreateView(activity) }

    fun hideKeyBoard() {
        mParent.hideKeyBoard()
    }

    fun isAttachedToActivity(): Boolean {
        return mParent.isAttachedToActivity
    }

    open fun onFragmentResult(requestCode: Int, resultCode: Int, result: HashMap<String, Any>?) {}

    fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Overrides should call super, or subscribe is never invoked for this page.
     */
    open fun onResume() {
        subscribe(subscription)
    }

    /**
     * Hook for subclasses to add their subscriptions. It runs again on every resume, because
     * onPause cleared the earlier ones.
     */
    open fun subscribe(subscription: CompositeSubscription) {}

    fun onForeground() {}


    fun onBackground() {

    }

    fun onPause() {
        unBindObservable()
    }

    fun onScrollEnd() {
        mIsScrolling = false
    }

    fun onScrollStart() {
        mIsScrolling = true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {

    }

    fun startFragment(fragment: BaseFragment) {
        mParent.startFragment(fragment)
    }

    fun startFragmentForResult(fragment: BaseFragment, requestCode: Int) {
        mParent.startFragmentForResult(fragment, requestCode)
    }

    /** The same for a fragment on the framework's own base (moai, e.g. the recording pages). */
    fun startFragmentForResult(fragment: QMUIFragment, requestCode: Int) {
        mParent.startFragmentForResult(fragment, requestCode)
    }

    protected fun popBackStack() {
        mParent.popBackStack()
    }

    /**
     * Example: false→true calls onResume and returns true; true→true calls nothing and returns
     * false. mIsSelected is updated only after the callback, so onResume and onPause still see the
     * previous value.
     */
    open fun setTabSelected(selected: Boolean): Boolean {
        val changed = selected != mIsSelected
        if (changed && selected) {
            onResume()
        }
        if (changed && !selected) {
            onPause()
        }
        mIsSelected = selected
        return changed
    }

    fun doExitTransition() {}

    fun doEnterTransition() {}

    open fun onDestroy() {}

    /**
     * Subscribes on the background scheduler, stops with the parent's lifecycle and observes on
     * the main thread.
     */
    fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>) {
        subscription.add(observable.subscribeOn(WRSchedulers.background())
                .compose(mParent.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber))

    }

    /**
     * With no onError, a failing stream reaches RxJava's missing-error-handler path
     * (OnErrorNotImplementedException).
     */
    fun <T> bindObservable(observable: Observable<T>,
                                     onNext: (T)->Unit) {
        subscription.add(observable.subscribeOn(WRSchedulers.background())
                .compose(mParent.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext))

    }

    fun <T> bindObservable(observable: Observable<T>,
                                     onNext: (T)->Unit,
                                     onError: (Throwable) -> Unit) {
        subscription.add(observable.subscribeOn(WRSchedulers.background())
                .compose(mParent.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError))

    }

    /**
     * clear() unsubscribes the members but keeps the composite open; unsubscribe() would make
     * every later add be cancelled at once.
     */
    fun unBindObservable() {
        subscription.clear()
    }
}
