/*
 * Binds the likes_load_more_item layout's progress bar. inflate adds the layout into the given
 * parent and binds that parent, so getRoot() returns the parent and the progress bar is found
 * beneath it.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

import java.util.Objects;

public final class LikesLoadMoreItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar likesMoreLoad;

  private LikesLoadMoreItemBinding(@NonNull View rootView, @NonNull ProgressBar likesMoreLoad) {
    this.rootView = rootView;
    this.likesMoreLoad = likesMoreLoad;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LikesLoadMoreItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only one child is required; when likes_more_load is absent, id still holds it, and its
    // resource name, such as <package>:id/likes_more_load, goes into the exception.
    missingId: {
      id = R.id.likes_more_load;
      ProgressBar likesMoreLoad = ViewBindings.findChildViewById(rootView, id);
      if (likesMoreLoad == null) {
        break missingId;
      }

      return new LikesLoadMoreItemBinding((View) rootView, likesMoreLoad);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LikesLoadMoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front, since there would be nowhere to inflate into and nothing
    // to bind.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.likes_load_more_item, parent);
    return bind(parent);
  }
}
