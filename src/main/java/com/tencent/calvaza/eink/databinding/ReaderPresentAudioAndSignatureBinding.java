/*
 * Binds the reader_present_audio_and_signature layout, rooted at a LinearLayout, to three
 * PlainTextPageView children and the root. The inflate overloads inflate detached, optionally add
 * the result to a parent, then call bind on the new root. bind looks up reader_flyleaf,
 * reader_signature and reader_signature_time in that order, throwing with the first missing id's
 * name. readerGiftMsgContainer is the root itself rather than a looked-up child.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.pageview.PlainTextPageView;

public final class ReaderPresentAudioAndSignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PlainTextPageView readerFlyleaf;

  /**
   * Refers to the same LinearLayout as rootView and getRoot().
   */
  @NonNull
  public final LinearLayout readerGiftMsgContainer;

  @NonNull
  public final PlainTextPageView readerSignature;

  @NonNull
  public final PlainTextPageView readerSignatureTime;

  private ReaderPresentAudioAndSignatureBinding(@NonNull LinearLayout rootView,
      @NonNull PlainTextPageView readerFlyleaf, @NonNull LinearLayout readerGiftMsgContainer,
      @NonNull PlainTextPageView readerSignature,
      @NonNull PlainTextPageView readerSignatureTime) {
    this.rootView = rootView;
    this.readerFlyleaf = readerFlyleaf;
    this.readerGiftMsgContainer = readerGiftMsgContainer;
    this.readerSignature = readerSignature;
    this.readerSignatureTime = readerSignatureTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderPresentAudioAndSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderPresentAudioAndSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation, so when it is true parent must not be
    // null.
    View root = inflater.inflate(R.layout.reader_present_audio_and_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderPresentAudioAndSignatureBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The order of lookups decides which id is reported: if both reader_signature and
    // reader_signature_time are absent, the message names reader_signature.
    missingId: {
      id = R.id.reader_flyleaf;
      PlainTextPageView readerFlyleaf = ViewBindings.findChildViewById(rootView, id);
      if (readerFlyleaf == null) {
        break missingId;
      }

      // Taken from rootView by cast instead of lookup, so it can never trigger the missing-view
      // exception; a root that is not a LinearLayout throws ClassCastException.
      LinearLayout readerGiftMsgContainer = (LinearLayout) rootView;

      id = R.id.reader_signature;
      PlainTextPageView readerSignature = ViewBindings.findChildViewById(rootView, id);
      if (readerSignature == null) {
        break missingId;
      }

      id = R.id.reader_signature_time;
      PlainTextPageView readerSignatureTime = ViewBindings.findChildViewById(rootView, id);
      if (readerSignatureTime == null) {
        break missingId;
      }

      return new ReaderPresentAudioAndSignatureBinding((LinearLayout) rootView, readerFlyleaf,
          readerGiftMsgContainer, readerSignature, readerSignatureTime);
    }
    // Only reached through a break, with id set to the failed lookup's id, and turned into its
    // package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
