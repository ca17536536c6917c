/*
 * Gives typed, non-null access to the views of a chat image: the image itself plus a status
 * container, an error icon, a loading spinner and a status text. Like ChatFriendItemBinding, it
 * inflates its layout directly into a caller-supplied parent and then binds that parent. The
 * parent is what getRoot returns. bind checks the five ids in a fixed order and, on the first one
 * absent, throws instead of returning a partly filled binding.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.tencent.calvaza.eink.R;

public final class ChatImgLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Each field's declared type must match the view under its id. Lookups are unchecked generic
   * casts, so a different widget type under the same id fails with ClassCastException at the
   * assignment in bind.
   */
  @NonNull
  public final QMUIRadiusImageView chatItemImage;

  @NonNull
  public final LinearLayout chatItemImageStatusContainer;

  @NonNull
  public final AppCompatImageView chatItemImageStatusError;

  @NonNull
  public final QMUILoadingView chatItemImageStatusLoading;

  @NonNull
  public final TextView chatItemImageStatusText;

  /**
   * Private so that callers must go through bind or inflate, which guarantee every argument is
   * non-null.
   */
  private ChatImgLayoutBinding(@NonNull View rootView,
      @NonNull QMUIRadiusImageView chatItemImage,
      @NonNull LinearLayout chatItemImageStatusContainer,
      @NonNull AppCompatImageView chatItemImageStatusError,
      @NonNull QMUILoadingView chatItemImageStatusLoading,
      @NonNull TextView chatItemImageStatusText) {
    this.rootView = rootView;
    this.chatItemImage = chatItemImage;
    this.chatItemImageStatusContainer = chatItemImageStatusContainer;
    this.chatItemImageStatusError = chatItemImageStatusError;
    this.chatItemImageStatusLoading = chatItemImageStatusLoading;
    this.chatItemImageStatusText = chatItemImageStatusText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatImgLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Checks run image, container, error, loading, text. If both the loading and text views are
    // missing, only the loading id is reported, because the block exits before the text lookup.
    missingId: {
      id = R.id.chat_item_image;
      QMUIRadiusImageView chatItemImage = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImage == null) {
        break missingId;
      }

      id = R.id.chat_item_image_status_container;
      LinearLayout chatItemImageStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImageStatusContainer == null) {
        break missingId;
      }

      id = R.id.chat_item_image_status_error;
      AppCompatImageView chatItemImageStatusError = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImageStatusError == null) {
        break missingId;
      }

      id = R.id.chat_item_image_status_loading;
      QMUILoadingView chatItemImageStatusLoading = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImageStatusLoading == null) {
        break missingId;
      }

      id = R.id.chat_item_image_status_text;
      TextView chatItemImageStatusText = ViewBindings.findChildViewById(rootView, id);
      if (chatItemImageStatusText == null) {
        break missingId;
      }

      return new ChatImgLayoutBinding(rootView, chatItemImage, chatItemImageStatusContainer,
          chatItemImageStatusError, chatItemImageStatusLoading, chatItemImageStatusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Adds the layout's views to parent and binds parent itself. There is no detached variant, so a
   * parent is always required and always modified.
   */
  @NonNull
  public static ChatImgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Throws before inflating, so a null parent leaves nothing half built.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.chat_img_layout, parent);
    return bind(parent);
  }

}
