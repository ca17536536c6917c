/*
 * Binds a layout whose views are added straight into a caller's parent, so the parent acts as the
 * root that holds a rotating arrow image and a description text. inflate adds the layout into the
 * parent and then passes that parent to bind. bind looks up each required child by id and throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderRotateVectorDrawableImageView;

import java.util.Objects;

public final class PullToExitBinding implements ViewBinding {
  /**
   * Holds whatever view bind searched; after inflate this is the caller's parent, not a view of
   * its own.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ReaderRotateVectorDrawableImageView pullExitArrow;

  @NonNull
  public final TextView pullExitDescription;

  private PullToExitBinding(@NonNull View rootView,
      @NonNull ReaderRotateVectorDrawableImageView pullExitArrow,
      @NonNull TextView pullExitDescription) {
    this.rootView = rootView;
    this.pullExitArrow = pullExitArrow;
    this.pullExitDescription = pullExitDescription;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PullToExitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent" before anything is inflated, because this
    // variant only works by adding the layout's views into a parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new views to parent, which is why the next call
    // searches parent itself.
    inflater.inflate(R.layout.pull_to_exit, parent);
    return bind(parent);
  }

  @NonNull
  public static PullToExitBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break jumps past the return to the throw below, with id still set to the lookup that
    // failed.
    missingId: {
      id = R.id.pull_exit_arrow;
      ReaderRotateVectorDrawableImageView pullExitArrow = ViewBindings.findChildViewById(rootView, id);
      if (pullExitArrow == null) {
        break missingId;
      }

      id = R.id.pull_exit_description;
      TextView pullExitDescription = ViewBindings.findChildViewById(rootView, id);
      if (pullExitDescription == null) {
        break missingId;
      }

      return new PullToExitBinding(rootView, pullExitArrow, pullExitDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
