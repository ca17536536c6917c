/*
 * Wraps the comment_list_normal_item layout as typed fields. The layout is a FrameLayout root that
 * holds one comment row: community label, avatar, verified and like icons, like count, name, time,
 * content, jump and top labels, a picture area, and a divider. Either inflate overload builds the
 * view tree and passes its root to bind. bind resolves every required id in a fixed order, then
 * builds the object through the private constructor. bind can also be called directly on a view
 * that is already inflated. All fields are final and set once, so a binding refers to one view
 * tree for its whole life.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

/**
 * Holds one reference for each child view that has an id in the layout, plus the root; the fields
 * are public final, so callers read them directly but cannot swap them.
 */
public final class CommentListNormalItemBinding implements ViewBinding {
  /**
   * Private, and reached only through getRoot, which narrows the ViewBinding return type to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WRTextView commentListNormalItemCommunityMaster;

  @NonNull
  public final CircularImageView commentListNormalItemIvAvatar;

  @NonNull
  public final AppCompatImageView commentListNormalItemIvLike;

  @NonNull
  public final AppCompatImageView commentListNormalItemIvVerified;

  @NonNull
  public final ConstraintLayout commentListNormalItemLayoutContainer;

  @NonNull
  public final LinearLayout commentListNormalItemLayoutLike;

  /**
   * This is a nested binding, not a view, built over the picture sub-layout; callers reach that
   * sub-layout's children through this object's own fields.
   */
  @NonNull
  public final FeedImageShowLayoutBinding commentListNormalItemLayoutPicture;

  @NonNull
  public final ConstraintLayout commentListNormalItemLayoutTitle;

  @NonNull
  public final WRQQFaceView commentListNormalItemTvContent;

  @NonNull
  public final AppCompatTextView commentListNormalItemTvJump;

  @NonNull
  public final AppCompatTextView commentListNormalItemTvLikeCount;

  @NonNull
  public final WRQQFaceView commentListNormalItemTvName;

  @NonNull
  public final AppCompatTextView commentListNormalItemTvTime;

  @NonNull
  public final AppCompatTextView commentListNormalItemTvTop;

  @NonNull
  public final View commentListNormalItemViewDivider;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found in the tree; the constructor only stores references.
   */
  private CommentListNormalItemBinding(@NonNull FrameLayout rootView,
      @NonNull WRTextView commentListNormalItemCommunityMaster,
      @NonNull CircularImageView commentListNormalItemIvAvatar,
      @NonNull AppCompatImageView commentListNormalItemIvLike,
      @NonNull AppCompatImageView commentListNormalItemIvVerified,
      @NonNull ConstraintLayout commentListNormalItemLayoutContainer,
      @NonNull LinearLayout commentListNormalItemLayoutLike,
      @NonNull FeedImageShowLayoutBinding commentListNormalItemLayoutPicture,
      @NonNull ConstraintLayout commentListNormalItemLayoutTitle,
      @NonNull WRQQFaceView commentListNormalItemTvContent,
      @NonNull AppCompatTextView commentListNormalItemTvJump,
      @NonNull AppCompatTextView commentListNormalItemTvLikeCount,
      @NonNull WRQQFaceView commentListNormalItemTvName,
      @NonNull AppCompatTextView commentListNormalItemTvTime,
      @NonNull AppCompatTextView commentListNormalItemTvTop, @NonNull View commentListNormalItemViewDivider) {
    this.rootView = rootView;
    this.commentListNormalItemCommunityMaster = commentListNormalItemCommunityMaster;
    this.commentListNormalItemIvAvatar = commentListNormalItemIvAvatar;
    this.commentListNormalItemIvLike = commentListNormalItemIvLike;
    this.commentListNormalItemIvVerified = commentListNormalItemIvVerified;
    this.commentListNormalItemLayoutContainer = commentListNormalItemLayoutContainer;
    this.commentListNormalItemLayoutLike = commentListNormalItemLayoutLike;
    this.commentListNormalItemLayoutPicture = commentListNormalItemLayoutPicture;
    this.commentListNormalItemLayoutTitle = commentListNormalItemLayoutTitle;
    this.commentListNormalItemTvContent = commentListNormalItemTvContent;
    this.commentListNormalItemTvJump = commentListNormalItemTvJump;
    this.commentListNormalItemTvLikeCount = commentListNormalItemTvLikeCount;
    this.commentListNormalItemTvName = commentListNormalItemTvName;
    this.commentListNormalItemTvTime = commentListNormalItemTvTime;
    this.commentListNormalItemTvTop = commentListNormalItemTvTop;
    this.commentListNormalItemViewDivider = commentListNormalItemViewDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentListNormalItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_* attributes get no container to turn them
    // into LayoutParams; use the three-argument form when the row goes into a list or another
    // ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentListNormalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because LayoutInflater with attach true returns
    // the parent instead of the row root; parent is still passed so the root's layout attributes
    // become LayoutParams of the parent's type.
    View root = inflater.inflate(R.layout.comment_list_normal_item, parent, false);
    // Adding the view by hand keeps bind working on the row root; when attachToParent is true,
    // parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the FrameLayout inflated from comment_list_normal_item; the ids are searched
   * among its descendants, and the cast at the end throws ClassCastException for any other root
   * type.
   */
  @NonNull
  public static CommentListNormalItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Labeled block used as a jump target: a failed lookup breaks out to the throw below while id
    // still holds the id that failed, so only the first missing view in this order is reported.
    // For example, if both the avatar and the divider are missing, the message names only the
    // avatar id.
    missingId: {
      id = R.id.comment_list_normal_item_community_master;
      WRTextView commentListNormalItemCommunityMaster = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemCommunityMaster == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_iv_avatar;
      CircularImageView commentListNormalItemIvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemIvAvatar == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_iv_like;
      AppCompatImageView commentListNormalItemIvLike = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemIvLike == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_iv_verified;
      AppCompatImageView commentListNormalItemIvVerified = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemIvVerified == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_layout_container;
      ConstraintLayout commentListNormalItemLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemLayoutContainer == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_layout_like;
      LinearLayout commentListNormalItemLayoutLike = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemLayoutLike == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_layout_picture;
      // Looked up as a plain View because it is the root of a nested layout; typed access comes
      // from the binding built on the next statement.
      View commentListNormalItemLayoutPicture = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemLayoutPicture == null) {
        break missingId;
      }
      // The nested binding is created here, before the title and later ids are checked, so this
      // call runs even if a later lookup then fails and bind throws.
      FeedImageShowLayoutBinding binding_commentListNormalItemLayoutPicture = FeedImageShowLayoutBinding.bind(commentListNormalItemLayoutPicture);

      id = R.id.comment_list_normal_item_layout_title;
      ConstraintLayout commentListNormalItemLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemLayoutTitle == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_tv_content;
      WRQQFaceView commentListNormalItemTvContent = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemTvContent == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_tv_jump;
      AppCompatTextView commentListNormalItemTvJump = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemTvJump == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_tv_like_count;
      AppCompatTextView commentListNormalItemTvLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemTvLikeCount == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_tv_name;
      WRQQFaceView commentListNormalItemTvName = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemTvName == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_tv_time;
      AppCompatTextView commentListNormalItemTvTime = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemTvTime == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_tv_top;
      AppCompatTextView commentListNormalItemTvTop = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemTvTop == null) {
        break missingId;
      }

      id = R.id.comment_list_normal_item_view_divider;
      View commentListNormalItemViewDivider = ViewBindings.findChildViewById(rootView, id);
      if (commentListNormalItemViewDivider == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the root cast assumes that the layout's
      // top element is a FrameLayout.
      return new CommentListNormalItemBinding((FrameLayout) rootView,
          commentListNormalItemCommunityMaster, commentListNormalItemIvAvatar,
          commentListNormalItemIvLike, commentListNormalItemIvVerified,
          commentListNormalItemLayoutContainer, commentListNormalItemLayoutLike,
          binding_commentListNormalItemLayoutPicture, commentListNormalItemLayoutTitle,
          commentListNormalItemTvContent, commentListNormalItemTvJump,
          commentListNormalItemTvLikeCount, commentListNormalItemTvName,
          commentListNormalItemTvTime, commentListNormalItemTvTop, commentListNormalItemViewDivider);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows a readable id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that loses one of these ids fails here, when the binding is built, instead of later
    // through a null field that is declared non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
