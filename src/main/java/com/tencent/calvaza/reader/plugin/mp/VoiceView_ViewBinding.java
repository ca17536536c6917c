/*
 * Binds VoiceView's three child views by id and routes debounced clicks on the play icon to
 * onPlayIconClick. unbind clears those fields and removes the click listener.
 */
package com.tencent.calvaza.reader.plugin.mp;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.calvaza.audio.view.LecturePlayIcon;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fm.view.FMAudioProgressView;

public class VoiceView_ViewBinding implements Unbinder {
  private VoiceView target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View view7f09049b;

  @UiThread
  public VoiceView_ViewBinding(VoiceView target) {
    // Uses the view itself as the root searched for child ids.
    this(target, target);
  }

  @UiThread
  public VoiceView_ViewBinding(final VoiceView target, View source) {
    this.target = target;

    View view;
    // A missing id raises an error naming the field and method, so the layout must contain all
    // three views.
    view = Utils.findRequiredView(source, R.id.readerMpVoice_playIcon, "field 'mPlayIcon' and method 'onPlayIconClick'");
    target.mPlayIcon = Utils.castView(view, R.id.readerMpVoice_playIcon, "field 'mPlayIcon'", LecturePlayIcon.class);
    view7f09049b = view;
    // The debouncing listener drops rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayIconClick();
      }
    });
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.readerMpVoice_title, "field 'mTitleView'", TextView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.readerMpVoice_progress, "field 'mProgressView'", FMAudioProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayIcon = null;
    target.mTitleView = null;
    target.mProgressView = null;

    // Removing the listener drops the click path into the released target.
    view7f09049b.setOnClickListener(null);
    view7f09049b = null;
  }
}
