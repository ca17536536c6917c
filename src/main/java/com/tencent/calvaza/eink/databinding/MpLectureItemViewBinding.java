/*
 * Binds the mp_lecture_item_view layout's cover image and title into typed fields. Its inflate
 * takes a required parent, adds the layout into it and binds that parent. As a result, the
 * binding's root is the caller's parent, and both children are searched for beneath it.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

import java.util.Objects;

public final class MpLectureItemViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final QMUIRadiusImageView2 coverView;

  @NonNull
  public final WRTextView titleView;

  private MpLectureItemViewBinding(@NonNull View rootView,
      @NonNull QMUIRadiusImageView2 coverView, @NonNull WRTextView titleView) {
    this.rootView = rootView;
    this.coverView = coverView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MpLectureItemViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The cover is looked up first, so when both children are absent only coverView is reported.
    missingId: {
      id = R.id.coverView;
      QMUIRadiusImageView2 coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.titleView;
      WRTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new MpLectureItemViewBinding((View) rootView, coverView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MpLectureItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here, before any inflation, with the message parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.mp_lecture_item_view, parent);
    return bind(parent);
  }
}
