/*
 * Binds a font settings panel whose root is a FontSettingTable. The panel holds a WRRecyclerView,
 * three WRTextViews, an indent row with an arrow image, and four slider groups; each group is a
 * WRHighSeekBar with a WRMinusButton and a WRPlusButton. inflate creates the panel and passes its
 * root to bind. bind looks up eighteen children by ID in a fixed order and throws on the first one
 * that is absent. The root is exposed twice, through getRoot and through the readerBottomFont
 * field.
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

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.settingtable.FontSettingTable;
import com.tencent.calvaza.ui.base.WRRecyclerView;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar;
import com.tencent.calvaza.ui.seekbar.WRMinusButton;
import com.tencent.calvaza.ui.seekbar.WRPlusButton;

public final class ReaderFontSettingTableBinding implements ViewBinding {
  @NonNull
  private final FontSettingTable rootView;

  @NonNull
  public final AppCompatImageView indentArrow;

  @NonNull
  public final QMUIConstraintLayout indentFirstLineContainer;

  @NonNull
  public final WRTextView indentText;

  /**
   * This is the same object as rootView. It is taken from the root instead of being found by
   * search, so callers can reach the panel under this name as well as through getRoot.
   */
  @NonNull
  public final FontSettingTable readerBottomFont;

  @NonNull
  public final WRTextView readerFontCurName;

  /**
   * Font size, font weight, line height and padding each have a seek bar, a minus button and a
   * plus button, stored as three separate fields. bind requires all three in every group, so
   * removing a single button from the layout makes bind throw.
   */
  @NonNull
  public final WRHighSeekBar readerFontSizeBar;

  @NonNull
  public final WRMinusButton readerFontSizeMinusButton;

  @NonNull
  public final WRPlusButton readerFontSizePlusButton;

  @NonNull
  public final WRTextView readerFontTitle1;

  @NonNull
  public final WRRecyclerView readerFontTypeList;

  @NonNull
  public final WRHighSeekBar readerFontWeightBar;

  @NonNull
  public final WRMinusButton readerFontWeightMinusButton;

  @NonNull
  public final WRPlusButton readerFontWeightPlusButton;

  @NonNull
  public final WRHighSeekBar readerLineHeightBar;

  @NonNull
  public final WRMinusButton readerLineHeightMinusButton;

  @NonNull
  public final WRPlusButton readerLineHeightPlusButton;

  @NonNull
  public final WRHighSeekBar readerPaddingBar;

  @NonNull
  public final WRMinusButton readerPaddingMinusButton;

  @NonNull
  public final WRPlusButton readerPaddingPlusButton;

  private ReaderFontSettingTableBinding(@NonNull FontSettingTable rootView,
      @NonNull AppCompatImageView indentArrow,
      @NonNull QMUIConstraintLayout indentFirstLineContainer, @NonNull WRTextView indentText,
      @NonNull FontSettingTable readerBottomFont, @NonNull WRTextView readerFontCurName,
      @NonNull WRHighSeekBar readerFontSizeBar, @NonNull WRMinusButton readerFontSizeMinusButton,
      @NonNull WRPlusButton readerFontSizePlusButton, @NonNull WRTextView readerFontTitle1,
      @NonNull WRRecyclerView readerFontTypeList, @NonNull WRHighSeekBar readerFontWeightBar,
      @NonNull WRMinusButton readerFontWeightMinusButton,
      @NonNull WRPlusButton readerFontWeightPlusButton, @NonNull WRHighSeekBar readerLineHeightBar,
      @NonNull WRMinusButton readerLineHeightMinusButton,
      @NonNull WRPlusButton readerLineHeightPlusButton, @NonNull WRHighSeekBar readerPaddingBar,
      @NonNull WRMinusButton readerPaddingMinusButton,
      @NonNull WRPlusButton readerPaddingPlusButton) {
    this.rootView = rootView;
    this.indentArrow = indentArrow;
    this.indentFirstLineContainer = indentFirstLineContainer;
    this.indentText = indentText;
    this.readerBottomFont = readerBottomFont;
    this.readerFontCurName = readerFontCurName;
    this.readerFontSizeBar = readerFontSizeBar;
    this.readerFontSizeMinusButton = readerFontSizeMinusButton;
    this.readerFontSizePlusButton = readerFontSizePlusButton;
    this.readerFontTitle1 = readerFontTitle1;
    this.readerFontTypeList = readerFontTypeList;
    this.readerFontWeightBar = readerFontWeightBar;
    this.readerFontWeightMinusButton = readerFontWeightMinusButton;
    this.readerFontWeightPlusButton = readerFontWeightPlusButton;
    this.readerLineHeightBar = readerLineHeightBar;
    this.readerLineHeightMinusButton = readerLineHeightMinusButton;
    this.readerLineHeightPlusButton = readerLineHeightPlusButton;
    this.readerPaddingBar = readerPaddingBar;
    this.readerPaddingMinusButton = readerPaddingMinusButton;
    this.readerPaddingPlusButton = readerPaddingPlusButton;
  }

  @Override
  @NonNull
  public FontSettingTable getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFontSettingTableBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first writes its ID to id, and a null result breaks out to the shared throw
    // below. Only the first missing view is reported, and views after it are never searched. For
    // example, if reader_font_size_bar is absent, the three indent views and the current-name text
    // are found, id is left at R.id.reader_font_size_bar, and the message names that view.
    missingId: {
      id = R.id.indent_arrow;
      // ViewBindings.findChildViewById searches the root's children but not the root itself, so an
      // ID carried only by the root comes back null here.
      AppCompatImageView indentArrow = ViewBindings.findChildViewById(rootView, id);
      if (indentArrow == null) {
        break missingId;
      }

      id = R.id.indent_first_line_container;
      QMUIConstraintLayout indentFirstLineContainer = ViewBindings.findChildViewById(rootView, id);
      if (indentFirstLineContainer == null) {
        break missingId;
      }

      id = R.id.indent_text;
      WRTextView indentText = ViewBindings.findChildViewById(rootView, id);
      if (indentText == null) {
        break missingId;
      }

      // The root is cast and used as this view without an ID lookup or a null check, because the
      // child search never matches the root. If the root is some other type, ClassCastException is
      // thrown here, before any later lookup runs.
      FontSettingTable readerBottomFont = (FontSettingTable) rootView;

      id = R.id.reader_font_cur_name;
      WRTextView readerFontCurName = ViewBindings.findChildViewById(rootView, id);
      if (readerFontCurName == null) {
        break missingId;
      }

      id = R.id.reader_font_size_bar;
      WRHighSeekBar readerFontSizeBar = ViewBindings.findChildViewById(rootView, id);
      if (readerFontSizeBar == null) {
        break missingId;
      }

      id = R.id.reader_font_size_minus_button;
      WRMinusButton readerFontSizeMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerFontSizeMinusButton == null) {
        break missingId;
      }

      id = R.id.reader_font_size_plus_button;
      WRPlusButton readerFontSizePlusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerFontSizePlusButton == null) {
        break missingId;
      }

      id = R.id.reader_font_title_1;
      WRTextView readerFontTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (readerFontTitle1 == null) {
        break missingId;
      }

      // The list is only located here; bind sets no adapter or items on it.
      id = R.id.reader_font_type_list;
      WRRecyclerView readerFontTypeList = ViewBindings.findChildViewById(rootView, id);
      if (readerFontTypeList == null) {
        break missingId;
      }

      id = R.id.reader_font_weight_bar;
      WRHighSeekBar readerFontWeightBar = ViewBindings.findChildViewById(rootView, id);
      if (readerFontWeightBar == null) {
        break missingId;
      }

      id = R.id.reader_font_weight_minus_button;
      WRMinusButton readerFontWeightMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerFontWeightMinusButton == null) {
        break missingId;
      }

      id = R.id.reader_font_weight_plus_button;
      WRPlusButton readerFontWeightPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerFontWeightPlusButton == null) {
        break missingId;
      }

      id = R.id.reader_line_height_bar;
      WRHighSeekBar readerLineHeightBar = ViewBindings.findChildViewById(rootView, id);
      if (readerLineHeightBar == null) {
        break missingId;
      }

      id = R.id.reader_line_height_minus_button;
      WRMinusButton readerLineHeightMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerLineHeightMinusButton == null) {
        break missingId;
      }

      id = R.id.reader_line_height_plus_button;
      WRPlusButton readerLineHeightPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerLineHeightPlusButton == null) {
        break missingId;
      }

      id = R.id.reader_padding_bar;
      WRHighSeekBar readerPaddingBar = ViewBindings.findChildViewById(rootView, id);
      if (readerPaddingBar == null) {
        break missingId;
      }

      id = R.id.reader_padding_minus_button;
      WRMinusButton readerPaddingMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerPaddingMinusButton == null) {
        break missingId;
      }

      id = R.id.reader_padding_plus_button;
      WRPlusButton readerPaddingPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (readerPaddingPlusButton == null) {
        break missingId;
      }

      // The root and the eighteen views found go into the constructor in declaration order. The
      // root is passed twice, once as rootView and once as readerBottomFont.
      return new ReaderFontSettingTableBinding((FontSettingTable) rootView, indentArrow,
          indentFirstLineContainer, indentText, readerBottomFont, readerFontCurName,
          readerFontSizeBar, readerFontSizeMinusButton, readerFontSizePlusButton, readerFontTitle1,
          readerFontTypeList, readerFontWeightBar, readerFontWeightMinusButton,
          readerFontWeightPlusButton, readerLineHeightBar, readerLineHeightMinusButton,
          readerLineHeightPlusButton, readerPaddingBar, readerPaddingMinusButton,
          readerPaddingPlusButton);
    }
    // This line is reached only by a break, so id holds the ID of the first absent view.
    // getResourceName gives its readable package:type/entry name for the message. The failure
    // surfaces as a NullPointerException, never as a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReaderFontSettingTableBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates with no parent and does not attach, so the root gets no layout params
    // from a container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderFontSettingTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build the root's layout
    // params from parent without adding it; the add happens below only on request. parent may be
    // null only when attachToParent is false, because addView is called on it otherwise.
    View root = inflater.inflate(R.layout.reader_font_setting_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. If a child is missing, bind throws, but a root that was already
    // attached stays in parent.
    return bind(root);
  }
}
