/*
 * Groups the views of the toolbar_player layout: a QMUIConstraintLayout root holding a
 * LinearLayoutCompat, an image view and two text views, one for a title and one for a duration.
 * Callers use inflate to create and bind the layout in one step, or bind when the root already
 * exists. bind looks up the four children in field order and constructs the binding only when
 * every lookup succeeds; otherwise it throws with the resource name of the first absent child.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

public final class ToolbarPlayerBinding implements ViewBinding {
  @NonNull
  private final QMUIConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat toolbarPlayerFl;

  @NonNull
  public final QMUIRadiusImageView toolbarPlayerIvLogo;

  @NonNull
  public final WRTextView toolbarPlayerTvDuration;

  @NonNull
  public final WRTextView toolbarPlayerTvTitle;

  /**
   * Private, so instances exist only through bind; each field therefore holds a view that was
   * found under the same root.
   */
  private ToolbarPlayerBinding(@NonNull QMUIConstraintLayout rootView,
      @NonNull LinearLayoutCompat toolbarPlayerFl,
      @NonNull QMUIRadiusImageView toolbarPlayerIvLogo,
      @NonNull WRTextView toolbarPlayerTvDuration,
      @NonNull WRTextView toolbarPlayerTvTitle) {
    this.rootView = rootView;
    this.toolbarPlayerFl = toolbarPlayerFl;
    this.toolbarPlayerIvLogo = toolbarPlayerIvLogo;
    this.toolbarPlayerTvDuration = toolbarPlayerTvDuration;
    this.toolbarPlayerTvTitle = toolbarPlayerTvTitle;
  }

  @Override
  @NonNull
  public QMUIConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without a parent's layout params; the caller must add getRoot()
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but not attaching lets the root's layout attributes be read against parent,
    // while still returning the root itself for bind.
    View root = inflater.inflate(R.layout.toolbar_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarPlayerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Lookups stop at the first absent child. If toolbar_player_fl is missing, the image and text
    // views are never searched for.
    missingId: {
      id = R.id.toolbar_player_fl;
      LinearLayoutCompat toolbarPlayerFl = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPlayerFl == null) {
        break missingId;
      }

      id = R.id.toolbar_player_iv_logo;
      QMUIRadiusImageView toolbarPlayerIvLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPlayerIvLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_player_tv_duration;
      WRTextView toolbarPlayerTvDuration = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPlayerTvDuration == null) {
        break missingId;
      }

      id = R.id.toolbar_player_tv_title;
      WRTextView toolbarPlayerTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPlayerTvTitle == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a wrong root type surfaces as ClassCastException
      // only when every child was found.
      return new ToolbarPlayerBinding((QMUIConstraintLayout) rootView, toolbarPlayerFl,
          toolbarPlayerIvLogo, toolbarPlayerTvDuration, toolbarPlayerTvTitle);
    }
    // For example, a root missing only the duration view yields "Missing required view with ID:
    // <package>:id/toolbar_player_tv_duration".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
