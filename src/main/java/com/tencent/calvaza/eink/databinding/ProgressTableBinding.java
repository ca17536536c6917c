/*
 * Binds the progress_table layout to typed fields. inflate builds the view tree from the layout
 * and hands it to bind. bind looks up each required child by id and passes the results to the
 * private constructor. The root must be a ReaderProgressTable, and seventeen children are resolved
 * by id. The first child that is absent stops the search and raises a NullPointerException naming
 * its resource. Once built, the binding only holds references, so callers reach views through its
 * public final fields instead of repeated lookups.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.settingtable.ReaderProgressTable;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar;

/**
 * Holds one reference per required view. Instances come only from bind, because the constructor is
 * private.
 */
public final class ProgressTableBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind casts the view it was given to
   * ReaderProgressTable, so it always has this type.
   */
  @NonNull
  private final ReaderProgressTable rootView;

  @NonNull
  public final WRTextView readerAutoRead;

  /**
   * The same object as rootView, because bind takes it from a cast of the root rather than from an
   * id lookup. Changes made through this field affect the root view itself.
   */
  @NonNull
  public final ReaderProgressTable readerBottomProgress;

  @NonNull
  public final QMUILinearLayout readerNote;

  @NonNull
  public final WRTextView readerNoteCount;

  @NonNull
  public final WRTextView readerNoteTv;

  @NonNull
  public final QMUILinearLayout readerNoteTvWrapper;

  @NonNull
  public final WRHighSeekBar readerPageRangebar;

  @NonNull
  public final QMUILinearLayout readerProgressInfo;

  @NonNull
  public final WRTextView readerProgressInfoProgress;

  @NonNull
  public final WRTextView readerProgressInfoTime;

  @NonNull
  public final QMUILinearLayout readerProgressInfoTimeWrapper;

  @NonNull
  public final QMUILinearLayout readerProgressTopContainer;

  @NonNull
  public final QMUILinearLayout readerTimeDetail;

  @NonNull
  public final WRTextView readerTimeDetailTime;

  @NonNull
  public final WRTextView readerTimeDetailTv;

  @NonNull
  public final QMUILinearLayout readerTimeDetailTvWrapper;

  @NonNull
  public final View topSpaceLeft;

  @NonNull
  public final View topSpaceRight;

  private ProgressTableBinding(@NonNull ReaderProgressTable rootView,
      @NonNull WRTextView readerAutoRead, @NonNull ReaderProgressTable readerBottomProgress,
      @NonNull QMUILinearLayout readerNote, @NonNull WRTextView readerNoteCount,
      @NonNull WRTextView readerNoteTv, @NonNull QMUILinearLayout readerNoteTvWrapper,
      @NonNull WRHighSeekBar readerPageRangebar, @NonNull QMUILinearLayout readerProgressInfo,
      @NonNull WRTextView readerProgressInfoProgress, @NonNull WRTextView readerProgressInfoTime,
      @NonNull QMUILinearLayout readerProgressInfoTimeWrapper,
      @NonNull QMUILinearLayout readerProgressTopContainer,
      @NonNull QMUILinearLayout readerTimeDetail, @NonNull WRTextView readerTimeDetailTime,
      @NonNull WRTextView readerTimeDetailTv,
      @NonNull QMUILinearLayout readerTimeDetailTvWrapper, @NonNull View topSpaceLeft,
      @NonNull View topSpaceRight) {
    this.rootView = rootView;
    this.readerAutoRead = readerAutoRead;
    this.readerBottomProgress = readerBottomProgress;
    this.readerNote = readerNote;
    this.readerNoteCount = readerNoteCount;
    this.readerNoteTv = readerNoteTv;
    this.readerNoteTvWrapper = readerNoteTvWrapper;
    this.readerPageRangebar = readerPageRangebar;
    this.readerProgressInfo = readerProgressInfo;
    this.readerProgressInfoProgress = readerProgressInfoProgress;
    this.readerProgressInfoTime = readerProgressInfoTime;
    this.readerProgressInfoTimeWrapper = readerProgressInfoTimeWrapper;
    this.readerProgressTopContainer = readerProgressTopContainer;
    this.readerTimeDetail = readerTimeDetail;
    this.readerTimeDetailTime = readerTimeDetailTime;
    this.readerTimeDetailTv = readerTimeDetailTv;
    this.readerTimeDetailTvWrapper = readerTimeDetailTvWrapper;
    this.topSpaceLeft = topSpaceLeft;
    this.topSpaceRight = topSpaceRight;
  }

  @Override
  @NonNull
  public ReaderProgressTable getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent,
    // and that root is what bind receives. When parent is given, it still supplies the layout
    // params.
    View root = inflater.inflate(R.layout.progress_table, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressTableBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Labeled block: a failed lookup breaks out with id still set to the view just sought. This
    // skips the constructor and falls through to the throw below.
    missingId: {
      id = R.id.reader_auto_read;
      WRTextView readerAutoRead = ViewBindings.findChildViewById(rootView, id);
      if (readerAutoRead == null) {
        break missingId;
      }

      // This view is not looked up by id; the root itself is cast. A root of another type throws
      // ClassCastException here, but only after reader_auto_read has already been found.
      ReaderProgressTable readerBottomProgress = (ReaderProgressTable) rootView;

      id = R.id.reader_note;
      QMUILinearLayout readerNote = ViewBindings.findChildViewById(rootView, id);
      if (readerNote == null) {
        break missingId;
      }

      id = R.id.reader_note_count;
      WRTextView readerNoteCount = ViewBindings.findChildViewById(rootView, id);
      if (readerNoteCount == null) {
        break missingId;
      }

      id = R.id.reader_note_tv;
      WRTextView readerNoteTv = ViewBindings.findChildViewById(rootView, id);
      if (readerNoteTv == null) {
        break missingId;
      }

      id = R.id.reader_note_tv_wrapper;
      QMUILinearLayout readerNoteTvWrapper = ViewBindings.findChildViewById(rootView, id);
      if (readerNoteTvWrapper == null) {
        break missingId;
      }

      id = R.id.reader_page_rangebar;
      WRHighSeekBar readerPageRangebar = ViewBindings.findChildViewById(rootView, id);
      if (readerPageRangebar == null) {
        break missingId;
      }

      id = R.id.reader_progress_info;
      QMUILinearLayout readerProgressInfo = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressInfo == null) {
        break missingId;
      }

      id = R.id.reader_progress_info_progress;
      WRTextView readerProgressInfoProgress = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressInfoProgress == null) {
        break missingId;
      }

      id = R.id.reader_progress_info_time;
      WRTextView readerProgressInfoTime = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressInfoTime == null) {
        break missingId;
      }

      id = R.id.reader_progress_info_time_wrapper;
      QMUILinearLayout readerProgressInfoTimeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressInfoTimeWrapper == null) {
        break missingId;
      }

      id = R.id.reader_progress_top_container;
      QMUILinearLayout readerProgressTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressTopContainer == null) {
        break missingId;
      }

      id = R.id.reader_time_detail;
      QMUILinearLayout readerTimeDetail = ViewBindings.findChildViewById(rootView, id);
      if (readerTimeDetail == null) {
        break missingId;
      }

      id = R.id.reader_time_detail_time;
      WRTextView readerTimeDetailTime = ViewBindings.findChildViewById(rootView, id);
      if (readerTimeDetailTime == null) {
        break missingId;
      }

      id = R.id.reader_time_detail_tv;
      WRTextView readerTimeDetailTv = ViewBindings.findChildViewById(rootView, id);
      if (readerTimeDetailTv == null) {
        break missingId;
      }

      id = R.id.reader_time_detail_tv_wrapper;
      QMUILinearLayout readerTimeDetailTvWrapper = ViewBindings.findChildViewById(rootView, id);
      if (readerTimeDetailTvWrapper == null) {
        break missingId;
      }

      id = R.id.top_space_left;
      View topSpaceLeft = ViewBindings.findChildViewById(rootView, id);
      if (topSpaceLeft == null) {
        break missingId;
      }

      id = R.id.top_space_right;
      View topSpaceRight = ViewBindings.findChildViewById(rootView, id);
      if (topSpaceRight == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. rootView is cast again for the root
      // field, giving the same object as readerBottomProgress.
      return new ProgressTableBinding((ReaderProgressTable) rootView, readerAutoRead,
          readerBottomProgress, readerNote, readerNoteCount, readerNoteTv, readerNoteTvWrapper,
          readerPageRangebar, readerProgressInfo, readerProgressInfoProgress, readerProgressInfoTime,
          readerProgressInfoTimeWrapper, readerProgressTopContainer, readerTimeDetail,
          readerTimeDetailTime, readerTimeDetailTv, readerTimeDetailTvWrapper, topSpaceLeft,
          topSpaceRight);
    }
    // id is the last value assigned before the break. For example, if reader_note is absent, the
    // lookups stop there and later ids are never checked. The message then carries reader_note's
    // full resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
