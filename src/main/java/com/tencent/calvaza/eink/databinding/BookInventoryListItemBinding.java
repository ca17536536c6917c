/*
 * Binds the list item layout, whose root is a RelativeLayout holding four children: desc, info,
 * show_covers and title. The inflate overloads create the layout detached, optionally add it to a
 * parent, and hand the new root to bind. bind looks up the four children by id in that order. Any
 * missing child stops bind with a NullPointerException naming the resource, so every field of a
 * built binding is non-null.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.WRMutiBookCoverClipView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class BookInventoryListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WRQQFaceView desc;

  @NonNull
  public final TextView info;

  @NonNull
  public final WRMutiBookCoverClipView showCovers;

  @NonNull
  public final EmojiconTextView title;

  private BookInventoryListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull WRQQFaceView desc, @NonNull TextView info,
      @NonNull WRMutiBookCoverClipView showCovers, @NonNull EmojiconTextView title) {
    this.rootView = rootView;
    this.desc = desc;
    this.info = info;
    this.showCovers = showCovers;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a root with no parent; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static BookInventoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookInventoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand below means attachToParent alone decides
    // whether the view is attached. Passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.book_inventory_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookInventoryListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.desc;
      WRQQFaceView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // If only show_covers is absent, desc and info are found first. id then holds
      // R.id.show_covers at the break, and the message names show_covers.
      id = R.id.show_covers;
      WRMutiBookCoverClipView showCovers = ViewBindings.findChildViewById(rootView, id);
      if (showCovers == null) {
        break missingId;
      }

      id = R.id.title;
      EmojiconTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Casting to RelativeLayout assumes the layout root has that type. Any other root type
      // throws a ClassCastException, even when all four children exist.
      return new BookInventoryListItemBinding((RelativeLayout) rootView, desc, info, showCovers,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
