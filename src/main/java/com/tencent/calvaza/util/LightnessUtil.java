/*
 * Drives a full-screen brightness mask between the system level, where the mask sits at 100, and
 * the user's stored percentage. Each change is a one-second animation, and a four-value state
 * tracks where things stand. smoothRestoreUserLightness darkens, or reverses a brighten in
 * progress. smoothRestoreSystemLightness brightens, or reverses a darken in progress. All state is
 * static. Each animator is built once and later reused with new endpoints. setBrightnessMask must
 * be called before any change takes effect, because with no mask the public calls go to
 * startLightnessService and do nothing else.
 */
package com.tencent.calvaza.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.calvaza.ReaderFragmentActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.WRPageManager;
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.ui.BrightnessMask;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class LightnessUtil {
    /**
     * Length of each transition in milliseconds.
     */
    private static final int DURATION = 1000;
    static final String TAG = LightnessUtil.class.getSimpleName();
    static ValueAnimator mBrightenAnimator;
    static BrightnessMask mBrightnessMask;
    static ValueAnimator mDarkenAnimator;
    /**
     * The two transition values are set on the main thread only after an animator has started, and
     * they are replaced when that animator completes.
     */
    static LightnessState mState = LightnessState.SYSTEM;
    /**
     * Target percentage, read from storage before each animation; -1 means no animation has loaded
     * it.
     */
    static int mSmoothChangeNum = -1;
    /**
     * Last value either animator applied; -1 means no interrupted transition, so the next
     * animation starts from its default endpoint.
     */
    static int mCurrentLight = -1;
    private static boolean mSystemLimit = false;

    enum LightnessState {
        SYSTEM,
        USER_TO_SYSTEM,
        SYSTEM_TO_USER,
        USER
    }

    public static void setBrightnessMask(BrightnessMask brightnessMask) {
        mBrightnessMask = brightnessMask;
    }

    /**
     * Runs on the background scheduler in both animations, keeping the storage read off the main
     * thread.
     */
    static void refreshSmoothChangeNum() {
        mSmoothChangeNum = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getBrightnessPercentage();
    }

    // Prepares the animator off the main thread, then runs it from the user lightness up to 100.
    private static void startBrightenAni() {
        // The map step builds or retargets the animator in the background, and the subscriber
        // starts it on the main thread, where Android animators must run.
        Observable.just(null).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object obj) {
                refreshSmoothChangeNum();
                if (mBrightenAnimator == null) {
                    // Resumes from where an interrupted darken stopped. For example, a darken
                    // cancelled at 40 brightens 40→100; otherwise it starts at the stored
                    // percentage.
                    mBrightenAnimator = ValueAnimator.ofInt(mCurrentLight == -1 ? mSmoothChangeNum : mCurrentLight, 100);
                    mBrightenAnimator.setDuration(DURATION);
                    mBrightenAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mBrightenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            mCurrentLight = (Integer) animator.getAnimatedValue();
                            if (mBrightnessMask != null) {
                                mBrightnessMask.setBrightness(mCurrentLight);
                            }
                        }
                    });
                    mBrightenAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // onAnimationEnd also fires on cancel, so only a run that actually
                            // reached 100 moves to SYSTEM and resets the markers. A run cancelled
                            // at 70 keeps mCurrentLight=70 for the reverse animation.
                            if ((Integer) mBrightenAnimator.getAnimatedValue() >= 100) {
                                mState = LightnessState.SYSTEM;
                                mSmoothChangeNum = -1;
                                mCurrentLight = -1;
                                stopLightnessService();
                                WRLog.log(2, TAG, "mBrightenAnimator end");
                            }
                        }
                    });
                } else {
                    // The listeners added at creation stay attached, so only the endpoints change.
                    mBrightenAnimator.setIntValues(mCurrentLight == -1 ? mSmoothChangeNum : mCurrentLight, 100);
                }
                return null;
            }
        }).subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                mBrightenAnimator.start();
                mState = LightnessState.USER_TO_SYSTEM;
                WRLog.log(2, TAG, "mBrightenAnimator start");
            }
        });
    }

    // Prepares the animator off the main thread, then runs it from 100 down to the user lightness.
    private static void startDarkenAni() {
        Observable.just(null).map(new Func1<Object, Object>() {
            @Override
            public Object call(Object obj) {
                refreshSmoothChangeNum();
                if (mDarkenAnimator == null) {
                    // Starts from an interrupted brighten's last value, or otherwise from full
                    // 100.
                    mDarkenAnimator = ValueAnimator.ofInt(mCurrentLight != -1 ? mCurrentLight : 100, mSmoothChangeNum);
                    mDarkenAnimator.setDuration(DURATION);
                    mDarkenAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mDarkenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            mCurrentLight = (Integer) animator.getAnimatedValue();
                            if (mBrightnessMask != null) {
                                mBrightnessMask.setBrightness(mCurrentLight);
                            }
                        }
                    });
                    mDarkenAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Same cancel guard as the brighten. With a target of 30, a run
                            // cancelled at 50 fails 50<=30 and leaves the state to the caller.
                            if ((Integer) mDarkenAnimator.getAnimatedValue() <= mSmoothChangeNum) {
                                mState = LightnessState.USER;
                                mSmoothChangeNum = -1;
                                mCurrentLight = -1;
                                WRLog.log(2, TAG, "mDarkenAnimator end");
                            }
                        }
                    });
                } else {
                    mDarkenAnimator.setIntValues(mCurrentLight != -1 ? mCurrentLight : 100, mSmoothChangeNum);
                }
                return null;
            }
        }).subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                mDarkenAnimator.start();
                mState = LightnessState.SYSTEM_TO_USER;
                WRLog.log(2, TAG, "mDarkenAnimator start");
            }
        });
    }

    public static void smoothRestoreUserLightness() {
        WRLog.log(3, TAG, "smoothRestoreUserLightness");
        // With no mask there is nothing to animate.
        if (mBrightnessMask == null) {
            startLightnessService();
            return;
        }
        switch (mState) {
            case SYSTEM:
                // Darkening only begins when the reader screen is the visible activity.
                if (!(WRPageManager.shareInstance().getVisibleActivity() instanceof ReaderFragmentActivity)) {
                    return;
                }
                startDarkenAni();
                return;
            case USER_TO_SYSTEM:
                WRLog.log(2, TAG, "user_to_system change aborted");
                // The cancelled brighten stays below 100, so its end listener changes nothing, and
                // mCurrentLight keeps its last value, from which the darken starts.
                mBrightenAnimator.cancel();
                startDarkenAni();
                return;
            // SYSTEM_TO_USER and USER are already heading to or at the user level.
            default:
                return;
        }
    }

    public static void smoothRestoreSystemLightness(boolean isReleaseService) {
        // When releasing, any reader activity still open blocks the return to system lightness. A
        // null activity list does not block it.
        if (isReleaseService) {
            int rdCount = 0;
            ArrayList<Activity> activityList = WRPageManager.shareInstance().getAllActivity();
            if (activityList != null) {
                for (Activity activity : activityList) {
                    if (activity instanceof ReaderFragmentActivity) {
                        rdCount++;
                    }
                }
                if (rdCount > 0) {
                    return;
                }
            }
        }
        switch (mState) {
            case SYSTEM_TO_USER:
                WRLog.log(2, TAG, "system_to_user change aborted");
                // Mirrors the user-side abort: the darken stops above its target, so its listener
                // leaves the state alone.
                mDarkenAnimator.cancel();
                startBrightenAni();
                return;
            case USER:
                startBrightenAni();
                return;
            // SYSTEM and USER_TO_SYSTEM are already at or moving toward system lightness.
            default:
                return;
        }
    }

    public static void setLightness(int light) {
        if (mBrightnessMask == null) {
            WRLog.log(3, TAG, "setLightness when mBrightnessMask is null");
            startLightnessService();
            return;
        }
        WRLog.log(3, TAG, "setLightness:" + light);
        if (mState == LightnessState.SYSTEM_TO_USER) {
            // Cancelling keeps the darken from overwriting the explicit value on later frames.
            mDarkenAnimator.cancel();
        }
        mBrightnessMask.setBrightness(light);
        mState = LightnessState.USER;
    }

    public static void upLightness(int range) {
        if (mBrightnessMask == null) {
            WRLog.log(3, TAG, "upLightness when mBrightnessMask is null");
            startLightnessService();
        } else if (mState == LightnessState.USER) {
            mBrightnessMask.up(range);
        }
    }

    public static void downLightness(int range) {
        if (mBrightnessMask == null) {
            WRLog.log(3, TAG, "downLightness when mBrightnessMask is null");
            startLightnessService();
        } else if (mState == LightnessState.USER) {
            mBrightnessMask.down(range);
        }
    }

    public static void updateToStorage() {
        // Saves only while the user level is the one in effect.
        if (mState == LightnessState.USER && mBrightnessMask != null) {
            mBrightnessMask.save();
        }
    }

    private static boolean isSystemAllowDrawOverlays() {
        // True only on API 25 or later with the overlay permission granted to the application
        // context.
        return Build.VERSION.SDK_INT >= 25 && Settings.canDrawOverlays(WRApplicationContext.sharedInstance());
    }

    private static void startLightnessService() {
    }

    static void stopLightnessService() {
    }
}
