/*
 * Binds the twelve child views of the audio_notification_player_big layout, whose root is a
 * LinearLayout. The children are two frame containers, six button images, an avatar image, a book
 * cover image, and title and subtitle text. inflate builds the layout and passes its root to bind,
 * which checks each child by id in the order the fields are declared and stops at the first absent
 * one with a NullPointerException naming it. An instance is built only when all twelve are found,
 * so every public field is non-null.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class AudioNotificationPlayerBigBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot; the twelve public fields are its descendants, found by
   * id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView audioAvatar;

  @NonNull
  public final FrameLayout audioAvatarContainer;

  @NonNull
  public final ImageView audioBookCover;

  @NonNull
  public final ImageView audioButtonClose;

  @NonNull
  public final ImageView audioButtonForeAhead;

  @NonNull
  public final ImageView audioButtonForeBack;

  @NonNull
  public final ImageView audioButtonNext;

  @NonNull
  public final ImageView audioButtonPlay;

  @NonNull
  public final ImageView audioButtonPrev;

  @NonNull
  public final TextView audioSubtitle;

  @NonNull
  public final TextView audioTitle;

  @NonNull
  public final FrameLayout bookCoverContainer;

  /**
   * Private, so instances come only from bind, and its parameter order must match the call at the
   * end of bind.
   */
  private AudioNotificationPlayerBigBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView audioAvatar, @NonNull FrameLayout audioAvatarContainer,
      @NonNull ImageView audioBookCover, @NonNull ImageView audioButtonClose,
      @NonNull ImageView audioButtonForeAhead, @NonNull ImageView audioButtonForeBack,
      @NonNull ImageView audioButtonNext, @NonNull ImageView audioButtonPlay,
      @NonNull ImageView audioButtonPrev, @NonNull TextView audioSubtitle,
      @NonNull TextView audioTitle, @NonNull FrameLayout bookCoverContainer) {
    this.rootView = rootView;
    this.audioAvatar = audioAvatar;
    this.audioAvatarContainer = audioAvatarContainer;
    this.audioBookCover = audioBookCover;
    this.audioButtonClose = audioButtonClose;
    this.audioButtonForeAhead = audioButtonForeAhead;
    this.audioButtonForeBack = audioButtonForeBack;
    this.audioButtonNext = audioButtonNext;
    this.audioButtonPlay = audioButtonPlay;
    this.audioButtonPrev = audioButtonPrev;
    this.audioSubtitle = audioSubtitle;
    this.audioTitle = audioTitle;
    this.bookCoverContainer = bookCoverContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioNotificationPlayerBigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioNotificationPlayerBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is added to parent afterwards only
    // when requested, which throws if parent is null.
    View root = inflater.inflate(R.layout.audio_notification_player_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioNotificationPlayerBigBinding bind(@NonNull View rootView) {
    // Looks up each required child; the last id tried names the missing view.
    int id;
    missingId: {
      // Lookups run top to bottom, so when several ids are absent only the first of them is
      // reported.
      id = R.id.audio_avatar;
      // The generic lookup casts to the declared type, so a view with this id that is not an
      // ImageView fails with ClassCastException rather than the missing-view error.
      ImageView audioAvatar = ViewBindings.findChildViewById(rootView, id);
      if (audioAvatar == null) {
        break missingId;
      }

      id = R.id.audio_avatar_container;
      FrameLayout audioAvatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioAvatarContainer == null) {
        break missingId;
      }

      id = R.id.audio_book_cover;
      ImageView audioBookCover = ViewBindings.findChildViewById(rootView, id);
      if (audioBookCover == null) {
        break missingId;
      }

      id = R.id.audio_button_close;
      ImageView audioButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (audioButtonClose == null) {
        break missingId;
      }

      id = R.id.audio_button_fore_ahead;
      ImageView audioButtonForeAhead = ViewBindings.findChildViewById(rootView, id);
      if (audioButtonForeAhead == null) {
        break missingId;
      }

      id = R.id.audio_button_fore_back;
      ImageView audioButtonForeBack = ViewBindings.findChildViewById(rootView, id);
      if (audioButtonForeBack == null) {
        break missingId;
      }

      id = R.id.audio_button_next;
      ImageView audioButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (audioButtonNext == null) {
        break missingId;
      }

      id = R.id.audio_button_play;
      ImageView audioButtonPlay = ViewBindings.findChildViewById(rootView, id);
      if (audioButtonPlay == null) {
        break missingId;
      }

      id = R.id.audio_button_prev;
      ImageView audioButtonPrev = ViewBindings.findChildViewById(rootView, id);
      if (audioButtonPrev == null) {
        break missingId;
      }

      // The two text views are checked near the end, so a layout missing only book_cover_container
      // still has every earlier view found before binding fails.
      id = R.id.audio_subtitle;
      TextView audioSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (audioSubtitle == null) {
        break missingId;
      }

      id = R.id.audio_title;
      TextView audioTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioTitle == null) {
        break missingId;
      }

      id = R.id.book_cover_container;
      FrameLayout bookCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverContainer == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the lookup order above.
      return new AudioNotificationPlayerBigBinding((LinearLayout) rootView, audioAvatar,
          audioAvatarContainer, audioBookCover, audioButtonClose, audioButtonForeAhead,
          audioButtonForeBack, audioButtonNext, audioButtonPlay, audioButtonPrev, audioSubtitle,
          audioTitle, bookCoverContainer);
    }
    // Here id still holds the last id assigned; for example, it is R.id.audio_button_play if the
    // seven lookups before it succeeded but the play button was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
