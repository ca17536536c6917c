/*
 * Serves as the abstract base for the app's fragments, tying each one into page tracking,
 * orientation rules, the global audio button, push and scheme routing, and app-wide dialogs.
 * Lifecycle callbacks drive most of it: onCreate records render timing and registers the page,
 * onResume shows the update dialog, the audio button, the permission redirect and a one-shot push
 * guide, and onDestroy clears the shared CompositeSubscription and unregisters the page. Watcher
 * callbacks reach a fragment only after onBindEvent(true) binds it through Watchers on its context
 * scheduler. Work meant for after a transition is queued while an animation runs and replayed from
 * onAnimationEnd, and Rx work runs in the background, is observed on the fragment's context and is
 * collected for disposal.
 */
package com.tencent.calvaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.google.common.base.Strings;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.audio.context.AudioPlayService;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.audio.itor.AudioIterable;
import com.tencent.calvaza.audio.view.AudioPlayGlobalButton;
import com.tencent.calvaza.base.BaseFragmentPresenter;
import com.tencent.calvaza.book.fragment.EditableFragment;
import com.tencent.calvaza.book.reading.fragment.ReadingListFragment;
import com.tencent.calvaza.book.reading.fragment.ReadingReviewDetailFragment;
import com.tencent.calvaza.book.reading.fragment.SimpleListeningListFragment;
import com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment;
import com.tencent.calvaza.config.AppConfig;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.FeatureAppUpgradeVersionCode;
import com.tencent.calvaza.feature.network.FeatureSSLSocketFactory;
import com.tencent.calvaza.feature.FeatureSyncFinishWatcher;
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailFragment;
import com.tencent.calvaza.login.GuestLoginWatcher;
import com.tencent.calvaza.login.GuestModeWatcher;
import com.tencent.calvaza.login.KickOutWatcher;
import com.tencent.calvaza.membership.fragment.MemberCardFragment;
import com.tencent.calvaza.membership.fragment.MemberShipCollageFragment;
import com.tencent.calvaza.prefs.ConditionPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.push.PushWatcher;
import com.tencent.calvaza.util.DrawUtils;
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.ui.ActivityWebViewDialogFragment;
import com.tencent.calvaza.ui.DialogHelper;
import com.tencent.calvaza.ui.GuestOnClickWrapper;
import com.tencent.calvaza.upgrader.AppVersionUpdateHelper;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.launch.LaunchProtect;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.util.monitor.GarbageCollection;
import com.tencent.calvaza.util.monitor.memory.OOMMonitor;
import com.tencent.calvaza.util.permission.PermissionActivity;
import com.tencent.calvaza.util.pushopen.SysPushOpenGuide;
import com.tencent.calvaza.util.rxutilies.LifeCycleEvent;
import com.tencent.calvaza.commonwatcher.AppLauncherHideWatcher;
import com.tencent.calvaza.watcher.AppVersionWatcher;
import com.tencent.calvaza.ds.AudioNotifWatcher;
import com.tencent.calvaza.audio.AudioStateWatcher;
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher;
import com.tencent.calvaza.commonwatcher.NotifySchemeWatcher;
import com.tencent.calvaza.watcher.ReaderLandModeWatcher;
import com.tencent.calvaza.watcher.SSLErrorWatcher;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import moai.core.watcher.Watchers;
import moai.feature.Features;
import moai.fragment.base.BaseFragment;
import moai.fragment.base.SlideStillAnimation;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public abstract class CalvaZaFragment
        extends BaseFragment
        implements BaseFragmentPresenter, FeatureSyncFinishWatcher,
        GuestLoginWatcher, GuestModeWatcher, KickOutWatcher, PushWatcher,
        Toasts.ToastWatcher, AppVersionWatcher, AudioNotifWatcher, AudioStateWatcher, BookUnSupportWatcher,
        NotifySchemeWatcher, ReaderLandModeWatcher, SSLErrorWatcher {

    static String TAG = "CalvaZaFragment";

    /**
     * Exit animation code, set directly by setExitAnimation or derived from the transition type in
     * setTransitionType (SlideLeft 1, SlideRight 2, SlideUp 4, anything else 3).
     */
    private int exitAnimation = 0;

    /**
     * True only between openReaderWithLandModePermission and leaveReaderActivity, so leaving the
     * reader forces portrait back only when this fragment was the one that unlocked orientation.
     */
    private boolean mChangeOrientionBeauseOfReader = false;

    /**
     * One-shot push guide request set by setShowPushGuide and consumed by the next onResume, which
     * resets both fields so the guide is checked once.
     */
    private boolean showPushGuide = false;
    private HashMap<String, Object> pushGuideData = null;
    /**
     * BehaviorSubject replays its latest event to each new subscriber, so the lifecycle() stream
     * and the RxLifecycle transformers built on it see the current state as soon as they
     * subscribe.
     */
    private final BehaviorSubject<LifeCycleEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Render and animation timing marks; -1 means no measurement is pending, and onResume and
     * onAnimationEnd only measure while the mark is greater than zero.
     */
    private long startRenderTime = -1;
    private long startRenderGCCount = -1;
    private long startAnimationTime = -1;
    private long startAnimationGCCount = -1;
    private int activityRequestCode = -1;

    /**
     * Starts true so runAfterAnimation runs work at once on fragments that never play an enter
     * animation; onAnimationStart clears it and onAnimationEnd sets it again.
     */
    private boolean bIsAnimationEnd = true;

    /**
     * Work held back by runAfterAnimation while an animation runs; onAnimationEnd posts it and
     * onPause drops anything still queued.
     */
    private ArrayList<Runnable> delayRenderRunnables = new ArrayList<>();
    /**
     * Collects every subscription made through bindObservable and is handed to subscribe() on
     * binding; onDestroy clears it, unsubscribing all of them.
     */
    private final CompositeSubscription subscription = new CompositeSubscription();
    /**
     * Concurrent set because runOnMainThread may add from any thread while removal happens on the
     * context scheduler. Holding the runnable here keeps its WeakReference resolvable until the
     * posted callback runs it.
     */
    final Set<Runnable> runnables = Collections.newSetFromMap(new ConcurrentHashMap<Runnable, Boolean>());
    boolean mUserCloseActivityBeforeRequest = false;
    boolean mIsActivityShowBeforeRequest = false;
    ActivityWebViewDialogFragment mActivityWebViewDialogFragment;
    private Handler mAppUpgradeHandler;
    private View mBaseView;

    protected CalvaZaFragment(boolean isTransparent) {
        super(isTransparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanced) {
        // Fits system windows on the root view so its content is padded clear of the translucent
        // status bar set up in onInitStatusBarMode.
        mBaseView = super.onCreateView(inflater, container, savedInstanced);
        if(mBaseView != null) {
            mBaseView.setFitsSystemWindows(true);
        }
        return mBaseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the start of render timing before super.onCreate so the inflation and first resume
        // are included in the measurement taken in onResume.
        startRenderTime = System.currentTimeMillis();
        startRenderGCCount = GarbageCollection.getGCCount();

        super.onCreate(savedInstanceState);

        // fragment init orientation
        initFragmentOrientation();
        // Registers this page with WRPageManager; onDestroy pops it again, so every created
        // fragment must reach onDestroy to keep the page stack balanced.
        WRPageManager.shareInstance().pushPage(this);

        WRLog.log(Log.INFO, TAG, "Fragment onCreate:"+ getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defers hiding the launcher until just before the first draw, so the launcher cover stays
        // up until this view is ready to show.
        WRUIUtil.doOnPreDraw(view, false, new Runnable() {
            @Override
            public void run() {
                Watchers.of(AppLauncherHideWatcher.class).launcherHide();
            }
        });

        onInitStatusBarMode();
    }

    /**
     * Hook for subclasses; the default makes the activity's status bar translucent, which pairs
     * with the fitsSystemWindows flag set in onCreateView.
     */
    protected void onInitStatusBarMode() {
        QMUIStatusBarHelper.translucent(getActivity());
    }

    /**
     * Stores push guide parameters for the next onResume; pushGuideData is read by the keys title,
     * msg, source, forceShow and pushType.
     */
    public void setShowPushGuide(boolean showPushGuide, HashMap<String, Object> pushGuideData) {
        this.showPushGuide = showPushGuide;
        this.pushGuideData = pushGuideData;
    }

    @Override
    public void onResume() {
        super.onResume();

        // app update dialog
        appVersionUpdate();

        // 显示全局audio button
        handleGlobalAudioButton();

        // The current browsing page code from getCurrentBrowsingPage is only recorded for a
        // logged-in account.
        if (AccountManager.hasLoginAccount()) {
            AccountSettingManager.Companion.getInstance().setBrowsingActicity(getCurrentBrowsingPage());
        }

        // Only the first resume after onCreate is measured, because the mark is reset to -1
        // afterwards and onDestroy sets it to 0. Example: onCreate at 1000 ms and onResume at 1400
        // ms gives 400 ms, which is above 350 and is logged together with the GC count difference.
        if(startRenderTime > 0){
            long renderTime = System.currentTimeMillis() - startRenderTime;
            long renderGCCount = GarbageCollection.getGCCount() - startRenderGCCount;
            String renderLable = getClass().getSimpleName() + " Render Time";
            startRenderTime = -1;
            startRenderGCCount = -1;
            if(renderTime > 350) {
                WRLog.log(Log.DEBUG, TAG, renderLable + " : " + renderTime + "; gc counts : " + renderGCCount);
            }
        }

        OOMMonitor.trackHeap();

        LaunchProtect.getInstance().launchMainActivityFinish();

        Watchers.of(AppLauncherHideWatcher.class).launcherHide();

        // Without the external storage write permission the launcher activity is started on every
        // resume until the permission is granted.
        if (!PermissionActivity.isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startActivity(new Intent(getActivity(), LauncherActivity.class));
        }
        // Each value is type-checked before it is used, so a missing or wrongly typed entry falls
        // back to an empty string or false. A non-empty pushType selects the system push guide;
        // otherwise the H5 guide is checked with title, message, source and forceShow.
        if (showPushGuide && pushGuideData != null) {
            String title = "";
            String msg = "";
            String source = "";
            String pushType = "";
            boolean forceShow = false;

            Object titleObj = pushGuideData.get("title");
            Object msgObj = pushGuideData.get("msg");
            Object sourceObj = pushGuideData.get("source");
            Object forceShowObj = pushGuideData.get("forceShow");
            Object pushTypeObj = pushGuideData.get("pushType");

            if (titleObj instanceof String) {
                title = (String) titleObj;
            }
            if (msgObj instanceof String) {
                msg = (String) msgObj;
            }
            if (sourceObj instanceof String) {
                source = (String) sourceObj;
            }
            if (forceShowObj instanceof Boolean) {
                forceShow = (boolean)forceShowObj;
            }
            if (pushTypeObj instanceof String) {
                pushType = (String)pushTypeObj;
            }
            if (!Strings.isNullOrEmpty(pushType)) {
                SysPushOpenGuide.getGuide().checkToOpenPushGuide(getActivity(), pushType);
            } else {
                SysPushOpenGuide.getGuide().checkToOpenH5(getActivity(), title, msg, source, forceShow);
            }
            showPushGuide = false;
            pushGuideData = null;
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued after-animation work is dropped on pause, so anything still waiting for an
        // animation to end is not run once the fragment is paused.
        if(delayRenderRunnables != null) {
            delayRenderRunnables.clear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Setting the render mark to 0 rather than -1 still fails the greater-than-zero check in
        // onResume, so no render time is logged after destruction.
        startRenderTime = 0;
        // Cleared before super.onDestroy so no bound Rx callback reaches the fragment while it is
        // being torn down.
        subscription.clear();
        super.onDestroy();
        WRPageManager.shareInstance().popPage(this);
        mActivityWebViewDialogFragment = null;
        // Hands the destroyed fragment to OOMMonitor after every other reference in this method
        // has been released.
        OOMMonitor.watch(this);
        setActivityRequestCode(-1);
        WRLog.log(Log.INFO, TAG, "Fragment onDestroy:"+ getClass().getSimpleName());
    }

    @Override
    protected int backViewInitOffset() {
        // Initial offset for the back view during a drag-back gesture, 60 dp converted to pixels
        // for the current density.
        return QMUIDisplayHelper.dp2px(getContext(), 60);
    }

    @Override
    public boolean canDragBack() {
        return false;
    }

    @Override
    public void openReaderWithLandModePermission(){
        // Unlocks orientation only while attached, because getActivity() would be null otherwise.
        if(isAttachedToActivity()){
            mChangeOrientionBeauseOfReader = true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void leaveReaderActivity(){
        if(mChangeOrientionBeauseOfReader) {
            mChangeOrientionBeauseOfReader = false;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onFragmentOrientationChanged(newConfig);
    }

    public int getActivityRequestCode() {
        return activityRequestCode;
    }

    public void setActivityRequestCode(int activityRequestCode) {
        this.activityRequestCode = activityRequestCode;
    }

    /**
     * Applies only to fragments that do not support landscape. When the device is already
     * landscape it requests UNSPECIFIED instead of locking at once; onFragmentOrientationChanged
     * then locks portrait once the configuration becomes portrait.
     */
    protected void initFragmentOrientation() {
        if (!shouldSupportLandscape()) {
            if (DrawUtils.isLandScape()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Checked in order: a forced portrait subclass returns false, a logged-in account with page
     * landscape turned off returns false, and otherwise the supportsLandscape resource decides, so
     * the resource only matters when neither earlier check says no.
     */
    protected boolean shouldSupportLandscape() {
        if (isForcePortrait()) {
            return false;
        }
        if (AccountManager.hasLoginAccount()) {
            if (!AccountSettingManager.Companion.getInstance().getUsePageLandscape()) {
                return false;
            }
        }
        return getContext().getResources().getBoolean(R.bool.supportsLandscape);
    }

    protected boolean isForcePortrait() {
        return false;
    }

    /**
     * Locks portrait only when this fragment's activity is the current one, the new configuration
     * is portrait and landscape is not supported, which completes the deferred case from
     * initFragmentOrientation.
     */
    protected void onFragmentOrientationChanged(Configuration newConfig) {
        if (WRApplicationContext.sharedInstance().getCurrentActivity() == getActivity()
                && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && !shouldSupportLandscape()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean isAnimationRunning() {
        return !bIsAnimationEnd;
    }

    @Override
    public void render(final int fullScreenRefresh) {
    }

    /**
     * Wraps render in runAfterAnimation, so a refresh requested during a transition waits until
     * the animation ends.
     */
    public final void renderAfterAnimation(final int fullScreenRefresh) {
        runAfterAnimation(new Runnable() {
            @Override
            public void run() {
                render(fullScreenRefresh);
            }
        });
    }

    @Override
    public final void runAfterAnimation(final Runnable runnable) {
        // The default 50 ms delay means that even when no animation runs, the work is posted
        // rather than run inline.
        runAfterAnimation(runnable, 50);
    }

    /**
     * While an animation runs the delay argument is ignored: queued runnables are later posted
     * with a fixed 10 ms delay from runDelayRenderRunnables.
     */
    public final void runAfterAnimation(final Runnable runnable, final int delay) {
        if(bIsAnimationEnd) {
            runOnMainThread(runnable, delay);
            return;
        }

        delayRenderRunnables.add(runnable);
    }

    /**
     * Posts every queued runnable in insertion order and then empties the queue, so each queued
     * item runs once per animation end.
     */
    private void runDelayRenderRunnables() {
        if (delayRenderRunnables != null) {
            if (delayRenderRunnables.size() > 0) {
                for (int i = 0; i < delayRenderRunnables.size(); i++) {
                    runOnMainThread(delayRenderRunnables.get(i), 10);
                }
                delayRenderRunnables.clear();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Cleared before calling super so that any runAfterAnimation call made from inside the
        // super callback is queued rather than run.
        bIsAnimationEnd = false;
        super.onAnimationStart(animation);

        startAnimationTime = System.currentTimeMillis();
        startAnimationGCCount = GarbageCollection.getGCCount();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bIsAnimationEnd = true;
        super.onAnimationEnd(animation);

        // Logs only when the animation overran its own duration by more than 100 ms. Example: a
        // 300 ms animation that took 450 ms exceeds the 400 ms limit and is logged with its GC
        // count difference.
        if(startAnimationTime > 0 && animation != null){
            long animationTime = System.currentTimeMillis() - startAnimationTime;
            long animationGCCount = GarbageCollection.getGCCount() - startAnimationGCCount;
            String aniamtionLabel = getClass().getSimpleName() + " Play Animation Time";
            startAnimationTime = -1;
            startAnimationGCCount = -1;
            if(animationTime > animation.getDuration() + 100) {
                WRLog.log(Log.DEBUG, TAG, aniamtionLabel + " : " + animationTime + "; gc counts : " + animationGCCount);
            }
        }

        // Replayed after the end flag is set, so queued work that calls runAfterAnimation again is
        // posted instead of being queued once more.
        runDelayRenderRunnables();
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Base fragments use no transition animation unless a subclass returns another config.
        return NO_ANIMATE_TRANSITION_CONFIG;
    }

    public void setExitAnimation(int animation) {
        exitAnimation = animation;
    }

    /** The transition last set (Scale until one is). */
    private com.tencent.calvaza.fragment.base.TransitionType transitionType =
            com.tencent.calvaza.fragment.base.TransitionType.Scale;

    public com.tencent.calvaza.fragment.base.TransitionType getTransitionType() {
        return transitionType;
    }

    /**
     * Stores the type and also derives exitAnimation from it. Example: SlideUp gives 4, while
     * Scale and any other unlisted type give 3.
     */
    public void setTransitionType(com.tencent.calvaza.fragment.base.TransitionType transitionType){
        this.transitionType = transitionType;
        if(transitionType == com.tencent.calvaza.fragment.base.TransitionType.SlideLeft){
            exitAnimation = 1;
        }else if(transitionType == com.tencent.calvaza.fragment.base.TransitionType.SlideRight){
            exitAnimation = 2;
        }else if(transitionType == com.tencent.calvaza.fragment.base.TransitionType.SlideUp){
            exitAnimation = 4;
        }else{
            exitAnimation = 3;
        }
    }

    /**
     * Read-only view of the lifecycle subject, so callers can observe events but cannot push them.
     */
    @CheckResult
    @NonNull
    public final Observable<LifeCycleEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    /**
     * Builds a transformer that ends the bound stream when the given lifecycle event arrives on
     * lifecycle().
     */
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull LifeCycleEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycle(), event);
    }

    /**
     * Builds a transformer that lets RxLifecycle pick the ending event from the latest event on
     * lifecycle().
     */
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(lifecycle());
    }

    /**
     * Called on every resume and from the watcher broadcast in syncFeatureFinished;
     * AppVersionUpdateHelper decides whether a dialog is due.
     */
    @Override
    public void appVersionUpdate() {
        if(AppVersionUpdateHelper.canShowUpdateDialog()) {
            AppVersionUpdateHelper.showAlertDialog(getActivity());
        }
    }

    @Override
    public void afterUpgradeClick() {
    }

    /**
     * Opens the book store in a fresh task, clearing the existing activity stack so the upgrade
     * flow starts from the store.
     */
    @Override
    public void pushAppUpgrade() {
        Intent intent = CalvaZaFragmentActivity.createIntentForBookStore(getActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Broadcasts through Watchers rather than calling appVersionUpdate directly, so every bound
     * AppVersionWatcher, this fragment included, gets the chance to show the dialog.
     */
    @Override
    public void syncFeatureFinished() {
        if(AppVersionUpdateHelper.canShowUpdateDialog()) {
          Watchers.of(AppVersionWatcher.class).appVersionUpdate();
        }
    }

    /**
     * Guests leave the button untouched. For a logged-in account the button is shown when audio is
     * playing and not paused, or when the service marks it as shown, and only if the subclass
     * allows it through needShowGlobalAudioButton; every other case hides it.
     */
    public void handleGlobalAudioButton(){
        if(!AccountManager.hasLoginAccount()){
            return;
        }
        if((AudioPlayService.Companion.isGlobalPlaying() && !AudioPlayService.Companion.isGlobalPaused())
                || AudioPlayService.Companion.isGlobalButtonShow()) {
            if(needShowGlobalAudioButton()){
                AudioPlayGlobalButton.show(getActivity(),
                        getGlobalButtonPosition().first,
                        getGlobalButtonPosition().second);
            }else{
                AudioPlayGlobalButton.hide(getActivity());
            }
        }else{
            AudioPlayGlobalButton.hide(getActivity());
        }
    }

    /**
     * Subclasses return false to keep the global audio button hidden on their page.
     */
    protected boolean needShowGlobalAudioButton(){
        return true;
    }

    /**
     * Returns left margin and bottom offset in pixels, with the bottom bar height added to the
     * bottom margin. Example: a 16 px left margin, a 20 px bottom margin and a 56 px bottom bar
     * give (16, 76).
     */
    public Pair<Integer, Integer> getGlobalButtonPosition(){
        return Pair.create(
                getActivity().getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_marginLeft),
                getActivity().getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_marginBottom)
                        + getActivity().getResources().getDimensionPixelSize(R.dimen.bottombar_height));
    }

    @Override
    public void onPlayStateChanged(AudioItem audioItem, String errMsg, String traceId, int audioPlayerState) {
        // Only player states 1, 3, 4 and 5 update the button; other states leave it as it is.
        // Unlike handleGlobalAudioButton, this check does not look at the paused flag or the login
        // state.
        switch (audioPlayerState){
            case 1:
            case 3:
            case 4:
            case 5:
            {
                if((AudioPlayService.Companion.isGlobalPlaying()) || AudioPlayService.Companion.isGlobalButtonShow()){
                    if(needShowGlobalAudioButton()){
                        AudioPlayGlobalButton.show(getActivity(),
                                getGlobalButtonPosition().first,
                                getGlobalButtonPosition().second);
                    }else{
                        AudioPlayGlobalButton.hide(getActivity());
                    }
                }else{
                    AudioPlayGlobalButton.hide(getActivity());
                }
            }
        }
    }

    /**
     * A null iterable is ignored; otherwise the iterable handles the notification click with this
     * fragment's activity.
     */
    @Override
    public void onAudioNotifClick(AudioIterable iter){
        if(iter == null){
            return;
        }

        iter.onAudioNotificationClick(getActivity());
    }

    @NonNull
    @Override
    public Context getContext() {
        final Context context = super.getContext();
        return context != null ? context : WRApplicationContext.sharedInstance();
    }

    /**
     * Returns null when the fragment is not attached.
     */
    @Nullable
    public Context normalContext() {
        return super.getContext();
    }

    /**
     * The subscriber always gets one outcome: cancel passes on the original error, continue
     * switches on the SSL socket factory feature and then emits Unit and completes, and a detached
     * fragment fails at once without showing a dialog. Touching outside the dialog does not
     * dismiss it.
     */
    @Override
    public void handleSSLError(final Subscriber<? super Unit> subscriber, final Throwable e) {
        if (isAttachedToActivity()) {
            WRLog.log(Log.INFO, TAG, "handle SSL Dialog");
            QMUIDialog.MessageDialogBuilder dialog = new QMUIDialog.MessageDialogBuilder(getActivity());
            dialog.setTitle(getString(R.string.dialog_ssl_error_title));
            dialog.setMessage(getString(R.string.dialog_ssl_error_message));
            dialog.addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    WRLog.log(Log.INFO, TAG, "ssl error cancel");
                    subscriber.onError(e);
                    dialog.dismiss();
                }
            });
            dialog.addAction(R.string.goon, new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    WRLog.log(Log.INFO, TAG, "ssl error next");
                    Features.set(FeatureSSLSocketFactory.class, true);
                    subscriber.onNext(Unit.INSTANCE);
                    subscriber.onCompleted();
                    dialog.dismiss();
                }
            });
            QMUIDialog sslDialog = dialog.create();
            sslDialog.setCanceledOnTouchOutside(false);
            sslDialog.showWithImmersiveCheck(getBaseFragmentActivity());
        } else {
            subscriber.onError(e);
        }
    }

    /**
     * The message is shown through Toasts, not through this fragment's onToast overloads.
     */
    @Override
    public void kickOut() {
        Toasts.show(R.string.wx_auth_expire);
    }

    /**
     * Types 0 to 3 each report their own login-invalid event and other types report none; the
     * operation-show event is reported for every type. The centered toast then shows the inflated
     * wx_login_check layout as its view.
     */
    @Override
    public void showKickOutDialog(int type) {
        switch (type) {
            case 0:
                OsslogCollect.logReport(OsslogDefine.LoginKick.LoginInvalid_Charge);
                break;
            case 1:
                OsslogCollect.logReport(OsslogDefine.LoginKick.LoginInvalid_Buy);
                break;
            case 2:
                OsslogCollect.logReport(OsslogDefine.LoginKick.LoginInvalid_Infinite_Card);
                break;
            case 3:
                OsslogCollect.logReport(OsslogDefine.LoginKick.LoginInvalid_ExchangeBookCoin);
        }
        OsslogCollect.logReport(OsslogDefine.LoginKick.LoginInvalid_Operation_Show);
        final Toast toast = Toasts.getHackToast(getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(1000);
        View kickOutView = LayoutInflater.from(getActivity()).inflate(R.layout.wx_login_check, null);
        toast.setView(kickOutView);
        toast.show();
    }

    @Override
    public void showGuestLoginDialog() {
        GuestOnClickWrapper.showDialogWhenGuest(getActivity());
    }

    /**
     * The four onToast overloads all build the toast through Toasts with this fragment's activity;
     * the resource-id forms resolve the text from the activity's resources and throw
     * NotFoundException for an unknown id.
     */
    @Override
    @SuppressLint("UseBetterToast")
    public final void onToast(CharSequence msg, int duration) {
        Toasts.makeText(getActivity(), msg, duration)
                .show();
    }

    @Override
    @SuppressLint("UseBetterToast")
    public final void onToast(@StringRes int resId, int duration) throws Resources.NotFoundException {
        Toasts.makeText(getActivity(), getActivity().getResources().getString(resId), duration)
                .show();
    }

    /**
     * Applies the gravity through Toasts.setGravity to the toast it builds before showing it.
     */
    @Override
    @SuppressLint("UseBetterToast")
    public final void onToast(CharSequence msg, int duration, int gravity) {
        Toasts.setGravity(Toasts.makeText(getActivity(), msg, duration), gravity)
                .show();
    }

    @Override
    @SuppressLint("UseBetterToast")
    public final void onToast(@StringRes int resId, int duration, int gravity) throws Resources.NotFoundException {
        Toasts.setGravity(Toasts.makeText(getActivity(), getActivity().getResources().getString(resId), duration), gravity)
                .show();
    }

    @Override
    public int refreshData() {
        return 0;
    }

    @Override
    public void initDataSource() {
    }

    @Override
    public void pushDiscover() {
    }

    @Override
    public void pushUpdateBook(String bookId) {
        EditableFragment.handlePushJump(this, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * A non-empty collage id opens that collage; a null or empty one falls back to the member card
     * page.
     */
    @Override
    public void pushCollageCard(String collageId) {
        if (!Strings.isNullOrEmpty(collageId)) {
            MemberShipCollageFragment.handlePush(this, collageId);
        } else {
            MemberCardFragment.handlePush(this, false);
        }
    }

    /**
     * Passes every argument on unchanged to StoryDetailFragment, along with this fragment as the
     * one that starts it.
     */
    @Override
    public void pushStoryFeed(String storyIds, int showReadFlag, String method, int count) {
        StoryDetailFragment.handleScheme(getContext(), this, storyIds, showReadFlag, method, count);
    }

    /**
     * Video messages are ignored. A list id takes priority over a review id: message type 24 or
     * play type 1 opens the listening list; message type 3 with shelf route params opens the
     * simple reading list for list types 2, 3 and 6, and the review detail otherwise; play type 0
     * opens the reading list; any other list case opens nothing. Without a list id, a review id
     * opens the rich review detail.
     */
    @Override
    public void pushMessage(String reviewId, String listId, int listType, String notifyText, String routeToShelfParams, String headPortrait, final int messageType, boolean isVid, int hasRead, int playType) {
        if(isVid) return;
        if(!Strings.isNullOrEmpty(listId)) {
            if (messageType == 24 || playType == 1){
                SimpleListeningListFragment.handlePush(this, listId);
            } else if (messageType == 3 && !Strings.isNullOrEmpty(routeToShelfParams)){
                if (listType == 3 || listType == 6 || listType == 2) {
                    SimpleReadingListFragment.handlePush(this, listId);
                } else {
                    ReadingReviewDetailFragment.handlePush(this, routeToShelfParams);
                }
            } else if (playType == 0) {
                ReadingListFragment.handlePush(this, listId);
            }
        } else if(!Strings.isNullOrEmpty(reviewId)){
            BaseReviewRichDetailFragment.handlePush(this, false, reviewId,
                    messageType, "", notifyText, false, false,
                    2, -1, false);
        } else if(!Strings.isNullOrEmpty(headPortrait)){

        }
    }

    /**
     * Hides the launcher after handing the scheme to the external schema handler, so the launcher
     * cover is gone once the scheme has been dispatched.
     */
    @Override
    public void pushScheme(String schemeUrl) {
        LaunchExternalSchema.ExternalSchemaHandler handler = new LaunchExternalSchema.ExternalSchemaHandler(getActivity());
        handler.handleScheme(schemeUrl);
        Watchers.of(AppLauncherHideWatcher.class).launcherHide();
    }

    /**
     * Shows each decoded scheme at most once in a row. The hash is saved before the dialog opens,
     * so dismissing the dialog still suppresses that scheme, and two different schemes with equal
     * hash codes count as the same one. Only a click on the button whose text equals okButtonText
     * opens the scheme.
     */
    @Override
    public void notifyScheme(final String channelScheme, String title, String message, final String okButtonText, String cancelButtonText) {
        final String decodedScheme;
        try {
            decodedScheme = URLDecoder.decode(channelScheme, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        if (Preferences.of(ConditionPrefs.class).getNotifySchemeHash() != decodedScheme.hashCode()) {
            Preferences.of(ConditionPrefs.class).setNotifySchemeHash(decodedScheme.hashCode());
            DialogHelper.INSTANCE.showTitleMessageDialog(getActivity(), title, message, okButtonText, cancelButtonText).map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    if (s.equals(okButtonText)) {
                        return true;
                    }
                    return false;
                }
            }).subscribe(new rx.functions.Action1<Boolean>() {
                @Override
                public void call(Boolean tag) {
                    if (tag) {
                        new SchemeHandler.DefaultHandler(getActivity()).handleScheme(decodedScheme, SchemeHandler.From.MobileSync);
                    }
                }
            });
        }
    }

    public CompositeSubscription getSubscription() {
        return subscription;
    }

    /**
     * Subscribes in the background and delivers on this fragment's context scheduler; the
     * subscription joins the shared composite, so onDestroy ends it unless the caller unsubscribes
     * earlier.
     */
    @Override
    public <T> Subscription bindObservable(@NotNull Observable<T> observable, rx.Subscriber<T> subscriber) {
        final Subscription subscription = observable
                .observeOn(WRSchedulers.context(this))
                .subscribeOn(WRSchedulers.background())
                .subscribe(subscriber);
        this.subscription.add(subscription);
        return subscription;
    }

    /**
     * Adapts the Kotlin callback to Action1; failures then go to the logging overload, which
     * writes them to the error log.
     */
    @NotNull
    @Override
    public <T> Subscription bindObservable(@NotNull Observable<T> observable, @NotNull final Function1<? super T, Unit> onNext) {
        return bindObservable(observable, new Action1<T>() {
            @Override
            public void call(T t) {
                onNext.invoke(t);
            }
        });
    }

    /**
     * Adapts both Kotlin callbacks to Action1 and delegates to the overload that takes a failure
     * callback.
     */
    @NotNull
    @Override
    public <T> Subscription bindObservable(@NotNull Observable<T> observable, @NotNull final Function1<? super T, Unit> onNext, @NotNull final Function1<? super Throwable, Unit> onError) {
        return bindObservable(observable, new Action1<T>() {
            @Override
            public void call(T t) {
                onNext.invoke(t);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                onError.invoke(t);
            }
        });
    }

    /**
     * bind a subscription, subscribed in background and observed on this fragment's context;
     * failures are logged
     *
     * @param observable observable
     * @param callback   callback
     * @param <T>        Type
     */
    public <T> Subscription bindObservable(Observable<T> observable, rx.functions.Action1<T> callback) {
        return bindObservable(observable, callback, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WRLog.log(Log.ERROR, TAG, "observable failed", throwable);
            }
        });
    }

    /**
     * bind a subscription, subscribed in background and observed on this fragment's context;
     * the subscription is cleared in onDestroy
     *
     * @param observable observable
     * @param callback   callback
     * @param <T>        Type
     */
    public <T> Subscription bindObservable(Observable<T> observable, rx.functions.Action1<T> callback, rx.functions.Action1<Throwable> failCallback) {
        final Subscription subscription = observable
                .observeOn(WRSchedulers.context(this))
                .subscribeOn(WRSchedulers.background())
                .subscribe(callback, failCallback);
        this.subscription.add(subscription);
        return subscription;
    }

    /**
     * Posts through the context scheduler without delay and even on the main thread, unlike the
     * overload that takes a delay. The runnable is removed from the set just before it runs.
     */
    @Override
    @Deprecated
    protected void runOnMainThread(final Runnable runnable) {
        runnables.add(runnable);
        Observable.just(new WeakReference<>(runnable))
                .observeOn(WRSchedulers.context(this))
                .subscribe(new Action1<WeakReference<Runnable>>() {
                    @Override
                    public void call(WeakReference<Runnable> reference) {
                        final Runnable runnable = reference.get();
                        if (runnable != null) {
                            runnables.remove(runnable);
                            runnable.run();
                        }
                    }
                });
    }

    @Override
    public void runOnMainThread(final Runnable runnable, final long delayMillis) {

        // Example: runOnMainThread(r, 0) on the main thread runs r inline, while the same call
        // from a background thread, or any call with a delay above zero, posts r.
        if (delayMillis == 0 && Looper.myLooper() == Looper.getMainLooper()) {
            // 如果没有延迟，而且已经在主线程则直接执行
            runnable.run();
            return;
        }

        runnables.add(runnable);
        Observable.just(new WeakReference<Runnable>(runnable))
                .delaySubscription(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(WRSchedulers.context(this))
                .subscribe(new Action1<WeakReference<Runnable>>() {
                    @Override
                    public void call(WeakReference<Runnable> reference) {
                        final Runnable runnable = reference.get();
                        if (runnable != null) {
                            runnables.remove(runnable);
                            runnable.run();
                        }
                    }
                })
        ;
    }

    /**
     * Wraps the Kotlin block in a Runnable so it follows the same rules for inline and posted runs
     * as the Runnable overload.
     */
    @Override
    public void runOnMainThread(@NotNull final Function0<Unit> block, long delay) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                block.invoke();
            }
        }, delay);
    }

    @Deprecated
    @Override
    public final void onBindEvent(boolean bindOrUnbind) {
        if (bindOrUnbind) {
            Watchers.bind(this, WRSchedulers.context(this));
            subscribe(subscription);
        } else {
            Watchers.unbind(this);
            unsubscribed();
        }
    }

    /**
     * Subclass hook for adding subscriptions to the shared composite when watchers are bound.
     */
    protected void subscribe(CompositeSubscription subscription) {
    }

    protected void unsubscribed() {
    }

    @Override
    public boolean hideKeyBoard() {
        // Returns false without a host activity, which keeps the base implementation from running
        // while detached.
        if (getActivity() == null) {
            return false;
        }
        return super.hideKeyBoard();
    }

    /**
     * onExit runs before the back stack changes, for both the back key and popBackStack.
     */
    @Override
    public void onBackPressed() {
        onExit();
        super.onBackPressed();
    }

    @Override
    public void popBackStack() {
        onExit();
        super.popBackStack();
    }

    public void onExit() {

    }

    @Override
    protected void onDragStart() {
        super.onDragStart();
    }

    @Nullable
    @Override
    public Object onLastFragmentFinish() {
        // When this is the task root and an account is logged in, finishing the last fragment
        // yields a book store intent so the app lands there instead of closing; otherwise null is
        // returned.
        if (getActivity() != null
                 && getActivity().isTaskRoot()
                 && AccountManager.hasLoginAccount()) {
            return CalvaZaFragmentActivity.createIntentForBookStore(getActivity());
        }
        return null;
    }

    @Nullable
    @Override
    public android.view.animation.Animation onCreateAnimation(int transit, boolean enter,
                                                              int nextAnim) {
        // On tablets, a nextAnim of -1 uses SlideStillAnimation in place of the default animation.
        if (nextAnim == -1 && QMUIDeviceHelper.isTablet()) {
            return new SlideStillAnimation();
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Page code recorded as the browsing activity in onResume; subclasses override the default 0.
     */
    protected int getCurrentBrowsingPage() {
        return 0;
    }

    /**
     * Creates the dialog fragment lazily. On dismiss it records a user close when the dialog had
     * been shown before the request, and drops the reference so the next call builds a new dialog.
     */
    private void sureActivityWebViewDialogFragment() {
        if (mActivityWebViewDialogFragment == null) {
            mActivityWebViewDialogFragment = new ActivityWebViewDialogFragment();
            mActivityWebViewDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mIsActivityShowBeforeRequest) {
                        mUserCloseActivityBeforeRequest = true;
                    }
                    mActivityWebViewDialogFragment = null;
                }
            });
        }
    }

    @Override
    public void bookUnSupport() {
        // Maps the clicked string resource to true only for the download button.
        DialogHelper.INSTANCE.showMessageDialog(getContext(), getString(R.string.compatible_message), new int[]{R.string.compatible_cancel, R.string.compatible_download})
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer s) {
                        if (s == R.string.compatible_download) {
                            return true;
                        }
                        return false;
                    }
                })
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean tag) {
                        // Upgrades only when download was chosen and the feature's upgrade version
                        // code is above the installed one. Example: a feature value of 500 against
                        // an installed 480 starts the update, while 480 against 480 does nothing.
                        int upgradeVersionCode = (Integer) Features.get(FeatureAppUpgradeVersionCode.class);
                        if (tag && upgradeVersionCode > AppConfig.INSTANCE.getAppVersionCode()) {
                            AppVersionUpdateHelper.update(getActivity());
                        }
                    }
                });
    }

    @Override
    public void ttsBookVersionUpdate(final String bookId) {
        // Maps the clicked string resource to true only for the update button.
        DialogHelper.INSTANCE.showMessageDialog(getContext(), getString(R.string.tts_version_update), new int[]{R.string.tts_cancel, R.string.tts_update})
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer s) {
                        if (s == R.string.tts_update) {
                            return true;
                        }
                        return false;
                    }
                })
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean tag) {
                        if (tag) {
                            ReaderFragmentActivity.createIntentForReadBook(getActivity(), bookId, 0);
                        }
                    }
                });
    }

    @Override
    public void showGuestLogin() {
        // Compares the clicked button text with the WeChat login string, so only that button
        // starts the guest login.
        DialogHelper.INSTANCE.showTitleMessageDialog(getActivity(),
                "你还未登录",
                "登录后即可领取专属福利。\n当前已有的无限卡天数和书籍都将同步迁移。",
                getString(R.string.cancel),
                getString(R.string.guest_login_with_wechat))
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        if (s.equals(getString(R.string.guest_login_with_wechat))) {
                            return true;
                        }
                        return false;
                    }
                }).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean tag) {
                if (tag) {
                    GuestOnClickWrapper.guestLogin(getActivity(), null);
                }
            }
        });
    }

    @Override
    public int startFragment(QMUIFragment fragment) {
        return super.startFragment(fragment);
    }

    /** The presenter form (FragmentCommendAction): the same navigation, without the result. */
    @Override
    public void startFragment(BaseFragment fragment) {
        startFragment((QMUIFragment) fragment);
    }

    @Override
    public int startFragmentAndDestroyCurrent(QMUIFragment fragment) {
        // Lowers the current view's elevation by one before the switch, so views left at its
        // former elevation draw above it during the transition.
        View elevationView = getView();
        if (elevationView != null) {
            float elevation = ViewCompat.getElevation(elevationView);
            ViewCompat.setElevation(elevationView, elevation - 1);
        }
        return super.startFragmentAndDestroyCurrent(fragment);
    }

    @Override
    public int startFragmentAndDestroyCurrent(QMUIFragment fragment, boolean animated) {
        // Same elevation step as the overload above, with the animated flag passed on to super.
        View elevationView = getView();
        if (elevationView != null) {
            float elevation = ViewCompat.getElevation(elevationView);
            ViewCompat.setElevation(elevationView, elevation - 1);
        }
        return super.startFragmentAndDestroyCurrent(fragment, animated);
    }

    @Override
    public void startFragmentForResult(@NotNull BaseFragment fragment, int requestCode) {
        super.startFragmentForResult(fragment, requestCode);
    }

    @NotNull
    @Override
    public String getLoggerTag() {
        return TAG;
    }

    @NotNull
    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * Returns no view, so the layout comes from super.onCreateView in the inflater-based override
     * above.
     */
    @Override
    protected View onCreateView() {
        return null;
    }

    @Override
    @Deprecated
    public final void onBackground() {
    }

    @Override
    @Deprecated
    public final void onForeground() {
    }

    @Override
    @Deprecated
    public final void onRelease() {
    }
}
