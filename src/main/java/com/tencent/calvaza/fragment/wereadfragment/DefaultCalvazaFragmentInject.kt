/*
 * Supplies a ready-made CalvazaFragmentInjectInterface whose hooks all run the interface's default
 * bodies. These cover creation, views, animations, start, resume, pause, stop and destroy, plus
 * transitions, schedulers, orientation, status bar, sharing and the audio button. Hooks that take
 * a super lambda hand the fragment's own implementation to that default, so the default can choose
 * whether and when to run it. The two lateinit suppliers must be assigned before anything reads
 * them, and the mutable flags let a caller change push-guide and start-frequency settings after
 * construction.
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

import java.util.HashMap

import rx.Scheduler

/**
 * Every override forwards straight to the CalvazaFragmentInjectInterface default with its arguments
 * unchanged. This class adds only its own property values.
 */
class DefaultCalvazaFragmentInject : CalvazaFragmentInjectInterface {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and since it
     * is a function, each call can produce the instance on demand.
     */
    override lateinit var getImp: () -> CalvazaFragmentInjectInterface
    /**
     * Same lateinit rule as getImp, and this supplier yields the BaseFragment the hooks act for.
     */
    override lateinit var getFragment: () -> BaseFragment
    /**
     * Always false, so this implementation never switches to forced portrait.
     */
    override fun isForcePortrait() = false
    /**
     * Starts disabled, and being a var, a caller can switch the start-frequency check on after
     * construction.
     */
    override var frequencyStartCheck = false
    /**
     * A Long limit paired with frequencyStartCheck, defaulting to 100, and it is replaceable like
     * the flag.
     */
    override var frequencyStartCheckLimit = 100L

    /**
     * The qualified super call runs the interface's own default body, and its result is returned
     * unchanged.
     */
    override fun getCurrentBrowsingPage(): Int {
        return super<CalvazaFragmentInjectInterface>.getCurrentBrowsingPage()
    }

    /**
     * superOnResume is passed through untouched so the default can invoke the fragment's own
     * onResume.
     */
    override fun onResume(superOnResume: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onResume(superOnResume)
    }

    override fun onPause(superOnPause: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onPause(superOnPause)
    }

    /**
     * No push guide is shown by default, and pushGuideData stays null until set, so readers must
     * handle null.
     */
    override var showPushGuide = false
    override var pushGuideData: HashMap<String, Any>? = null

    /**
     * The answer is whatever the default returns, given the fragment's own drag-back check as a
     * lambda.
     */
    override fun canDragBack(superCanDragBack: () -> Boolean): Boolean {
        return super<CalvazaFragmentInjectInterface>.canDragBack(superCanDragBack)
    }

    /**
     * toExec is typed Any and reaches the default exactly as received.
     */
    override fun onHandleSpecLastFragmentFinish(fragmentActivity: FragmentActivity, transitionConfig: QMUIFragment.TransitionConfig, toExec: Any, superOnHandleSpecLastFragmentFinish: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onHandleSpecLastFragmentFinish(fragmentActivity, transitionConfig, toExec, superOnHandleSpecLastFragmentFinish)
    }

    /**
     * Returns an android.util.Pair of two Ints produced by the default.
     */
    override fun getGlobalButtonPosition(): Pair<Int, Int> {
        return super<CalvazaFragmentInjectInterface>.getGlobalButtonPosition()
    }

    override fun getObsScheduler(): Scheduler {
        return super<CalvazaFragmentInjectInterface>.getObsScheduler()
    }

    override fun getSubScheduler(): Scheduler {
        return super<CalvazaFragmentInjectInterface>.getSubScheduler()
    }

    /**
     * savedInstanceState is null on a first creation and is forwarded as is.
     */
    override fun onCreate(savedInstanceState: Bundle?, superOnCreate: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onCreate(savedInstanceState, superOnCreate)
    }

    /**
     * detail and jumpWxPackage may be null, and both go to the default unchanged.
     */
    override fun wxShareFinish(success: Boolean, detail: String?, jumpWxPackage: String?) {
        super<CalvazaFragmentInjectInterface>.wxShareFinish(success, detail, jumpWxPackage)
    }

    /**
     * The return type is non-null even though superGetContext may yield null, so the default must
     * produce a Context.
     */
    override fun getContext(superGetContext: () -> Context?): Context {
        return super<CalvazaFragmentInjectInterface>.getContext(superGetContext)
    }

    override fun initFragmentOrientation() {
        super<CalvazaFragmentInjectInterface>.initFragmentOrientation()
    }

    override fun onInitStatusBarMode() {
        super<CalvazaFragmentInjectInterface>.onInitStatusBarMode()
    }

    override fun onFetchTransitionConfig(index: Int): QMUIFragment.TransitionConfig? {
        return super<CalvazaFragmentInjectInterface>.onFetchTransitionConfig(index)
    }

    /**
     * Whatever the default returns, including null, goes straight back to the caller.
     */
    override fun onLastFragmentFinish(superOnLastFragmentFinish: () -> Any?): Any? {
        return super<CalvazaFragmentInjectInterface>.onLastFragmentFinish(superOnLastFragmentFinish)
    }

    /**
     * A null View from the default is returned as null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, superOnCreateView: () -> View?): View? {
        return super<CalvazaFragmentInjectInterface>.onCreateView(inflater, container, savedInstanceState, superOnCreateView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?, superOnViewCreated: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onViewCreated(view, savedInstanceState, superOnViewCreated)
    }

    override fun onAnimationEnd(animation: Animation?, superOnAnimationEnd: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onAnimationEnd(animation, superOnAnimationEnd)
    }

    override fun onAnimationStart(superOnAnimationStart: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onAnimationStart(superOnAnimationStart)
    }

    override fun onStart(superOnStart: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onStart(superOnStart)
    }

    override fun onStop(superOnStop: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onStop(superOnStop)
    }

    override fun handleGlobalAudioButton() {
        super<CalvazaFragmentInjectInterface>.handleGlobalAudioButton()
    }

    override fun needShowGlobalAudioButton(): Boolean {
        return super<CalvazaFragmentInjectInterface>.needShowGlobalAudioButton()
    }

    override fun onDestroyView(superOnDestroyView: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onDestroyView(superOnDestroyView)
    }

    override fun onDestroy(superOnDestroy: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onDestroy(superOnDestroy)
    }

    /**
     * newConfig goes to the default together with the fragment's own handler lambda.
     */
    override fun onFragmentOrientationChanged(newConfig: Configuration, superOnFragmentOrientationChanged: () -> Unit) {
        super<CalvazaFragmentInjectInterface>.onFragmentOrientationChanged(newConfig, superOnFragmentOrientationChanged)
    }

    override fun listenWxCallBack(): Boolean {
        return super<CalvazaFragmentInjectInterface>.listenWxCallBack()
    }

}
