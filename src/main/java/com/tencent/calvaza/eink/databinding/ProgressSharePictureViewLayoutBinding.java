/*
 * Binds the progress_share_picture_view_layout layout to nine typed views under a FrameLayout
 * root. These are an avatar, book author, cover and title, three TextViews, an ImageView and an
 * EmojiconTextView. inflate builds the tree and hands the root to bind. bind looks each child up
 * by id in a fixed order and keeps the last id tried in a local; it either constructs the binding
 * from all nine or turns that id into a resource name for a NullPointerException. Nothing is kept
 * between calls, so each bind call repeats every lookup and yields a new instance.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView;

public final class ProgressSharePictureViewLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircularImageView avatar;

  @NonNull
  public final SiYuanSongTiTextView bookAuthor;

  @NonNull
  public final BookCoverView bookCover;

  @NonNull
  public final SiYuanSongTiTextView bookTitle;

  @NonNull
  public final TextView progressShareStamp;

  @NonNull
  public final TextView readUseTime;

  @NonNull
  public final TextView readingProgress;

  @NonNull
  public final ImageView shareRpofileQrcode;

  @NonNull
  public final EmojiconTextView username;

  /**
   * Private, so a binding always holds views that bind actually found; the fields never change
   * afterwards.
   */
  private ProgressSharePictureViewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull CircularImageView avatar, @NonNull SiYuanSongTiTextView bookAuthor,
      @NonNull BookCoverView bookCover, @NonNull SiYuanSongTiTextView bookTitle,
      @NonNull TextView progressShareStamp, @NonNull TextView readUseTime,
      @NonNull TextView readingProgress, @NonNull ImageView shareRpofileQrcode,
      @NonNull EmojiconTextView username) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.bookAuthor = bookAuthor;
    this.bookCover = bookCover;
    this.bookTitle = bookTitle;
    this.progressShareStamp = progressShareStamp;
    this.readUseTime = readUseTime;
    this.readingProgress = readingProgress;
    this.shareRpofileQrcode = shareRpofileQrcode;
    this.username = username;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressSharePictureViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressSharePictureViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the result is the layout root that bind expects. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.progress_share_picture_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressSharePictureViewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Each failed check breaks out of this labelled block to the shared throw, skipping the
    // constructor call.
    missingId: {
      id = R.id.avatar;
      CircularImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.book_author;
      SiYuanSongTiTextView bookAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookAuthor == null) {
        break missingId;
      }

      id = R.id.book_cover;
      BookCoverView bookCover = ViewBindings.findChildViewById(rootView, id);
      if (bookCover == null) {
        break missingId;
      }

      id = R.id.book_title;
      SiYuanSongTiTextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.progress_share_stamp;
      TextView progressShareStamp = ViewBindings.findChildViewById(rootView, id);
      if (progressShareStamp == null) {
        break missingId;
      }

      id = R.id.read_use_time;
      TextView readUseTime = ViewBindings.findChildViewById(rootView, id);
      if (readUseTime == null) {
        break missingId;
      }

      id = R.id.reading_progress;
      TextView readingProgress = ViewBindings.findChildViewById(rootView, id);
      if (readingProgress == null) {
        break missingId;
      }

      // Since the nine lookups run in sequence, a failure here means the first seven views were
      // present. The message then names share_rpofile_qrcode, and later ids such as username are
      // never checked.
      id = R.id.share_rpofile_qrcode;
      ImageView shareRpofileQrcode = ViewBindings.findChildViewById(rootView, id);
      if (shareRpofileQrcode == null) {
        break missingId;
      }

      id = R.id.username;
      EmojiconTextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only after every lookup succeeded, so a wrong root type
      // surfaces as ClassCastException rather than as the missing-view exception.
      return new ProgressSharePictureViewLayoutBinding((FrameLayout) rootView, avatar, bookAuthor,
          bookCover, bookTitle, progressShareStamp, readUseTime, readingProgress, shareRpofileQrcode,
          username);
    }
    // getResourceName formats the id as package:type/entry, so the message ends with the id's name
    // rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
