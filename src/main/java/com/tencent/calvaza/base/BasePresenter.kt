/*
 * Lets a presenter meet BaseFragmentPresenter by delegation. An implementer supplies
 * fragmentPresenter, and every inherited navigation, resource, main-thread and Rx binding call is
 * passed to it unchanged, results included. Implementers must still write the lifecycle hooks
 * onCreateView, start, onResume, onPause and onDestroy, which have no bodies here.
 */
package com.tencent.calvaza.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources

import androidx.fragment.app.FragmentActivity

import com.qmuiteam.qmui.arch.QMUIFragment
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.BaseFragmentPresenter

import rx.Observable
import rx.Subscriber
import rx.Subscription

interface BasePresenter: BaseFragmentPresenter {

    /**
     * Each default method reads this property on every call without caching it, so whatever object
     * it returns at call time receives the call.
     */
    val fragmentPresenter: BaseFragmentPresenter

    /**
     * Passes the delegate's activity through as is, so it can be null.
     */
    override fun getActivity(): FragmentActivity? = fragmentPresenter.activity

    override fun getContext(): Context = fragmentPresenter.context

    override fun getFragment(): BaseFragment = fragmentPresenter.fragment

    override fun getResources(): Resources = fragmentPresenter.resources

    override fun popBackStack() {
        fragmentPresenter.popBackStack()
    }

    /**
     * 启动一个 activity
     *
     * @param intent Intent
     */
    override fun startActivity(intent: Intent) {
        fragmentPresenter.startActivity(intent)
    }

    /**
     * 启动一个 activity for result
     *
     * @param intent Intent
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        fragmentPresenter.startActivityForResult(intent, requestCode)
    }

    /**
     * 启动一个 fragment for result
     *
     * @param fragment QMUIFragment
     * @return Int
     */
    override fun startFragmentForResult(fragment: QMUIFragment, requestCode: Int): Int {
        return fragmentPresenter.startFragmentForResult(fragment, requestCode)
    }

    override fun startFragment(fragment: QMUIFragment): Int {
        return fragmentPresenter.startFragment(fragment)
    }

    override fun runOnMainThread(r: () -> Unit, delay: Long) {
        fragmentPresenter.runOnMainThread(r, delay)
    }

    /**
     * All three bindObservable overloads return the delegate's Subscription, so subscription
     * handling stays with that object.
     */
    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit): Subscription {
        return fragmentPresenter.bindObservable(observable, onNext)
    }

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return fragmentPresenter.bindObservable(observable, onNext, onError)
    }

    override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        return fragmentPresenter.bindObservable(observable, subscriber)
    }

    /****************************** implements self method *************************/

    fun onCreateView()

    /**
     * Declared with no body, like the other lifecycle hooks, so every implementer must supply it.
     */
    fun start()

    fun onResume()

    fun onPause()

    fun onDestroy()
}
