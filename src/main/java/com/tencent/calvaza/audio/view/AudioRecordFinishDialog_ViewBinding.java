/*
 * Holds the view bindings for AudioRecordFinishDialog. It looks up each view by its id, assigns it
 * to the dialog's package-private fields, and clears those fields again in unbind. The
 * one-argument constructor searches the dialog window's decor view, so the dialog needs a content
 * view before binding. A single binding object can be unbound once.
 */
package com.tencent.calvaza.audio.view;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public class AudioRecordFinishDialog_ViewBinding implements Unbinder {
  private AudioRecordFinishDialog target;

  @UiThread
  public AudioRecordFinishDialog_ViewBinding(AudioRecordFinishDialog target) {
    // getWindow().getDecorView() creates the decor view if needed, but the views can only be found
    // once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRecordFinishDialog_ViewBinding(AudioRecordFinishDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has a different type. Binding therefore fails at this point rather than leaving a field
    // null.
    target.mTitleInput = Utils.findRequiredViewAsType(source, R.id.title_input, "field 'mTitleInput'", EditText.class);
    target.mPlayLayout = Utils.findRequiredViewAsType(source, R.id.audio_play_layout, "field 'mPlayLayout'", AudioRecordFinishPlayLayout.class);
    target.mBookInfoContainer = Utils.findRequiredViewAsType(source, R.id.book_info_container, "field 'mBookInfoContainer'", LinearLayout.class);
    target.mBookCoverView = Utils.findRequiredViewAsType(source, R.id.book_info_cover, "field 'mBookCoverView'", BookCoverView.class);
    target.mBookTitleTv = Utils.findRequiredViewAsType(source, R.id.book_info_title, "field 'mBookTitleTv'", TextView.class);
    target.mBookAuthorTv = Utils.findRequiredViewAsType(source, R.id.book_info_author, "field 'mBookAuthorTv'", TextView.class);
    target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.rate_close, "field 'mCloseBtn'", WRImageButton.class);
    target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.rate_send, "field 'mSendBtn'", WRImageButton.class);
    target.mAnchorView = Utils.findRequiredViewAsType(source, R.id.anchor, "field 'mAnchorView'", Space.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRecordFinishDialog target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleInput = null;
    target.mPlayLayout = null;
    target.mBookInfoContainer = null;
    target.mBookCoverView = null;
    target.mBookTitleTv = null;
    target.mBookAuthorTv = null;
    target.mCloseBtn = null;
    target.mSendBtn = null;
    target.mAnchorView = null;
  }
}
