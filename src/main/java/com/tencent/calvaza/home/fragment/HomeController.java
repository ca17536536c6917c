/*
 * Base class for one tab page of a home screen hosted by a CalvaZaFragment parent. The constructor
 * asks the subclass for its content view and wraps it in a Container that applies window insets.
 * setTabSelected turns selection changes into performResume or performPause, which call the
 * subclass hooks in a fixed order, and postBundle either hands a bundle over at once or keeps it
 * for the next resume. bindObservable subscribes on a background scheduler, delivers on the
 * controller's context scheduler, and collects every subscription so unBindObservable can cancel
 * them together. Navigation calls are forwarded to the parent fragment.
 */
package com.tencent.calvaza.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.WRSchedulers;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import com.tencent.calvaza.fragment.base.BaseFragment;
import moai.fragment.base.LifeDetection;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class HomeController implements LifeDetection {
    private static final String TAG = "HomeController";
    protected ControllerListener mControllerListener;
    /**
     * Previous selection state; setTabSelected compares against it to detect changes.
     */
    protected boolean mIsSelected;
    /**
     * Bundle waiting for the next performResume; only the most recent one is kept.
     */
    private Bundle mPostBundle;
    protected CalvaZaFragment mParent;
    /**
     * Collects subscriptions from bindObservable; clear() cancels them but leaves the collection
     * reusable.
     */
    private final CompositeSubscription subscription = new CompositeSubscription();
    protected View mView;

    /**
     * Runs during the base constructor, so subclass field initializers have not run yet when it is
     * called.
     */
    public abstract View onCreateView(Context context);

    protected HomeController(CalvaZaFragment parent) {
        this.mParent = parent;
        View view = onCreateView(this.mParent.getActivity());
        // The wrapper fits system windows, so insets pad the wrapper rather than the subclass
        // view.
        this.mView = new Container(getActivity());
        ((ViewGroup) this.mView).addView(view, new FrameLayout.LayoutParams(-1, -1));
        this.mView.setFitsSystemWindows(true);
        // Copies the content background so the padded inset area looks the same as the content.
        this.mView.setBackground(view.getBackground());
    }

    public void onFragmentResult(int requestCode, int resultCode, HashMap<String, Object> data) {
    }

    public Activity getActivity() {
        if (this.mParent != null) {
            return this.mParent.getActivity();
        }
        return null;
    }

    public void onPreStartFragment() {
    }

    public void onPreStartActivity() {
    }

    public void hideKeyBoard() {
        if (this.mParent != null) {
            this.mParent.hideKeyBoard();
        }
    }

    public boolean isAttachedToActivity() {
        return this.mParent.isAttachedToActivity();
    }

    public boolean isAnimationRunning() {
        return this.mParent.isAnimationRunning();
    }

    public View getView() {
        return this.mView;
    }

    /**
     * From an unselected state, setTabSelected(true, true) resumes with isSwitch true and returns
     * true; repeating the same call changes nothing and returns false.
     */
    public boolean setTabSelected(boolean isSelected, boolean isSwitch) {
        boolean changed;
        new StringBuilder("setTabSelected: ").append(isSelected).append("; isSwitch: ").append(isSwitch);
        if (isSelected != this.mIsSelected) {
            changed = true;
        } else {
            changed = false;
        }
        if (changed && isSelected) {
            performResume(isSwitch);
        }
        if (changed && !isSelected) {
            performPause();
        }
        // Updated only after the hooks, so code run by performResume or performPause still sees
        // the old value.
        this.mIsSelected = isSelected;
        return changed;
    }

    public void setControllerListener(ControllerListener listener) {
        this.mControllerListener = listener;
    }

    /**
     * Variant without a return value; the subscriber is tracked only through the composite.
     */
    protected <T> void bindObservable(Observable<T> ob, Subscriber<T> subscriber) {
        this.subscription.add(ob.observeOn(WRSchedulers.context(this)).subscribeOn(WRSchedulers.background()).subscribe(subscriber));
    }

    /**
     * Adapts Kotlin function types to Action1 and delegates to the Action1 overload.
     */
    protected <T> Subscription bindObservable(@NotNull Observable<T> ob, @NotNull final Function1<? super T, Unit> next, @NotNull final Function1<? super Throwable, Unit> error) {
        return bindObservable(ob, new Action1<T>() {
            @Override
            public void call(T t) {
                next.invoke(t);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                error.invoke(throwable);
            }
        });
    }

    /**
     * Returns the subscription so a caller can cancel one stream early; it is also added to the
     * composite for bulk cancel.
     */
    protected <T> Subscription bindObservable(Observable<T> ob, Action1<T> onNext, Action1<Throwable> onError) {
        Subscription subscription = ob.observeOn(WRSchedulers.context(this)).subscribeOn(WRSchedulers.background()).subscribe(onNext, onError);
        this.subscription.add(subscription);
        return subscription;
    }

    protected void unBindObservable() {
        this.subscription.clear();
    }

    protected void startFragment(BaseFragment f) {
        this.mParent.startFragment(f);
    }

    /**
     * For pages on the other fragment base (the Java CalvaZaFragment); both are QMUI fragments,
     * which is all the parent needs to start them.
     */
    protected void startFragment(com.qmuiteam.qmui.arch.QMUIFragment f) {
        this.mParent.startFragment(f);
    }

    protected void startFragmentForResult(BaseFragment f, int requestCode) {
        this.mParent.startFragmentForResult(f, requestCode);
    }

    protected void popBackStack() {
        this.mParent.popBackStack();
    }

    protected void handleBundle(Bundle bundle) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns the left and bottom margins in pixels; it needs an attached activity, since
     * getActivity() is used unchecked.
     */
    public Pair<Integer, Integer> getGlobalButtonPosition() {
        return Pair.create(getActivity().getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_marginLeft), getActivity().getResources().getDimensionPixelSize(R.dimen.audio_play_global_button_marginBottom));
    }

    /**
     * The watcher is bound first, then any pending bundle is handled and cleared so it is applied
     * only once, and onResume runs last.
     */
    public final void performResume(boolean isSwitch) {
        bindWatcher();
        handleBundle(this.mPostBundle);
        this.mPostBundle = null;
        onResume(isSwitch);
    }

    public void bindWatcher() {
    }

    public void onResume(boolean isSwitch) {
        new StringBuilder("onResume: ").append(getClass().getSimpleName());
    }

    public void touchEventCallBack(MotionEvent ev) {
    }

    /**
     * Reverses the resume order: the subclass pauses before its watchers are unbound.
     */
    public final void performPause() {
        onPause();
        unBindWatcher();
    }

    public void unBindWatcher() {
    }

    public void onPause() {
        new StringBuilder("onPause: ").append(getClass().getSimpleName());
    }

    public final void performDestroy() {
        onDestroy();
    }

    public void onDestroy() {
        new StringBuilder("onPause: ").append(getClass().getSimpleName());
    }

    public void onForeground() {
    }

    public void onBackground() {
    }

    public void onTabClick() {
    }

    // Handled at once when selected, otherwise kept until the next resume
    public final void postBundle(Bundle bundle) {
        if (this.mIsSelected) {
            handleBundle(bundle);
        } else {
            // An unselected tab that receives bundle A and then bundle B handles only B on its
            // next resume.
            this.mPostBundle = bundle;
        }
    }

    /**
     * Frame that requests fresh insets each time it is attached, so inset padding is applied after
     * it is re-added to a window.
     */
    static class Container extends FrameLayout {
        public Container(@NonNull Context context) {
            super(context);
        }

        public Container(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            ViewCompat.requestApplyInsets(this);
        }
    }

    /**
     * Callbacks from a tab controller to its host about tab badges, tab bar height and tab
     * enabling.
     */
    public interface ControllerListener {
        boolean discoverHasNew();

        int getTabBarHeight();

        void onDiscoverNewChanged(boolean z);

        void onPersonalNewChanged();

        void onShelfNewChanged();

        void onTabEnabled(boolean z, HomeController homeController);

        void onTimelineNewChange(boolean z);
    }
}
