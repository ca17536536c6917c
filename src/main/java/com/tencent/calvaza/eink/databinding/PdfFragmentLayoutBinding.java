/*
 * Binds the pdf_fragment_layout screen rooted at a QMUIWindowInsetLayout2, exposing a top bar, an
 * empty view, a loading view and a password row with its text field. inflate builds the layout
 * detached, optionally adds it to a parent, and calls bind. bind finds each child by id in a fixed
 * order and throws a NullPointerException naming the first one it cannot find. All five fields are
 * therefore set and non-null on any binding that is returned.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout2;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pdf.PdfLoadingView;
import com.tencent.calvaza.ui.emptyView.EmptyView;

public final class PdfFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final QMUIWindowInsetLayout2 rootView;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final EditText passwdEdittext;

  @NonNull
  public final PdfLoadingView pdfLoadingView;

  @NonNull
  public final LinearLayout pdfPasswdViewWrap;

  @NonNull
  public final QMUITopBarLayout topbar;

  private PdfFragmentLayoutBinding(@NonNull QMUIWindowInsetLayout2 rootView,
      @NonNull EmptyView emptyView, @NonNull EditText passwdEdittext,
      @NonNull PdfLoadingView pdfLoadingView, @NonNull LinearLayout pdfPasswdViewWrap,
      @NonNull QMUITopBarLayout topbar) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.passwdEdittext = passwdEdittext;
    this.pdfLoadingView = pdfLoadingView;
    this.pdfPasswdViewWrap = pdfPasswdViewWrap;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public QMUIWindowInsetLayout2 getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no parent, leaving the root detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. The inflated root, not the parent, is what bind
    // must receive, so attaching is done separately below.
    View root = inflater.inflate(R.layout.pdf_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfFragmentLayoutBinding bind(@NonNull View rootView) {
    // id holds the child currently looked up, so a missing one can be reported.
    int id;
    // The order of lookups decides which id is reported when several are missing: with both
    // passwd_edittext and topbar absent, only passwd_edittext is named.
    missingId: {
      id = R.id.empty_view;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.passwd_edittext;
      EditText passwdEdittext = ViewBindings.findChildViewById(rootView, id);
      if (passwdEdittext == null) {
        break missingId;
      }

      id = R.id.pdf_loading_view;
      PdfLoadingView pdfLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (pdfLoadingView == null) {
        break missingId;
      }

      id = R.id.pdf_passwd_view_wrap;
      LinearLayout pdfPasswdViewWrap = ViewBindings.findChildViewById(rootView, id);
      if (pdfPasswdViewWrap == null) {
        break missingId;
      }

      id = R.id.topbar;
      QMUITopBarLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a QMUIWindowInsetLayout2 fails here with
      // ClassCastException after all children were found.
      return new PdfFragmentLayoutBinding((QMUIWindowInsetLayout2) rootView, emptyView,
          passwdEdittext, pdfLoadingView, pdfPasswdViewWrap, topbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
