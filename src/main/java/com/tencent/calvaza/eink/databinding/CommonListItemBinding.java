/*
 * Binds the common_list_item layout to typed fields. The layout is a list row with an image, main
 * and detail text in a text container, an accessory frame, a tips dot, and a stub for a new-tip
 * view. Unlike the other bindings here, inflate always adds the layout into the given parent and
 * then binds the parent itself. The root field is therefore the caller's container, not a view
 * owned by this layout. bind resolves seven ids in a fixed order and fails on the first one that
 * is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class CommonListItemBinding implements ViewBinding {
  /**
   * Typed only as View because it is whatever container the caller passed to inflate or bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout groupListItemAccessoryView;

  @NonNull
  public final TextView groupListItemDetailTextView;

  @NonNull
  public final ImageView groupListItemImageView;

  @NonNull
  public final LinearLayout groupListItemTextContainer;

  @NonNull
  public final TextView groupListItemTextView;

  @NonNull
  public final ImageView groupListItemTipsDot;

  /**
   * A ViewStub rather than the tip view itself; the tip appears only once the stub is inflated,
   * and after that the stub has left the hierarchy, so this reference points to a detached stub.
   */
  @NonNull
  public final ViewStub groupListItemTipsNew;

  private CommonListItemBinding(@NonNull View rootView,
      @NonNull FrameLayout groupListItemAccessoryView,
      @NonNull TextView groupListItemDetailTextView, @NonNull ImageView groupListItemImageView,
      @NonNull LinearLayout groupListItemTextContainer,
      @NonNull TextView groupListItemTextView, @NonNull ImageView groupListItemTipsDot,
      @NonNull ViewStub groupListItemTipsNew) {
    this.rootView = rootView;
    this.groupListItemAccessoryView = groupListItemAccessoryView;
    this.groupListItemDetailTextView = groupListItemDetailTextView;
    this.groupListItemImageView = groupListItemImageView;
    this.groupListItemTextContainer = groupListItemTextContainer;
    this.groupListItemTextView = groupListItemTextView;
    this.groupListItemTipsDot = groupListItemTipsDot;
    this.groupListItemTipsNew = groupListItemTipsNew;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no attachToParent option, and parent is required, because the layout is always added
   * to parent.
   */
  @NonNull
  public static CommonListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This guard is needed because @NonNull is not enforced at runtime, and with a null parent the
    // two-argument inflate would return a detached view, leaving no parent to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because parent is non-null, the two-argument inflate attaches the layout to parent; its
    // return value is dropped because the lookups below run against parent.
    inflater.inflate(R.layout.common_list_item, parent);
    // Binding parent means every required id must be found among parent's descendants, not under a
    // separate row root.
    return bind(parent);
  }

  @NonNull
  public static CommonListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Same first-failure jump as in the other bindings: a failed lookup leaves id holding that
    // view's id for the message below.
    missingId: {
      id = R.id.group_list_item_accessoryView;
      FrameLayout groupListItemAccessoryView = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemAccessoryView == null) {
        break missingId;
      }

      id = R.id.group_list_item_detailTextView;
      TextView groupListItemDetailTextView = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemDetailTextView == null) {
        break missingId;
      }

      id = R.id.group_list_item_imageView;
      ImageView groupListItemImageView = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemImageView == null) {
        break missingId;
      }

      id = R.id.group_list_item_textContainer;
      LinearLayout groupListItemTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemTextContainer == null) {
        break missingId;
      }

      id = R.id.group_list_item_textView;
      TextView groupListItemTextView = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemTextView == null) {
        break missingId;
      }

      id = R.id.group_list_item_tips_dot;
      ImageView groupListItemTipsDot = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemTipsDot == null) {
        break missingId;
      }

      id = R.id.group_list_item_tips_new;
      ViewStub groupListItemTipsNew = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemTipsNew == null) {
        break missingId;
      }

      // rootView is passed without a cast because the root field is a plain View.
      return new CommonListItemBinding(rootView, groupListItemAccessoryView,
          groupListItemDetailTextView, groupListItemImageView, groupListItemTextContainer,
          groupListItemTextView, groupListItemTipsDot, groupListItemTipsNew);
    }
    // Resolves the failed id to its resource name, so the exception message shows a readable id
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
