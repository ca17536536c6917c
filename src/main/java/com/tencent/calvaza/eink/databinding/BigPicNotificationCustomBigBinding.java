/*
 * Binds the big_pic_notification_custom_big layout: a LinearLayout root with a content TextView,
 * an ImageView and a title panel LinearLayout. Both inflate overloads pass the detached root to
 * bind, which checks all three children by id in a fixed order and throws on the first one
 * missing. Only then does it build an instance whose fields are all non-null.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class BigPicNotificationCustomBigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentBigPicNotifyCustom;

  @NonNull
  public final ImageView imgBigPicNotifyCustom;

  @NonNull
  public final LinearLayout titlePanelBigPicNotifyCustom;

  /**
   * Private, so every instance comes from bind after all three children have been found.
   */
  private BigPicNotificationCustomBigBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentBigPicNotifyCustom, @NonNull ImageView imgBigPicNotifyCustom,
      @NonNull LinearLayout titlePanelBigPicNotifyCustom) {
    this.rootView = rootView;
    this.contentBigPicNotifyCustom = contentBigPicNotifyCustom;
    this.imgBigPicNotifyCustom = imgBigPicNotifyCustom;
    this.titlePanelBigPicNotifyCustom = titlePanelBigPicNotifyCustom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BigPicNotificationCustomBigBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a parentless, unattached inflate; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BigPicNotificationCustomBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the inflated LinearLayout, which is what bind
    // casts. The parent, if any, only provides layout params.
    View root = inflater.inflate(R.layout.big_pic_notification_custom_big, parent, false);
    // Requesting attachment without a parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BigPicNotificationCustomBigBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.content_big_pic_notify_custom;
      TextView contentBigPicNotifyCustom = ViewBindings.findChildViewById(rootView, id);
      if (contentBigPicNotifyCustom == null) {
        break missingId;
      }

      id = R.id.img_big_pic_notify_custom;
      ImageView imgBigPicNotifyCustom = ViewBindings.findChildViewById(rootView, id);
      if (imgBigPicNotifyCustom == null) {
        break missingId;
      }

      id = R.id.title_panel_big_pic_notify_custom;
      LinearLayout titlePanelBigPicNotifyCustom = ViewBindings.findChildViewById(rootView, id);
      if (titlePanelBigPicNotifyCustom == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, even when all three ids were
      // found.
      return new BigPicNotificationCustomBigBinding((LinearLayout) rootView,
          contentBigPicNotifyCustom, imgBigPicNotifyCustom, titlePanelBigPicNotifyCustom);
    }
    // Reports the first id that was not found by name. If both the image and the title panel are
    // absent, only img_big_pic_notify_custom is named, because lookups stop at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
