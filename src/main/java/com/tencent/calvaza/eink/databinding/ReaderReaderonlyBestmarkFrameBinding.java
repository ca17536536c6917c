/*
 * Binds the reader_readeronly_bestmark_frame layout, rooted at a ConstraintLayout, to seven typed
 * children. These are an action layout, two image buttons, and two layouts with their text views.
 * The inflate overloads create the layout detached, attach it to a parent only when asked, and
 * pass the new root to bind. bind resolves every id in declaration order. It either returns a
 * binding holding all seven views or throws a NullPointerException naming the first one not found,
 * so no partial binding is returned.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;

public final class ReaderReaderonlyBestmarkFrameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final QMUILinearLayout bestmarkActionLayout;

  @NonNull
  public final QMUIAlphaImageButton catalog;

  @NonNull
  public final QMUIAlphaImageButton close;

  @NonNull
  public final QMUIAlphaLinearLayout next;

  @NonNull
  public final QMUIAlphaTextView nextText;

  @NonNull
  public final QMUIAlphaLinearLayout prev;

  @NonNull
  public final QMUIAlphaTextView prevText;

  private ReaderReaderonlyBestmarkFrameBinding(@NonNull ConstraintLayout rootView,
      @NonNull QMUILinearLayout bestmarkActionLayout, @NonNull QMUIAlphaImageButton catalog,
      @NonNull QMUIAlphaImageButton close, @NonNull QMUIAlphaLinearLayout next,
      @NonNull QMUIAlphaTextView nextText, @NonNull QMUIAlphaLinearLayout prev,
      @NonNull QMUIAlphaTextView prevText) {
    this.rootView = rootView;
    this.bestmarkActionLayout = bestmarkActionLayout;
    this.catalog = catalog;
    this.close = close;
    this.next = next;
    this.nextText = nextText;
    this.prev = prev;
    this.prevText = prevText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderReaderonlyBestmarkFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned root has no parent and gets no
    // layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderReaderonlyBestmarkFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.reader_readeronly_bestmark_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderReaderonlyBestmarkFrameBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // All seven lookups share one exit: each sets id first, so any null result breaks out with id
    // naming that view. For example, with every view present except prev and prev_text, the block
    // leaves at the prev check and the message names prev, not prev_text.
    missingId: {
      id = R.id.bestmark_action_layout;
      QMUILinearLayout bestmarkActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (bestmarkActionLayout == null) {
        break missingId;
      }

      id = R.id.catalog;
      QMUIAlphaImageButton catalog = ViewBindings.findChildViewById(rootView, id);
      if (catalog == null) {
        break missingId;
      }

      id = R.id.close;
      QMUIAlphaImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.next;
      QMUIAlphaLinearLayout next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.next_text;
      QMUIAlphaTextView nextText = ViewBindings.findChildViewById(rootView, id);
      if (nextText == null) {
        break missingId;
      }

      id = R.id.prev;
      QMUIAlphaLinearLayout prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.prev_text;
      QMUIAlphaTextView prevText = ViewBindings.findChildViewById(rootView, id);
      if (prevText == null) {
        break missingId;
      }

      // The cast assumes the root passed in is a ConstraintLayout; otherwise a ClassCastException
      // is thrown after all lookups succeed.
      return new ReaderReaderonlyBestmarkFrameBinding((ConstraintLayout) rootView,
          bestmarkActionLayout, catalog, close, next, nextText, prev, prevText);
    }
    // getResourceName yields package:id/entry, so the message ends with the failing view's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
