// Stand-in for the moai framework's BaseFragment (the maker's, not served): written from the project's callers.
package moai.fragment.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.qmuiteam.qmui.arch.QMUIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's fragment over QMUI's: it knows whether its enter/exit animation runs
 * ({@link LifeDetection}; attachment is QMUI's isAttachedToActivity), defers work until the
 * animation ended ({@link #runAfterAnimation}), and can hide the soft keyboard. A transparent fragment leaves the one below it visible.
 */
public abstract class BaseFragment extends QMUIFragment implements LifeDetection {

    private final boolean mIsTransparent;
    private volatile boolean mAnimationRunning;
    private final List<Runnable> mAfterAnimation = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BaseFragment() {
        this(false);
    }

    protected BaseFragment(boolean isTransparent) {
        super();
        mIsTransparent = isTransparent;
    }

    public boolean isTransparent() {
        return mIsTransparent;
    }

    @Override
    public boolean isAnimationRunning() {
        return mAnimationRunning;
    }

    /** Starts the framework fragment for a result (the call form the app's fragments override). */
    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        super.startFragmentForResult(fragment, requestCode);
    }

    /** Redraws the fragment's content; the e-ink refresh mode is the subclass's business. */
    public void render(int fullScreenRefresh) {
    }

    /** Runs the task on the main thread once no animation runs (at once when none does). */
    public void runAfterAnimation(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mAnimationRunning) {
            synchronized (mAfterAnimation) {
                mAfterAnimation.add(runnable);
            }
        } else {
            mMainHandler.post(runnable);
        }
    }

    public void onAnimationStart(Animation animation) {
        mAnimationRunning = true;
    }

    public void onAnimationEnd(Animation animation) {
        mAnimationRunning = false;
        List<Runnable> pending;
        synchronized (mAfterAnimation) {
            pending = new ArrayList<>(mAfterAnimation);
            mAfterAnimation.clear();
        }
        for (Runnable r : pending) {
            mMainHandler.post(r);
        }
    }

    @Override
    protected void onEnterAnimationStart(Animation animation) {
        super.onEnterAnimationStart(animation);
        onAnimationStart(animation);
    }

    @Override
    protected void onEnterAnimationEnd(Animation animation) {
        super.onEnterAnimationEnd(animation);
        onAnimationEnd(animation);
    }

    /**
     * QMUI's animation (its listener reports through onEnterAnimationStart/End); when QMUI gives
     * none, the resource animation is loaded and reported here.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (animation == null && nextAnim > 0 && getContext() != null) {
            try {
                animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            } catch (RuntimeException ignored) {
                animation = null;
            }
            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                        BaseFragment.this.onAnimationStart(a);
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        BaseFragment.this.onAnimationEnd(a);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
            }
        }
        return animation;
    }

    /** Hides the soft keyboard of the focused view; true when it was shown. */
    public boolean hideKeyBoard() {
        if (getActivity() == null) {
            return false;
        }
        View focus = getActivity().getCurrentFocus();
        if (focus == null) {
            focus = getView();
        }
        if (focus == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        synchronized (mAfterAnimation) {
            mAfterAnimation.clear();
        }
        super.onDestroy();
    }
}
