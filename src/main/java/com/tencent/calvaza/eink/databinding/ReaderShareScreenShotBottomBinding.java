/*
 * Holds typed references to the seven views of the reader_share_screen_shot_bottom layout, so
 * callers can reach them without repeated lookups. Callers either pass an existing view to bind,
 * or call inflate, which adds the layout's views into a given parent and then binds against that
 * parent. bind resolves each ID in a fixed order and builds the instance only when every view is
 * found. Otherwise it throws with the resource name of the first absent ID. The fields are set
 * once in the private constructor and never change.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiTextView;

import java.util.Objects;

public final class ReaderShareScreenShotBottomBinding implements ViewBinding {
  /**
   * This is not a view from the layout itself but whatever view bind was given. After inflate it
   * is the parent, so getRoot returns the parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout readerShareScreenShotBottomContainer;

  @NonNull
  public final BookCoverView readerShareScreenShotBottomCover;

  @NonNull
  public final FrameLayout readerShareScreenShotBottomCoverContainer;

  @NonNull
  public final SiYuanSongTiTextView readerShareScreenShotBottomLine1;

  @NonNull
  public final SiYuanSongTiTextView readerShareScreenShotBottomLine2;

  @NonNull
  public final ImageView readerShareScreenShotBottomQr;

  @NonNull
  public final View readerShareScreenShotCoverMask;

  /**
   * Private, so instances come only from bind, which passes only non-null views.
   */
  private ReaderShareScreenShotBottomBinding(@NonNull View rootView,
      @NonNull LinearLayout readerShareScreenShotBottomContainer,
      @NonNull BookCoverView readerShareScreenShotBottomCover,
      @NonNull FrameLayout readerShareScreenShotBottomCoverContainer,
      @NonNull SiYuanSongTiTextView readerShareScreenShotBottomLine1,
      @NonNull SiYuanSongTiTextView readerShareScreenShotBottomLine2,
      @NonNull ImageView readerShareScreenShotBottomQr, @NonNull View readerShareScreenShotCoverMask) {
    this.rootView = rootView;
    this.readerShareScreenShotBottomContainer = readerShareScreenShotBottomContainer;
    this.readerShareScreenShotBottomCover = readerShareScreenShotBottomCover;
    this.readerShareScreenShotBottomCoverContainer = readerShareScreenShotBottomCoverContainer;
    this.readerShareScreenShotBottomLine1 = readerShareScreenShotBottomLine1;
    this.readerShareScreenShotBottomLine2 = readerShareScreenShotBottomLine2;
    this.readerShareScreenShotBottomQr = readerShareScreenShotBottomQr;
    this.readerShareScreenShotCoverMask = readerShareScreenShotCoverMask;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches beneath rootView through ViewBindings.findChildViewById. Its generic
   * return type is cast to the local's declared type, so a view of the wrong class under a
   * matching ID fails with ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public static ReaderShareScreenShotBottomBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.reader_share_screen_shot_bottom_container;
      LinearLayout readerShareScreenShotBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerShareScreenShotBottomContainer == null) {
        break missingId;
      }

      id = R.id.reader_share_screen_shot_bottom_cover;
      BookCoverView readerShareScreenShotBottomCover = ViewBindings.findChildViewById(rootView, id);
      if (readerShareScreenShotBottomCover == null) {
        break missingId;
      }

      id = R.id.reader_share_screen_shot_bottom_cover_container;
      FrameLayout readerShareScreenShotBottomCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerShareScreenShotBottomCoverContainer == null) {
        break missingId;
      }

      id = R.id.reader_share_screen_shot_bottom_line1;
      SiYuanSongTiTextView readerShareScreenShotBottomLine1 = ViewBindings.findChildViewById(rootView, id);
      if (readerShareScreenShotBottomLine1 == null) {
        break missingId;
      }

      id = R.id.reader_share_screen_shot_bottom_line2;
      SiYuanSongTiTextView readerShareScreenShotBottomLine2 = ViewBindings.findChildViewById(rootView, id);
      if (readerShareScreenShotBottomLine2 == null) {
        break missingId;
      }

      id = R.id.reader_share_screen_shot_bottom_qr;
      ImageView readerShareScreenShotBottomQr = ViewBindings.findChildViewById(rootView, id);
      if (readerShareScreenShotBottomQr == null) {
        break missingId;
      }

      id = R.id.reader_share_screen_shot_cover_mask;
      View readerShareScreenShotCoverMask = ViewBindings.findChildViewById(rootView, id);
      if (readerShareScreenShotCoverMask == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null.
      return new ReaderShareScreenShotBottomBinding(rootView, readerShareScreenShotBottomContainer,
          readerShareScreenShotBottomCover, readerShareScreenShotBottomCoverContainer,
          readerShareScreenShotBottomLine1, readerShareScreenShotBottomLine2,
          readerShareScreenShotBottomQr, readerShareScreenShotCoverMask);
    }
    // Example: if only the cover and the QR image are absent, the cover is checked first, so the
    // message names the cover's resource (in package:type/entry form) and the QR view goes
    // unreported.
    String missingId = "Missing required view with ID: ";
    throw new NullPointerException(missingId.concat(rootView.getResources().getResourceName(id)));
  }

  /**
   * A non-null parent is required. LayoutInflater.inflate(int, ViewGroup) with a non-null root
   * attaches the inflated views to it, so bind(parent) then finds them among the parent's
   * descendants. The explicit check throws with the message "parent" before anything is inflated.
   */
  @NonNull
  public static ReaderShareScreenShotBottomBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.reader_share_screen_shot_bottom, parent);
    return bind(parent);
  }
}
