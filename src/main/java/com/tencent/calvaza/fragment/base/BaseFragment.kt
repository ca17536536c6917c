/*
 * Base screen for the app's fragment stack: it passes results between fragments, throttles
 * navigation, holds work until the enter animation ends and ties Rx subscriptions to the
 * fragment's life. A fragment started for a result gets a request code. Its setFragmentResult
 * stores that code, the result code and the map on the host BaseFragmentActivity, and the starting
 * fragment reads and clears them in its next onStart. Work sent through runAfterAnimation waits in
 * a list while the enter animation runs and is posted when it ends, and runAfterResumed holds
 * blocks until onResume. onStart binds watchers and calls subscribe, onStop undoes those steps in
 * reverse order, and onDestroy clears the shared CompositeSubscription.
 */
package com.tencent.calvaza.fragment.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import androidx.annotation.CheckResult
import androidx.customview.widget.ViewDragHelper
import androidx.fragment.app.FragmentManager
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.fragment.R
import com.tencent.calvaza.modulecontext.ModuleContext
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.LifecycleTransformer
import com.trello.rxlifecycle.RxLifecycle
import com.trello.rxlifecycle.android.FragmentEvent
import com.trello.rxlifecycle.android.RxLifecycleAndroid
import java.io.Serializable
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import moai.core.watcher.Watchers
import moai.fragment.base.LifeDetection
import moai.fragment.base.SlideStillAnimation
import moai.io.Hashes
import moai.log.MLog
import moai.log.MLogManager
import rx.Observable
import rx.Scheduler
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription

/**
 * Subclasses choose through the constructor whether to auto-save arguments; with true, the init
 * block requires that no arguments exist yet and installs an empty Bundle.
 */
@Suppress("LeakingThis")
abstract class BaseFragment protected constructor(private val mAutoSaveArguments: Boolean) : FragmentResultFragment(), LifeCycle, LifecycleProvider<FragmentEvent>, BaseFragmentPresenter, LifeDetection {
    /**
     * When true, onFetchTransitionConfig returns the still animation for all four slots, and this
     * takes priority over exitAnimation.
     */
    var noTransitionAnimation = false
    /**
     * One of the EXIT_ANIMATION_* constants; an unknown value falls through to the default slide
     * config.
     */
    var exitAnimation = EXIT_ANIMATION_DEFAULT
    /**
     * Root view produced by onCreateView, or null if the parent class created none.
     */
    var baseRootView: View? = null
        private set
    /**
     * Collects every subscription made by bindObservable and is also handed to subscribe; only
     * onDestroy clears it.
     */
    val subscription : CompositeSubscription = CompositeSubscription()
    /**
     * Starts true, so runAfterAnimation posts work at once until an enter animation begins.
     */
    private var bIsAnimationEnd = true

    /** While the enter animation runs, results for this screen wait (LifeDetection). */
    override fun isAnimationRunning(): Boolean = !bIsAnimationEnd
    /**
     * Runnables waiting for the enter animation to end; they are dropped unrun if onPause comes
     * first.
     */
    private val delayRenderRunnables = ArrayList<Runnable>()
    /**
     * Concurrent set that holds a strong reference to each delayed runnable, because the Rx chain
     * keeps only a WeakReference; an entry is removed when its runnable runs.
     */
    private val runnables: MutableSet<Runnable> = Collections.newSetFromMap(ConcurrentHashMap())
    /**
     * Replays the latest event to new subscribers; the shown code pushes only ATTACH and DETACH,
     * and with just these two events a chain bound after ATTACH ends at DETACH.
     */
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()
    /**
     * Request code this fragment was started with. NO_REQUEST_CODE means it was not started for a
     * result, and setFragmentResult then only logs; onDestroy resets it.
     */
    var requestCode: Int = NO_REQUEST_CODE
        private set
    /**
     * Request code of the child most recently started for a result; onStart consumes it once.
     */
    private var mSourceRequestCode = NO_REQUEST_CODE
    /**
     * Set by generateSessionId and 0 until then.
     */
    @JvmField
    protected var mSessionId: Int = 0

    /**
     * Scheduler that bindObservable subscribes on; the main thread unless a subclass overrides it.
     */
    protected open val subScheduler: Scheduler
        get() = AndroidSchedulers.mainThread()

    /**
     * Scheduler that results are observed on; Watchers.bind and runOnMainThread use it as well.
     */
    protected open val obsScheduler: Scheduler
        get() = AndroidSchedulers.mainThread()

    /**
     * Called at the end of each onStart with the shared composite; subscriptions added here stay
     * until onDestroy clears it, unless unsubscribed removes them.
     */
    protected open fun subscribe(subscriptions: CompositeSubscription) {

    }

    /**
     * Called from each onStop, before the parent's onStop.
     */
    protected open fun unsubscribed() {

    }

    override fun getFragment(): BaseFragment {
        return this
    }

    override fun onCreateView(): View? {
        return null
    }

    override fun onLastFragmentFinish(): Any? {
        return null
    }

    /**
     * Picks the LifeCycle interface's default explicitly; onResume passes its return value
     * straight into render.
     */
    override fun refreshData(): Int {
        return super<LifeCycle>.refreshData()
    }

    override fun render(refreshState: Int) {
        super<LifeCycle>.render(refreshState)
    }

    /**
     * Called with true at the end of onStart and with false at the start of onStop.
     */
    override fun onWindowConfiguration(hasFocus: Boolean) {
        super<LifeCycle>.onWindowConfiguration(hasFocus)
    }

    /**
     * Wraps the Kotlin lambda in a Runnable and follows the same delay rules as the Runnable form.
     */
    override fun runOnMainThread(r: () -> Unit, delayMillis: Long) {
        runOnMainThread(Runnable(r), delayMillis)
    }

    /**
     * True while an accepted start is inside the throttle window; it is consulted only when
     * frequencyStartCheck is true.
     */
    private val callStartFragment = AtomicBoolean(false)
    /**
     * Off by default; a subclass that turns it on rejects further starts for
     * frequencyStartCheckLimit milliseconds (100 by default) after each accepted one.
     */
    protected open val frequencyStartCheck = false
    protected open val frequencyStartCheckLimit = 100L

    init {
        if (mAutoSaveArguments) {
            val args = arguments
            if (args != null) {
                throw IllegalArgumentException("arguments alread has value:" + arguments)
            }
            // Calls the parent's setArguments directly, so each instance begins with its own empty
            // Bundle.
            super.setArguments(Bundle())
        }
    }

    private fun autoSetCallStartFragment() {
        // compareAndSet opens one window at a time. A start at 0 ms passes and sets the flag, a
        // start at 40 ms returns -1, and after the delayed reset at 100 ms the next start passes
        // again.
        if (frequencyStartCheck && callStartFragment.compareAndSet(false, true)) {
            Observable.just(Unit).delay(frequencyStartCheckLimit, TimeUnit.MILLISECONDS).subscribeOn(subScheduler).subscribe { callStartFragment.set(false) }
        }
    }

    /**
     * Never null: when the parent returns null, it falls back to the application context from
     * ModuleContext.
     */
    override fun getContext(): Context {
        return super.getContext() ?: ModuleContext.app.context
    }

    // 不带兜底的原始 context，可能为 null
    fun normalContext(): Context? {
        return super.getContext()
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Feeds the lifecycle subject that bindToLifecycle and runOnMainThread depend on.
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initDataSource runs after the parent's onCreate and before any view exists.
        initDataSource()
        ELog.log(Log.INFO, TAG, "Fragment onCreate:" + this.javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The let runs only for a non-null view, but baseRootView is assigned either way, so it
        // becomes null when no view is made.
        return super.onCreateView(inflater, container, savedInstanceState)?.let {
            // 沉浸式处理
            it.fitsSystemWindows = true
            it
        }.also {baseRootView = it}
    }

    override fun onViewCreated(rootView: View) {
        super.onViewCreated(rootView)
    }

    /**
     * Drag-back is allowed when another back stack entry lies beneath or the activity is not the
     * task root. One entry in a root task gives false, two entries give true, and no activity
     * gives false.
     */
    override fun canDragBack(): Boolean {
        return activity?.let {
            it.supportFragmentManager.backStackEntryCount > 1 || !it.isTaskRoot
        }?:false
    }

    open fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * The default key handlers return false, which reports the key as not handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Reset first, so a late setFragmentResult from this instance only logs instead of writing
        // to the activity.
        this.requestCode = NO_REQUEST_CODE
        // clear() unsubscribes everything collected so far and keeps the composite usable.
        subscription.clear()
        super.onDestroy()
        ELog.log(Log.INFO, TAG, "Fragment onDestroy:" + this.javaClass.simpleName)
    }

    override fun onDetach() {
        // Emitted before the parent's onDetach, which ends any chain bound through bindToLifecycle
        // after ATTACH.
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // On MIUI V9, a nextAnim of -1 gets a SlideStillAnimation instead of the parent's result.
        if(nextAnim == -1 && QMUIDeviceHelper.isMIUIV9()){
            return SlideStillAnimation()
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onEnterAnimationEnd(animation: Animation?) {
        super.onEnterAnimationEnd(animation)
        // The parent runs first; then onAnimationEnd sets the flag and flushes the queued work.
        onAnimationEnd(animation)
    }

    override fun onEnterAnimationStart(animation: Animation?) {
        super.onEnterAnimationStart(animation)
        onAnimationStart(animation)
    }

    override fun onPause() {
        super.onPause()
        // If the fragment pauses before the enter animation ends, the work queued for after the
        // animation is dropped and never runs.
        delayRenderRunnables.clear()
    }

    private fun runDelayRenderRunnables() {
        if (!delayRenderRunnables.isEmpty()) {
            for (runnable in delayRenderRunnables) {
                // Each queued runnable is posted through runOnMainThread with a 10 ms delay, so it
                // is bound to the lifecycle like any other delayed run.
                runOnMainThread(runnable, 10L)
            }
            // Cleared after posting, so a later animation end does not post the same runnables
            // again.
            delayRenderRunnables.clear()
        }
    }

    protected open fun onAnimationStart(animation: Animation?) {
        // While this is false, runAfterAnimation queues work instead of posting it, and
        // isAnimationRunning reports true.
        bIsAnimationEnd = false
    }

    protected open fun onAnimationEnd(animation: Animation?) {
        bIsAnimationEnd = true
        runDelayRenderRunnables()
    }

    override fun onStart() {
        super.onStart()

        // The cast requires the host to be a BaseFragmentActivity; any other host throws
        // ClassCastException here.
        val activity = baseFragmentActivity as BaseFragmentActivity
        val sourceRequestCode = mSourceRequestCode
        // Result hand-off: when a child was started with code 7, its setFragmentResult(RESULT_OK,
        // map) leaves 7, -1 and map on the activity, and this block passes them to
        // onFragmentResult(7, -1, map).
        if (sourceRequestCode != NO_REQUEST_CODE) {
            val lastReqCode = activity.mLastRequestCode
            val lastResultCode = activity.mLastResultCode
            val result = activity.mLastFragmentResult
            // All four fields are reset before dispatch, so a result is consumed once, even if
            // onFragmentResult throws or onStart runs again.
            mSourceRequestCode = NO_REQUEST_CODE
            activity.mLastRequestCode = NO_REQUEST_CODE
            activity.mLastResultCode = RESULT_CANCELED
            activity.mLastFragmentResult = null
            if (lastReqCode == sourceRequestCode) {
                onFragmentResult(lastReqCode, lastResultCode, result)
            } else {
                // A code that does not match is logged and dropped; this covers another fragment's
                // result and the case where no result was set (NO_REQUEST_CODE).
                logger.e(TAG, "onFragmentResult requestCode: $lastReqCode, $sourceRequestCode")
            }
        }

        // Watcher subscribers are bound on obsScheduler and unbound again in onStop.
        if (this is Watchers.Watcher) {
            Watchers.bind(this, obsScheduler)
        }
        subscribe(subscription)
        onWindowConfiguration(true)
    }

    override fun onResume() {
        super.onResume()
        // Work queued by runAfterResumed while the fragment was not resumed runs once, in order.
        if (afterResumedActions.isNotEmpty()) {
            // Copied before clearing, so a block that calls runAfterResumed cannot change the list
            // being iterated.
            val actions = ArrayList(afterResumedActions)
            afterResumedActions.clear()
            actions.forEach { it() }
        }
        // Every resume re-renders with whatever refreshData returns.
        render(refreshData())
    }

    private val afterResumedActions = ArrayList<() -> Unit>()

    /**
     * Runs block now when the fragment is resumed; otherwise keeps it and runs it at the next
     * onResume (e.g. a fragment switch asked for while the app is in the background).
     */
    fun runAfterResumed(block: () -> Unit) {
        if (isResumed) {
            block()
        } else {
            afterResumedActions.add(block)
        }
    }

    protected val isLastFragment : Boolean
        get() {
            val activity = baseFragmentActivity
            // True when the activity's back stack is empty.
            return activity.supportFragmentManager.backStackEntryCount == 0
        }

    override fun onStop() {
        // Teardown mirrors onStart in reverse order, and all of it happens before the parent's
        // onStop.
        onWindowConfiguration(false)
        if (this is Watchers.Watcher) {
            Watchers.unbind(this)
        }
        unsubscribed()
        super.onStop()
    }

    override fun onBackPressed() {
        try {
            onExit()
            super.onBackPressed()
        } catch (e: Throwable) {

        }
    }

    /**
     * Hook called before leaving through onBackPressed or popBackStack.
     */
    open fun onExit() {

    }

    override fun onFetchTransitionConfig(): TransitionConfig {
        // The checks run in order: noTransitionAnimation wins, then exitAnimation is used. For
        // example, exitAnimation 4 gives the slide-up config, and 0 or an unknown value gives the
        // default slide config.
        if (noTransitionAnimation) {
            return TransitionConfig(R.anim.slide_still, R.anim.slide_still, R.anim.slide_still, R.anim.slide_still)
        } else if (exitAnimation == EXIT_ANIMATION_SCALE) {
            return SCALE_TRANSITION_CONFIG
        } else if (exitAnimation == EXIT_ANIMATION_SLIDE_LEFT) {
            return SLIDE_LEFT_TRANSITION_CONFIG
        } else if (exitAnimation == EXIT_ANIMATION_SLIDE_RIGHT) {
            return SLIDE_RIGHT_TRANSITION_CONFIG
        } else if (exitAnimation == EXIT_ANIMATION_SLIDE_UP) {
            return SLIDE_UP_TRANSITION_CONFIG
        }
        return SLIDE_TRANSITION_CONFIG
    }

    private fun super_popBackStack() {
        val activity = baseFragmentActivity
        if (activity is BaseFragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            var immediate = true
            // Reads FragmentManager's mExecutingActions by reflection; true means transactions are
            // executing right now. If the field was not found or the read fails, immediate stays
            // true.
            if (mExecutingActionsField != null) {
                mExecutingActionsField!!.isAccessible = true
                try {
                    immediate = !(mExecutingActionsField!!.get(fragmentManager) as Boolean)
                } catch (e: Exception) {
                    logger.e(TAG, "popBackStack", e)
                }

            }
            if (immediate) {
                super.popBackStack()
            } else {
                ELog.log(Log.ERROR, TAG, "popBack not immediate " + activity.javaClass.simpleName + " fragment:" + activity.currentFragment, RuntimeException("pop backstack not immediate"))
                logger.d(TAG, "popBackStack not immediate")
                // Defers the pop to a later main-loop turn, after the current transactions finish,
                // and logs an error with a stack trace that shows the caller.
                mainHandler.post {super.popBackStack()}
            }
        }else{
            logger.e(TAG, "popBackStack null:"+this)
        }
    }

    override fun popBackStack() {
        // After state is saved, the pop is skipped entirely and onExit is not called.
        if (isStateSaved()) {
            return
        }
        try {
            onExit()

            this.super_popBackStack()
        } catch (e: Exception) {
            ELog.report("popBackStack Exception fragment:" + this.javaClass.simpleName, e)
        }

    }

    override fun startFragment(fragment: QMUIFragment): Int {
        // A return of -1 means the start was rejected inside the throttle window and nothing was
        // started.
        if (frequencyStartCheck && callStartFragment.get()) {
            return -1
        }
        autoSetCallStartFragment()
        return super.startFragment(fragment)
    }

    override fun startFragmentForResult(fragment: QMUIFragment, requestCode: Int): Int {
        if (fragment is BaseFragment) {
            if (frequencyStartCheck && callStartFragment.get()) {
                return -1
            }
            autoSetCallStartFragment()
            // A BaseFragment target gets a plain start. Its result travels through the activity
            // fields and onStart instead of the parent's result mechanism, with both sides holding
            // the same code.
            fragment.requestCode = requestCode
            mSourceRequestCode = requestCode
            return super.startFragment(fragment)
        } else {
            // Other fragments use the parent's own result path, without throttling.
            return super.startFragmentForResult(fragment, requestCode)
        }
    }

    override fun backViewInitOffset(context: Context, dragDirection: Int, moveEdge: Int): Int {
        // Vertical drags start at offset 0; horizontal drags start at 60 dp converted for the
        // screen density.
        return if (moveEdge == ViewDragHelper.EDGE_BOTTOM || moveEdge == ViewDragHelper.EDGE_TOP) {
            0
        } else QMUIDisplayHelper.dp2px(getContext(), 60)

    }

    /**
     * Only stores the two animations on the host activity.
     */
    fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        val activity = baseFragmentActivity as BaseFragmentActivity
        activity.mEnterAnim = enterAnim
        activity.mExitAnim = exitAnim
    }

    @CheckResult
    override fun lifecycle(): Observable<FragmentEvent> {
        return lifecycleSubject.asObservable()
    }


    @CheckResult
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent<T, FragmentEvent>(lifecycle(), event)
    }


    @CheckResult
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // bindFragment ends the chain at the event that matches the latest one, for example DETACH
        // after ATTACH.
        return RxLifecycleAndroid.bindFragment(lifecycle())
    }

    override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        val ret = observable
                .compose(this.bindToLifecycle())
                .observeOn(obsScheduler)
                .subscribeOn(subScheduler)
                .subscribe(subscriber)
        // Also kept in the composite, so onDestroy unsubscribes it if the lifecycle binding has
        // not already done so.
        subscription.add(ret)
        return ret
    }

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T)->Unit): Subscription {
        // Goes through the Action1 form, which adds an error handler that logs.
        return this.bindObservable(observable, Action1(onNext))
    }

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T)->Unit, onError: (Throwable)->Unit): Subscription {
        return this.bindObservable(observable, Action1(onNext), Action1(onError))
    }

    /**
     * The receiver form (`observable.bindObservable(callback = { ... })`): the same binding as
     * bindObservable(observable, onNext), each item reaching [callback] on this fragment's
     * scheduler; failures are logged.
     */
    @JvmName("bindObservableCallback")
    fun <T> Observable<T>.bindObservable(callback: (T) -> Unit): Subscription {
        return this@BaseFragment.bindObservable(this, callback)
    }

    open fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>): Subscription {
        // Errors are logged, because without an onError RxJava 1 would throw
        // OnErrorNotImplementedException.
        return this.bindObservable(observable, onNext, Action1<Throwable> { ELog.log(Log.ERROR, TAG, "observable failed", it) })
    }

    open fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>, onError: Action1<Throwable>): Subscription {
        val ret = observable
                .compose(this.bindToLifecycle())
                .observeOn(obsScheduler)
                .subscribeOn(subScheduler)
                .subscribe(onNext, onError)
        subscription.add(ret)
        return ret
    }


    fun runAfterAnimation(runnable: Runnable) {
        // Uses a 50 ms delay when no animation is running.
        runAfterAnimation(runnable, 50)
    }

    protected open fun runOnMainThread(runnable: Runnable, delay: Long) {
        // A zero delay on the main thread runs inline; a zero delay from another thread still goes
        // through the Rx chain and lands on obsScheduler.
        if (delay == 0L && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
            return
        }
        runnables.add(runnable)
        // Only a WeakReference travels through the chain, and runnables keeps it reachable. If the
        // lifecycle binding ends before the delay passes, the runnable never runs.
        Observable.just(WeakReference(runnable))
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .compose(this.bindToLifecycle())
            .observeOn(obsScheduler)
            .subscribe { weak ->
                val r = weak.get()
                if (r != null) {
                    runnables.remove(r)
                    r.run()
                }
            }
    }

    /**
     * Removes by equality; a runnable that runDelayRenderRunnables has already posted is not
     * cancelled.
     */
    fun removeDelayRenderRunnable(runnable: Runnable?) {
        delayRenderRunnables.remove(runnable)
    }

    fun renderAfterAnimation(refreshState: Int) {
        runAfterAnimation(Runnable {
            render(refreshState)
        })
    }

    fun runAfterAnimation(runnable: Runnable, delayTime: Int) {
        // delayTime applies only when no animation is running; queued runnables later get the
        // fixed 10 ms delay instead.
        if (bIsAnimationEnd) {
            runOnMainThread(runnable, delayTime.toLong())
        } else {
            delayRenderRunnables.add(runnable)
        }
    }

    open fun hideKeyBoard(): Boolean {
        // Hides the keyboard using the window token of the activity's content view, and returns
        // false when there is no activity.
        if (activity != null) {
            val trueContext = requireContext()
            val manager = trueContext.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val contentView = requireActivity().findViewById<View>(android.R.id.content)
            return manager.hideSoftInputFromWindow(contentView?.windowToken, 0)
        }
        return false
    }

    open fun showKeyBoard() {
        val trueContext = requireContext()
        val manager = trueContext.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the keyboard through the application context's InputMethodManager.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        // Calls made while not attached return silently and never reach the parent.
        if (!this.isAttachedToActivity) {
            return
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (!this.isAttachedToActivity) {
            return
        }
        super.startActivity(intent, options)
    }

    /** Same as the other form, for result maps built with non-null values (`HashMap<String, Any>`). */
    @JvmName("setFragmentResultOfValues")
    fun setFragmentResult(resultCode: Int, data: HashMap<String, Any>?) {
        // Copies into a HashMap<String, Any?> for the main form; @JvmName is needed because both
        // HashMap parameters erase to the same JVM signature.
        setFragmentResult(resultCode, data?.let { HashMap<String, Any?>(it) })
    }

    /** Same as the other forms, for result maps typed as a plain Map (Java callers' Map<String, Object>). */
    fun setFragmentResult(resultCode: Int, data: Map<String, Any?>?) {
        // Copies any Map into a new HashMap before passing it on.
        setFragmentResult(resultCode, data?.let { HashMap<String, Any?>(it) })
    }

    fun setFragmentResult(resultCode: Int, data: HashMap<String, Any?>?) {
        // Without a host activity, nothing is stored and no result is set.
        if (baseFragmentActivity == null) {
            return
        }
        val activity = baseFragmentActivity as BaseFragmentActivity
        val resultIntent = Intent()

        val reqCode = requestCode
        // Without a request code, only the activity's Intent result is set, and the fields used
        // between fragments stay untouched.
        if (reqCode == NO_REQUEST_CODE) {
            logger.w(TAG, "non-startForResult:$this")
        } else {
            activity.mLastResultCode = resultCode
            // The map itself, not a copy, stays on the activity until the starting fragment's
            // onStart takes it.
            activity.mLastFragmentResult = data
            activity.mLastRequestCode = reqCode
        }

        if (data != null) {
            // The typed putExtra is chosen by runtime type in this order. Boxed Int, Long, Double
            // and Float are also Serializable but match their own branch first. A null value or
            // any other type throws IllegalArgumentException after the activity fields above have
            // already been written.
            for ((key, value) in data) {
                if(value is String)
                    resultIntent.putExtra(key, value)
                else if(value is Int)
                    resultIntent.putExtra(key, value)
                else if(value is Long)
                    resultIntent.putExtra(key, value)
                else if(value is Double)
                    resultIntent.putExtra(key, value)
                else if(value is Float)
                    resultIntent.putExtra(key, value)
                else if(value is Serializable)
                    resultIntent.putExtra(key, value)
                else
                    throw IllegalArgumentException("no valid value support : " + key)
            }
        }
        // The Intent result is set whether or not a request code exists.
        activity.setResult(resultCode, resultIntent)
    }

    fun generateSessionId(key: String) {
        // Hashes the key together with the current time in milliseconds, so calls with the same
        // key in different milliseconds generally give different ids.
        mSessionId = Hashes.BKDRHashInt(key + "_" + System.currentTimeMillis())
    }

    companion object {
        private const val TAG = "BaseFragment"
        private val logger: MLog = MLogManager.getLogger("moailog")
        /**
         * Because this is Int.MIN_VALUE, a caller that passes that value as a request code is
         * treated as not started for a result.
         */
        private const val NO_REQUEST_CODE = Int.MIN_VALUE

        @JvmStatic
        val NO_ANIMATE_TRANSITION_CONFIG = TransitionConfig(0, 0, 0, 0)
        /**
         * Filled once by reflection in the companion init, and stays null if the lookup fails.
         */
        private var mExecutingActionsField: Field? = null
        /**
         * Lets super_popBackStack defer a pop to the main looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * RESULT_CANCELED (0) is what onStart writes back to the activity after it consumes a
         * result.
         */
        const val RESULT_CANCELED = 0
        const val RESULT_OK = -1
        const val RESULT_FIRST_USER = 1
        val RESULT_BACK = 2

        /**
         * Values for exitAnimation, read by onFetchTransitionConfig.
         */
        const val EXIT_ANIMATION_DEFAULT = 0
        const val EXIT_ANIMATION_SLIDE_LEFT = 1
        const val EXIT_ANIMATION_SLIDE_RIGHT = 2
        const val EXIT_ANIMATION_SCALE = 3
        const val EXIT_ANIMATION_SLIDE_UP = 4

        @JvmStatic
        val SLIDE_LEFT_TRANSITION_CONFIG: TransitionConfig
        @JvmStatic
        val SLIDE_RIGHT_TRANSITION_CONFIG: TransitionConfig
        @JvmStatic
        val SLIDE_UP_TRANSITION_CONFIG: TransitionConfig

        init {
            val enterAnim = R.anim.slide_in_right
            val exitAnim = R.anim.slide_out_left
            val popenterAnim = R.anim.slide_in_left
            val popExitAnim = R.anim.slide_out_right
            SLIDE_LEFT_TRANSITION_CONFIG = TransitionConfig(enterAnim, exitAnim, popenterAnim, popExitAnim)
            val stillAnim = R.anim.slide_still
            SLIDE_UP_TRANSITION_CONFIG = TransitionConfig(R.anim.slide_up_enter, stillAnim, stillAnim, R.anim.slide_down_exit)
            // Right slide mirrors left: its exit and pop animations reuse the left config's
            // resources swapped around, so pop enter is slide_in_right and pop exit is
            // slide_out_left.
            SLIDE_RIGHT_TRANSITION_CONFIG = TransitionConfig(R.anim.slide_in_left_from_side, popExitAnim, enterAnim, exitAnim)
            try {
                // If the field does not exist, the exception is ignored, the field stays null and
                // every pop runs immediately.
                mExecutingActionsField = FragmentManager::class.java.getDeclaredField("mExecutingActions")
            } catch (e: Exception) {

            }

        }

        /**
         * One shared map instance, the same for every caller.
         */
        val EMPTY_RESULT = HashMap<String, Any?>()
    }
}
