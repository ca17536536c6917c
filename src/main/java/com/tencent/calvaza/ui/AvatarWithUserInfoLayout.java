/*
 * Shows one row with an avatar or a small book cover, a name and action line, an optional job
 * line, an optional follow button and an optional private/follow-only badge. Every constructor
 * inflates the layout into this view and binds the child views before any render call. Three kinds
 * of render then fill those views: plain text, a Review, or an article review that carries mp
 * info. The listeners set through setListener and setFollowUserListener are read only when a click
 * happens, so they can be set before or after rendering. Null click listeners passed to render
 * leave earlier listeners in place, so a reused row keeps them.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.qmuiteam.qmui.util.f_2;
import com.qmuiteam.qmui.util.p;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.review.view.ReviewUserActionTextView;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.Drawables;
import com.tencent.calvaza.ui.base.WRVectorDrawableTextView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.ui.imgloader.AvatarTarget;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.user.follow.view.FriendFollowButtonUIDecorator;
import com.tencent.calvaza.util.ServiceExpandKt;
import com.tencent.calvaza.util.UIUtil;

import d.c.b.a.m;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AvatarWithUserInfoLayout extends LinearLayout {

    @BindView(com.tencent.calvaza.eink.R.id.avatar)
    public CircularImageView mAvatarView;
    @BindView(com.tencent.calvaza.eink.R.id.cover)
    BookCoverView mBookCoverView;
    @BindView(com.tencent.calvaza.eink.R.id.name_container)
    ViewGroup mNameContainer;
    @BindView(com.tencent.calvaza.eink.R.id.user_and_action_textview)
    protected ReviewUserActionTextView mUserActionTextView;
    @BindView(com.tencent.calvaza.eink.R.id.job)
    protected EmojiconTextView mJobView;
    @BindView(com.tencent.calvaza.eink.R.id.follow_button)
    QMUIAlphaButton mFollowButton;
    /**
     * Not bound by ButterKnife. It stays null until showSecretView first needs it, and is then
     * taken from a view stub.
     */
    private WRVectorDrawableTextView mSecretView;

    /**
     * Created lazily in renderFollowButton. The button styling itself goes through the static
     * Companion.updateButtonUI, not through this instance.
     */
    private FriendFollowButtonUIDecorator mFollowButtonUIDecorator;
    /**
     * Read at click time by the review render's profile listener. While it is null, those clicks
     * do nothing.
     */
    private AvatarWithUserInfoListener mListener;
    /**
     * Read at click time by the follow button. While it is null, a follow click does nothing.
     */
    private FollowUserListener mFollowUserListener;

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        setClipToPadding(false);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(com.tencent.calvaza.eink.R.layout.avatar_with_userinfo_layout, this);
        ButterKnife.bind(this);

        mBookCoverView.setCoverSize(Covers.Size.Small);
    }

    public AvatarWithUserInfoLayout(Context context) {
        super(context);
        init(context);
    }

    public AvatarWithUserInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Ellipsizing can only be set after init, because mJobView is null until the bind.
     */
    public AvatarWithUserInfoLayout(Context context, TextUtils.TruncateAt mode) {
        super(context);
        init(context);
        mJobView.setEllipsize(mode);
    }

    public void setJobViewMovementMethodWithoutBgChange() {
        mJobView.setMovementMethodDefault();
    }

    /**
     * Passes null for both click listeners, so any listeners set earlier stay attached.
     */
    public void render(String userName, String jobName, Drawable avatarDrawable, boolean showBorder) {
        render(userName, jobName, avatarDrawable, showBorder, null, null);
    }

    /**
     * The avatar border is either 1 or 0, set on every call so that a reused row does not keep the
     * old state. A null listener skips setOnClickListener rather than clearing the old listener.
     */
    public void render(CharSequence userName, CharSequence jobName, Drawable avatarDrawable,
                       final boolean showBorder, OnClickListener avatarClickListener, OnClickListener jobViewClickListener) {
        mUserActionTextView.setText(userName);
        mJobView.setText(jobName);
        mAvatarView.setImageDrawable(avatarDrawable);
        if (showBorder) {
            mAvatarView.setBorderWidth(1);
        } else {
            mAvatarView.setBorderWidth(0);
        }
        if (avatarClickListener != null) {
            mAvatarView.setOnClickListener(avatarClickListener);
        }
        if (jobViewClickListener != null) {
            mJobView.setOnClickListener(jobViewClickListener);
        }
    }

    /**
     * The user must be non-null. For the current account or a WeChat friend, the button is hidden
     * and the method returns before touching its click listener. Otherwise the button look is
     * derived from the isFollowing and isFollower flags. A click is routed through the guest
     * wrapper and the anti-tremble listener, and only then forwards the user to
     * mFollowUserListener.
     */
    public void renderFollowButton(final User user) {
        // No follow button for the current user or for WeChat friends
        final boolean isMeFollowSelf = AccountManager.getInstance().isMySelf(user) || user.getIsWeChatFriend();
        if (isMeFollowSelf) {
            mFollowButton.setVisibility(GONE);
            return;
        }
        mFollowButton.setVisibility(VISIBLE);
        if (mFollowButtonUIDecorator == null) {
            mFollowButtonUIDecorator = new FriendFollowButtonUIDecorator(this.getContext());
        }
        FriendFollowButtonUIDecorator.Companion.updateButtonUI(this.getContext(), mFollowButton, user.getIsFollowing(), user.getIsFollower(), null, false, androidx.core.content.a.a(this.getContext(), com.tencent.calvaza.aidl.R.color.config_color_gray_3));
        mFollowButton.setOnClickListener(GuestOnClickWrapper.wrap(new AntiTrembleClickListener() {
            @Override
            public boolean onAntiTrembleClick(View v) {
                if (mFollowUserListener != null) {
                    mFollowUserListener.onFollowUser(user);
                }
                return false;
            }
        }));
    }

    /**
     * Always starts by showing the book cover and hiding the avatar; the branches below may swap
     * them back. For type 18, a name equal to the fixed literal is shown as is. Any other name
     * gets a suffix whose span starts at mpName.length(). For example, "Abc" is 3 chars, so the
     * span covers index 3 to the end and only the separator and suffix are greyed. Any other type
     * shows the plain mp name.
     */
    public void renderMpInfo(ReviewWithExtra mpReviewWithExtra, CharSequence jobName,
                             Drawable defaultCoverDrawable, final ImageFetcher imageFetcher,
                             boolean showBorder, OnClickListener avatarClickListener,
                             OnClickListener jobViewClickListener) {
        mAvatarView.setVisibility(GONE);
        mBookCoverView.setVisibility(VISIBLE);
        if (mpReviewWithExtra.getType() == 18) {
            if (mpReviewWithExtra.getMpInfo().getMpName() != null && mpReviewWithExtra.getMpInfo().getMpName().equals("天天快报")) {
                mUserActionTextView.setText("天天快报");
            } else {
                String mpName = mpReviewWithExtra.getMpInfo().getMpName();
                String compact = mpName + " · 企鹅号";
                SpannableString text = new SpannableString(compact);
                text.setSpan(new ForegroundColorSpan(androidx.core.content.a.a(getContext(), R.color.config_color_gray_6)), mpName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mUserActionTextView.setText(text);
            }
        } else {
            mUserActionTextView.setText(mpReviewWithExtra.getMpInfo().getMpName());
        }

        // jobName must be non-null. An empty name hides the job view, and a non-empty name only
        // sets the text without changing visibility.
        if (jobName.length() <= 0) {
            mJobView.setVisibility(GONE);
        } else {
            mJobView.setText(jobName);
        }

        // When m.a returns true for the belong book id, the cover is dropped and the mp avatar is
        // loaded, with the article icon as placeholder.
        if (m.a(mpReviewWithExtra.getBelongBookId())) {
            mBookCoverView.setVisibility(GONE);
            mAvatarView.setVisibility(VISIBLE);
            imageFetcher.getAvatar(mpReviewWithExtra.getMpInfo().getAvatar(),
                    new AvatarTarget(mAvatarView, androidx.core.content.a.c(getContext(), com.tencent.calvaza.eink.R.drawable.icon_review_article)));
        } else {
            // The default cover is applied only when no drawable is present yet, so a cover
            // already loaded in this row stays visible during the fetch.
            if (mBookCoverView.getCoverView().getDrawable() == null) {
                mBookCoverView.setBookCover(defaultCoverDrawable);
            }
            // The book is fetched on a background scheduler and delivered on the main thread.
            // Errors are turned into an empty stream, so on failure neither branch runs and the
            // placeholder cover remains. A null book falls back to the mp avatar, exactly like the
            // branch above.
            ServiceExpandKt.bookService().getBookInfo(mpReviewWithExtra.getBelongBookId())
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe(new Action1<Book>() {
                        @Override
                        public void call(Book book) {
                            if (book != null) {
                                mBookCoverView.renderArticleOrNormalCover(book, imageFetcher, null);
                            } else {
                                mBookCoverView.setVisibility(GONE);
                                mAvatarView.setVisibility(VISIBLE);
                                imageFetcher.getAvatar(mpReviewWithExtra.getMpInfo().getAvatar(),
                                        new AvatarTarget(mAvatarView, androidx.core.content.a.c(getContext(), com.tencent.calvaza.eink.R.drawable.icon_review_article)));
                            }
                        }
                    });
        }

        // The border is applied to the avatar even when the book cover is the visible image.
        if (showBorder) {
            mAvatarView.setBorderWidth(1);
        } else {
            mAvatarView.setBorderWidth(0);
        }
        // In this mode the avatar listener is put on the cover and the whole name container, not
        // on the avatar view.
        if (avatarClickListener != null) {
            mBookCoverView.setOnClickListener(avatarClickListener);
            mNameContainer.setOnClickListener(avatarClickListener);
        }
        if (jobViewClickListener != null) {
            mJobView.setOnClickListener(jobViewClickListener);
        }
    }

    public void setFollowUserListener(FollowUserListener followUserListener) {
        mFollowUserListener = followUserListener;
    }

    /**
     * Which method fires depends on the review render. Reviews with book info but no vid go to
     * gotoBookDetail, and all others go to goToProfile with the author.
     */
    public interface AvatarWithUserInfoListener {
        void goToProfile(User user);

        void gotoBookDetail(Book book);
    }

    public void setListener(AvatarWithUserInfoListener listener) {
        mListener = listener;
    }

    /**
     * The shorter overloads all funnel into the seven-argument render. When they are not given,
     * the action comment is null, the type is -1 and mediumSize is false.
     */
    public void render(Review review, CharSequence jobName, ImageFetcher imageFetcher) {
        render(review, jobName, imageFetcher, false);
    }

    public void render(Review review, CharSequence jobName, ImageFetcher imageFetcher, final boolean hasVerified) {
        render(review, null, -1, jobName, imageFetcher, hasVerified);
    }

    public void render(Review review, String actionComment, int type, CharSequence jobName, ImageFetcher imageFetcher) {
        render(review, actionComment, type, jobName, imageFetcher, false);
    }

    public void render(Review review, String actionComment, int type, CharSequence jobName, ImageFetcher imageFetcher, final boolean hasVerified) {
        render(review, actionComment, type, jobName, imageFetcher, false, false);
    }

    /**
     * When the helper reports book info but no vid, the row shows the book's cover, title and
     * author, and a click opens the book. Otherwise it shows the author's avatar and name, and a
     * click opens the profile. The verify badge goes on the name only when the author isV and
     * hasVerified is true. When isV is true and hasVerified is false, the badge goes on the job
     * line instead. In both cases isV must be true for any badge to appear.
     */
    public void render(final Review review, String actionComment, int type, CharSequence jobName, ImageFetcher imageFetcher, final boolean hasVerified, boolean mediumSize) {
        final boolean isMomentWithBookInfo = ReviewUIHelper.INSTANCE.emptyVidButExitsBookInfo(review);
        final String url = isMomentWithBookInfo ? review.getBook().getCover() : review.getAuthor().getAvatar();

        // The medium avatar drawable stands in while the image loads or if it fails.
        imageFetcher.getAvatar(url, new AvatarTarget(mAvatarView, Drawables.mediumAvatar()));

        // One listener object is shared by the avatar and the name's first link. Both the
        // mListener lookup and the branch on book info happen when the click arrives.
        View.OnClickListener goProfile = GuestOnClickWrapper.wrap(new AntiTrembleClickListener() {
            @Override
            public boolean onAntiTrembleClick(View v) {
                if (mListener != null) {
                    if (isMomentWithBookInfo) {
                        mListener.gotoBookDetail(review.getBook());
                    } else {
                        mListener.goToProfile(review.getAuthor());
                    }
                }
                return false;
            }
        });
        mAvatarView.setOnClickListener(goProfile);
        mUserActionTextView.setOnLink1ClickListener(goProfile);

        CharSequence userName;
        if (isMomentWithBookInfo) {
            userName = review.getBook().getTitle();
        } else if (!review.getAuthor().getIsV() || !hasVerified) {
            userName = UserHelper.getUserNameShowForMySelf(review.getAuthor());
        } else {
            if (mediumSize) {
                userName = WRCommonDrawableIcon.generateVerifyMedium(getContext(), UserHelper.getUserNameShowForMySelf(review.getAuthor()), false);
            } else {
                userName = WRCommonDrawableIcon.generateVerifySmall(getContext(), UserHelper.getUserNameShowForMySelf(review.getAuthor()), false);
            }
        }
        mUserActionTextView.setData(userName, actionComment, null, false, type);

        // Both casts assume this LinearLayout's params. Calling setLayoutParams again after the
        // change is what makes the new margin and gravity take effect.
        LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams) mAvatarView.getLayoutParams();
        LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) mUserActionTextView.getLayoutParams();
        // Hides the job line only when the job name is empty, there is no book info and the type
        // is not 21. For example, type 21 with an empty job name still goes to the else branch and
        // shows an empty, visible job line with top alignment.
        if ((jobName == null || jobName.length() <= 0) && !isMomentWithBookInfo && review.getType() != 21) {
            mJobView.setVisibility(GONE);
            avatarParams.topMargin = 0;
            avatarParams.gravity = Gravity.CENTER_VERTICAL;
            mAvatarView.setLayoutParams(avatarParams);
            userNameParams.gravity = Gravity.CENTER_VERTICAL;
            mUserActionTextView.setLayoutParams(userNameParams);
        } else {
            if (isMomentWithBookInfo) {
                mJobView.setText(review.getBook().getAuthor());
            } else {
                if (review.getAuthor().getIsV() && !hasVerified) {
                    jobName = WRCommonDrawableIcon.generateVerifySmall(getContext(), jobName, true);
                }
                mJobView.setText(jobName);
            }
            mJobView.setVisibility(VISIBLE);
            // With two text lines the avatar is top-aligned and pushed down 3dp. With one line
            // both views are centred vertically with no margin.
            avatarParams.topMargin = UIUtil.dpToPx(3);
            avatarParams.gravity = Gravity.TOP;
            mAvatarView.setLayoutParams(avatarParams);
            userNameParams.gravity = Gravity.TOP;
            mUserActionTextView.setLayoutParams(userNameParams);
        }
    }

    /**
     * The stub is inflated only the first time either flag is true, and the result is kept only if
     * it is a WRVectorDrawableTextView. isSelfOnly wins when both flags are true. With both false,
     * nothing is inflated, and an existing badge is hidden.
     */
    public void showSecretView(final boolean isSelfOnly, final boolean isFollowOnly) {
        if (isSelfOnly || isFollowOnly) {
            if (mSecretView == null) {
                View viewStub = p.a(this,
                        com.tencent.calvaza.eink.R.id.secret_viewStub,
                        com.tencent.calvaza.eink.R.id.review_detail_secret_view,
                        com.tencent.calvaza.eink.R.layout.review_detail_secret_layout);
                if (viewStub instanceof WRVectorDrawableTextView) {
                    mSecretView = (WRVectorDrawableTextView) viewStub;
                }
            }
        }
        if (mSecretView != null) {
            if (isSelfOnly) {
                mSecretView.setVisibility(VISIBLE);
                mSecretView.setText(com.tencent.calvaza.eink.R.string.review_write_secret);
                mSecretView.setCompoundDrawablesWithIntrinsicBounds(f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.icon_write_review_private), null, null, null);
            } else if (isFollowOnly) {
                mSecretView.setVisibility(VISIBLE);
                mSecretView.setText(com.tencent.calvaza.eink.R.string.review_write_follow);
                mSecretView.setCompoundDrawablesWithIntrinsicBounds(f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.icon_write_review_followed), null, null, null);
            } else {
                mSecretView.setVisibility(GONE);
            }
        }
    }

    public interface FollowUserListener {
        void onFollowUser(User user);
    }
}
