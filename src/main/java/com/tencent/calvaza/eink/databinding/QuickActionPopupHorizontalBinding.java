/*
 * Binds the horizontal quick-action popup, whose root is itself a QuickActionPopupView, to its
 * anchors, up and down arrows, background, menu and submenu containers, scroll views, selection
 * arrows and the tracks and wraper layouts. inflate builds the tree, uses the optional parent only
 * for layout params, attaches it on request, and hands the root to bind. bind runs thirteen id
 * lookups in field order and stops at the first absent view, throwing a NullPointerException with
 * that id's resource name. The root view fills the fourteenth public field directly.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.QuickActionPopupView;
import com.tencent.calvaza.ui.WRObservableHorizontalScrollView;

public final class QuickActionPopupHorizontalBinding implements ViewBinding {
  /**
   * Holds the same object as quickActionRootView; the two fields differ only in name.
   */
  @NonNull
  private final QuickActionPopupView rootView;

  /**
   * Typed as plain View, so any view that carries anchor_left is accepted, whatever its class.
   */
  @NonNull
  public final View anchorLeft;

  @NonNull
  public final View anchorRight;

  @NonNull
  public final AppCompatImageView arrowDown;

  @NonNull
  public final AppCompatImageView arrowUp;

  @NonNull
  public final QMUIRelativeLayout quickActionBg;

  @NonNull
  public final RelativeLayout quickActionMenuContainer;

  /**
   * Not found by id: bind assigns the root itself here, so this field can never be the missing
   * view.
   */
  @NonNull
  public final QuickActionPopupView quickActionRootView;

  @NonNull
  public final LinearLayout quickActionSubmenuContainer;

  /**
   * Holds the scroll view, found by the scroller id; it sits apart from scrollerContainer, which
   * has an id of its own.
   */
  @NonNull
  public final WRObservableHorizontalScrollView scroller;

  @NonNull
  public final RelativeLayout scrollerContainer;

  @NonNull
  public final RelativeLayout selectedArrowLeft;

  @NonNull
  public final RelativeLayout selectedArrowRight;

  @NonNull
  public final LinearLayout tracks;

  @NonNull
  public final LinearLayout wraper;

  private QuickActionPopupHorizontalBinding(@NonNull QuickActionPopupView rootView,
      @NonNull View anchorLeft, @NonNull View anchorRight, @NonNull AppCompatImageView arrowDown,
      @NonNull AppCompatImageView arrowUp, @NonNull QMUIRelativeLayout quickActionBg,
      @NonNull RelativeLayout quickActionMenuContainer,
      @NonNull QuickActionPopupView quickActionRootView,
      @NonNull LinearLayout quickActionSubmenuContainer,
      @NonNull WRObservableHorizontalScrollView scroller,
      @NonNull RelativeLayout scrollerContainer, @NonNull RelativeLayout selectedArrowLeft,
      @NonNull RelativeLayout selectedArrowRight, @NonNull LinearLayout tracks,
      @NonNull LinearLayout wraper) {
    this.rootView = rootView;
    this.anchorLeft = anchorLeft;
    this.anchorRight = anchorRight;
    this.arrowDown = arrowDown;
    this.arrowUp = arrowUp;
    this.quickActionBg = quickActionBg;
    this.quickActionMenuContainer = quickActionMenuContainer;
    this.quickActionRootView = quickActionRootView;
    this.quickActionSubmenuContainer = quickActionSubmenuContainer;
    this.scroller = scroller;
    this.scrollerContainer = scrollerContainer;
    this.selectedArrowLeft = selectedArrowLeft;
    this.selectedArrowRight = selectedArrowRight;
    this.tracks = tracks;
    this.wraper = wraper;
  }

  /**
   * Returns the root already typed as QuickActionPopupView, so callers need no cast.
   */
  @Override
  @NonNull
  public QuickActionPopupView getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickActionPopupHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, inflation gets no container layout params and the popup stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickActionPopupHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent shape the layout params, while
    // the flag below controls attachment; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.quick_action_popup_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickActionPopupHorizontalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break here skips the return and reaches the throw, with id holding the failed lookup's
    // value.
    missingId: {
      id = R.id.anchor_left;
      View anchorLeft = ViewBindings.findChildViewById(rootView, id);
      if (anchorLeft == null) {
        break missingId;
      }

      id = R.id.anchor_right;
      View anchorRight = ViewBindings.findChildViewById(rootView, id);
      if (anchorRight == null) {
        break missingId;
      }

      id = R.id.arrow_down;
      AppCompatImageView arrowDown = ViewBindings.findChildViewById(rootView, id);
      if (arrowDown == null) {
        break missingId;
      }

      id = R.id.arrow_up;
      AppCompatImageView arrowUp = ViewBindings.findChildViewById(rootView, id);
      if (arrowUp == null) {
        break missingId;
      }

      id = R.id.quick_action_bg;
      QMUIRelativeLayout quickActionBg = ViewBindings.findChildViewById(rootView, id);
      if (quickActionBg == null) {
        break missingId;
      }

      id = R.id.quick_action_menu_container;
      RelativeLayout quickActionMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickActionMenuContainer == null) {
        break missingId;
      }

      // The root is cast between lookups and does not touch id; a root of another type throws
      // ClassCastException here, before the remaining lookups run, instead of the missing-view
      // error.
      QuickActionPopupView quickActionRootView = (QuickActionPopupView) rootView;

      id = R.id.quick_action_submenu_container;
      LinearLayout quickActionSubmenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickActionSubmenuContainer == null) {
        break missingId;
      }

      id = R.id.scroller;
      WRObservableHorizontalScrollView scroller = ViewBindings.findChildViewById(rootView, id);
      if (scroller == null) {
        break missingId;
      }

      id = R.id.scroller_container;
      RelativeLayout scrollerContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollerContainer == null) {
        break missingId;
      }

      id = R.id.selected_arrow_left;
      RelativeLayout selectedArrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (selectedArrowLeft == null) {
        break missingId;
      }

      id = R.id.selected_arrow_right;
      RelativeLayout selectedArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (selectedArrowRight == null) {
        break missingId;
      }

      id = R.id.tracks;
      LinearLayout tracks = ViewBindings.findChildViewById(rootView, id);
      if (tracks == null) {
        break missingId;
      }

      id = R.id.wraper;
      LinearLayout wraper = ViewBindings.findChildViewById(rootView, id);
      if (wraper == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so the first and eighth arguments are
      // the same popup view.
      return new QuickActionPopupHorizontalBinding((QuickActionPopupView) rootView, anchorLeft,
          anchorRight, arrowDown, arrowUp, quickActionBg, quickActionMenuContainer,
          quickActionRootView, quickActionSubmenuContainer, scroller, scrollerContainer,
          selectedArrowLeft, selectedArrowRight, tracks, wraper);
    }
    // getResourceName gives the full package:type/entry form, so a missing scroller is reported by
    // its name, not by a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
