/*
 * Abstract record-button view that moves through a state machine: default, permission check,
 * countdown prepare, recording, and then paused or recorded, where playback, publish and reset are
 * offered. A completed tap on the button calls next(), which advances by mCurrentState and, in the
 * paused and recorded states, by the mPendingAction set beforehand. Each transition runs a
 * before-hook, stores the new state, notifies the RecordListener if one is set, and then runs an
 * after-hook, so subclasses can update their views around the listener callbacks. Subclasses
 * supply the layout, the button sizing and whether audio is playing, and interrupt() and
 * requireForForceEnd() handle leaving in the middle of a recording.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.a_2;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.c.r;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.reveal.RevealFrameLayout;

import java.lang.ref.WeakReference;

import rx.functions.Action0;

/**
 * Subclasses implement getLayoutId, onAdjustRecordingBtn and isPlaying; the first two run from the
 * constructor, before any subclass field initializers have run.
 */
public abstract class RootRecordingView extends RevealFrameLayout {
    private static final String TAG = RootRecordingView.class.getSimpleName();
    /**
     * initVar scales this value into mShadowRadius, which serves both as the shadow blur radius
     * and as the margin added on each side of the button.
     */
    public static final float SHADOW_RADIUS = 16f;
    public static final int KEY_SHADOW_COLOR = 0x1532A7FF;
    /**
     * Touch-down multiplies the view's current scale by this factor and touch-end divides by it,
     * so a scale of 1.0 goes to 0.9 and back to 1.0.
     */
    private static final float HOVER_SCALE_FACTOR = 0.9f;
    private static final int HOVER_SCALE_DURATION = 100;

    /**
     * next() walks these states in order; interrupt(), reset and restoreToPause can also jump
     * between them.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_CHECKING_PERMISSION = 1;
    public static final int STATE_PREPARE = 2;
    public static final int STATE_RECORDING = 3;
    public static final int STATE_RECORD_PAUSED = 4;
    public static final int STATE_RECORDED = 5;

    /**
     * Values for mPendingAction; next() reads them only in STATE_RECORD_PAUSED and STATE_RECORDED,
     * and it honours CONTINUE_RECORD only when paused.
     */
    public static final int PENDING_ACTION_RESET = 0;
    public static final int PENDING_ACTION_FINISH = 1;
    public static final int PENDING_ACTION_LISTEN_OR_PAUSE = 2;
    public static final int PENDING_ACTION_CONTINUE_RECORD = 3;

    /**
     * The float arguments give the elapsed playback progress. Callers clamp it to at most 1 for a
     * continued recording and rewind it to 0 for playback once it has reached 1. onPublish returns
     * whether the view should reset afterwards.
     */
    public interface RecordListener {
        void onCheckingPermission();

        void onPrepare();

        void onRecordStart();

        void onRecordContinue(float startProgress);

        void onRecordPause();

        void onRecordStop();

        boolean onPublish();

        void onReset();

        void onAudioPlay(float startProgress);

        void onAudioPause();

        long onGetRecordTime();
    }

    /**
     * Draws a filled circle plus a 1-pixel outline, both of the fixed diameter given at
     * construction and centred on the shape's rect, so the circle does not grow with the
     * drawable's bounds.
     */
    private static class RichOverShape extends OvalShape {
        private final static int STROKE_WIDTH = 1;

        private Paint mStrokePaint;
        private int mCircleDiameter;

        public RichOverShape(int circleDiameter, int strokeColor) {
            super();
            mCircleDiameter = circleDiameter;
            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(STROKE_WIDTH);
            mStrokePaint.setColor(strokeColor);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            RectF rectF = rect();
            // The fill uses the ShapeDrawable's paint, which carries the background color and the
            // shadow layer; the stroke is drawn second so the border stays on top.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), mCircleDiameter / 2, paint);
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), mCircleDiameter / 2, mStrokePaint);
        }
    }

    /**
     * mRecordBtnDefaultSize is the diameter of the visible circle; mRecordBtnRealSize adds
     * mShadowRadius on both sides to leave room for the shadow.
     */
    protected int mRecordBtnDefaultSize;
    protected int mCurrentState = STATE_DEFAULT;
    /**
     * -1 means no action is pending; in the paused and recorded states next() then does nothing.
     */
    protected int mPendingAction = -1;
    protected int mShadowRadius;
    int mRecordBtnRealSize;
    protected RecordListener mListener;
    /**
     * When true, a stop from recording pauses instead of finishing, so the recording can be
     * continued later.
     */
    private boolean mOpenRecordPause = false;
    /**
     * Only the getter reads this value, and it is cleared on reset.
     */
    private long mAudioRealPlayTime = 0L;
    /**
     * Playback position as a fraction of the recording, expected in the range 0..1; it is the
     * start point for both playback and continued recording.
     */
    private float mAudioPlayElapsedProgress = 0f;

    public RootRecordingView(Context context) {
        this(context, null);
    }

    public RootRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The subclass layout is inflated before ButterKnife.bind so that the bound views exist
        // when binding runs.
        LayoutInflater.from(context).inflate((getLayoutId()), this);
        ButterKnife.bind(this);
        setClipChildren(false);
        // initVar runs last because it reads resources and hands the prepared drawable to the
        // subclass.
        initVar(context);
    }

    protected abstract int getLayoutId();

    protected int colorOfRecordBtnBg() {
        return a_2.o(getContext(), R.color.qmui_config_color_white);
    }
    protected int colorOfCountNumber() {
        return a_2.o(getContext(), R.color.audio_blue_color_3);
    }
    protected int colorOfAudioPlayBorder() {
        return a_2.o(getContext(), R.color.audio_play_bubble_border_color);
    }

    private ShapeDrawable createDrawableOfRecordBtnBg() {
        // The diameter is the default size, not the real size, so the circle sits inside the
        // shadow margin.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RichOverShape(mRecordBtnDefaultSize, colorOfAudioPlayBorder()));
        shapeDrawable.getPaint().setColor(colorOfRecordBtnBg());
        // The same paint that fills the circle also draws its shadow, with blur mShadowRadius, a
        // vertical offset and the fixed translucent key shadow color.
        shapeDrawable.getPaint().setShadowLayer(mShadowRadius, 0, f.t(getContext(), 4), KEY_SHADOW_COLOR);
        return shapeDrawable;
    }

    protected void initVar(Context context) {
        mRecordBtnDefaultSize = getResources().getDimensionPixelSize(R.dimen.reader_recording_view_record_btn_size);
        mShadowRadius = (int) (f.getDensity(getContext()) * SHADOW_RADIUS);
        // Example: a 100 px button with a 32 px shadow radius gives a real size of 100 + 32 * 2 =
        // 164 px.
        mRecordBtnRealSize = mRecordBtnDefaultSize + mShadowRadius * 2;
        ShapeDrawable shapeDrawables = createDrawableOfRecordBtnBg();
        // The subclass sizes its button view from the real size and applies the drawable; the
        // paint is passed separately so the subclass can adjust it.
        onAdjustRecordingBtn(mRecordBtnRealSize, shapeDrawables.getPaint(), shapeDrawables);
    }

    protected abstract void onAdjustRecordingBtn(int realSize, Paint paint, ShapeDrawable drawable);

    public void setOpenRecordPause(boolean openRecordPause) {
        mOpenRecordPause = openRecordPause;
    }

    /**
     * mIsInTouch is true from a down event until the first up, cancel or move outside the view.
     * mTouchDownScaleEnd marks that the shrink animation has finished, and finishTouch waits for
     * it.
     */
    boolean mIsInTouch = false;
    boolean mTouchDownScaleEnd = false;

    /**
     * Attach this listener to the record button. It always consumes the event, so the tap reaches
     * the state machine only through finishTouch and next().
     */
    protected View.OnTouchListener mTouchScaleListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            int action = event.getAction();
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            // The view's rect is compared with raw screen coordinates, so sliding a finger off the
            // button ends the touch as a cancel.
            Rect touchRect = r.bA(v);
            boolean isTouchInRect = touchRect.contains(x, y);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mIsInTouch = true;
                    final float scale = v.getScaleX() * HOVER_SCALE_FACTOR;
                    mTouchDownScaleEnd = false;
                    // If the finger is lifted before the shrink ends, finishTouch returns early,
                    // so this end action finishes the touch itself.
                    v.animate().scaleX(scale).scaleY(scale).setDuration(HOVER_SCALE_DURATION).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mTouchDownScaleEnd = true;
                            if (!mIsInTouch){
                                // ACTION_DOWN 触发之后 ACTION_UP 和 ACTION_CANCELED 同时来了
                                // 这种情况应该在 ACTION_DOWN的动画完成之后进行处理
                                finishTouch(v, false, event);
                            }
                        }
                    }).start();
                    break;
                case MotionEvent.ACTION_MOVE:{
                    // Only the first move outside the rect counts; later moves see mIsInTouch
                    // false and do nothing.
                    if (!isTouchInRect && mIsInTouch){
                        mIsInTouch = false;
                        finishTouch(v, true, event);
                    }
                }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsInTouch){
                        mIsInTouch = false;
                        finishTouch(v, false, event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    if (mIsInTouch){
                        mIsInTouch = false;
                        finishTouch(v, true, event);
                    }
                }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Restores the scale by dividing by the hover factor. The view stays disabled until the
     * restore animation ends, so a second tap cannot start in the middle of it.
     */
    protected void finishTouch(final View v, boolean isCancel, final MotionEvent event){
        // Returning here loses nothing: the shrink animation's end action calls back in once
        // mTouchDownScaleEnd is set.
        if (!mTouchDownScaleEnd) {
            return;
        }
        final float scale = v.getScaleX() / HOVER_SCALE_FACTOR;
        v.setEnabled(false);
        ViewPropertyAnimator animator = v.animate().scaleX(scale).scaleY(scale).setDuration(HOVER_SCALE_DURATION);
        // A tap during STATE_PREPARE only restores the scale, because the countdown calls next()
        // itself when it reaches zero.
        if (!isCancel && mCurrentState != STATE_PREPARE) {
            // This runs before the animation starts, so the pending action is already set when
            // next() runs in the end action; subclasses may override it to choose other actions.
            preparePendingActionOnFinishTouch();
            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                    next();
                }
            });
        } else {
            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            });
        }
        animator.start();
    }

    /**
     * Setting this stops the next countdown tick, and the tick clears the flag, so one setting
     * cancels one countdown.
     */
    protected boolean mForceCancelPrepare = false;
    protected void preparePendingActionOnFinishTouch(){
        // A tap while paused means continue recording; the other pending actions are set by other
        // code.
        if (mCurrentState == STATE_RECORD_PAUSED){
            mPendingAction = PENDING_ACTION_CONTINUE_RECORD;
        }
    }

    /**
     * Example of continuing: from paused with PENDING_ACTION_CONTINUE_RECORD, the states go to
     * permission check, then prepare, then recording. There goToRecordingState sees the pending
     * action still set and calls onRecordContinue instead of onRecordStart.
     */
    public void next() {
        switch (mCurrentState) {
            case STATE_DEFAULT:
                gotoCheckingPermission();
                break;
            // This class only enters the check state; moving on to prepare needs a further next()
            // call.
            case STATE_CHECKING_PERMISSION:
                gotoPrepareState();
                break;
            case STATE_PREPARE:
                goToRecordingState();
                break;
            case STATE_RECORDING:
                if (mOpenRecordPause) {
                    goToRecordPauseState(false);
                } else {
                    goToRecordStopState(false);
                }
                break;
            case STATE_RECORD_PAUSED: {
                // A pending action of -1, or any value not listed, leaves the state unchanged.
                switch (mPendingAction) {
                    case PENDING_ACTION_RESET:
                        reset(false);
                        break;
                    case PENDING_ACTION_FINISH:
                        doFinishAction();
                        break;
                    case PENDING_ACTION_LISTEN_OR_PAUSE:
                        toggleListenAction();
                        break;
                    case PENDING_ACTION_CONTINUE_RECORD:
                        gotoCheckingPermission();
                        break;
                }
                break;
            }
            case STATE_RECORDED:
                switch (mPendingAction) {
                    case PENDING_ACTION_RESET:
                        reset(false);
                        break;
                    case PENDING_ACTION_FINISH:
                        doFinishAction();
                        break;
                    case PENDING_ACTION_LISTEN_OR_PAUSE:
                        toggleListenAction();
                        break;
                }
                break;
        }
    }

    private void gotoCheckingPermission() {
        mCurrentState = STATE_CHECKING_PERMISSION;
        // Without a listener the state still changes, but no permission check is requested.
        if (null != mListener) {
            mListener.onCheckingPermission();
        }
    }

    protected void onBeforeSetToReset(boolean isInterrupt) {}
    /**
     * Overrides should call super; otherwise the play time and progress survive a reset.
     */
    protected void onAfterSetToReset(boolean isInterrupt) {
        setAudioRealPlayTime(0);
        setAudioPlayElapsedProgress(0f);
    }
    protected void onBeforeSetToPrepare() {}
    protected void onAfterSetToPrepare() {}

    private void gotoPrepareState() {
        onBeforeSetToPrepare();
        mCurrentState = STATE_PREPARE;
        if (null != mListener) {
            mListener.onPrepare();
        }
        onAfterSetToPrepare();
    }

    protected void onBeforeSetToRecording() {}
    protected void onAfterSetToRecording() {}

    private void goToRecordingState() {
        onBeforeSetToRecording();
        mCurrentState = STATE_RECORDING;
        if (null != mListener) {
            if (mPendingAction == PENDING_ACTION_CONTINUE_RECORD) {
                // Values above 1 are clamped, so a continued recording starts at most at the end
                // of the existing audio.
                if (mAudioPlayElapsedProgress > 1f) {
                    mAudioPlayElapsedProgress = 1f;
                }
                mListener.onRecordContinue(mAudioPlayElapsedProgress);
            } else {
                mListener.onRecordStart();
            }
        }
        onAfterSetToRecording();
    }

    protected void onBeforeSetToRecordPause(boolean isInterrupt) {}
    protected void onAfterSetToRecordPause(boolean isInterrupt) {}

    private void goToRecordPauseState(boolean isInterrupt) {
        onBeforeSetToRecordPause(isInterrupt);
        mCurrentState = STATE_RECORD_PAUSED;
        if (null != mListener) {
            mListener.onRecordPause();
        }
        onAfterSetToRecordPause(isInterrupt);
    }

    protected void onBeforeSetToRecordStop(boolean isInterrupt) {}
    protected void onAfterSetToRecordStop(boolean isInterrupt) {}

    private void goToRecordStopState(boolean isInterrupt) {
        onBeforeSetToRecordStop(isInterrupt);
        mCurrentState = STATE_RECORDED;
        if (null != mListener) {
            mListener.onRecordStop();
        }
        onAfterSetToRecordStop(isInterrupt);
    }

    public void reset(boolean isInterrupt) {
        reset(isInterrupt, R.string.audio_recording_remove_alert, R.string.audio_reset_record, R.string.cancel);
    }

    /**
     * An interrupt resets at once. Otherwise the user confirms in a dialog, and cancelling leaves
     * both the state and the pending action untouched.
     */
    public void reset(boolean isInterrupt, int messageResId, int resetBtnTextResId, int cancelBtnTextResId) {
        if (isInterrupt) {
            doResetAction(true);
        } else {
            new QMUIDialog.f(getContext())
                    .setTitle(R.string.remind)
                    .dW(messageResId)
                    .addAction(cancelBtnTextResId, new QMUIDialogAction.a_2() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(resetBtnTextResId, new QMUIDialogAction.a_2() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            doResetAction(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Puts the view straight into the paused state from any state. It runs the pause hooks but
     * never calls onRecordPause, and the optional callback runs first.
     */
    public void restoreToPause(Action0 readDuration) {
        if (readDuration != null)
            readDuration.call();

        onBeforeSetToRecordPause(false);
        mCurrentState = STATE_RECORD_PAUSED;
        onAfterSetToRecordPause(false);
    }

    protected void doResetAction(boolean isInterrupt) {
        onBeforeSetToReset(isInterrupt);
        mCurrentState = STATE_DEFAULT;
        // Clearing the pending action stops a stale one from firing when a new recording later
        // reaches paused or recorded.
        mPendingAction = -1;
        if (null != mListener) {
            mListener.onReset();
        }
        onAfterSetToReset(isInterrupt);
    }

    private void doFinishAction() {
        // With no listener nothing is published and the state stays the same; onPublish returning
        // false also keeps the recording.
        boolean isResetAfterPublish = null != mListener && mListener.onPublish();
        if (isResetAfterPublish) {
            doResetAction(false);
        }
    }

    protected abstract boolean isPlaying();

    protected void toggleListenAction() {
        // Pausing keeps the current progress, so the next play resumes from there; a progress of 1
        // or more restarts from 0.
        if (isPlaying()) {
            if (null != mListener) {
                mListener.onAudioPause();
            }
        } else {
            if (null != mListener) {
                if (mAudioPlayElapsedProgress >= 1f) {
                    mAudioPlayElapsedProgress = 0f;
                }
                mListener.onAudioPlay(mAudioPlayElapsedProgress);
            }
        }
    }

    public void setListener(RecordListener listener) {
        mListener = listener;
    }

    public void setAudioRealPlayTime(long audioRealPlayTime) {
        mAudioRealPlayTime = audioRealPlayTime;
    }

    public long getAudioRealPlayTime() {
        return mAudioRealPlayTime;
    }

    public void setAudioPlayElapsedProgress(float audioPlayElapsedProgress) {
        mAudioPlayElapsedProgress = audioPlayElapsedProgress;
    }

    /**
     * Counts down from num. Each number fades in over 300 ms while sliding from half a cell above
     * the centre, and at 600 ms fades out sliding half a cell down before it is removed; the next
     * number starts at that same 600 ms. Example: num 3 shows 3, 2, 1, and after the 1's 600 ms
     * innerNum is 0, so next() moves from prepare to recording.
     */
    protected void animatePrepareNumberNum(final ViewGroup container,
                                         final int num,
                                         final int numViewSize) {
        final TextView numberTv = new TextView(getContext());
        numberTv.setTextSize(32f);
        numberTv.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        numberTv.setGravity(Gravity.CENTER);
        // Example: with numViewSize 120, the number starts at -60 px and slides to 0, then later
        // to +60.
        numberTv.setTranslationY(-numViewSize / 2);
        numberTv.setText(String.valueOf(num));
        numberTv.setTextColor(colorOfCountNumber());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(numViewSize,
                numViewSize);
        params.gravity = Gravity.CENTER;
        numberTv.setAlpha(0f);
        container.addView(numberTv, params);
        numberTv.animate().alpha(1f).setDuration(300).translationY(0f).start();
        // The container is held weakly, so a pending tick does not keep a removed container alive;
        // if it has been collected, the countdown stops.
        final WeakReference<ViewGroup> reference = new WeakReference<>(container);
        numberTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                numberTv.animate().translationY(numViewSize / 2).alpha(0f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (reference.get() != null) {
                            reference.get().removeView(numberTv);
                        }
                    }
                }).start();
            }
        }, 600);
        final int innerNum = num - 1;
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cancel flag is checked before the container and is cleared here, so it
                // affects only this one tick.
                if (mForceCancelPrepare){
                    mForceCancelPrepare = false;
                    return;
                } else if (reference.get() == null) {
                    return;
                }
                if (innerNum > 0) {
                    animatePrepareNumberNum(reference.get(), innerNum, numViewSize);
                } else {
                    next();
                }
            }
        }, 600);
    }

    /**
     * A countdown is reset without a dialog, and a recording is paused or stopped according to
     * mOpenRecordPause, with isInterrupt true for the hooks. Playback is paused; all other cases
     * are left alone.
     */
    public void interrupt() {
        // 当用户开始录音但录音还未开始时，按下返回键
        if (mCurrentState == STATE_PREPARE) {
            reset(true);
        } else if (mCurrentState == STATE_RECORDING) {
            // 如果用户开启了停顿式录音模式，则录音直接停顿
            if (mOpenRecordPause) {
                goToRecordPauseState(true);
            } else {
                goToRecordStopState(true);
            }
        } else if ((mCurrentState == STATE_RECORDED || mCurrentState == STATE_RECORD_PAUSED) && isPlaying()) {
             // 录音已停止或暂停时，如果为播放状态则按返回键终止播放
             mPendingAction = PENDING_ACTION_LISTEN_OR_PAUSE;
             next();
        }
    }

    /**
     * Only STATE_RECORDING and STATE_RECORDED ask for confirmation; every other state, including
     * paused, runs the runnable at once. Choosing cancel in the dialog dismisses it without
     * running the runnable.
     */
    public void requireForForceEnd(String message, final Runnable runnable){
        if (mCurrentState != STATE_RECORDING
                && mCurrentState != STATE_RECORDED){
            runnable.run();
            return;
        }
        new QMUIDialog.f(getContext())
                .L(message)
                .addAction(R.string.cancel, new QMUIDialogAction.a_2() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.sure_back_dialog_exit, new QMUIDialogAction.a_2() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        runnable.run();
                    }
                })
                .show();
    }
}
