/*
 * Binds the pdf_font_table layout, whose root is itself a PdfFontSettingTable, and exposes two
 * parallel rows of views: a direction-change row and a turn-page-change row. Each row is made of a
 * QMUIRelativeLayout container, an arrow image, a background image and a text view. Both inflate
 * overloads build the detached layout, optionally add it to a parent, and pass it to bind. bind
 * looks up the eight children by id in order and stops at the first missing one, reporting its
 * resource name; the root is cast rather than looked up.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.pdf.view.PdfFontSettingTable;
import com.tencent.calvaza.ui.base.WRTextView;

public final class PdfFontTableBinding implements ViewBinding {
  @NonNull
  private final PdfFontSettingTable rootView;

  @NonNull
  public final QMUIRelativeLayout pdfDirectionChange;

  @NonNull
  public final AppCompatImageView pdfDirectionChangeArrow;

  @NonNull
  public final AppCompatImageView pdfDirectionChangeBg;

  @NonNull
  public final WRTextView pdfDirectionChangeText;

  @NonNull
  public final QMUIRelativeLayout pdfTurnpageChange;

  @NonNull
  public final AppCompatImageView pdfTurnpageChangeArrow;

  @NonNull
  public final AppCompatImageView pdfTurnpageChangeBg;

  @NonNull
  public final WRTextView pdfTurnpageChangeText;

  /**
   * Points at the root view, not a child, so it is never null once bind returns.
   */
  @NonNull
  public final PdfFontSettingTable readerBottomSetting;

  private PdfFontTableBinding(@NonNull PdfFontSettingTable rootView,
      @NonNull QMUIRelativeLayout pdfDirectionChange,
      @NonNull AppCompatImageView pdfDirectionChangeArrow,
      @NonNull AppCompatImageView pdfDirectionChangeBg, @NonNull WRTextView pdfDirectionChangeText,
      @NonNull QMUIRelativeLayout pdfTurnpageChange,
      @NonNull AppCompatImageView pdfTurnpageChangeArrow,
      @NonNull AppCompatImageView pdfTurnpageChangeBg, @NonNull WRTextView pdfTurnpageChangeText,
      @NonNull PdfFontSettingTable readerBottomSetting) {
    this.rootView = rootView;
    this.pdfDirectionChange = pdfDirectionChange;
    this.pdfDirectionChangeArrow = pdfDirectionChangeArrow;
    this.pdfDirectionChangeBg = pdfDirectionChangeBg;
    this.pdfDirectionChangeText = pdfDirectionChangeText;
    this.pdfTurnpageChange = pdfTurnpageChange;
    this.pdfTurnpageChangeArrow = pdfTurnpageChangeArrow;
    this.pdfTurnpageChangeBg = pdfTurnpageChangeBg;
    this.pdfTurnpageChangeText = pdfTurnpageChangeText;
    this.readerBottomSetting = readerBottomSetting;
  }

  @Override
  @NonNull
  public PdfFontSettingTable getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFontTableBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFontTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, which bind
    // requires. When attachToParent is true the root is added right after, so a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.pdf_font_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfFontTableBinding bind(@NonNull View rootView) {
    // id holds the child currently looked up, so a missing one can be reported.
    int id;
    // Lookups run in declaration order. If, say, pdf_direction_change_bg is missing, the container
    // and arrow have already been found, id holds pdf_direction_change_bg, and the five remaining
    // lookups never run.
    missingId: {
      id = R.id.pdf_direction_change;
      QMUIRelativeLayout pdfDirectionChange = ViewBindings.findChildViewById(rootView, id);
      if (pdfDirectionChange == null) {
        break missingId;
      }

      id = R.id.pdf_direction_change_arrow;
      AppCompatImageView pdfDirectionChangeArrow = ViewBindings.findChildViewById(rootView, id);
      if (pdfDirectionChangeArrow == null) {
        break missingId;
      }

      id = R.id.pdf_direction_change_bg;
      AppCompatImageView pdfDirectionChangeBg = ViewBindings.findChildViewById(rootView, id);
      if (pdfDirectionChangeBg == null) {
        break missingId;
      }

      id = R.id.pdf_direction_change_text;
      WRTextView pdfDirectionChangeText = ViewBindings.findChildViewById(rootView, id);
      if (pdfDirectionChangeText == null) {
        break missingId;
      }

      id = R.id.pdf_turnpage_change;
      QMUIRelativeLayout pdfTurnpageChange = ViewBindings.findChildViewById(rootView, id);
      if (pdfTurnpageChange == null) {
        break missingId;
      }

      id = R.id.pdf_turnpage_change_arrow;
      AppCompatImageView pdfTurnpageChangeArrow = ViewBindings.findChildViewById(rootView, id);
      if (pdfTurnpageChangeArrow == null) {
        break missingId;
      }

      id = R.id.pdf_turnpage_change_bg;
      AppCompatImageView pdfTurnpageChangeBg = ViewBindings.findChildViewById(rootView, id);
      if (pdfTurnpageChangeBg == null) {
        break missingId;
      }

      id = R.id.pdf_turnpage_change_text;
      WRTextView pdfTurnpageChangeText = ViewBindings.findChildViewById(rootView, id);
      if (pdfTurnpageChangeText == null) {
        break missingId;
      }

      // The root is cast instead of searched for, because the child lookup only walks views below
      // rootView. A root that is not a PdfFontSettingTable throws ClassCastException here rather
      // than the missing-view error.
      PdfFontSettingTable readerBottomSetting = (PdfFontSettingTable) rootView;

      return new PdfFontTableBinding((PdfFontSettingTable) rootView, pdfDirectionChange,
          pdfDirectionChangeArrow, pdfDirectionChangeBg, pdfDirectionChangeText, pdfTurnpageChange,
          pdfTurnpageChangeArrow, pdfTurnpageChangeBg, pdfTurnpageChangeText, readerBottomSetting);
    }
    // This is reached only through a break, so id is the first absent view. getResourceName turns
    // it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
