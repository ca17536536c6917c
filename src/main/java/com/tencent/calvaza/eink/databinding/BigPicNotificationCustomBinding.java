/*
 * Binds the big_pic_notification_custom layout: a RelativeLayout root with a book cover container,
 * content and title TextViews, an ImageView and a title panel LinearLayout. inflate builds the
 * detached tree and optionally adds it to a parent, then hands it to bind. bind resolves the five
 * children by id in declaration order, throws on the first one missing, and only then casts the
 * root and builds the instance.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class BigPicNotificationCustomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bookCoverContainer;

  @NonNull
  public final TextView contentBigPicNotifyCustom;

  @NonNull
  public final ImageView imgBigPicNotifyCustom;

  @NonNull
  public final TextView titleBigPicNotifyCustom;

  @NonNull
  public final LinearLayout titlePanelBigPicNotifyCustom;

  /**
   * Private, so instances exist only after bind has found all five children.
   */
  private BigPicNotificationCustomBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bookCoverContainer, @NonNull TextView contentBigPicNotifyCustom,
      @NonNull ImageView imgBigPicNotifyCustom, @NonNull TextView titleBigPicNotifyCustom,
      @NonNull LinearLayout titlePanelBigPicNotifyCustom) {
    this.rootView = rootView;
    this.bookCoverContainer = bookCoverContainer;
    this.contentBigPicNotifyCustom = contentBigPicNotifyCustom;
    this.imgBigPicNotifyCustom = imgBigPicNotifyCustom;
    this.titleBigPicNotifyCustom = titleBigPicNotifyCustom;
    this.titlePanelBigPicNotifyCustom = titlePanelBigPicNotifyCustom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BigPicNotificationCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; layout params from a parent are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BigPicNotificationCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated RelativeLayout and not the parent.
    // With true, the root cast in bind would be applied to the parent instead.
    View root = inflater.inflate(R.layout.big_pic_notification_custom, parent, false);
    // With attachToParent true a non-null parent is required, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BigPicNotificationCustomBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // book_cover_container is checked first, so a layout missing both it and the title reports
      // only book_cover_container.
      id = R.id.book_cover_container;
      FrameLayout bookCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverContainer == null) {
        break missingId;
      }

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

      id = R.id.title_big_pic_notify_custom;
      TextView titleBigPicNotifyCustom = ViewBindings.findChildViewById(rootView, id);
      if (titleBigPicNotifyCustom == null) {
        break missingId;
      }

      id = R.id.title_panel_big_pic_notify_custom;
      LinearLayout titlePanelBigPicNotifyCustom = ViewBindings.findChildViewById(rootView, id);
      if (titlePanelBigPicNotifyCustom == null) {
        break missingId;
      }

      // The root cast happens after all lookups. A root that is not a RelativeLayout therefore
      // throws ClassCastException only when every child id is present; otherwise the missing-view
      // exception comes first.
      return new BigPicNotificationCustomBinding((RelativeLayout) rootView, bookCoverContainer,
          contentBigPicNotifyCustom, imgBigPicNotifyCustom, titleBigPicNotifyCustom,
          titlePanelBigPicNotifyCustom);
    }
    // Names the missing id in package:type/entry form for the message, e.g. one ending in
    // id/title_big_pic_notify_custom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
