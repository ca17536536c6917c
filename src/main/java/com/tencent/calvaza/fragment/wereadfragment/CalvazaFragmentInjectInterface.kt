/*
 * Defines hooks through which a BaseFragment's overridable behavior is routed. Each lifecycle hook
 * receives the parent implementation as a lambda and by default just invokes it, so an implementer
 * changes behavior by skipping, wrapping or reordering that call. The implementer assigns the
 * getFragment and getImp accessors and holds the push guide and frequency-check state. The
 * scheduler defaults put both subscription and observation on the Android main thread.
 */
package com.tencent.calvaza.fragment.wereadfragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation

import androidx.fragment.app.FragmentActivity

import com.qmuiteam.qmui.arch.QMUIFragment
import com.tencent.calvaza.fragment.base.BaseFragment

import moai.core.watcher.Watchers

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

/**
 * Fragment 重写点的注入接口，super* 参数为原实现，默认直接调用原实现
 */
interface CalvazaFragmentInjectInterface : Watchers.Watcher {

    /**
     * This is a function-typed property, so callers get the fragment by invoking it rather than by
     * reading a stored field.
     */
    var getFragment: () -> BaseFragment
    var getImp: () -> CalvazaFragmentInjectInterface


    var pushGuideData: HashMap<String, Any>?

    var showPushGuide: Boolean

    var frequencyStartCheck: Boolean

    var frequencyStartCheckLimit: Long

    fun listenWxCallBack(): Boolean = false

    //是否展示全局audioButton
    fun needShowGlobalAudioButton(): Boolean = false

    //拿到audioButton的位置
    fun getGlobalButtonPosition(): Pair<Int, Int> = Pair(0, 0)

    fun handleGlobalAudioButton() {}


    fun wxShareFinish(success: Boolean, callbackId: String?, rnCallbackId: String?) {}

    /**
     * Both schedulers default to the main thread, and implementers may override either one
     * independently.
     */
    fun getSubScheduler(): Scheduler = AndroidSchedulers.mainThread()

    fun getObsScheduler(): Scheduler = AndroidSchedulers.mainThread()

    fun onStart(superOnStart: () -> Unit) {
        superOnStart()
    }

    fun onResume(superOnResume: () -> Unit) {
        superOnResume()
    }

    fun onPause(superOnPause: () -> Unit) {
        superOnPause()
    }

    fun onStop(superOnStop: () -> Unit) {
        superOnStop()
    }

    fun onCreate(savedInstanceState: Bundle?, superOnCreate: () -> Unit) {
        superOnCreate()
    }

    fun onDestroy(superOnDestroy: () -> Unit) {
        superOnDestroy()
    }

    fun initFragmentOrientation() {
    }

    fun onFragmentOrientationChanged(newConfig: Configuration, superOnFragmentOrientationChanged: () -> Unit) {
        superOnFragmentOrientationChanged()
    }

    /**
     * The non-null assertion throws a NullPointerException when the parent implementation returns
     * no context.
     */
    fun getContext(superGetContext: () -> Context?): Context = superGetContext()!!

    /**
     * This is the only function without a default body, so every implementer must decide the
     * orientation policy.
     */
    fun isForcePortrait(): Boolean

    fun canDragBack(superCanDragBack: () -> Boolean): Boolean = superCanDragBack()

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, superOnCreateView: () -> View?): View? {
        return superOnCreateView()
    }

    fun onViewCreated(view: View, savedInstanceState: Bundle?, superOnViewCreated: () -> Unit) {
        superOnViewCreated()
    }

    /**
     * The result is typed Any?, so whatever the parent returns is passed through untyped.
     */
    fun onLastFragmentFinish(superOnLastFragmentFinish: () -> Any?): Any? {
        return superOnLastFragmentFinish()
    }

    fun onHandleSpecLastFragmentFinish(fragmentActivity: FragmentActivity, transitionConfig: QMUIFragment.TransitionConfig, toExec: Any, superOnHandleSpecLastFragmentFinish: () -> Unit) {
        superOnHandleSpecLastFragmentFinish()
    }

    fun onDestroyView(superOnDestroyView: () -> Unit) {
        superOnDestroyView()
    }


    /**
     * Unlike most hooks here, this one has no parent lambda, and null means no custom transition
     * is supplied.
     */
    fun onFetchTransitionConfig(exitAnimation: Int): QMUIFragment.TransitionConfig?{
        return null
    }

    fun onAnimationStart(superOnAnimationStart: () -> Unit) {
        superOnAnimationStart()
    }

    fun onAnimationEnd(animation: Animation?, superOnAnimationEnd: () -> Unit) {
        superOnAnimationEnd()
    }

    fun onInitStatusBarMode() {}
    fun getCurrentBrowsingPage(): Int = 0

}
