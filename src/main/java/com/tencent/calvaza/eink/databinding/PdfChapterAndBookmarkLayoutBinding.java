/*
 * Binds the pdf_chapter_and_bookmark_layout views: a title, a tab segment in its container and a
 * pager, all inside an inset layout. Unlike the other bindings, inflate must be given a parent:
 * the layout's content is attached under it, and the parent itself becomes the binding's root.
 * bind then looks up each child by id in a fixed order and fails on the first one that is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pdf.PdfCatalogTitleView;
import com.tencent.calvaza.ui.base.WRViewPager;

public final class PdfChapterAndBookmarkLayoutBinding implements ViewBinding {
  /**
   * This is the parent passed to inflate, or the view given to bind. The children below are looked
   * up under it, never taken from the root itself.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final QMUIWindowInsetLayout content;

  @NonNull
  public final WRViewPager pdfCatalogPager;

  @NonNull
  public final QMUITabSegment pdfCatalogTab;

  @NonNull
  public final QMUIFrameLayout pdfCatalogTabContainer;

  @NonNull
  public final PdfCatalogTitleView pdfCatalogTitle;

  private PdfChapterAndBookmarkLayoutBinding(@NonNull View rootView,
      @NonNull QMUIWindowInsetLayout content, @NonNull WRViewPager pdfCatalogPager,
      @NonNull QMUITabSegment pdfCatalogTab, @NonNull QMUIFrameLayout pdfCatalogTabContainer,
      @NonNull PdfCatalogTitleView pdfCatalogTitle) {
    this.rootView = rootView;
    this.content = content;
    this.pdfCatalogPager = pdfCatalogPager;
    this.pdfCatalogTab = pdfCatalogTab;
    this.pdfCatalogTabContainer = pdfCatalogTabContainer;
    this.pdfCatalogTitle = pdfCatalogTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfChapterAndBookmarkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here because the layout is attached to it at once and it also
    // serves as the binding's root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the content to parent and returns
    // parent, so no addView call follows.
    inflater.inflate(R.layout.pdf_chapter_and_bookmark_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static PdfChapterAndBookmarkLayoutBinding bind(@NonNull View rootView) {
    // id holds the child currently looked up, so a missing one can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to that lookup. For
    // example, if pdf_catalog_pager is absent, content has already been found, the remaining three
    // lookups are skipped, and the exception names the pager's resource.
    missingId: {
      id = R.id.content;
      QMUIWindowInsetLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.pdf_catalog_pager;
      WRViewPager pdfCatalogPager = ViewBindings.findChildViewById(rootView, id);
      if (pdfCatalogPager == null) {
        break missingId;
      }

      id = R.id.pdf_catalog_tab;
      QMUITabSegment pdfCatalogTab = ViewBindings.findChildViewById(rootView, id);
      if (pdfCatalogTab == null) {
        break missingId;
      }

      id = R.id.pdf_catalog_tab_container;
      QMUIFrameLayout pdfCatalogTabContainer = ViewBindings.findChildViewById(rootView, id);
      if (pdfCatalogTabContainer == null) {
        break missingId;
      }

      id = R.id.pdf_catalog_title;
      PdfCatalogTitleView pdfCatalogTitle = ViewBindings.findChildViewById(rootView, id);
      if (pdfCatalogTitle == null) {
        break missingId;
      }

      return new PdfChapterAndBookmarkLayoutBinding(rootView, content, pdfCatalogPager,
          pdfCatalogTab, pdfCatalogTabContainer, pdfCatalogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
