/*
 * Binds the font_change_view layout, whose root is a FontChangeView, to its range bar, two size
 * icons, a title and an undeploy image. inflate creates the tree without attaching it and passes
 * the layout root to bind. bind resolves the five ids in a fixed order and stops at the first
 * miss, throwing with that id's resource name. getRoot returns the root typed as FontChangeView,
 * so callers reach the custom view without a cast.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.storyFeed.view.FontChangeView;
import com.tencent.calvaza.ui.rangebar.RangeBar;

public final class FontChangeViewBinding implements ViewBinding {
  /**
   * Typed as FontChangeView because bind casts the root to it; binding a view of any other class
   * throws ClassCastException.
   */
  @NonNull
  private final FontChangeView rootView;

  @NonNull
  public final RangeBar fontChangeRangebar;

  @NonNull
  public final AppCompatImageView iconFontSizeLarge;

  @NonNull
  public final AppCompatImageView iconFontSizeSmall;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatImageView undeploy;

  private FontChangeViewBinding(@NonNull FontChangeView rootView,
      @NonNull RangeBar fontChangeRangebar, @NonNull AppCompatImageView iconFontSizeLarge,
      @NonNull AppCompatImageView iconFontSizeSmall, @NonNull AppCompatTextView title,
      @NonNull AppCompatImageView undeploy) {
    this.rootView = rootView;
    this.fontChangeRangebar = fontChangeRangebar;
    this.iconFontSizeLarge = iconFontSizeLarge;
    this.iconFontSizeSmall = iconFontSizeSmall;
    this.title = title;
    this.undeploy = undeploy;
  }

  @Override
  @NonNull
  public FontChangeView getRoot() {
    return rootView;
  }

  @NonNull
  public static FontChangeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontChangeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so it returns the layout root, and parent only
    // contributes layout params. addView below attaches the root when asked, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.font_change_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontChangeViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.font_change_rangebar;
      RangeBar fontChangeRangebar = ViewBindings.findChildViewById(rootView, id);
      if (fontChangeRangebar == null) {
        break missingId;
      }

      id = R.id.icon_font_size_large;
      AppCompatImageView iconFontSizeLarge = ViewBindings.findChildViewById(rootView, id);
      if (iconFontSizeLarge == null) {
        break missingId;
      }

      id = R.id.icon_font_size_small;
      AppCompatImageView iconFontSizeSmall = ViewBindings.findChildViewById(rootView, id);
      if (iconFontSizeSmall == null) {
        break missingId;
      }

      // title is searched across the whole subtree, so the first view carrying that id that the
      // search reaches is the one bound.
      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.undeploy;
      AppCompatImageView undeploy = ViewBindings.findChildViewById(rootView, id);
      if (undeploy == null) {
        break missingId;
      }

      // Built only after all five lookups succeed, so none of the public fields is null.
      return new FontChangeViewBinding((FontChangeView) rootView, fontChangeRangebar,
          iconFontSizeLarge, iconFontSizeSmall, title, undeploy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
