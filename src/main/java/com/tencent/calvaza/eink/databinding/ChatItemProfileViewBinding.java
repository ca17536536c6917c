/*
 * Wraps the chat profile item layout in a typed holder of twenty-four views plus its LinearLayout
 * root, so callers can fill in avatar, name, description and four sets of share statistics without
 * repeated lookups. Both inflate overloads turn the layout resource into a view tree and pass its
 * root to bind. bind looks up every required id in a fixed order and stops at the first one that
 * is absent. When all are found, it casts the root to LinearLayout and hands everything to the
 * private constructor; otherwise it throws a NullPointerException naming the missing id. The view
 * references are final and cannot change after construction.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.ProfileShareGradientTextView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public final class ChatItemProfileViewBinding implements ViewBinding {
  /**
   * The root returned by getRoot; bind gets it by casting the view it was given, so it is the very
   * object the caller passed in.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Avatar, description and name are the first three lookups in bind, so a layout missing the
   * avatar reports chat_profile_avatar even if later ids are also absent.
   */
  @NonNull
  public final CircularImageView chatProfileAvatar;

  @NonNull
  public final EmojiconTextView chatProfileDesc;

  @NonNull
  public final EmojiconTextView chatProfileName;

  @NonNull
  public final LinearLayout profileShareCountWrap;

  /**
   * Four separate TextView references, one per profile_share_equal_N id, looked up in order 1 to 4
   * right after the count wrapper.
   */
  @NonNull
  public final TextView profileShareEqual1;

  @NonNull
  public final TextView profileShareEqual2;

  @NonNull
  public final TextView profileShareEqual3;

  @NonNull
  public final TextView profileShareEqual4;

  /**
   * Each of the four statistic groups (Finish, Like, Review, Time) binds the same four suffixes:
   * Count is a ProfileShareGradientTextView, Explain and Unit are plain TextViews and Item is a
   * LinearLayout. bind looks them up group by group, in Count, Explain, Item, Unit order.
   */
  @NonNull
  public final ProfileShareGradientTextView profileShareFinishCount;

  @NonNull
  public final TextView profileShareFinishExplain;

  @NonNull
  public final LinearLayout profileShareFinishItem;

  @NonNull
  public final TextView profileShareFinishUnit;

  @NonNull
  public final ProfileShareGradientTextView profileShareLikeCount;

  @NonNull
  public final TextView profileShareLikeExplain;

  @NonNull
  public final LinearLayout profileShareLikeItem;

  @NonNull
  public final TextView profileShareLikeUnit;

  @NonNull
  public final ProfileShareGradientTextView profileShareReviewCount;

  @NonNull
  public final TextView profileShareReviewExplain;

  @NonNull
  public final LinearLayout profileShareReviewItem;

  @NonNull
  public final TextView profileShareReviewUnit;

  @NonNull
  public final ProfileShareGradientTextView profileShareTimeCount;

  @NonNull
  public final TextView profileShareTimeExplain;

  @NonNull
  public final LinearLayout profileShareTimeItem;

  @NonNull
  public final TextView profileShareTimeUnit;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   * The parameter order must stay in step with the call at the end of bind. Many parameters share
   * the type TextView, so a swapped argument would still compile and bind the wrong view.
   */
  private ChatItemProfileViewBinding(@NonNull LinearLayout rootView,
      @NonNull CircularImageView chatProfileAvatar, @NonNull EmojiconTextView chatProfileDesc,
      @NonNull EmojiconTextView chatProfileName, @NonNull LinearLayout profileShareCountWrap,
      @NonNull TextView profileShareEqual1, @NonNull TextView profileShareEqual2,
      @NonNull TextView profileShareEqual3, @NonNull TextView profileShareEqual4,
      @NonNull ProfileShareGradientTextView profileShareFinishCount,
      @NonNull TextView profileShareFinishExplain, @NonNull LinearLayout profileShareFinishItem,
      @NonNull TextView profileShareFinishUnit,
      @NonNull ProfileShareGradientTextView profileShareLikeCount,
      @NonNull TextView profileShareLikeExplain, @NonNull LinearLayout profileShareLikeItem,
      @NonNull TextView profileShareLikeUnit,
      @NonNull ProfileShareGradientTextView profileShareReviewCount,
      @NonNull TextView profileShareReviewExplain, @NonNull LinearLayout profileShareReviewItem,
      @NonNull TextView profileShareReviewUnit,
      @NonNull ProfileShareGradientTextView profileShareTimeCount,
      @NonNull TextView profileShareTimeExplain, @NonNull LinearLayout profileShareTimeItem,
      @NonNull TextView profileShareTimeUnit) {
    this.rootView = rootView;
    this.chatProfileAvatar = chatProfileAvatar;
    this.chatProfileDesc = chatProfileDesc;
    this.chatProfileName = chatProfileName;
    this.profileShareCountWrap = profileShareCountWrap;
    this.profileShareEqual1 = profileShareEqual1;
    this.profileShareEqual2 = profileShareEqual2;
    this.profileShareEqual3 = profileShareEqual3;
    this.profileShareEqual4 = profileShareEqual4;
    this.profileShareFinishCount = profileShareFinishCount;
    this.profileShareFinishExplain = profileShareFinishExplain;
    this.profileShareFinishItem = profileShareFinishItem;
    this.profileShareFinishUnit = profileShareFinishUnit;
    this.profileShareLikeCount = profileShareLikeCount;
    this.profileShareLikeExplain = profileShareLikeExplain;
    this.profileShareLikeItem = profileShareLikeItem;
    this.profileShareLikeUnit = profileShareLikeUnit;
    this.profileShareReviewCount = profileShareReviewCount;
    this.profileShareReviewExplain = profileShareReviewExplain;
    this.profileShareReviewItem = profileShareReviewItem;
    this.profileShareReviewUnit = profileShareReviewUnit;
    this.profileShareTimeCount = profileShareTimeCount;
    this.profileShareTimeExplain = profileShareTimeExplain;
    this.profileShareTimeItem = profileShareTimeItem;
    this.profileShareTimeUnit = profileShareTimeUnit;
  }

  /**
   * Returns the LinearLayout captured in bind, narrowing the ViewBinding return type so callers
   * need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so layout attributes on the root element are
   * not turned into LayoutParams and the caller must add the root to a container itself.
   */
  @NonNull
  public static ChatItemProfileViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the code calls parent.addView on
   * it directly.
   */
  @NonNull
  public static ChatItemProfileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent, while the lines below decide whether to attach.
    View root = inflater.inflate(R.layout.chat_item_profile_view, parent, false);
    // Attaching here rather than through the inflater keeps the returned root the layout's own
    // root and never parent, which bind needs for its LinearLayout cast.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so a missing id throws only after the view has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ChatItemProfileViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump with break straight to the shared error code
    // after it, while id keeps the value of the lookup that failed.
    missingId: {
      // Setting id before each lookup is what lets the error path name the exact missing view. For
      // example, if the avatar is found but chat_profile_desc is not, id still holds
      // R.id.chat_profile_desc when the block is left.
      id = R.id.chat_profile_avatar;
      CircularImageView chatProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      // Every lookup below follows this pattern: a null result ends the block at once, so later
      // ids are never looked up and only the first missing one is reported.
      if (chatProfileAvatar == null) {
        break missingId;
      }

      id = R.id.chat_profile_desc;
      EmojiconTextView chatProfileDesc = ViewBindings.findChildViewById(rootView, id);
      if (chatProfileDesc == null) {
        break missingId;
      }

      id = R.id.chat_profile_name;
      EmojiconTextView chatProfileName = ViewBindings.findChildViewById(rootView, id);
      if (chatProfileName == null) {
        break missingId;
      }

      id = R.id.profile_share_count_wrap;
      LinearLayout profileShareCountWrap = ViewBindings.findChildViewById(rootView, id);
      if (profileShareCountWrap == null) {
        break missingId;
      }

      id = R.id.profile_share_equal_1;
      TextView profileShareEqual1 = ViewBindings.findChildViewById(rootView, id);
      if (profileShareEqual1 == null) {
        break missingId;
      }

      id = R.id.profile_share_equal_2;
      TextView profileShareEqual2 = ViewBindings.findChildViewById(rootView, id);
      if (profileShareEqual2 == null) {
        break missingId;
      }

      id = R.id.profile_share_equal_3;
      TextView profileShareEqual3 = ViewBindings.findChildViewById(rootView, id);
      if (profileShareEqual3 == null) {
        break missingId;
      }

      id = R.id.profile_share_equal_4;
      TextView profileShareEqual4 = ViewBindings.findChildViewById(rootView, id);
      if (profileShareEqual4 == null) {
        break missingId;
      }

      id = R.id.profile_share_finish_count;
      ProfileShareGradientTextView profileShareFinishCount = ViewBindings.findChildViewById(rootView, id);
      if (profileShareFinishCount == null) {
        break missingId;
      }

      id = R.id.profile_share_finish_explain;
      TextView profileShareFinishExplain = ViewBindings.findChildViewById(rootView, id);
      if (profileShareFinishExplain == null) {
        break missingId;
      }

      id = R.id.profile_share_finish_item;
      LinearLayout profileShareFinishItem = ViewBindings.findChildViewById(rootView, id);
      if (profileShareFinishItem == null) {
        break missingId;
      }

      id = R.id.profile_share_finish_unit;
      TextView profileShareFinishUnit = ViewBindings.findChildViewById(rootView, id);
      if (profileShareFinishUnit == null) {
        break missingId;
      }

      id = R.id.profile_share_like_count;
      ProfileShareGradientTextView profileShareLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (profileShareLikeCount == null) {
        break missingId;
      }

      id = R.id.profile_share_like_explain;
      TextView profileShareLikeExplain = ViewBindings.findChildViewById(rootView, id);
      if (profileShareLikeExplain == null) {
        break missingId;
      }

      id = R.id.profile_share_like_item;
      LinearLayout profileShareLikeItem = ViewBindings.findChildViewById(rootView, id);
      if (profileShareLikeItem == null) {
        break missingId;
      }

      id = R.id.profile_share_like_unit;
      TextView profileShareLikeUnit = ViewBindings.findChildViewById(rootView, id);
      if (profileShareLikeUnit == null) {
        break missingId;
      }

      id = R.id.profile_share_review_count;
      ProfileShareGradientTextView profileShareReviewCount = ViewBindings.findChildViewById(rootView, id);
      if (profileShareReviewCount == null) {
        break missingId;
      }

      id = R.id.profile_share_review_explain;
      TextView profileShareReviewExplain = ViewBindings.findChildViewById(rootView, id);
      if (profileShareReviewExplain == null) {
        break missingId;
      }

      id = R.id.profile_share_review_item;
      LinearLayout profileShareReviewItem = ViewBindings.findChildViewById(rootView, id);
      if (profileShareReviewItem == null) {
        break missingId;
      }

      id = R.id.profile_share_review_unit;
      TextView profileShareReviewUnit = ViewBindings.findChildViewById(rootView, id);
      if (profileShareReviewUnit == null) {
        break missingId;
      }

      id = R.id.profile_share_time_count;
      ProfileShareGradientTextView profileShareTimeCount = ViewBindings.findChildViewById(rootView, id);
      if (profileShareTimeCount == null) {
        break missingId;
      }

      id = R.id.profile_share_time_explain;
      TextView profileShareTimeExplain = ViewBindings.findChildViewById(rootView, id);
      if (profileShareTimeExplain == null) {
        break missingId;
      }

      id = R.id.profile_share_time_item;
      LinearLayout profileShareTimeItem = ViewBindings.findChildViewById(rootView, id);
      if (profileShareTimeItem == null) {
        break missingId;
      }

      id = R.id.profile_share_time_unit;
      TextView profileShareTimeUnit = ViewBindings.findChildViewById(rootView, id);
      if (profileShareTimeUnit == null) {
        break missingId;
      }

      // Reached only if all twenty-four lookups succeeded. The LinearLayout cast is done last, so
      // a root of some other ViewGroup type throws ClassCastException rather than the missing-id
      // error.
      return new ChatItemProfileViewBinding((LinearLayout) rootView, chatProfileAvatar,
          chatProfileDesc, chatProfileName, profileShareCountWrap, profileShareEqual1,
          profileShareEqual2, profileShareEqual3, profileShareEqual4, profileShareFinishCount,
          profileShareFinishExplain, profileShareFinishItem, profileShareFinishUnit,
          profileShareLikeCount, profileShareLikeExplain, profileShareLikeItem, profileShareLikeUnit,
          profileShareReviewCount, profileShareReviewExplain, profileShareReviewItem,
          profileShareReviewUnit, profileShareTimeCount, profileShareTimeExplain,
          profileShareTimeItem, profileShareTimeUnit);
    }
    // getResourceName turns the numeric id into its full resource name, ending in id/ and the
    // entry name, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so code that catches failures from bind must handle that
    // type for a layout missing a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
