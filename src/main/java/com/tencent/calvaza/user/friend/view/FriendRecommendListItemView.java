/*
 * Shows one recommended user as a list row: avatar, name, follow button, signature or gender and
 * location, reading stats, and a recommendation reason with an optional book cover. render binds a
 * RecommendUserProfile and resolves the matching local User, which the follow button then relies
 * on. Clicking the button unfollows or follows that user and refreshes the button from the user's
 * follow flags. Image loads started in render are collected in one CompositeSubscription that
 * recycle clears.
 */
package com.tencent.calvaza.user.friend.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Strings;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.account.model.AccountService;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.model.domain.RecommendReason;
import com.tencent.calvaza.model.domain.RecommendUserProfile;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.model.domain.UserInfo;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.WRButton;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.user.follow.OverMaxFollowError;
import com.tencent.calvaza.user.follow.model.FollowService;
import com.tencent.calvaza.user.follow.view.FriendFollowButtonUIDecorator;
import com.tencent.calvaza.user.model.UserService;
import com.tencent.calvaza.util.DateUtil;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.imgloader.AvatarTarget;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.ImageFetcher;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class FriendRecommendListItemView extends FrameLayout implements Recyclable {

    @BindView(R.id.friend_recommend_item_avatar)                protected CircularImageView mAvatarImageView;
    @BindView(R.id.friend_recommend_item_username)              protected EmojiconTextView mUsernameTextView;
    @BindView(R.id.friend_recommend_item_follow_button)         protected WRButton mFollowButton;
    @BindView(R.id.friend_recommend_item_user_info)             protected EmojiconTextView mUserInfoTextView;
    @BindView(R.id.friend_recommend_item_reading_time)          protected TextView mReadingTimeTextView;
    @BindView(R.id.friend_recommend_item_review_count)          protected TextView mReviewCountTextView;
    @BindView(R.id.friend_recommend_item_finish_reading_count)  protected TextView mFinishReadingCountTextView;
    @BindView(R.id.friend_recommend_item_common_book_cover)         protected BookCoverView mCoverView;
    @BindView(R.id.friend_recommend_item_reason_container)     protected View mRecommendReasonContainer;
    @BindView(R.id.friend_recommend_item_reason_line_1)     protected TextView mRecommendReasonLine1TextView;
    @BindView(R.id.friend_recommend_item_reason_line_2)     protected TextView mRecommendReasonLine2TextView;

    RecommendUserProfile mProfile;
    /**
     * Resolved from local storage in render and may be null. When it is null, the avatar, name and
     * button are not updated, and follow clicks return at once.
     */
    User              mUser;
    FriendFollowButtonUIDecorator mFollowButtonUIDecorator;
    private ImageFetcher mImageFetcher;
    /**
     * Collects the avatar and cover image loads from render so that recycle can clear them when
     * the row is reused.
     */
    private final CompositeSubscription subscription = new CompositeSubscription();

    public FriendRecommendListItemView(Context context, ImageFetcher imageFetcher) {
        super(context);
        mImageFetcher = imageFetcher;
        mFollowButtonUIDecorator = new FriendFollowButtonUIDecorator(context);
        initView();
    }

    private void initView() {
        // Child views do not take focus, so focus handling stays with this row.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        LayoutInflater.from(getContext()).inflate(R.layout.friend_recommend_list_item, this, true);
        ButterKnife.bind(this);
    }

    public void render(RecommendUserProfile profile) {
        if (profile == null) {
            return;
        }
        mProfile = profile;
        // The profile only carries a vid, so the full User, with its follow flags, is looked up
        // through UserService.
        mUser = WRService.of(UserService.class).getUserByUserVid(profile.getUserVid());
        if (mUser != null) {
            subscription.add(mImageFetcher.getAvatar(mUser,
                    new AvatarTarget(mAvatarImageView, R.drawable.avatar_default_extralarge)));
            mUsernameTextView.setText(UserHelper.getUserNameShowForMySelf(mUser));
            mFollowButtonUIDecorator.updateButtonUI(mFollowButton, mUser.getIsFollowing(), mUser.getIsFollower());
        }

        // A non-empty signature takes priority. Otherwise the line is built from gender and
        // location, with the separator added only when both are non-empty. For example, gender G
        // and location L give "G ·  L", while only L gives "L".
        if (!Strings.isNullOrEmpty(profile.getSignature())) {
            mUserInfoTextView.setText(profile.getSignature());
        } else {
            String gender = WRUIUtil.getReadableGender(profile.getGender());
            boolean hasGender = !Strings.isNullOrEmpty(gender);
            String location = profile.getLocation();
            boolean hasLocation = !Strings.isNullOrEmpty(location);

            mUserInfoTextView.setText(String.format("%1$s%2$s%3$s"
                    , gender, hasGender && hasLocation ? " \u00b7  " : "", location));
        }

        // 阅读时长
        int units = UIUtil.dpToPx(17);
        // The total reading time is split into hours and minutes for the "时/分" format. units is
        // 17dp converted to pixels and is passed to each spannable builder.
        int[] mins = DateUtil.toHourMinute((int) profile.getTotalReadingTime());
        mReadingTimeTextView.setText(WRUIUtil.makeBigSizeSpannableString("%1$s时%2$s分", units, null, mins[0], mins[1]));
        mFinishReadingCountTextView.setText(WRUIUtil.makeBigSizeSpannableString("%s本", units, null, profile.getFinishedBookCount()));
        mReviewCountTextView.setText(WRUIUtil.makeBigSizeSpannableString("%s个", units, null, profile.getReviewCount()));

        // 推荐理由
        final RecommendReason recommendReason = profile.getRecommendReason();
        if (recommendReason != null) {
            // A reason containing "阅读时长" hides the whole reason block, including the cover. When
            // recommendReason is null, the block's visibility is left as it was.
            if (recommendReason.getReason() != null && recommendReason.getReason().contains("阅读时长")) {
                mRecommendReasonContainer.setVisibility(GONE);
            } else {
                mRecommendReasonContainer.setVisibility(VISIBLE);

                String content = recommendReason.getContent();
                if (!Strings.isNullOrEmpty(content)) {
                    content = content.replaceAll("(<num>)|(</num>)", "");
                    mRecommendReasonLine1TextView.setText(content);
                }

                String reason = recommendReason.getReason();
                if (!Strings.isNullOrEmpty(reason)) {
                    reason = reason.replaceAll("(<num>)|(</num>)", "");
                    // After the tags are removed, each run of digits gets a space on both sides.
                    // For example, "共读<num>12</num>本" becomes "共读12本" and then "共读 12 本".
                    reason = reason.replaceAll("([0-9]+)", " $1 ");
                    mRecommendReasonLine2TextView.setText(reason);
                }

                // 封面
                Book book = recommendReason.getBook();
                // The cover is only requested when the reason carries a book, and the load is
                // tracked in the same subscription set.
                if (book != null) {
                    subscription.add(mImageFetcher.getCover(book.getCover(), Covers.Size.Small,
                            mCoverView.getCoverView()));
                }
            }
        }
    }

    @OnClick(R.id.friend_recommend_item_follow_button)
    protected void handleFollowButton() {
        if (mUser == null) {
            return;
        }

        if (mUser.getIsFollowing()) {
            // Errors are replaced by an empty stream, so a failed unfollow never reaches the
            // callback and the button is left unchanged.
            WRKotlinService.of(FollowService.class).unFollowUser(mUser)
                    .onErrorResumeNext(Observable.<BooleanResult>empty())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BooleanResult>() {
                        @Override
                        public void call(BooleanResult booleanResult) {
                            mFollowButtonUIDecorator.updateButtonUI(mFollowButton,
                                    mUser.getIsFollowing(), mUser.getIsFollower());
                        }
                    });
        } else {
            // The logged-in user's local info is needed only for the follow logging below. When it
            // is missing, logging is skipped but the follow still goes ahead.
            final String loginUserVid = AccountManager.getInstance().getCurrentLoginAccountVid();
            final UserInfo loginUser = WRKotlinService.of(AccountService.class)
                    .getUserInfoLocal(loginUserVid);
            // 日志监控推荐关注用户
            if (mProfile != null && loginUser != null) {
                final RecommendReason recommendReason = mProfile.getRecommendReason();
                if (recommendReason != null && recommendReason.getContent() != null
                        && recommendReason.getContent().contains("共同阅读")) {
                    // Content mentioning "共同阅读" is logged as Commend_Read. Otherwise, a matching
                    // gender and location between the profile and the logged-in user is logged
                    // under the Heterosexual constant.
                    OsslogCollect.logReport(OsslogDefine.RecommendUser.Commend_Read);
                } else if (mProfile.getGender() == loginUser.getGender() &&
                        mProfile.getLocation().equals(loginUser.getLocation())) {
                    OsslogCollect.logReport(OsslogDefine.RecommendUser.Heterosexual);
                }
            }
            // On error the stream continues with OverMaxFollowError. The button is refreshed on
            // the main thread from mUser's flags after each emitted result.
            WRKotlinService.of(FollowService.class).followUser(getContext(), mUser)
                    .onErrorResumeNext(new OverMaxFollowError())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BooleanResult>() {
                        @Override
                        public void call(BooleanResult booleanResult) {
                            mFollowButtonUIDecorator.updateButtonUI(mFollowButton,
                                    mUser.getIsFollowing(), mUser.getIsFollower());
                        }
                    });
        }
    }

    @Override
    public void recycle() {
        if (subscription != null ) {
            subscription.clear();
        }
    }
}
