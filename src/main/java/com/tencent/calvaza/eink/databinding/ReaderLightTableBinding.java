/*
 * Binds the four child views of the reader_light_table layout (two image views, a range bar and a
 * radio group) to typed fields. inflate inflates the layout straight into a required parent and
 * then runs bind on that parent. As a result, the children are looked up under the parent, and
 * getRoot returns the parent rather than a separate root. bind checks each id in a fixed order and
 * either builds the binding or throws, naming the first id it could not find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.themeview.ThemeRangeBar;

import java.util.Objects;

public final class ReaderLightTableBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind; after inflate this is the parent, not a view created
   * by the inflater.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView iconReaderBrightLarge;

  @NonNull
  public final AppCompatImageView iconReaderBrightSmall;

  @NonNull
  public final ThemeRangeBar readerLightRangebar;

  @NonNull
  public final RadioGroup themeSelectorContainer;

  private ReaderLightTableBinding(@NonNull View rootView,
      @NonNull AppCompatImageView iconReaderBrightLarge,
      @NonNull AppCompatImageView iconReaderBrightSmall, @NonNull ThemeRangeBar readerLightRangebar,
      @NonNull RadioGroup themeSelectorContainer) {
    this.rootView = rootView;
    this.iconReaderBrightLarge = iconReaderBrightLarge;
    this.iconReaderBrightSmall = iconReaderBrightSmall;
    this.readerLightRangebar = readerLightRangebar;
    this.themeSelectorContainer = themeSelectorContainer;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderLightTableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // id is reassigned before each lookup, so a break leaves it holding the id that failed. For
    // example, if icon_reader_bright_large is present and icon_reader_bright_small is absent, the
    // block exits at the second check and the message names icon_reader_bright_small.
    missingId: {
      id = R.id.icon_reader_bright_large;
      AppCompatImageView iconReaderBrightLarge = ViewBindings.findChildViewById(rootView, id);
      if (iconReaderBrightLarge == null) {
        break missingId;
      }

      id = R.id.icon_reader_bright_small;
      AppCompatImageView iconReaderBrightSmall = ViewBindings.findChildViewById(rootView, id);
      if (iconReaderBrightSmall == null) {
        break missingId;
      }

      id = R.id.reader_light_rangebar;
      ThemeRangeBar readerLightRangebar = ViewBindings.findChildViewById(rootView, id);
      if (readerLightRangebar == null) {
        break missingId;
      }

      id = R.id.theme_selector_container;
      RadioGroup themeSelectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorContainer == null) {
        break missingId;
      }

      return new ReaderLightTableBinding(rootView, iconReaderBrightLarge, iconReaderBrightSmall,
          readerLightRangebar, themeSelectorContainer);
    }
    // Turns the numeric id into its package:id/entry resource name, which ends the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReaderLightTableBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // This two-argument inflate attaches the inflated views to parent, which is why bind is then
    // handed parent itself.
    inflater.inflate(R.layout.reader_light_table, parent);
    return bind(parent);
  }
}
