/*
 * Groups the views of the vertical_reader_present_audio_and_signature layout: a LinearLayout root
 * holding three PlainTextPageView children for the flyleaf, the signature and the signature time.
 * The root is also published as innerContainer. inflate creates the layout and forwards it to
 * bind. bind checks the three children in order and either returns a binding whose fields are all
 * non-null or throws naming the first absent id.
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

public final class VerticalReaderPresentAudioAndSignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind takes it from the root, not from an id lookup.
   */
  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final PlainTextPageView readerFlyleaf;

  @NonNull
  public final PlainTextPageView readerSignature;

  @NonNull
  public final PlainTextPageView readerSignatureTime;

  /**
   * Only bind calls this, and only after all three page views were found.
   */
  private VerticalReaderPresentAudioAndSignatureBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout innerContainer, @NonNull PlainTextPageView readerFlyleaf,
      @NonNull PlainTextPageView readerSignature, @NonNull PlainTextPageView readerSignatureTime) {
    this.rootView = rootView;
    this.innerContainer = innerContainer;
    this.readerFlyleaf = readerFlyleaf;
    this.readerSignature = readerSignature;
    this.readerSignatureTime = readerSignatureTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalReaderPresentAudioAndSignatureBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means the root's layout attributes get no container to resolve against until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalReaderPresentAudioAndSignatureBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the root itself comes back; attaching through inflate
    // would return parent and break the bind call below.
    View root = inflater.inflate(R.layout.vertical_reader_present_audio_and_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalReaderPresentAudioAndSignatureBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException at
      // once rather than taking the missing-view path.
      LinearLayout innerContainer = (LinearLayout) rootView;

      id = R.id.reader_flyleaf;
      PlainTextPageView readerFlyleaf = ViewBindings.findChildViewById(rootView, id);
      if (readerFlyleaf == null) {
        break missingId;
      }

      id = R.id.reader_signature;
      PlainTextPageView readerSignature = ViewBindings.findChildViewById(rootView, id);
      if (readerSignature == null) {
        break missingId;
      }

      // Checked last, so with both reader_signature and reader_signature_time absent, only
      // reader_signature is reported.
      id = R.id.reader_signature_time;
      PlainTextPageView readerSignatureTime = ViewBindings.findChildViewById(rootView, id);
      if (readerSignatureTime == null) {
        break missingId;
      }

      return new VerticalReaderPresentAudioAndSignatureBinding((LinearLayout) rootView,
          innerContainer, readerFlyleaf, readerSignature, readerSignatureTime);
    }
    // id holds the last id tried; a root lacking only the flyleaf gives a message ending in
    // "<package>:id/reader_flyleaf".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
