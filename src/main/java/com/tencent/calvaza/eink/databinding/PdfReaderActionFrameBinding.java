/*
 * Binds the views of the pdf_reader_action_frame layout to typed fields. inflate creates the view
 * tree and hands its root to bind. bind looks up each required child by id and either returns one
 * instance holding them all or throws, naming the first id it could not find. The
 * reader_button_container child is not kept as a raw view but wrapped in a
 * PdfActionButtonTontainerBinding, so this binding owns a nested one. Instances come only from
 * bind, since the constructor is private.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pdf.view.PdfActionFrame;
import com.tencent.calvaza.pdf.view.PdfFootActionBar;
import com.tencent.calvaza.pdf.view.PdfTopActionBar;
import com.tencent.calvaza.reader.container.view.MaskViewWithElevation;

public final class PdfReaderActionFrameBinding implements ViewBinding {
  @NonNull
  private final PdfActionFrame rootView;

  @NonNull
  public final MaskViewWithElevation pdfActionframeMask;

  @NonNull
  public final PdfFootActionBar pdfBottomActionbar;

  @NonNull
  public final PdfTopActionBar pdfTopActionbar;

  /**
   * This is a nested binding rather than a view; the views inside it are reached through it, and
   * it was built from the child found under reader_button_container.
   */
  @NonNull
  public final PdfActionButtonTontainerBinding readerButtonContainer;

  private PdfReaderActionFrameBinding(@NonNull PdfActionFrame rootView,
      @NonNull MaskViewWithElevation pdfActionframeMask,
      @NonNull PdfFootActionBar pdfBottomActionbar, @NonNull PdfTopActionBar pdfTopActionbar,
      @NonNull PdfActionButtonTontainerBinding readerButtonContainer) {
    this.rootView = rootView;
    this.pdfActionframeMask = pdfActionframeMask;
    this.pdfBottomActionbar = pdfBottomActionbar;
    this.pdfTopActionbar = pdfTopActionbar;
    this.readerButtonContainer = readerButtonContainer;
  }

  @Override
  @NonNull
  public PdfActionFrame getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfReaderActionFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree: with a null parent nothing is attached, and the root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfReaderActionFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here even when attaching, so the parent only supplies layout params and
    // attaching is done separately by addView. Calling with attachToParent true and a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.pdf_reader_action_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfReaderActionFrameBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.pdf_actionframe_mask;
      MaskViewWithElevation pdfActionframeMask = ViewBindings.findChildViewById(rootView, id);
      if (pdfActionframeMask == null) {
        break missingId;
      }

      id = R.id.pdf_bottom_actionbar;
      PdfFootActionBar pdfBottomActionbar = ViewBindings.findChildViewById(rootView, id);
      if (pdfBottomActionbar == null) {
        break missingId;
      }

      id = R.id.pdf_top_actionbar;
      PdfTopActionBar pdfTopActionbar = ViewBindings.findChildViewById(rootView, id);
      if (pdfTopActionbar == null) {
        break missingId;
      }

      id = R.id.reader_button_container;
      View readerButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerButtonContainer == null) {
        break missingId;
      }
      // The nested bind runs its own lookups on this child, and it can throw for a view missing
      // inside it even after the four lookups above have succeeded.
      PdfActionButtonTontainerBinding binding_readerButtonContainer = PdfActionButtonTontainerBinding.bind(readerButtonContainer);

      return new PdfReaderActionFrameBinding((PdfActionFrame) rootView, pdfActionframeMask,
          pdfBottomActionbar, pdfTopActionbar, binding_readerButtonContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
