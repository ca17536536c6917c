/*
 * Wraps a layout whose root is a single TextView and has no children to look up. bind only checks
 * for null and casts. inflate builds the view, adds it to a parent if asked, and then binds it.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;

public final class ReaderHelperTextviewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ReaderHelperTextviewBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderHelperTextviewBinding bind(@NonNull View rootView) {
    // There is no ID search here, so this explicit check is what makes a null view fail with a
    // NullPointerException naming rootView. A view that is not a TextView fails the cast below
    // instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ReaderHelperTextviewBinding((TextView) rootView);
  }

  @NonNull
  public static ReaderHelperTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderHelperTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reader_helper_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
