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

    /** Enter and exit with no animation at all (a fragment returns it from onFetchTransitionConfig). */
    public static final TransitionConfig NO_ANIMATE_TRANSITION_CONFIG = new TransitionConfig(0, 0, 0, 0);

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

    /** An empty result map, for fragments that report only their result code. */
    public static final java.util.HashMap<String, Object> EMPTY_RESULT = new java.util.HashMap<>();

    /** Extra of the result Intent that carries the map of {@link #setFragmentResult(int, HashMap)}. */
    private static final String RESULT_MAP_EXTRA = "moai.fragment.base.RESULT_MAP";

    /**
     * The map form of the fragment result: the map travels to the fragment that started this one
     * inside the result Intent, and arrives at its {@link #onFragmentResult(int, int, HashMap)}.
     */
    public void setFragmentResult(int resultCode, java.util.HashMap<String, Object> data) {
        android.content.Intent intent = new android.content.Intent();
        if (data != null) {
            intent.putExtra(RESULT_MAP_EXTRA, data);
        }
        setFragmentResult(resultCode, intent);
    }

    /** The result of a fragment started for a result, as the map it set (null when it set none). */
    protected void onFragmentResult(int requestCode, int resultCode, java.util.HashMap<String, Object> data) {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFragmentResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        java.util.HashMap<String, Object> map = null;
        if (data != null) {
            java.io.Serializable extra = data.getSerializableExtra(RESULT_MAP_EXTRA);
            if (extra instanceof java.util.HashMap) {
                map = (java.util.HashMap<String, Object>) extra;
            }
        }
        onFragmentResult(requestCode, resultCode, map);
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

    /**
     * The fragment's data hooks: initDataSource sets up its data sources when the fragment is
     * created; refreshData reloads and returns a refresh state (0: nothing to re-render).
     */
    public void initDataSource() {
    }

    public int refreshData() {
        return 0;
    }

    /**
     * Binds (true, at creation) or unbinds (false, at destruction) the fragment's event watchers.
     */
    public void onBindEvent(boolean bindOrUnbind) {
    }

    /** Old lifecycle hooks: the app went to the background / came back; the fragment is released. */
    public void onBackground() {
    }

    public void onForeground() {
    }

    public void onRelease() {
    }

    /** Runs the runnable on the main thread (posted, so after the current work). */
    protected void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /** Runs the runnable on the main thread after delayMillis. */
    public void runOnMainThread(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataSource();
        onBindEvent(true);
    }

    @Override
    public void onDestroy() {
        synchronized (mAfterAnimation) {
            mAfterAnimation.clear();
        }
        onBindEvent(false);
        onRelease();
        super.onDestroy();
    }
}
