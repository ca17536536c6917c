/*
 * Binds the audio_notification_player layout's LinearLayout root and ten required child views into
 * final fields, so callers reach the avatar, cover, control buttons and texts without their own
 * lookups. Both inflate overloads end in bind, which resolves every child by id before it builds
 * the instance. A constructed binding therefore never holds a null view, and a layout lacking any
 * of these ids fails inside bind instead of later at use.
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

public final class AudioNotificationPlayerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout so
   * callers need no cast.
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
   * Private, so the only way to get an instance is through bind, which has already checked each
   * argument for null.
   */
  private AudioNotificationPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView audioAvatar, @NonNull FrameLayout audioAvatarContainer,
      @NonNull ImageView audioBookCover, @NonNull ImageView audioButtonClose,
      @NonNull ImageView audioButtonNext, @NonNull ImageView audioButtonPlay,
      @NonNull ImageView audioButtonPrev, @NonNull TextView audioSubtitle,
      @NonNull TextView audioTitle, @NonNull FrameLayout bookCoverContainer) {
    this.rootView = rootView;
    this.audioAvatar = audioAvatar;
    this.audioAvatarContainer = audioAvatarContainer;
    this.audioBookCover = audioBookCover;
    this.audioButtonClose = audioButtonClose;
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
  public static AudioNotificationPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false inflates the view without parent layout params and
    // leaves it detached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioNotificationPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return the parent instead
    // of the inflated layout, and bind would then search and cast the wrong view. The parent only
    // supplies layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.audio_notification_player, parent, false);
    // Asking for attachment with a null parent throws NullPointerException at addView, so
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioNotificationPlayerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.audio_avatar;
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

      // The cast throws ClassCastException if rootView is not a LinearLayout. For example, bind
      // called on a view from another layout that happens to contain all ten ids would fail here.
      return new AudioNotificationPlayerBinding((LinearLayout) rootView, audioAvatar,
          audioAvatarContainer, audioBookCover, audioButtonClose, audioButtonNext, audioButtonPlay,
          audioButtonPrev, audioSubtitle, audioTitle, bookCoverContainer);
    }
    // getResourceName turns the int id into its package:type/entry name. If audio_title were
    // absent, the message would end in id/audio_title; this only runs once an earlier lookup has
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
