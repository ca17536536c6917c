/*
 * Binds the list_refresh layout, a RelativeLayout holding a text view and a progress bar, to typed
 * fields. inflate builds the tree, optionally adds it to a parent, and passes the root to bind.
 * bind resolves both children and fails with a NullPointerException naming the first ID it cannot
 * find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class ListRefreshBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView reviewRefresh;

  @NonNull
  public final ProgressBar reviewSync;

  private ListRefreshBinding(@NonNull RelativeLayout rootView, @NonNull TextView reviewRefresh,
      @NonNull ProgressBar reviewSync) {
    this.rootView = rootView;
    this.reviewRefresh = reviewRefresh;
    this.reviewSync = reviewSync;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRefreshBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates without a parent, leaving attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRefreshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent when one is given, but attachment waits for
    // attachToParent.
    View root = inflater.inflate(R.layout.list_refresh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRefreshBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order matters only for the error: with both children missing, id stops at
    // R.id.review_refresh, so only that name is reported.
    missingId: {
      id = R.id.review_refresh;
      TextView reviewRefresh = ViewBindings.findChildViewById(rootView, id);
      if (reviewRefresh == null) {
        break missingId;
      }

      id = R.id.review_sync;
      ProgressBar reviewSync = ViewBindings.findChildViewById(rootView, id);
      if (reviewSync == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or the cast throws ClassCastException.
      return new ListRefreshBinding((RelativeLayout) rootView, reviewRefresh, reviewSync);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
