/*
 * Binds the pdf_loading_view layout, a LinearLayout holding a cover image, a progress bar and a
 * title text. inflate produces the detached root, attaches it to parent when asked, and passes it
 * to bind. bind finds the three children by id in order, reports the first missing one by resource
 * name, and reuses the root itself as pdfLoadingViewWrap.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.tencent.calvaza.eink.R;

public final class PdfLoadingViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pdfLoadingViewCoverImage;

  @NonNull
  public final QMUIProgressBar pdfLoadingViewQmuiLoading;

  @NonNull
  public final TextView pdfLoadingViewTitle;

  /**
   * This is the same object as rootView, exposed so callers can reach the outer wrapper through a
   * named field.
   */
  @NonNull
  public final LinearLayout pdfLoadingViewWrap;

  private PdfLoadingViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView pdfLoadingViewCoverImage,
      @NonNull QMUIProgressBar pdfLoadingViewQmuiLoading, @NonNull TextView pdfLoadingViewTitle,
      @NonNull LinearLayout pdfLoadingViewWrap) {
    this.rootView = rootView;
    this.pdfLoadingViewCoverImage = pdfLoadingViewCoverImage;
    this.pdfLoadingViewQmuiLoading = pdfLoadingViewQmuiLoading;
    this.pdfLoadingViewTitle = pdfLoadingViewTitle;
    this.pdfLoadingViewWrap = pdfLoadingViewWrap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so the call returns the layout's own root. When attachToParent is true
    // the root is then added to parent, which must not be null in that case.
    View root = inflater.inflate(R.layout.pdf_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfLoadingViewBinding bind(@NonNull View rootView) {
    // id holds the child currently looked up, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.pdf_loading_view_cover_image;
      ImageView pdfLoadingViewCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (pdfLoadingViewCoverImage == null) {
        break missingId;
      }

      id = R.id.pdf_loading_view_qmui_loading;
      QMUIProgressBar pdfLoadingViewQmuiLoading = ViewBindings.findChildViewById(rootView, id);
      if (pdfLoadingViewQmuiLoading == null) {
        break missingId;
      }

      id = R.id.pdf_loading_view_title;
      TextView pdfLoadingViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (pdfLoadingViewTitle == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, because the child search covers only views
      // below rootView and would not find the root.
      LinearLayout pdfLoadingViewWrap = (LinearLayout) rootView;

      return new PdfLoadingViewBinding((LinearLayout) rootView, pdfLoadingViewCoverImage,
          pdfLoadingViewQmuiLoading, pdfLoadingViewTitle, pdfLoadingViewWrap);
    }
    // This is only reached via break, with id holding the first absent view. For example, it is
    // pdf_loading_view_qmui_loading when the cover image exists but the progress bar does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
