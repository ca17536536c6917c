/*
 * ButterKnife binding that assigns the five audio control children to
 * BookPresentAudioContainerView's fields, and sets them to null again on unbind. The container's
 * onFinishInflate gets it through ButterKnife.bind(this).
 */
package com.tencent.calvaza.gift.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.audio.view.AudioPlayLayout;
import com.tencent.calvaza.audio.view.AudioSimpleIcon;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public class BookPresentAudioContainerView_ViewBinding implements Unbinder {
  private BookPresentAudioContainerView target;

  @UiThread
  public BookPresentAudioContainerView_ViewBinding(BookPresentAudioContainerView target) {
    // The target view itself is the root searched for its child views.
    this(target, target);
  }

  @UiThread
  public BookPresentAudioContainerView_ViewBinding(BookPresentAudioContainerView target,
      View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field when the id is missing or the view
    // has another type.
    target.mAudioPlayLayout = Utils.findRequiredViewAsType(source, R.id.audio_play_layout, "field 'mAudioPlayLayout'", AudioPlayLayout.class);
    target.mStartView = Utils.findRequiredView(source, R.id.gift_audio_start, "field 'mStartView'");
    target.mAudioPlayButton = Utils.findRequiredViewAsType(source, R.id.gift_audio_play, "field 'mAudioPlayButton'", AudioSimpleIcon.class);
    target.mAudioTextView = Utils.findRequiredViewAsType(source, R.id.gift_audio_text, "field 'mAudioTextView'", TextView.class);
    target.mAudioRemoveButton = Utils.findRequiredViewAsType(source, R.id.gift_audio_remove, "field 'mAudioRemoveButton'", WRImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookPresentAudioContainerView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAudioPlayLayout = null;
    target.mStartView = null;
    target.mAudioPlayButton = null;
    target.mAudioTextView = null;
    target.mAudioRemoveButton = null;
  }
}
