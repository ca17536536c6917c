/*
 * Binds the picture and text views of the reader_share_screen_shot_tooltip layout into one object.
 * inflate adds the layout into a required parent and binds against that parent, so getRoot returns
 * the parent. bind alone works on any view that already holds both children, and otherwise fails
 * with the missing ID's resource name.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;

import java.util.Objects;

public final class ReaderShareScreenShotTooltipBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularImageView picture;

  @NonNull
  public final TextView text;

  private ReaderShareScreenShotTooltipBinding(@NonNull View rootView,
      @NonNull CircularImageView picture, @NonNull TextView text) {
    this.rootView = rootView;
    this.picture = picture;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderShareScreenShotTooltipBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // picture is looked up before text, so when both are absent only picture's name appears in the
    // exception.
    missingId: {
      id = R.id.picture;
      CircularImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ReaderShareScreenShotTooltipBinding(rootView, picture, text);
    }
    String missingId = "Missing required view with ID: ";
    throw new NullPointerException(missingId.concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ReaderShareScreenShotTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check runs before inflating, so a null parent throws without creating any views.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.reader_share_screen_shot_tooltip, parent);
    return bind(parent);
  }
}
