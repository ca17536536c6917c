/*
 * Gives screens a base fragment whose lifecycle, animation, context, scheduler and navigation
 * hooks are forwarded to an inject object made by a replaceable factory. Each override hands that
 * object a lambda wrapping the superclass call, so the superclass step runs only if and when the
 * object invokes it. The inject object is built at construction with links back to the fragment
 * and to itself, and those links are set again in onCreate. It is bound to Watchers on
 * obsScheduler from onStart until onStop. Transition types become exitAnimation codes that are
 * read when the transition config is fetched, and every start call lets a CalvaZaFragment target
 * replace itself first.
 */
package com.tencent.calvaza.fragment.wereadfragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation

import androidx.fragment.app.FragmentActivity

import com.qmuiteam.qmui.arch.QMUIFragment
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.ui.anim.BookContentOpenAnimation

import moai.core.watcher.Watchers

import rx.Scheduler

/**
 * Fragment的基类，生命周期等回调委托给 imp 处理
 */
abstract class CalvaZaFragment protected constructor(
        injectFactory: CalvazaFragmentInjectFactory? = calvazaFragmentInjectFactory,
        bAutoSaveArguments: Boolean = false) : BaseFragment(bAutoSaveArguments) {

    // A null factory (EditableFragment passes one) means the app-wide calvazaFragmentInjectFactory.
    protected val injectFactory: CalvazaFragmentInjectFactory = injectFactory ?: calvazaFragmentInjectFactory

    // Subclasses written as CalvaZaFragment(false) choose only whether arguments are saved; the factory is the app-wide one.
    protected constructor(bAutoSaveArguments: Boolean) : this(calvazaFragmentInjectFactory, bAutoSaveArguments)

    /**
     * Declared after injectFactory, so that field is already set when this initializer runs.
     * Inside apply, the getImp lambda's this is the inject object, not the fragment.
     */
    protected open val imp: CalvazaFragmentInjectInterface = this.injectFactory.createCalvazaFragmentInject().apply {
        getFragment = { this@CalvaZaFragment }
        getImp = { this }
    }

    /**
     * Resolves to the runtime subclass name, not CalvaZaFragment.
     */
    open val TAG: String = javaClass.simpleName

    /**
     * Whether this screen shows the global audio button; the inject object decides by default.
     */
    open fun needShowGlobalAudioButton(): Boolean = imp.needShowGlobalAudioButton()

    /**
     * The superclass answer is passed lazily, so the inject object may ignore it or compute its
     * own.
     */
    override fun canDragBack(): Boolean {
        return imp.canDragBack({ super.canDragBack() })
    }

    /**
     * The fallback is super.normalContext(), not super.getContext(), and the result is declared
     * non-null.
     */
    override fun getContext(): Context {
        return imp.getContext({ super.normalContext() })
    }

    /**
     * The frequency-check flag and limit come straight from the inject object on each read and are
     * not cached here.
     */
    override val frequencyStartCheck: Boolean
        get() = imp.frequencyStartCheck

    override val frequencyStartCheckLimit: Long
        get() = imp.frequencyStartCheckLimit

    /**
     * obsScheduler is also the scheduler that onStart binds the watcher on.
     */
    override val obsScheduler: Scheduler
        get() = imp.getObsScheduler()

    override val subScheduler: Scheduler
        get() = imp.getSubScheduler()

    /**
     * Both animation callbacks go to the inject object, which decides whether the superclass
     * handling runs.
     */
    override fun onAnimationEnd(animation: Animation?) {
        imp.onAnimationEnd(animation, { super.onAnimationEnd(animation)})
    }

    override fun onAnimationStart(animation: Animation?) {
        imp.onAnimationStart({ super.onAnimationStart(animation)})
    }

    /**
     * The readers' open-from-cover animation from [startRect] (the cover's place on screen): none
     * (null) without a rect or for the still and slide-in transitions; 800 ms to open, 400 ms to
     * close. Only the enter animation reports its start and end to this fragment.
     */
    protected fun bookContentOpenAnimation(startRect: Rect?, enter: Boolean, nextAnim: Int): Animation? {
        if (startRect == null || nextAnim == com.tencent.calvaza.ui.R.anim.slide_still || nextAnim == com.tencent.calvaza.ui.R.anim.slide_in_left) {
            return null
        }
        // Direction picks both the duration constant and the enter flag; an exit animation is
        // built the same way but gets no listener.
        val anim = BookContentOpenAnimation(startRect,
                if (enter) BookContentOpenAnimation.ENTER_DURATION else BookContentOpenAnimation.EXIT_DURATION, enter)
        if (enter) {
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // This calls the fragment's own overrides, so the animation events reach
                    // imp.onAnimationEnd and imp.onAnimationStart rather than going straight to
                    // the superclass.
                    this@CalvaZaFragment.onAnimationEnd(animation)
                }

                override fun onAnimationStart(animation: Animation) {
                    this@CalvaZaFragment.onAnimationStart(animation)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        }
        return anim
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        imp.onFragmentOrientationChanged(newConfig, { super.onConfigurationChanged(newConfig) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The links are set again here so they read the imp property as it stands at this point.
        // getImp reads it on every call, so a subclass that overrides imp gets its own object
        // rather than the one built in the initializer.
        imp.getFragment = { this }
        imp.getImp = { imp }
        imp.onCreate(savedInstanceState, { super.onCreate(savedInstanceState)})
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return imp.onCreateView(inflater, container, savedInstanceState,{super.onCreateView(inflater, container, savedInstanceState)})
    }

    override fun onDestroy() {
        imp.onDestroy({super.onDestroy()})

    }

    override fun onDestroyView() {
        imp.onDestroyView({super.onDestroyView()})
    }

    override fun onFetchTransitionConfig(): TransitionConfig {
        // The current exitAnimation code goes to the inject object. If it returns null, the
        // superclass config is used.
        return imp.onFetchTransitionConfig(exitAnimation) ?: super.onFetchTransitionConfig()
    }

    override fun onHandleSpecLastFragmentFinish(fragmentActivity: FragmentActivity, transitionConfig: TransitionConfig, toExec: Any) {
        imp.onHandleSpecLastFragmentFinish(fragmentActivity, transitionConfig, toExec,
        { super.onHandleSpecLastFragmentFinish(fragmentActivity, transitionConfig, toExec)})
    }

    override fun onLastFragmentFinish(): Any? {
        // Whatever the inject object returns is passed on unchanged, including null.
        return  imp.onLastFragmentFinish({ super.onLastFragmentFinish()})
    }

    override fun onPause() {
        imp.onPause({super.onPause()})
    }

    override fun onResume() {
        imp.onResume({super.onResume()})
    }

    override fun onStart() {
        imp.onStart({
            super.onStart()
            // Binding happens only after super.onStart, and only if the inject object runs this
            // lambda. The cast throws ClassCastException if getImp returns something that is not a
            // Watchers.Watcher.
            Watchers.bind(imp.getImp() as Watchers.Watcher, obsScheduler)
        })
    }

    override fun onStop() {
        imp.onStop({
            super.onStop()
            // Pairs with the bind in onStart; the same getImp result is unbound after
            // super.onStop.
            Watchers.unbind(imp.getImp() as Watchers.Watcher)
        })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imp.onViewCreated(view, savedInstanceState, { super.onViewCreated(view, savedInstanceState)})
    }

    /**
     * Both values are only stored on the inject object; this method does not act on them. A null
     * map is kept as null.
     */
    fun setShowPushGuide(showPushGuide: Boolean, data: HashMap<String, Any>?) {
        imp.showPushGuide =  showPushGuide
        imp.pushGuideData =  data
    }

    /**
     * The transition last given to this fragment (null until one is given); assigning it runs
     * setTransitionType, so the property form and the call form do the same.
     */
    @get:JvmName("transitionTypeValue")
    @set:JvmName("setTransitionTypeValue")
    var transitionType: TransitionType? = null
        set(value) {
            field = value
            // The backing field is set before the codes are derived, so the getter already returns
            // the new type while setTransitionType runs.
            setTransitionType(value)
        }

    /**
     * The property's JVM accessors are renamed because a default setter named
     * setTransitionType(TransitionType?) would clash with this function. Types are compared by
     * identity. For example, SlideUp gives 4, while null or any unlisted type gives 3.
     */
    open fun setTransitionType(type: TransitionType?) {
        if (type === TransitionType.SlideLeft) {
            exitAnimation = 1
        } else if (type === TransitionType.SlideRight) {
            exitAnimation = 2
        } else if (type === TransitionType.SlideUp) {
            exitAnimation = 4
        } else {
            exitAnimation = 3
        }
    }

    /**
     * A CalvaZaFragment target may substitute another fragment via interceptFragment; other
     * fragments are started unchanged.
     */
    override fun startFragment(fragment: QMUIFragment): Int {
        // interceptFragment is called on the fragment being started, not on this one. With the
        // default, the same fragment is started.
        return super.startFragment(if (fragment is CalvaZaFragment) fragment.interceptFragment() else fragment)
    }

    override fun startFragmentAndDestroyCurrent(fragment: QMUIFragment, useNewTransitionConfigWhenPop: Boolean): Int {
        return super.startFragmentAndDestroyCurrent(if (fragment is CalvaZaFragment) fragment.interceptFragment() else fragment, useNewTransitionConfigWhenPop)
    }

    override fun startFragmentForResult(fragment: QMUIFragment, requestCode: Int): Int {
        return super.startFragmentForResult(if (fragment is CalvaZaFragment) fragment.interceptFragment() else fragment, requestCode)
    }

    override fun startFragmentAndDestroyCurrent(fragment: QMUIFragment): Int {
        return super.startFragmentAndDestroyCurrent(if (fragment is CalvaZaFragment) fragment.interceptFragment() else fragment)
    }

    /**
     * Returning this means no substitution. Overrides can return a different fragment, and every
     * start method here will start that fragment instead.
     */
    open fun interceptFragment(): CalvaZaFragment {
        return this;
    }

    companion object {

        /**
         * The constructor's default argument reads this on every construction, so assigning a new
         * factory affects only fragments created afterwards.
         */
        var calvazaFragmentInjectFactory = CalvazaFragmentInjectFactory()
    }
}
