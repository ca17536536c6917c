/*
 * Binds the bookmark_list_abstract layout, whose root is a FrameLayout, to typed fields for its
 * abstract text and a divider view. The inflate overloads create the root, optionally attach it to
 * a parent, and hand it to bind. bind finds both children by id and casts the root, throwing an
 * exception if either child is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class BookmarkListAbstractBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final TextView bookmarkAbstract;
  /**
   * Typed as a plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull public final View itemDivider;

  private BookmarkListAbstractBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bookmarkAbstract, @NonNull View itemDivider) {
    this.rootView = rootView;
    this.bookmarkAbstract = bookmarkAbstract;
    this.itemDivider = itemDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarkListAbstractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarkListAbstractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that parent, when given, only supplies layout params. Attaching
    // happens below, and only if attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.bookmark_list_abstract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkListAbstractBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    missingId: {
      id = R.id.bookmark_abstract;
      TextView bookmarkAbstract = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkAbstract == null) {
        break missingId;
      }

      id = R.id.item_divider;
      // The divider is required just like the text, so a layout without it makes bind throw.
      View itemDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemDivider == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with a ClassCastException after both
      // lookups succeed.
      return new BookmarkListAbstractBinding((FrameLayout) rootView, bookmarkAbstract, itemDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
