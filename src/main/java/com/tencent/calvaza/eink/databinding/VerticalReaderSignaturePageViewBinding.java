/*
 * Groups the views of the vertical_reader_signature_page_view layout: a LinearLayout root holding
 * two PlainTextPageView children for a signature and its time. The root doubles as innerContainer.
 * inflate builds the layout and passes it to bind, which returns a binding only when both children
 * are present.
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

public final class VerticalReaderSignaturePageViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root under a second name; bind fills it with a cast, so it is never looked up and never
   * missing.
   */
  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final PlainTextPageView readerSignature;

  @NonNull
  public final PlainTextPageView readerSignatureTime;

  /**
   * Private; bind passes every argument here only after its null check.
   */
  private VerticalReaderSignaturePageViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout innerContainer, @NonNull PlainTextPageView readerSignature,
      @NonNull PlainTextPageView readerSignatureTime) {
    this.rootView = rootView;
    this.innerContainer = innerContainer;
    this.readerSignature = readerSignature;
    this.readerSignatureTime = readerSignatureTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalReaderSignaturePageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalReaderSignaturePageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root returns for bind; when attachToParent is set, the
    // view is added to parent afterwards.
    View root = inflater.inflate(R.layout.vertical_reader_signature_page_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalReaderSignaturePageViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // Cast first: a root of another type throws ClassCastException before either child is
      // searched for.
      LinearLayout innerContainer = (LinearLayout) rootView;

      id = R.id.reader_signature;
      PlainTextPageView readerSignature = ViewBindings.findChildViewById(rootView, id);
      if (readerSignature == null) {
        break missingId;
      }

      // Only reached when reader_signature was found, so a message naming this id means the
      // signature view exists but its time view does not.
      id = R.id.reader_signature_time;
      PlainTextPageView readerSignatureTime = ViewBindings.findChildViewById(rootView, id);
      if (readerSignatureTime == null) {
        break missingId;
      }

      return new VerticalReaderSignaturePageViewBinding((LinearLayout) rootView, innerContainer,
          readerSignature, readerSignatureTime);
    }
    // Every break follows an assignment to id, so the name built here is that of the child whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
