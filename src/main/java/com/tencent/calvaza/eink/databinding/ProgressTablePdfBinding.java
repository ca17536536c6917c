/*
 * Binds the progress_table_pdf layout. inflate builds the view tree, and bind resolves ten
 * required children by id, then passes them with the root to the private constructor. The root
 * must be a PdfProgressTable and is cast first, before any lookup. Lookups run in a fixed order
 * and stop at the first missing id, which is reported by resource name in a NullPointerException.
 * The result only holds references, exposed as public final fields alongside getRoot.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.settingtable.PdfProgressTable;
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar;

public final class ProgressTablePdfBinding implements ViewBinding {
  @NonNull
  private final PdfProgressTable rootView;

  /**
   * The same object as rootView, taken from the cast of the root in bind rather than looked up by
   * id.
   */
  @NonNull
  public final PdfProgressTable readerBottomProgress;

  @NonNull
  public final AppCompatImageButton readerNextChapter;

  @NonNull
  public final AppCompatTextView readerPageInfoChapter;

  @NonNull
  public final LinearLayout readerPageInfoLayout;

  @NonNull
  public final AppCompatTextView readerPageInfoTitle;

  @NonNull
  public final WRHighSeekBar readerPageRangebar;

  @NonNull
  public final AppCompatImageButton readerPreviousChapter;

  @NonNull
  public final View readerProgressCenter;

  @NonNull
  public final LinearLayout readerProgressInfoLayout;

  @NonNull
  public final AppCompatTextView readerProgressInfoProgress;

  @NonNull
  public final AppCompatTextView readerProgressInfoTime;

  /**
   * Private, so each instance comes from bind with every reference already checked for null.
   */
  private ProgressTablePdfBinding(@NonNull PdfProgressTable rootView,
      @NonNull PdfProgressTable readerBottomProgress,
      @NonNull AppCompatImageButton readerNextChapter,
      @NonNull AppCompatTextView readerPageInfoChapter,
      @NonNull LinearLayout readerPageInfoLayout,
      @NonNull AppCompatTextView readerPageInfoTitle, @NonNull WRHighSeekBar readerPageRangebar,
      @NonNull AppCompatImageButton readerPreviousChapter, @NonNull View readerProgressCenter,
      @NonNull LinearLayout readerProgressInfoLayout,
      @NonNull AppCompatTextView readerProgressInfoProgress,
      @NonNull AppCompatTextView readerProgressInfoTime) {
    this.rootView = rootView;
    this.readerBottomProgress = readerBottomProgress;
    this.readerNextChapter = readerNextChapter;
    this.readerPageInfoChapter = readerPageInfoChapter;
    this.readerPageInfoLayout = readerPageInfoLayout;
    this.readerPageInfoTitle = readerPageInfoTitle;
    this.readerPageRangebar = readerPageRangebar;
    this.readerPreviousChapter = readerPreviousChapter;
    this.readerProgressCenter = readerProgressCenter;
    this.readerProgressInfoLayout = readerProgressInfoLayout;
    this.readerProgressInfoProgress = readerProgressInfoProgress;
    this.readerProgressInfoTime = readerProgressInfoTime;
  }

  @Override
  @NonNull
  public PdfProgressTable getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressTablePdfBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressTablePdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflated layout root, not parent, is what bind
    // receives. When attachToParent is true, the code adds the root to parent itself, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.progress_table_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressTablePdfBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // Cast before any lookup: a root that is not a PdfProgressTable fails with
      // ClassCastException even if every child exists.
      PdfProgressTable readerBottomProgress = (PdfProgressTable) rootView;
      id = R.id.reader_next_chapter;
      AppCompatImageButton readerNextChapter = ViewBindings.findChildViewById(rootView, id);
      if (readerNextChapter == null) {
        break missingId;
      }

      id = R.id.reader_page_info_chapter;
      AppCompatTextView readerPageInfoChapter = ViewBindings.findChildViewById(rootView, id);
      if (readerPageInfoChapter == null) {
        break missingId;
      }

      id = R.id.reader_page_info_layout;
      LinearLayout readerPageInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (readerPageInfoLayout == null) {
        break missingId;
      }

      id = R.id.reader_page_info_title;
      AppCompatTextView readerPageInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (readerPageInfoTitle == null) {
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

      id = R.id.reader_progress_center;
      // Typed as a plain View, so a view of any class with this id satisfies the lookup.
      View readerProgressCenter = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressCenter == null) {
        break missingId;
      }

      id = R.id.reader_progress_info_layout;
      LinearLayout readerProgressInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressInfoLayout == null) {
        break missingId;
      }

      id = R.id.reader_progress_info_progress;
      AppCompatTextView readerProgressInfoProgress = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressInfoProgress == null) {
        break missingId;
      }

      id = R.id.reader_progress_info_time;
      AppCompatTextView readerProgressInfoTime = ViewBindings.findChildViewById(rootView, id);
      if (readerProgressInfoTime == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view. rootView and readerBottomProgress end up
      // as the same object.
      return new ProgressTablePdfBinding((PdfProgressTable) rootView, readerBottomProgress,
          readerNextChapter, readerPageInfoChapter, readerPageInfoLayout, readerPageInfoTitle,
          readerPageRangebar, readerPreviousChapter, readerProgressCenter, readerProgressInfoLayout,
          readerProgressInfoProgress, readerProgressInfoTime);
    }
    // id still holds the lookup that failed. For example, a layout without reader_previous_chapter
    // passes the first five lookups and then fails with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
