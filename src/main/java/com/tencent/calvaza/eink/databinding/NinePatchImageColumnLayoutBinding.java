/*
 * Looks up the views of the nine_patch_image_column_layout resource and holds them in typed
 * fields. The root is a LinearLayout that holds four cell sub-layouts, each wrapped in its own
 * NinePatchImageCellLayoutBinding, and three Space views. Both inflate overloads end in bind. bind
 * looks up each child by id in a fixed order and builds the object only when all seven are found.
 * Otherwise it throws a NullPointerException that names the first missing id.
 * NinePatchImageLayoutBinding calls bind on three of these columns, so a missing child here also
 * aborts that outer bind.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class NinePatchImageColumnLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each cell binding wraps the view that bind found under its id; it is not a separate inflation.
   */
  @NonNull
  public final NinePatchImageCellLayoutBinding ninePatchImageLayoutA;

  @NonNull
  public final NinePatchImageCellLayoutBinding ninePatchImageLayoutB;

  @NonNull
  public final NinePatchImageCellLayoutBinding ninePatchImageLayoutC;

  @NonNull
  public final NinePatchImageCellLayoutBinding ninePatchImageLayoutD;

  /**
   * bind requires all three Space views, so a layout that drops any of them fails to bind.
   */
  @NonNull
  public final Space spaceA;

  @NonNull
  public final Space spaceB;

  @NonNull
  public final Space spaceC;

  /**
   * Private, so every instance comes from bind, which passes in only non-null views.
   */
  private NinePatchImageColumnLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull NinePatchImageCellLayoutBinding ninePatchImageLayoutA,
      @NonNull NinePatchImageCellLayoutBinding ninePatchImageLayoutB,
      @NonNull NinePatchImageCellLayoutBinding ninePatchImageLayoutC,
      @NonNull NinePatchImageCellLayoutBinding ninePatchImageLayoutD, @NonNull Space spaceA,
      @NonNull Space spaceB, @NonNull Space spaceC) {
    this.rootView = rootView;
    this.ninePatchImageLayoutA = ninePatchImageLayoutA;
    this.ninePatchImageLayoutB = ninePatchImageLayoutB;
    this.ninePatchImageLayoutC = ninePatchImageLayoutC;
    this.ninePatchImageLayoutD = ninePatchImageLayoutD;
    this.spaceA = spaceA;
    this.spaceB = spaceB;
    this.spaceC = spaceC;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NinePatchImageColumnLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NinePatchImageColumnLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and addView
    // below does the attaching; a true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.nine_patch_image_column_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NinePatchImageColumnLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path. id is assigned
    // before every break because it is read after the block.
    missingId: {
      View nine_patch_image_layout_a;
      id = R.id.nine_patch_image_layout_a;
      nine_patch_image_layout_a = ViewBindings.findChildViewById(rootView, id);
      if (nine_patch_image_layout_a == null) {
        break missingId;
      }
      // The cell is bound as soon as it is found. Any exception from that bind therefore surfaces
      // before cells B to D are looked up.
      NinePatchImageCellLayoutBinding binding_ninePatchImageLayoutA = NinePatchImageCellLayoutBinding.bind(nine_patch_image_layout_a);

      View nine_patch_image_layout_b;
      id = R.id.nine_patch_image_layout_b;
      nine_patch_image_layout_b = ViewBindings.findChildViewById(rootView, id);
      if (nine_patch_image_layout_b == null) {
        break missingId;
      }
      NinePatchImageCellLayoutBinding binding_ninePatchImageLayoutB = NinePatchImageCellLayoutBinding.bind(nine_patch_image_layout_b);

      View nine_patch_image_layout_c;
      id = R.id.nine_patch_image_layout_c;
      nine_patch_image_layout_c = ViewBindings.findChildViewById(rootView, id);
      if (nine_patch_image_layout_c == null) {
        break missingId;
      }
      NinePatchImageCellLayoutBinding binding_ninePatchImageLayoutC = NinePatchImageCellLayoutBinding.bind(nine_patch_image_layout_c);

      View nine_patch_image_layout_d;
      id = R.id.nine_patch_image_layout_d;
      nine_patch_image_layout_d = ViewBindings.findChildViewById(rootView, id);
      if (nine_patch_image_layout_d == null) {
        break missingId;
      }
      NinePatchImageCellLayoutBinding binding_ninePatchImageLayoutD = NinePatchImageCellLayoutBinding.bind(nine_patch_image_layout_d);

      // For the Space lookups, id is set only on failure. This leaves the same value at the break
      // as the set-before-lookup pattern used for the cells.
      Space spaceA = ViewBindings.findChildViewById(rootView, R.id.space_a);
      if (spaceA == null) {
        id = R.id.space_a;
        break missingId;
      }

      Space spaceB = ViewBindings.findChildViewById(rootView, R.id.space_b);
      if (spaceB == null) {
        id = R.id.space_b;
        break missingId;
      }

      Space spaceC = ViewBindings.findChildViewById(rootView, R.id.space_c);
      if (spaceC == null) {
        id = R.id.space_c;
        break missingId;
      }

      // The cast expects the layout root to be a LinearLayout; any other root type throws
      // ClassCastException even after every lookup has succeeded.
      return new NinePatchImageColumnLayoutBinding((LinearLayout) rootView,
          binding_ninePatchImageLayoutA, binding_ninePatchImageLayoutB, binding_ninePatchImageLayoutC,
          binding_ninePatchImageLayoutD, spaceA, spaceB, spaceC);
    }
    // Example: if space_b is absent but every earlier child exists, id is R.id.space_b, and the
    // message ends with its full resource name in the form package:id/space_b.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
