/*
 * Binds a standalone chat image cell whose root is a framed layout from the QMUI library. The cell
 * holds the same five ids and widget types that ChatImgLayoutBinding uses: the image, a status
 * container, an error icon, a loading spinner and a status text. Unlike that class, it inflates
 * its own root and can stay detached. inflate hands that root to bind, which finds the five
 * children in order and throws on the first one absent. Otherwise it returns a binding whose
 * getRoot is the cell itself.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.tencent.calvaza.eink.R;

public final class ChatItemImageViewBinding implements ViewBinding {
  /**
   * Typed as the framed layout rather than View, so getRoot gives callers the concrete layout
   * without casting.
   */
  @NonNull
  private final QMUIFrameLayout rootView;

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

  private ChatItemImageViewBinding(@NonNull QMUIFrameLayout rootView,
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
  public QMUIFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Detached form. The caller decides later where to add getRoot.
   */
  @NonNull
  public static ChatItemImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null because addView is called on it directly.
   * With false, parent may be null and only affects layout params.
   */
  @NonNull
  public static ChatItemImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false here so the returned view is the cell's own root. Attaching
    // is done by the explicit addView below.
    View root = inflater.inflate(R.layout.chat_item_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemImageViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Checks run image, container, error, loading, text. If the error icon and the text are both
    // absent, the error id is reported, because it comes first.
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

      // rootView must actually be the framed layout type. Binding a plain FrameLayout or any other
      // root throws ClassCastException here.
      return new ChatItemImageViewBinding((QMUIFrameLayout) rootView, chatItemImage,
          chatItemImageStatusContainer, chatItemImageStatusError, chatItemImageStatusLoading,
          chatItemImageStatusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
