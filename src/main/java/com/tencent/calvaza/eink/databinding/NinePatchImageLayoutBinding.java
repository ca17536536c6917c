/*
 * Looks up the views of nine_patch_image_layout, whose RelativeLayout root holds three column
 * sub-layouts. Each column is bound through NinePatchImageColumnLayoutBinding.bind. Each column in
 * turn binds four cells, so one successful bind here yields twelve cell bindings. A missing column
 * id is reported by this bind, while a missing view inside a column is reported by that column's
 * bind.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class NinePatchImageLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each column binding is built from the view found under its id inside this root.
   */
  @NonNull
  public final NinePatchImageColumnLayoutBinding ninePatchImageColumnA;

  @NonNull
  public final NinePatchImageColumnLayoutBinding ninePatchImageColumnB;

  @NonNull
  public final NinePatchImageColumnLayoutBinding ninePatchImageColumnC;

  private NinePatchImageLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull NinePatchImageColumnLayoutBinding ninePatchImageColumnA,
      @NonNull NinePatchImageColumnLayoutBinding ninePatchImageColumnB,
      @NonNull NinePatchImageColumnLayoutBinding ninePatchImageColumnC) {
    this.rootView = rootView;
    this.ninePatchImageColumnA = ninePatchImageColumnA;
    this.ninePatchImageColumnB = ninePatchImageColumnB;
    this.ninePatchImageColumnC = ninePatchImageColumnC;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NinePatchImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent, so it is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NinePatchImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only provides layout params. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.nine_patch_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NinePatchImageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // Each lookup sets id before searching, so a break leaves the missing column's id for the
    // error path.
    missingId: {
      View nine_patch_image_column_a;
      id = R.id.nine_patch_image_column_a;
      nine_patch_image_column_a = ViewBindings.findChildViewById(rootView, id);
      if (nine_patch_image_column_a == null) {
        break missingId;
      }
      // A column's own bind runs before the next column is looked up. An error inside column A is
      // thrown even when column B is also absent.
      NinePatchImageColumnLayoutBinding binding_ninePatchImageColumnA = NinePatchImageColumnLayoutBinding.bind(nine_patch_image_column_a);

      View nine_patch_image_column_b;
      id = R.id.nine_patch_image_column_b;
      nine_patch_image_column_b = ViewBindings.findChildViewById(rootView, id);
      if (nine_patch_image_column_b == null) {
        break missingId;
      }
      NinePatchImageColumnLayoutBinding binding_ninePatchImageColumnB = NinePatchImageColumnLayoutBinding.bind(nine_patch_image_column_b);

      View nine_patch_image_column_c;
      id = R.id.nine_patch_image_column_c;
      nine_patch_image_column_c = ViewBindings.findChildViewById(rootView, id);
      if (nine_patch_image_column_c == null) {
        break missingId;
      }
      NinePatchImageColumnLayoutBinding binding_ninePatchImageColumnC = NinePatchImageColumnLayoutBinding.bind(nine_patch_image_column_c);

      // The cast expects a RelativeLayout root; any other root type throws ClassCastException.
      return new NinePatchImageLayoutBinding((RelativeLayout) rootView,
          binding_ninePatchImageColumnA, binding_ninePatchImageColumnB, binding_ninePatchImageColumnC);
    }
    // Example: if column b is missing, the message names nine_patch_image_column_b's full resource
    // name, and column c is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
