/*
 * Inflates the lecture time-off layout into the caller's parent and binds its close button,
 * wrap-content list view, subtitle and title. The parent then serves as the root. bind searches it
 * for the four ids in a fixed order and throws a NullPointerException with the resource name of
 * the first one not found. A returned binding therefore has all four views non-null, and its root
 * is the same container that was passed to inflate.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUIWrapContentListView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.WRImageButton;

import java.util.Objects;

public final class BookLectureTimeOffViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final WRImageButton bookLectureTimeOffClose;

  @NonNull
  public final QMUIWrapContentListView bookLectureTimeOffListView;

  @NonNull
  public final TextView bookLectureTimeOffSubTitle;

  @NonNull
  public final TextView bookLectureTimeOffTitle;

  /**
   * Private; bind is the only caller and supplies views it has already checked for null.
   */
  private BookLectureTimeOffViewBinding(@NonNull View rootView,
      @NonNull WRImageButton bookLectureTimeOffClose,
      @NonNull QMUIWrapContentListView bookLectureTimeOffListView,
      @NonNull TextView bookLectureTimeOffSubTitle, @NonNull TextView bookLectureTimeOffTitle) {
    this.rootView = rootView;
    this.bookLectureTimeOffClose = bookLectureTimeOffClose;
    this.bookLectureTimeOffListView = bookLectureTimeOffListView;
    this.bookLectureTimeOffSubTitle = bookLectureTimeOffSubTitle;
    this.bookLectureTimeOffTitle = bookLectureTimeOffTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is required because the layout's content is placed directly into it and it becomes the
   * root. This class offers no detached inflate.
   */
  @NonNull
  public static BookLectureTimeOffViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new views to parent. Its return value is not needed,
    // since bind works on parent directly.
    inflater.inflate(R.layout.book_lecture_time_off_view, parent);
    return bind(parent);
  }

  @NonNull
  public static BookLectureTimeOffViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.book_lecture_time_off_close;
      WRImageButton bookLectureTimeOffClose = ViewBindings.findChildViewById(rootView, id);
      if (bookLectureTimeOffClose == null) {
        break missingId;
      }

      // The list view is checked second, so when both it and the title are absent, the error names
      // book_lecture_time_off_listView.
      id = R.id.book_lecture_time_off_listView;
      QMUIWrapContentListView bookLectureTimeOffListView = ViewBindings.findChildViewById(rootView, id);
      if (bookLectureTimeOffListView == null) {
        break missingId;
      }

      id = R.id.book_lecture_time_off_subTitle;
      TextView bookLectureTimeOffSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookLectureTimeOffSubTitle == null) {
        break missingId;
      }

      id = R.id.book_lecture_time_off_title;
      TextView bookLectureTimeOffTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookLectureTimeOffTitle == null) {
        break missingId;
      }

      // rootView is kept as a plain View because it is the caller's parent, whose type this class
      // does not fix.
      return new BookLectureTimeOffViewBinding(rootView, bookLectureTimeOffClose,
          bookLectureTimeOffListView, bookLectureTimeOffSubTitle, bookLectureTimeOffTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
