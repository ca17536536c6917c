/*
 * Holds the view bindings for AudioRefreshCard. It assigns the card's three text views by id, and
 * unbind clears them. The one-argument constructor uses the card itself as the root to search,
 * which works because the card's layout was inflated into it.
 */
package com.tencent.calvaza.audio.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public class AudioRefreshCard_ViewBinding implements Unbinder {
  private AudioRefreshCard target;

  @UiThread
  public AudioRefreshCard_ViewBinding(AudioRefreshCard target) {
    this(target, target);
  }

  @UiThread
  public AudioRefreshCard_ViewBinding(AudioRefreshCard target, View source) {
    this.target = target;

    // An absent id or the wrong view type throws an exception naming the field, so these fields
    // are never left null after binding.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.refresh_book_title, "field 'mTitleView'", TextView.class);
    target.mAuthorView = Utils.findRequiredViewAsType(source, R.id.refresh_book_author, "field 'mAuthorView'", TextView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.refresh_recording_content, "field 'mContentView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRefreshCard target = this.target;
    // The second call to unbind throws, because target was already cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mAuthorView = null;
    target.mContentView = null;
  }
}
