/*
 * Binds the pdf_progress_table layout, whose root is a PdfProgressTable containing previous- and
 * next-chapter buttons and a page seek bar. The inflate overloads create the detached root,
 * optionally add it to a parent, and call bind. bind casts the root and then finds the three
 * children by id, failing on the first one missing with its resource name.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.settingtable.PdfProgressTable;
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar;

public final class PdfProgressTableBinding implements ViewBinding {
  @NonNull
  private final PdfProgressTable rootView;

  /**
   * Refers to the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final PdfProgressTable readerBottomProgress;

  @NonNull
  public final AppCompatImageButton readerNextChapter;

  @NonNull
  public final WRHighSeekBar readerPageRangebar;

  @NonNull
  public final AppCompatImageButton readerPreviousChapter;

  private PdfProgressTableBinding(@NonNull PdfProgressTable rootView,
      @NonNull PdfProgressTable readerBottomProgress,
      @NonNull AppCompatImageButton readerNextChapter,
      @NonNull WRHighSeekBar readerPageRangebar,
      @NonNull AppCompatImageButton readerPreviousChapter) {
    this.rootView = rootView;
    this.readerBottomProgress = readerBottomProgress;
    this.readerNextChapter = readerNextChapter;
    this.readerPageRangebar = readerPageRangebar;
    this.readerPreviousChapter = readerPreviousChapter;
  }

  @Override
  @NonNull
  public PdfProgressTable getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfProgressTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfProgressTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the returned view is the layout's root, which bind expects. Attaching
    // happens afterwards, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.pdf_progress_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfProgressTableBinding bind(@NonNull View rootView) {
    // id holds the child currently looked up, so a missing one can be reported.
    int id;
    missingId: {
      // This cast comes before any id is assigned, so a root of the wrong type fails with
      // ClassCastException instead of the missing-view message, and no child lookup runs.
      PdfProgressTable readerBottomProgress = (PdfProgressTable) rootView;

      // The lookups follow field order (next, seek bar, previous). So if both the seek bar and the
      // previous button are missing, only reader_page_rangebar is reported.
      id = R.id.reader_next_chapter;
      AppCompatImageButton readerNextChapter = ViewBindings.findChildViewById(rootView, id);
      if (readerNextChapter == null) {
        break missingId;
      }

      id = R.id.reader_page_rangebar;
      WRHighSeekBar readerPageRangebar = ViewBindings.findChildViewById(rootView, id);
      if (readerPageRangebar == null) {
        break missingId;
      }

      id = R.id.reader_previous_chapter;
      AppCompatImageButton readerPreviousChapter = ViewBindings.findChildViewById(rootView, id);
      if (readerPreviousChapter == null) {
        break missingId;
      }

      return new PdfProgressTableBinding((PdfProgressTable) rootView, readerBottomProgress,
          readerNextChapter, readerPageRangebar, readerPreviousChapter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
