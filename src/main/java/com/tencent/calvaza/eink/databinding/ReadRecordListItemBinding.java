/*
 * Binds a list-item layout whose views are added into a caller's parent, pairing that parent with
 * a book cover view and two face-text views. inflate puts the layout's views inside the parent and
 * then passes the parent to bind. bind looks up the cover, info and title views in that order, and
 * throws a NullPointerException naming the first id it cannot find.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

import java.util.Objects;

public final class ReadRecordListItemBinding implements ViewBinding {
  /**
   * After inflate, this is the caller's parent, because the layout's views go into that parent and
   * no separate root is kept.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final BookCoverView bookCover;

  @NonNull
  public final WRQQFaceView readRecordInfo;

  @NonNull
  public final WRQQFaceView readRecordTitle;

  private ReadRecordListItemBinding(@NonNull View rootView, @NonNull BookCoverView bookCover,
      @NonNull WRQQFaceView readRecordInfo, @NonNull WRQQFaceView readRecordTitle) {
    this.rootView = rootView;
    this.bookCover = bookCover;
    this.readRecordInfo = readRecordInfo;
    this.readRecordTitle = readRecordTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadRecordListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent throws NullPointerException with the message "parent" before inflation,
    // because this variant has nowhere else to put the views.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to the given parent, so the cover and texts become its
    // descendants, where bind then finds them.
    inflater.inflate(R.layout.read_record_list_item, parent);
    return bind(parent);
  }

  @NonNull
  public static ReadRecordListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out skips the return; id then still names the lookup that came back null.
    missingId: {
      id = R.id.book_cover;
      BookCoverView bookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookCover == null) {
        break missingId;
      }

      id = R.id.read_record_info;
      WRQQFaceView readRecordInfo = ViewBindings.findChildViewById(rootView, id);
      if (readRecordInfo == null) {
        break missingId;
      }

      id = R.id.read_record_title;
      WRQQFaceView readRecordTitle = ViewBindings.findChildViewById(rootView, id);
      if (readRecordTitle == null) {
        break missingId;
      }

      // No cast is needed, since rootView is kept as a plain View.
      return new ReadRecordListItemBinding(rootView, bookCover, readRecordInfo, readRecordTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
