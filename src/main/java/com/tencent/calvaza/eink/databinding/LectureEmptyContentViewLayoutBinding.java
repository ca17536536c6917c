/*
 * Binds lecture_empty_content_view_layout, whose root is a LinearLayout, exposing its action text,
 * icon, title and a frame layout as typed fields. The inflate overloads create the view tree,
 * optionally attach it, and hand the root to bind. bind looks up every child by ID and builds the
 * binding only when all four are present. Any absent child ends the lookup with a
 * NullPointerException naming that ID's resource.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.eink.R;

public final class LectureEmptyContentViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lectureEmptyAction;

  @NonNull
  public final AppCompatImageView lectureEmptyIcon;

  @NonNull
  public final TextView lectureEmptyTitle;

  @NonNull
  public final QMUIFrameLayout readerFinishReadingAudioRateBtn;

  private LectureEmptyContentViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lectureEmptyAction, @NonNull AppCompatImageView lectureEmptyIcon,
      @NonNull TextView lectureEmptyTitle,
      @NonNull QMUIFrameLayout readerFinishReadingAudioRateBtn) {
    this.rootView = rootView;
    this.lectureEmptyAction = lectureEmptyAction;
    this.lectureEmptyIcon = lectureEmptyIcon;
    this.lectureEmptyTitle = lectureEmptyTitle;
    this.readerFinishReadingAudioRateBtn = readerFinishReadingAudioRateBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LectureEmptyContentViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached root with no parent, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LectureEmptyContentViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view, so bind always receives the layout's own root; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.lecture_empty_content_view_layout, parent, false);
    // attachToParent true needs a non-null parent, since parent.addView on a null parent throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LectureEmptyContentViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.lecture_empty_action;
      TextView lectureEmptyAction = ViewBindings.findChildViewById(rootView, id);
      if (lectureEmptyAction == null) {
        break missingId;
      }

      id = R.id.lecture_empty_icon;
      AppCompatImageView lectureEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (lectureEmptyIcon == null) {
        break missingId;
      }

      id = R.id.lecture_empty_title;
      TextView lectureEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (lectureEmptyTitle == null) {
        break missingId;
      }

      // All four IDs are mandatory: if only this frame layout is missing, the first three lookups
      // succeed, id ends as R.id.reader_finish_reading_audio_rate_btn, and the message is Missing
      // required view with ID: followed by its package:id/name.
      id = R.id.reader_finish_reading_audio_rate_btn;
      QMUIFrameLayout readerFinishReadingAudioRateBtn = ViewBindings.findChildViewById(rootView, id);
      if (readerFinishReadingAudioRateBtn == null) {
        break missingId;
      }

      return new LectureEmptyContentViewLayoutBinding((LinearLayout) rootView, lectureEmptyAction,
          lectureEmptyIcon, lectureEmptyTitle, readerFinishReadingAudioRateBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
