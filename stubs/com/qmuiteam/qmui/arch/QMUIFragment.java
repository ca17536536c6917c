// Stand-in for QMUI's QMUIFragment (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

/**
 * A fragment run inside a QMUIFragmentActivity: it builds its view in onCreateView(), starts other fragments
 * into the activity's container with a back stack, and pops itself on back.
 */
public abstract class QMUIFragment extends c_2 {
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_FIRST_USER = 1;

    /** The four animations of a fragment transaction. */
    public static final class TransitionConfig {
        public final int enter;
        public final int exit;
        public final int popenter;
        public final int popout;

        public TransitionConfig(int enter, int exit, int popenter, int popout) {
            this.enter = enter; this.exit = exit; this.popenter = popenter; this.popout = popout;
        }
    }

    public static final TransitionConfig SLIDE_TRANSITION_CONFIG = new TransitionConfig(0, 0, 0, 0);
    public static final TransitionConfig SCALE_TRANSITION_CONFIG = new TransitionConfig(0, 0, 0, 0);

    private View mBaseView;
    private int mSourceRequestCode = 0;
    private int mResultCode = RESULT_CANCELED;
    private Intent mResultData;
    private QMUIFragment mSourceFragment;

    /** Builds the fragment's view. */
    protected abstract View onCreateView();

    /** Called once the view from onCreateView() exists. */
    protected void onViewCreated(View rootView) {}

    /** True when the fragment's view is laid out under the system bars (full screen); the home tabs say so. */
    protected boolean translucentFull() { return false; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = mBaseView;
        if (rootView == null || rootView.getParent() != null) {
            rootView = onCreateView();
            mBaseView = rootView;
            if (rootView != null) {
                rootView.setClickable(true);
                // A fragment that is not translucent-full keeps its content clear of the system bars.
                if (!translucentFull()) rootView.setFitsSystemWindows(true);
                onViewCreated(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBaseView = null;
    }

    public QMUIFragmentActivity getBaseFragmentActivity() {
        FragmentActivity a = getActivity();
        return a instanceof QMUIFragmentActivity ? (QMUIFragmentActivity) a : null;
    }

    public boolean isAttachedToActivity() { return !isRemoving() && mBaseView != null; }

    /**
     * The owner of the lazily built view's lifecycle: here the fragment's view lifecycle, which starts
     * with the view built in onCreateView() and ends with it.
     */
    public androidx.lifecycle.LifecycleOwner getLazyViewLifecycleOwner() { return getViewLifecycleOwner(); }

    /** Puts [fragment] into the activity's container on top of this one. */
    public int startFragment(QMUIFragment fragment) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity == null || activity.isFinishing()) return -1;
        return activity.startFragment(fragment);
    }

    /** Starts [fragment]; its setFragmentResult reaches this fragment's onFragmentResult when it is popped. */
    public int startFragmentForResult(QMUIFragment fragment, int requestCode) {
        fragment.mSourceFragment = this;
        fragment.mSourceRequestCode = requestCode;
        return startFragment(fragment);
    }

    public void setFragmentResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {}

    /** Removes this fragment from the activity's back stack, or finishes the activity when it is the last. */
    public void popBackStack() {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity == null) return;
        QMUIFragment source = mSourceFragment;
        if (source != null) {
            mSourceFragment = null;
            source.onFragmentResult(mSourceRequestCode, mResultCode, mResultData);
        }
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        } else {
            Object toExec = onLastFragmentFinish();
            if (toExec != null) {
                onHandleSpecLastFragmentFinish(activity, onFetchTransitionConfig(), toExec);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Pops every fragment above the latest one of class [cls] (back-stack entries are named after
     * the class), so that one is shown again; this fragment's result goes to its source first. With
     * no such fragment in the stack this is a plain {@link #popBackStack()}.
     */
    public void popBackStack(Class<? extends QMUIFragment> cls) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity == null) return;
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        String name = cls.getSimpleName();
        boolean found = false;
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                found = true;
                break;
            }
        }
        if (!found) {
            popBackStack();
            return;
        }
        QMUIFragment source = mSourceFragment;
        if (source != null) {
            mSourceFragment = null;
            source.onFragmentResult(mSourceRequestCode, mResultCode, mResultData);
        }
        fm.popBackStackImmediate(name, 0);
    }

    /**
     * Runs what onLastFragmentFinish() gave for the last fragment: a fragment replaces this one in the
     * activity, an intent is started after the activity finishes; anything else just finishes it.
     */
    protected void onHandleSpecLastFragmentFinish(FragmentActivity activity, TransitionConfig transitionConfig, Object toExec) {
        if (toExec instanceof QMUIFragment && activity instanceof QMUIFragmentActivity) {
            activity.getSupportFragmentManager().popBackStackImmediate();
            ((QMUIFragmentActivity) activity).startFragment((QMUIFragment) toExec);
        } else if (toExec instanceof Intent) {
            activity.finish();
            activity.startActivity((Intent) toExec);
        } else {
            activity.finish();
        }
    }

    /** Starts [fragment] in place of this one: this fragment leaves the back stack first. */
    public int startFragmentAndDestroyCurrent(QMUIFragment fragment) {
        return startFragmentAndDestroyCurrent(fragment, true);
    }

    /**
     * Same, where useNewTransitionConfigWhenPop says whether popping the new fragment later uses its
     * own transition (this stand-in runs no transitions, so it changes nothing here).
     */
    public int startFragmentAndDestroyCurrent(QMUIFragment fragment, boolean useNewTransitionConfigWhenPop) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity == null || activity.isFinishing()) return -1;
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        return activity.startFragment(fragment);
    }

    /** What to show when the last fragment finishes: a fragment, an intent, or null to finish the activity. */
    public Object onLastFragmentFinish() { return null; }

    public void onBackPressed() { popBackStack(); }

    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
    public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }

    public TransitionConfig onFetchTransitionConfig() { return SLIDE_TRANSITION_CONFIG; }

    public boolean canDragBack() { return true; }

    /** Called when a drag back (swipe to go back) starts; the stand-in has no drag gesture, so it is a hook only. */
    protected void onDragStart() {}

    protected int backViewInitOffset() { return 0; }

    protected int backViewInitOffset(Context context, int dragDirection, int moveEdge) { return backViewInitOffset(); }

    protected void onEnterAnimationStart(Animation animation) {}
    protected void onEnterAnimationEnd(Animation animation) {}

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        if (enter && nextAnim > 0) {
            try { animation = AnimationUtils.loadAnimation(getContext(), nextAnim); } catch (Exception ignore) {}
        }
        if (!enter) return animation;
        if (animation == null) {
            onEnterAnimationStart(null);
            onEnterAnimationEnd(null);
            return null;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation a) { onEnterAnimationStart(a); }
            @Override public void onAnimationEnd(Animation a) { onEnterAnimationEnd(a); }
            @Override public void onAnimationRepeat(Animation a) {}
        });
        return animation;
    }
}
