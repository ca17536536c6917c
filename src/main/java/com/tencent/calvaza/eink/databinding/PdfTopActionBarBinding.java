/*
 * Binds the pdf_top_action_bar layout to six typed child views under a PdfTopActionBar root.
 * inflate builds the tree, optionally attaches it, and passes the root to bind. bind looks up the
 * children in a fixed order and stops at the first one that is absent, so a faulty layout yields
 * one exception naming that id. The fields are final and are set only through the private
 * constructor, which bind calls once every lookup has found a view.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pdf.view.PdfTopActionBar;
import com.tencent.calvaza.review.mp.view.TopBarShelfButton;

public final class PdfTopActionBarBinding implements ViewBinding {
  @NonNull
  private final PdfTopActionBar rootView;

  @NonNull
  public final ConstraintLayout readerTopActionbarLayout;

  @NonNull
  public final AppCompatImageButton readerTopBackbutton;

  @NonNull
  public final TopBarShelfButton readerTopBookshelf;

  @NonNull
  public final AppCompatImageButton readerTopMore;

  @NonNull
  public final AppCompatImageButton readerTopShare;

  @NonNull
  public final LinearLayoutCompat readerTopTrans;

  private PdfTopActionBarBinding(@NonNull PdfTopActionBar rootView,
      @NonNull ConstraintLayout readerTopActionbarLayout,
      @NonNull AppCompatImageButton readerTopBackbutton,
      @NonNull TopBarShelfButton readerTopBookshelf, @NonNull AppCompatImageButton readerTopMore,
      @NonNull AppCompatImageButton readerTopShare, @NonNull LinearLayoutCompat readerTopTrans) {
    this.rootView = rootView;
    this.readerTopActionbarLayout = readerTopActionbarLayout;
    this.readerTopBackbutton = readerTopBackbutton;
    this.readerTopBookshelf = readerTopBookshelf;
    this.readerTopMore = readerTopMore;
    this.readerTopShare = readerTopShare;
    this.readerTopTrans = readerTopTrans;
  }

  @Override
  @NonNull
  public PdfTopActionBar getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfTopActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfTopActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so bind always receives the layout's own root rather than
    // the parent. With attachToParent true the parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.pdf_top_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfTopActionBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The labelled block lets every failed lookup jump past the return to the shared throw below,
    // with id still holding the id that failed.
    missingId: {
      id = R.id.reader_top_actionbar_layout;
      ConstraintLayout readerTopActionbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (readerTopActionbarLayout == null) {
        break missingId;
      }

      id = R.id.reader_top_backbutton;
      AppCompatImageButton readerTopBackbutton = ViewBindings.findChildViewById(rootView, id);
      if (readerTopBackbutton == null) {
        break missingId;
      }

      id = R.id.reader_top_bookshelf;
      TopBarShelfButton readerTopBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (readerTopBookshelf == null) {
        break missingId;
      }

      // For example, if reader_top_more is absent, the first three lookups succeed and id is set
      // to R.id.reader_top_more. The exception message then reads "Missing required view with ID:
      // " followed by its resource name in package:id/reader_top_more form.
      id = R.id.reader_top_more;
      AppCompatImageButton readerTopMore = ViewBindings.findChildViewById(rootView, id);
      if (readerTopMore == null) {
        break missingId;
      }

      id = R.id.reader_top_share;
      AppCompatImageButton readerTopShare = ViewBindings.findChildViewById(rootView, id);
      if (readerTopShare == null) {
        break missingId;
      }

      id = R.id.reader_top_trans;
      LinearLayoutCompat readerTopTrans = ViewBindings.findChildViewById(rootView, id);
      if (readerTopTrans == null) {
        break missingId;
      }

      // The root is cast, not checked: a root that is not a PdfTopActionBar throws
      // ClassCastException here, after all six children were found.
      return new PdfTopActionBarBinding((PdfTopActionBar) rootView, readerTopActionbarLayout,
          readerTopBackbutton, readerTopBookshelf, readerTopMore, readerTopShare, readerTopTrans);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
