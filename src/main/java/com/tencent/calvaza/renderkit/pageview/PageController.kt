/*
 * Base for a page whose view and data subscriptions live inside a host CalvaZaFragment, which also
 * handles its navigation, keyboard and attachment queries. The view is built once, on first read,
 * by the subclass's onCreateView. Selection drives the subscription lifecycle: setTabSelected
 * calls onResume on becoming selected, which lets subclasses register work through subscribe, and
 * onPause on losing selection, which clears every subscription added with bindObservable. The
 * scroll callbacks only toggle a flag that subclasses may read.
 */
package com.tencent.calvaza.renderkit.pageview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import java.util.HashMap
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

abstract class PageController
protected constructor(protected val mParent: CalvaZaFragment) {
    // Holds every subscription from bindObservable; clear() in unBindObservable ends them but
    // keeps the container usable, so the next onResume can add to it again.
    internal val subscription: CompositeSubscription = CompositeSubscription()

    protected var mIsScrolling: Boolean = false

    protected var mIsSelected: Boolean = false

    val activity: Activity
        get() = this.mParent.requireActivity()

    // Built on first access only; reading it before the fragment has an activity fails because
    // requireActivity throws.
    val view: View by lazy { onCreateView(activity) }

    //页面恢复时由 onResume 调用，子类在此注册订阅
    open fun subscribe(subscription: CompositeSubscription) {
    }

    //创建视图
    abstract fun onCreateView(context: Context): View

    open fun onResume() {
        // Runs on every selection, so subscribe must cope with being called again after a pause.
        subscribe(subscription)
    }

    open fun onDestroy() {
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
    }

    open fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
    }

    fun doEnterTransition() {
    }

    fun doExitTransition() {
    }

    fun onPause() {
        this.unBindObservable()
    }

    fun onScrollStart() {
        this.mIsScrolling = true
    }

    fun onScrollEnd() {
        this.mIsScrolling = false
    }

    open fun setTabSelected(toSelect: Boolean): Boolean {
        // Only real changes fire callbacks: false then true calls onResume and returns true, while
        // true then true calls nothing and returns false. The flag is written afterwards, so
        // mIsSelected still shows the old state inside those callbacks.
        val ifChanged = (toSelect != this.mIsSelected)
        if (ifChanged && toSelect) { // 从未选中转换为选中状态
            this.onResume()
        }
        if (ifChanged && !toSelect) { // 从选中状态转换为未选中状态
            this.onPause()
        }
        this.mIsSelected = toSelect
        return ifChanged
    }

    fun onBackground() {
    }

    fun onForeground() {
    }

    fun startFragment(fragment: BaseFragment) {
        this.mParent.startFragment(fragment)
    }

    fun startFragmentForResult(fragment: BaseFragment, requestCode: Int) {
        this.mParent.startFragmentForResult(fragment, requestCode)
    }

    fun onBackPressed(): Boolean {
        return false
    }

    protected fun popBackStack() {
        this.mParent.popBackStack()
    }

    //绑定观察订阅关系，基于组合模式
    fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>) {
        // Subscribes on the background scheduler and delivers on the main thread; the parent's
        // lifecycle binding can end the stream as well as unBindObservable.
        this.subscription.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.mParent.bindToLifecycle<T>())
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber))
    }


    //绑定观察订阅关系，基于组合模式
    fun <T> bindObservable(observable: Observable<T>,
                           onNext: ((T) -> Unit)) {
        this.subscription.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose<T>(this.mParent.bindToLifecycle())
                .subscribeOn(WRSchedulers.background())
                .subscribe(Action1<T> { t-> onNext.invoke(t) }))
    }

    fun <T> bindObservable(observable: Observable<T>,
                           onNext: (T) -> Unit,
                           onError: (Throwable) -> Unit) {
        this.subscription.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose<T>(this.mParent.bindToLifecycle())
                .subscribeOn(WRSchedulers.background())
                .subscribe(Action1<T> { t-> onNext.invoke(t) }, Action1<Throwable> {t -> onError.invoke(t)}))
    }

    //解除所有绑定订阅关系
    fun unBindObservable() {
        this.subscription.clear()
    }

    fun hideKeyBoard() {
        this.mParent.hideKeyBoard()
    }

    val isAttachedToActivity: Boolean
        get() = this.mParent.isAttachedToActivity
}
