/*
 * A timeline row for a recommended review, showing who reposted it, the title, the text or an
 * audio player, an optional book cover, an info line and a like/comment summary. The constructor
 * inflates the layout into this view and binds its fields through ButterKnife. A title listener
 * keeps the title and body within a shared line budget. doRender sets the visibility of every
 * optional part on each call, so a recycled view does not keep the previous item's layout. Audio
 * playback relies on an AudioPlayContext injected through setAudioPlayContext, and playback is
 * stopped when the view detaches.
 */
package com.tencent.calvaza.home.LightReadFeed.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.a.ai;
import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.c.l;
import com.qmuiteam.qmui.c.r;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.tencent.calvaza.audio.context.AudioPlayContext;
import com.tencent.calvaza.audio.view.AudioMessageLayout;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData;
import com.tencent.calvaza.home.LightReadFeed.model.ReviewAndTips;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.model.customize.ReviewLectureExtra;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.Drawables;
import com.tencent.calvaza.ui.WRTextView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.imgloader.CoverTarget;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.ImageFetcher;

import java.util.List;

public class TimelineReviewRecommendItemView extends TimelineBaseItemView {

    /**
     * These fields are filled by the generated binding class during ButterKnife.bind in the
     * constructor, so they are non-null only after that call.
     */
    @BindView(R.id.timeline_item_repost)
    WRTextView mRepostTv;

    @BindView(R.id.timeline_item_title)
    WRQQFaceView mTitleTv;

    @BindView(R.id.timeline_item_content)
    WRQQFaceView mContentTv;

    @BindView(R.id.timeline_item_audio)
    AudioMessageLayout mAudioMessageLayout;

    @BindView(R.id.timeline_book_cover_view)
    BookCoverView mBookCoverView;

    @BindView(R.id.timeline_item_info)
    WRTextView mInfoTv;

    @BindView(R.id.timeline_item_operator)
    WRTextView mOperatorView;

    /**
     * Created lazily on the first render whose content needs a generated title, then reused for
     * later renders of this view.
     */
    private ReviewUIHelper.ReviewTitleGenerator mReviewTitleGenerator;

    /**
     * May stay null. The audio click handler then ignores clicks, and updateUiState receives null.
     */
    AudioPlayContext mAudioPlayContext;

    public TimelineReviewRecommendItemView(Context context) {
        super(context, null);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.timeline_item_common_height_with_repost));

        LayoutInflater.from(context).inflate(R.layout.timeline_item_view_review, this);
        ButterKnife.bind(this);
        // When r.tk() is true, the repost line's bottom margin is reduced by its extra line
        // spacing.
        if (r.tk()) {
            ViewGroup.MarginLayoutParams repostLp = (ViewGroup.MarginLayoutParams) mRepostTv.getLayoutParams();
            repostLp.bottomMargin = (int) (repostLp.bottomMargin - mRepostTv.getLineSpacingExtra());
        }
        int paddingH = getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal);
        setPadding(paddingH, f.t(context, 16), paddingH, f.t(context, 19));
        mTitleTv.setListener(new QMUIQQFaceView.b_2() {
            @Override
            public void onMoreTextClick() {

            }

            @Override
            public void onCalculateLinesChange(int lines) {
                // Title and body share a budget of four lines. A 1-line title leaves 3 for the
                // content, and a 2-line title leaves 2. A title of 3 or more lines still leaves
                // the content 1 line.
                if (lines >= 3) {
                    mContentTv.setMaxLine(1);
                } else {
                    mContentTv.setMaxLine(4 - lines);
                }
            }
        });

    }

    public void setAudioPlayContext(AudioPlayContext audioPlayContext) {
        mAudioPlayContext = audioPlayContext;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback owned by this row once the view leaves the window.
        if (mAudioMessageLayout.isPlaying()) {
            mAudioMessageLayout.stop();
        }
    }

    @Override
    protected void doRender(LightLineData data, ImageFetcher imageFetcher, int position) {
        ReviewAndTips reviewAndTips = data.getReviewAndTips();
        final ReviewWithExtra reviewWithExtra = reviewAndTips.getReviewWithExtra();

        List<User> repostBy = reviewWithExtra.getRepostBy();
        // Fallback chain for the top line: the repost text built from repostBy (with argument 2),
        // then the item's tips, then the fixed "小编推荐". The line therefore always has text and is
        // always made visible.
        CharSequence repostInfo = ReviewUIHelper.INSTANCE.getInfoFromUserList(repostBy, 2);
        if (l.isNullOrEmpty(repostInfo)) {
            repostInfo = reviewAndTips.getTips();
            if (l.isNullOrEmpty(repostInfo)) {
                repostInfo = "小编推荐";
            }
        }
        mRepostTv.setText(repostInfo);
        mRepostTv.setVisibility(VISIBLE);

        String title = ReviewUIHelper.INSTANCE.getTimelineTitle(reviewWithExtra);
        // Only null hides the title. An empty title stays visible here, and the content step below
        // treats it as missing and may generate one.
        if (title == null) {
            mTitleTv.setVisibility(GONE);
        } else {
            mTitleTv.setVisibility(VISIBLE);
            mTitleTv.setText(title);
        }

        // For review type 9, the cover URL comes from the line data rather than the review's book,
        // and the view is hidden when that URL is null or empty.
        if (reviewWithExtra.getType() == 9) {
            if (!ai.isNullOrEmpty(data.getCover())) {
                mBookCoverView.setVisibility(VISIBLE);
                mBookCoverView.showCenterIcon(0, 0);
                imageFetcher.getCover(data.getCover(), Covers.Size.Small, new CoverTarget(mBookCoverView.getCoverView(), Drawables.cover()).enableFadeIn(true));
            } else {
                mBookCoverView.setVisibility(GONE);
            }
        } else if (reviewWithExtra.getBook() != null) {
            mBookCoverView.setVisibility(VISIBLE);
            imageFetcher.getCover(reviewWithExtra.getBook().getCover(), Covers.Size.Small, new CoverTarget(mBookCoverView.getCoverView(), Drawables.cover()).enableFadeIn(true));
            // The lecture-list center icon is set only in this branch.
            if (AudioUIHelper.isDirectGoLectureList(reviewWithExtra)) {
                mBookCoverView.showCenterIcon(1, 0);
            }
        } else {
            mBookCoverView.setVisibility(GONE);
        }

        // The text path is used for non-audio reviews and for reviews that open the lecture list
        // directly. Only other audio reviews get the inline audio player.
        if (!ReviewUIHelper.INSTANCE.isAudioReview(reviewWithExtra)
                || AudioUIHelper.isDirectGoLectureList(reviewWithExtra)) {
            mAudioMessageLayout.setVisibility(GONE);
            String content;
            // Where the body text comes from: type 16 with mpInfo uses the mpInfo content.
            // Lecture-list reviews use "上次收听到: " plus the last played title, or the review title
            // when none has been played. All others use the review content.
            if (reviewWithExtra.getType() == 16 && reviewWithExtra.getMpInfo() != null) {
                content = reviewWithExtra.getMpInfo().getContent();
            } else if (AudioUIHelper.isDirectGoLectureList(reviewWithExtra)) {
                if (ai.isNullOrEmpty(reviewWithExtra.getLastPlayReviewTitle())) {
                    content = reviewWithExtra.getTitle();
                } else {
                    content = "上次收听到: " + reviewWithExtra.getLastPlayReviewTitle();
                }
            } else {
                content = reviewWithExtra.getContent();
            }
            if (!ai.isNullOrEmpty(content)) {
                // With no title, the generator splits the content into a two-element array of
                // title and body. The title is shown only if non-empty, and the body always
                // replaces the content.
                if (ai.isNullOrEmpty(title)) {
                    if (mReviewTitleGenerator == null) {
                        mReviewTitleGenerator = new ReviewUIHelper.ReviewTitleGenerator();
                    }
                    String[] title_content = mReviewTitleGenerator.generateTitleFromContent(content);
                    if (!ai.isNullOrEmpty(title_content[0])) {
                        mTitleTv.setVisibility(VISIBLE);
                        mTitleTv.setText(title_content[0]);
                    }
                    content = title_content[1];
                }
                mContentTv.setVisibility(VISIBLE);
                mContentTv.setText(content);
            } else {
                mContentTv.setVisibility(GONE);
            }
        } else {
            mContentTv.setVisibility(GONE);
            mAudioMessageLayout.setVisibility(VISIBLE);
            mAudioMessageLayout.setDuration(reviewWithExtra.getAuInterval());
            mAudioMessageLayout.setAudioId(reviewWithExtra.getAudioId());
            // The listener captures this render's reviewWithExtra and checks it again at click
            // time. It does nothing unless the review is audio with a non-empty audio id and a
            // positive interval and a play context is set. A click then toggles the current audio
            // if it is playing, or starts it otherwise.
            mAudioMessageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ReviewUIHelper.INSTANCE.isAudioReview(reviewWithExtra)
                            || ai.isNullOrEmpty(reviewWithExtra.getAudioId())
                            || reviewWithExtra.getAuInterval() <= 0) {
                        return;
                    }
                    if (mAudioPlayContext == null) {
                        return;
                    }
                    if (mAudioMessageLayout.isPlaying()) {
                        mAudioPlayContext.toggle(reviewWithExtra.getAudioId());
                    } else {
                        ReviewUIHelper.INSTANCE.audioPlay(reviewWithExtra, mAudioPlayContext, mAudioMessageLayout);
                    }
                }
            });
            // Brings the player's displayed state in line with the play context right after
            // binding.
            ReviewUIHelper.INSTANCE.updateUiState(mAudioPlayContext, mAudioMessageLayout);
        }
        mInfoTv.setText(ReviewUIHelper.INSTANCE.getTimelineReviewInfo(reviewWithExtra, getContext()));
        int likeCount = reviewWithExtra.getLikesCount();
        int commentCount = reviewWithExtra.getCommentsCount();
        // Lecture-list reviews show lecture totals instead, but only when extra data exists and
        // neither total is -1. Otherwise the review's own counts are kept.
        if (AudioUIHelper.isDirectGoLectureList(reviewWithExtra)) {
            ReviewLectureExtra reviewLectureExtra = reviewWithExtra.getReviewLectureExtra();
            if (reviewLectureExtra != null && reviewLectureExtra.getTotalCommentsCount() != -1 && reviewLectureExtra.getTotalLikesCount() != -1) {
                likeCount = reviewLectureExtra.getTotalLikesCount();
                commentCount = reviewLectureExtra.getTotalCommentsCount();
            }
        }

        mOperatorView.setText(WRUIUtil.getReviewSocialInfoString(getResources(), likeCount, commentCount));
    }
}
