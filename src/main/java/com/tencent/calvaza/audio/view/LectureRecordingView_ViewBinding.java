/*
 * Looks up each child view of a recording panel by resource id inside a source view and stores it
 * in a matching field of the target LectureRecordingView, failing at once when a required view is
 * absent or of the wrong type. The pause, play and finish views also get click listeners that
 * forward to the target's handler methods, and the binding keeps its own references to those three
 * views. Unbind may run only once after construction: it nulls every bound field on the target,
 * detaches the three listeners and drops the target, so a second call throws.
 */
package com.tencent.calvaza.audio.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public class LectureRecordingView_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the target's fields; it becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  private LectureRecordingView target;

  /**
   * Kept apart from the target's field so the listener can still be detached in unbind after that
   * field has been nulled.
   */
  private View pauseRecordView;

  private View playView;

  private View finishView;

  @UiThread
  public LectureRecordingView_ViewBinding(LectureRecordingView target) {
    // Uses the target itself as the root to search, so the target must already contain every child
    // view listed below.
    this(target, target);
  }

  @UiThread
  public LectureRecordingView_ViewBinding(final LectureRecordingView target, View source) {
    this.target = target;

    // Reused for the three clickable views, each fetched once and then both cast into its field
    // and given a listener.
    View view;
    target.mRecordBtnBox = Utils.findRequiredViewAsType(source, R.id.reader_recording_btn, "field 'mRecordBtnBox'", FrameLayout.class);
    target.mRecordImage = Utils.findRequiredViewAsType(source, R.id.reader_recording_view_record_image, "field 'mRecordImage'", ImageView.class);
    target.mRecordingBox = Utils.findRequiredViewAsType(source, R.id.reader_recording_ing, "field 'mRecordingBox'", FrameLayout.class);
    target.mRecordingBtn = Utils.findRequiredView(source, R.id.reader_recording_ing_btn, "field 'mRecordingBtn'");
    target.mHistogramView = Utils.findRequiredViewAsType(source, R.id.recording_histogram_view, "field 'mHistogramView'", AudioHistogramView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'mTimeView'", TextView.class);
    // The description names both the field and the handler, so a missing-view error reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.pause_record, "field 'mPauseRecordTextView' and method 'onClickPauseRecord'");
    target.mPauseRecordTextView = Utils.castView(view, R.id.pause_record, "field 'mPauseRecordTextView'", TextView.class);
    pauseRecordView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another, so a fast
    // double tap does not call onClickPauseRecord twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPauseRecord();
      }
    });
    target.mContinueRecordTextView = Utils.findRequiredViewAsType(source, R.id.continue_record, "field 'mContinueRecordTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.play, "field 'mPlayContainer' and method 'onClickPlay'");
    target.mPlayContainer = Utils.castView(view, R.id.play, "field 'mPlayContainer'", ViewGroup.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlay();
      }
    });
    target.mPlayIcon = Utils.findRequiredViewAsType(source, R.id.play_icon, "field 'mPlayIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.finish, "field 'mFinishContainer' and method 'onClickFinish'");
    target.mFinishContainer = Utils.castView(view, R.id.finish, "field 'mFinishContainer'", ViewGroup.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFinish();
      }
    });
    target.mFinishIcon = Utils.findRequiredViewAsType(source, R.id.finish_icon, "field 'mFinishIcon'", ImageView.class);
    target.mPlayTextView = Utils.findRequiredViewAsType(source, R.id.play_text, "field 'mPlayTextView'", TextView.class);
    target.mFinishTextView = Utils.findRequiredViewAsType(source, R.id.finish_text, "field 'mFinishTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LectureRecordingView target = this.target;
    // The target is captured locally and then cleared, so any later call to unbind lands on this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordBtnBox = null;
    target.mRecordImage = null;
    target.mRecordingBox = null;
    target.mRecordingBtn = null;
    target.mHistogramView = null;
    target.mTimeView = null;
    target.mPauseRecordTextView = null;
    target.mContinueRecordTextView = null;
    target.mPlayContainer = null;
    target.mPlayIcon = null;
    target.mFinishContainer = null;
    target.mFinishIcon = null;
    target.mPlayTextView = null;
    target.mFinishTextView = null;

    // Removing the listeners drops the anonymous classes, which hold the target, from the views.
    pauseRecordView.setOnClickListener(null);
    pauseRecordView = null;
    playView.setOnClickListener(null);
    playView = null;
    finishView.setOnClickListener(null);
    finishView = null;
  }
}
