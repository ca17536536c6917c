/*
 * Collects the sixteen views of the reader_write_review_popup layout into final fields of one
 * object, among them WRTextView, QMUILinearLayout, CheckBox, SecretCheckbox and
 * ContextMenuEditText instances. inflate attaches the layout to a required parent and binds
 * against that parent, so the parent becomes rootView; bind can also be called on an already-built
 * hierarchy. bind looks up the IDs one by one in a fixed order and constructs the binding only
 * when every lookup succeeds. Otherwise it throws a NullPointerException naming the first missing
 * ID. Because the fields are final, a replaced hierarchy needs a new binding.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ContextMenuEditText;
import com.tencent.calvaza.review.view.SecretCheckbox;
import com.tencent.calvaza.ui.base.WRTextView;

import java.util.Objects;

public final class ReaderWriteReviewPopupBinding implements ViewBinding {
  /**
   * Whatever view bind received; after inflate this is the caller's parent, not a view declared in
   * the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final WRTextView absTv;

  @NonNull
  public final FrameLayout backSpaceForLine;

  @NonNull
  public final AppCompatImageView bottomBackIv;

  @NonNull
  public final WRTextView bottomBackTv;

  @NonNull
  public final QMUIConstraintLayout bottombarBack;

  @NonNull
  public final QMUILinearLayout box;

  @NonNull
  public final QMUILinearLayout commentSendWithRepostBox;

  @NonNull
  public final CheckBox commentSendWithRepostCheckbox;

  @NonNull
  public final WRTextView commentSendWithRepostText;

  @NonNull
  public final ContextMenuEditText editTv;

  @NonNull
  public final QMUILinearLayout inputContainer;

  @NonNull
  public final QMUILinearLayout inputContainerBottom;

  @NonNull
  public final SecretCheckbox inputContainerBottomSecret;

  @NonNull
  public final QMUILinearLayout inputContainerBottomSend;

  @NonNull
  public final WRTextView sendBtn;

  @NonNull
  public final AppCompatImageView writeIconIv;

  /**
   * The constructor call in bind must pass arguments in this parameter order. Several neighbours
   * share a type (five QMUILinearLayout, four WRTextView, two AppCompatImageView), so swapping two
   * of them would still compile but would bind the wrong views.
   */
  private ReaderWriteReviewPopupBinding(@NonNull View rootView, @NonNull WRTextView absTv,
      @NonNull FrameLayout backSpaceForLine, @NonNull AppCompatImageView bottomBackIv,
      @NonNull WRTextView bottomBackTv, @NonNull QMUIConstraintLayout bottombarBack,
      @NonNull QMUILinearLayout box, @NonNull QMUILinearLayout commentSendWithRepostBox,
      @NonNull CheckBox commentSendWithRepostCheckbox, @NonNull WRTextView commentSendWithRepostText,
      @NonNull ContextMenuEditText editTv, @NonNull QMUILinearLayout inputContainer,
      @NonNull QMUILinearLayout inputContainerBottom,
      @NonNull SecretCheckbox inputContainerBottomSecret,
      @NonNull QMUILinearLayout inputContainerBottomSend, @NonNull WRTextView sendBtn,
      @NonNull AppCompatImageView writeIconIv) {
    this.rootView = rootView;
    this.absTv = absTv;
    this.backSpaceForLine = backSpaceForLine;
    this.bottomBackIv = bottomBackIv;
    this.bottomBackTv = bottomBackTv;
    this.bottombarBack = bottombarBack;
    this.box = box;
    this.commentSendWithRepostBox = commentSendWithRepostBox;
    this.commentSendWithRepostCheckbox = commentSendWithRepostCheckbox;
    this.commentSendWithRepostText = commentSendWithRepostText;
    this.editTv = editTv;
    this.inputContainer = inputContainer;
    this.inputContainerBottom = inputContainerBottom;
    this.inputContainerBottomSecret = inputContainerBottomSecret;
    this.inputContainerBottomSend = inputContainerBottomSend;
    this.sendBtn = sendBtn;
    this.writeIconIv = writeIconIv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Sixteen lookups run top to bottom. The first null ends the block, leaving id at that view's
   * resource ID for the exception below.
   */
  @NonNull
  public static ReaderWriteReviewPopupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.abs_tv;
      WRTextView absTv = ViewBindings.findChildViewById(rootView, id);
      if (absTv == null) {
        break missingId;
      }

      id = R.id.back_space_for_line;
      FrameLayout backSpaceForLine = ViewBindings.findChildViewById(rootView, id);
      if (backSpaceForLine == null) {
        break missingId;
      }

      id = R.id.bottom_back_iv;
      AppCompatImageView bottomBackIv = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackIv == null) {
        break missingId;
      }

      id = R.id.bottom_back_tv;
      WRTextView bottomBackTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackTv == null) {
        break missingId;
      }

      id = R.id.bottombar_back;
      QMUIConstraintLayout bottombarBack = ViewBindings.findChildViewById(rootView, id);
      if (bottombarBack == null) {
        break missingId;
      }

      // Example: a hierarchy that has everything except box and send_btn stops here at box, the
      // sixth lookup, and the message names box alone; send_btn is never checked.
      id = R.id.box;
      QMUILinearLayout box = ViewBindings.findChildViewById(rootView, id);
      if (box == null) {
        break missingId;
      }

      id = R.id.comment_send_with_repost_box;
      QMUILinearLayout commentSendWithRepostBox = ViewBindings.findChildViewById(rootView, id);
      if (commentSendWithRepostBox == null) {
        break missingId;
      }

      id = R.id.comment_send_with_repost_checkbox;
      CheckBox commentSendWithRepostCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (commentSendWithRepostCheckbox == null) {
        break missingId;
      }

      id = R.id.comment_send_with_repost_text;
      WRTextView commentSendWithRepostText = ViewBindings.findChildViewById(rootView, id);
      if (commentSendWithRepostText == null) {
        break missingId;
      }

      id = R.id.edit_tv;
      ContextMenuEditText editTv = ViewBindings.findChildViewById(rootView, id);
      if (editTv == null) {
        break missingId;
      }

      id = R.id.input_container;
      QMUILinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.input_container_bottom;
      QMUILinearLayout inputContainerBottom = ViewBindings.findChildViewById(rootView, id);
      if (inputContainerBottom == null) {
        break missingId;
      }

      // The lookup's type parameter is inferred from the local, so a view under this ID that is
      // not a SecretCheckbox throws ClassCastException here rather than the missing-view
      // exception.
      id = R.id.input_container_bottom_secret;
      SecretCheckbox inputContainerBottomSecret = ViewBindings.findChildViewById(rootView, id);
      if (inputContainerBottomSecret == null) {
        break missingId;
      }

      id = R.id.input_container_bottom_send;
      QMUILinearLayout inputContainerBottomSend = ViewBindings.findChildViewById(rootView, id);
      if (inputContainerBottomSend == null) {
        break missingId;
      }

      id = R.id.send_btn;
      WRTextView sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.write_icon_iv;
      AppCompatImageView writeIconIv = ViewBindings.findChildViewById(rootView, id);
      if (writeIconIv == null) {
        break missingId;
      }

      // All sixteen locals are non-null here, and they are passed positionally in the
      // constructor's parameter order.
      return new ReaderWriteReviewPopupBinding(rootView, absTv, backSpaceForLine, bottomBackIv,
          bottomBackTv, bottombarBack, box, commentSendWithRepostBox, commentSendWithRepostCheckbox,
          commentSendWithRepostText, editTv, inputContainer, inputContainerBottom,
          inputContainerBottomSecret, inputContainerBottomSend, sendBtn, writeIconIv);
    }
    // Built only after a failed lookup. getResourceName turns the numeric ID into its
    // package:type/entry name, so the message identifies the view in the layout.
    String missingId = "Missing required view with ID: ";
    throw new NullPointerException(missingId.concat(rootView.getResources().getResourceName(id)));
  }

  @NonNull
  public static ReaderWriteReviewPopupBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent cannot be null: the layout is inflated straight into it, and bind then searches
    // it for all sixteen views.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.reader_write_review_popup, parent);
    return bind(parent);
  }
}
