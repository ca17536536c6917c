/*
 * Backs a RecyclerView timeline: one row per LightLineData entry plus a trailing footer row that
 * shows either loading or load-finished. getItemViewType maps each entry's data type to a view
 * type, onCreateViewHolder builds the matching item view, and onBindViewHolder renders the entry
 * into it; item views share one image fetcher, one subscription group and a lazily built review UI
 * config. User actions from item views are forwarded to one externally set ActionListener. Attach
 * events drive exposure logs and load-more requests, while create time, bind time and item heights
 * are buffered and reported as averages once a buffer passes 500 samples, or on release.
 */
package com.tencent.calvaza.home.LightReadFeed.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.a.ai;
import com.tencent.calvaza.audio.context.AudioPlayContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.FeatureTimelineRecommendStyle;
import com.tencent.calvaza.feature.review.UIDebug;
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData;
import com.tencent.calvaza.home.LightReadFeed.model.UserAndTips;
import com.tencent.calvaza.home.LightReadFeed.view.TimelineBaseItemView;
import com.tencent.calvaza.home.LightReadFeed.view.TimelineChangeBatchView;
import com.tencent.calvaza.home.LightReadFeed.view.TimelineExpandItemView;
import com.tencent.calvaza.home.LightReadFeed.view.TimelineMpRecommendView;
import com.tencent.calvaza.home.LightReadFeed.view.TimelineReviewItemView;
import com.tencent.calvaza.home.LightReadFeed.view.TimelineReviewRecommendItemView;
import com.tencent.calvaza.home.LightReadFeed.view.TimelineUserRecommendItemView;
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBookCoverAudioPlayView;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemCommentView;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.review.mp.model.MpReadFrom;
import com.tencent.calvaza.review.view.item.ReviewUIConfig;
import com.tencent.calvaza.ui.AntiTrembleClickListener;
import com.tencent.calvaza.ui.LoadMoreItemView;
import com.tencent.calvaza.util.imgloader.ImageFetcher;
import com.tencent.calvaza.util.log.osslog.OssSourceFrom;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import java.util.ArrayList;
import java.util.List;

import moai.core.utilities.deviceutil.Devices;
import moai.feature.Features;
import moai.proxy.Nullable;
import moai.proxy.Reflections;

import rx.subscriptions.CompositeSubscription;

public class LightTimelineAdapter extends RecyclerView.Adapter<LightTimelineAdapter.ViewHolder> {

    public final static boolean ENABLE_DEBUG =
            Features.get(UIDebug.class);
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * LOAD_FINISH has no branch of its own there, so the finished footer is built as an empty
     * plain View.
     */
    public static final int ITEM_TYPE_REVIEW = 0;
    public static final int ITEM_TYPE_REVIEW_EXPAND = 1;
    public static final int ITEM_TYPE_USER_RECOMMEND = 3;
    public static final int ITEM_TYPE_LOAD_MORE = 4;
    public static final int ITEM_TYPE_LOAD_FINISH = 5;
    public static final int ITEM_TYPE_REVIEW_RECOMMEND = 6;
    public static final int ITEM_TYPE_MP_RECOMMEND = 7;
    public static final int ITEM_TYPE_CHANGE_BATCH = 8;
    /**
     * Backing list, kept as the caller's own reference rather than a copy; it may be null, in
     * which case only the footer row exists.
     */
    private List<LightLineData> mLightLineDatas;
    private Context mContext;
    private ImageFetcher mImageFetcher;
    /**
     * Shared by every TimelineReviewItemView created here, so all their subscriptions sit in one
     * group.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Every forwarding call reads the listener through get() at call time, so setActionListener
     * can swap it without recreating any view.
     */
    Nullable<ActionListener> mActionListener = Reflections.nullable(ActionListener.class);
    /**
     * Decides the footer's view type: true gives the load-more footer, false the finished footer.
     */
    private boolean mCanLoadMore = true;
    /**
     * When true, attaching the load-more footer requests nothing and binding shows the error state
     * instead of the loading state.
     */
    private boolean mLoadMoreFail = false;
    private ReviewUIConfig mReviewUIConfig;
    private AudioPlayContext mAudioPlayContext;

    /**
     * Sample buffers for the averaged performance logs; each log method empties its buffer after
     * reporting.
     */
    private List<Long> mCreateViewTime = new ArrayList<>();
    private List<Long> mBindViewTime = new ArrayList<>();
    private List<Integer> mItemViewHeights = new ArrayList<>();
    /**
     * Holds LightLineDataType names whose recommend-shown event was already logged, so each is
     * reported at most once until clearLogRecords empties it.
     */
    private List<String> mLogRecommendReviewIds = new ArrayList<>();


    public LightTimelineAdapter(Context context, AudioPlayContext audioPlayContext) {
        this.mContext = context;
        this.mImageFetcher = new ImageFetcher(this.mContext);
        this.mAudioPlayContext = audioPlayContext;
    }

    /**
     * setData below swaps the list without any notify, so with it the caller must notify before
     * RecyclerView reads the new size.
     */
    public void setDatasAndNotify(List<LightLineData> datas) {
        mLightLineDatas = datas;
        notifyDataSetChanged();
    }

    public List<LightLineData> getData() {
        return mLightLineDatas;
    }

    public void setData(List<LightLineData> datas) {
        mLightLineDatas = datas;
    }

    public void setActionListener(ActionListener listener) {
        mActionListener.set(listener);
    }

    /**
     * Only stored; the footer's type changes at the next getItemViewType call, so the caller has
     * to notify the footer row for the change to appear.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public void setLoadMoreFail(boolean loadMoreFail) {
        mLoadMoreFail = loadMoreFail;
    }

    public void clearLogRecords() {
        mLogRecommendReviewIds.clear();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Only recommend-style rows log recommendation exposure, and within them only entries of
        // the RecommendUser data type.
        if (holder.getItemViewType() == ITEM_TYPE_REVIEW_RECOMMEND ||
                holder.getItemViewType() == ITEM_TYPE_USER_RECOMMEND ||
                holder.getItemViewType() == ITEM_TYPE_MP_RECOMMEND) {
            final int pos = holder.getAdapterPosition();
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder is not
            // yet laid out, hence the range check.
            if (pos >= 0 && pos < mLightLineDatas.size()) {
                LightLineData lightLineData = mLightLineDatas.get(pos);
                if (lightLineData != null && lightLineData.getType() ==
                        LightLineData.LightLineDataType.RecommendUser) {
                    String type = lightLineData.getType().name();
                    // The dedup key is the type name, not a user or review id, so the show event
                    // fires once until clearLogRecords resets the list.
                    if (!mLogRecommendReviewIds.contains(type)) {
                        mLogRecommendReviewIds.add(type);
                        OsslogCollect.logReport(OsslogDefine.LightTimeLine.user_recommend_show);
                    }
                    if (lightLineData.getUserAndTipses() != null) {
                        // Profile exposure is logged for at most the first three users; e.g. five
                        // users give three logs, two users give two.
                        for (int i = 0; i < Math.min(lightLineData.getUserAndTipses().size(), 3); i++) {
                            final User user = ((UserAndTips) lightLineData.getUserAndTipses().get(i)).getUser();
                            if (user != null && !ai.isNullOrEmpty(user.getUserVid())) {
                                OsslogCollect.logProfileFromExposure(ProfileFragment.From.TIMELINE_RECOMMEND,
                                        "", user.getUserVid());
                            }
                        }
                    }
                }
            }
        }
        /*曝光loading item*/
        if (holder.getItemViewType() == ITEM_TYPE_LOAD_MORE) {
            // Seeing the footer is what triggers the next page request; after a failure no
            // automatic request is made, and binding turns the footer into a clickable error view
            // instead.
            if (!mLoadMoreFail) {
                mActionListener.get().loadMore(holder.getAdapterPosition());
            }
        }
        // Unmeasured views report 0 and are skipped so they do not pull the average height down.
        if (holder.itemView.getMeasuredHeight() > 0) {
            mItemViewHeights.add(holder.itemView.getMeasuredHeight());
            // Flushes when the 501st sample arrives, reporting the average and emptying the
            // buffer.
            if (mItemViewHeights.size() > 500) {
                logItemViewCountInScreen();
            }
        }
        /*曝光书籍se*/
        int pos = holder.getAdapterPosition();
        // Book exposure applies to any row type whose entry carries a review with a book; the
        // footer's position equals the list size, so the range check excludes it.
        if (mLightLineDatas != null && pos >= 0 && pos < mLightLineDatas.size()) {
            LightLineData itemData = mLightLineDatas.get(pos);
            if (itemData != null && itemData.getReviewWithExtra() != null &&
                    itemData.getReviewWithExtra().getBook() != null) {
                int type = itemData.getReviewWithExtra().getType();
                // Review types 15, 10 and 13 take the lecture exposure and the referenced-review
                // branch is skipped for them, so one attach logs at most one of the two; the MP
                // info log below is independent of both.
                if (type == 15
                        || type == 10
                        || type == 13) {
                    OsslogCollect.logBookLectureExposure(OssSourceFrom.Timeline,
                            itemData.getReviewWithExtra().getBook().getBookId(), "");
                } else if (ReviewListItemViewHelper.hasRefReview(itemData.getReviewWithExtra())
                        && (type != 9)) {
                    OsslogCollect.logNewBookDetailExposure(OssSourceFrom.Timeline, "",
                            itemData.getReviewWithExtra().getBook().getBookId());
                }
                if (itemData.getReviewWithExtra().getExtra() != null &&
                        itemData.getReviewWithExtra().getExtra().getReviewRefMpInfo() != null) {
                    OsslogCollect.logReport(OsslogDefine.LightTimeLine.idea_gzh_exp);
                }
            }
        }
        /*曝光书籍ee*/
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Wall-clock milliseconds spent building the view are sampled for the averaged create-time
        // log.
        long startTime = System.currentTimeMillis();
        View itemView;
        if (type == ITEM_TYPE_REVIEW) {
            // Review rows share the adapter's config, image fetcher and subscription group, and
            // route their actions through mReviewItemActionListener to the outer listener.
            TimelineReviewItemView view = new TimelineReviewItemView(mContext, getReviewUIConfig(),
                    mImageFetcher, mCompositeSubscription);
            view.setAudioPlayContext(mAudioPlayContext);
            view.setActionListener(mReviewItemActionListener);
            itemView = view;
        } else if (type == ITEM_TYPE_REVIEW_EXPAND) {
            itemView = new TimelineExpandItemView(mContext);
        } else if (type == ITEM_TYPE_USER_RECOMMEND) {
            TimelineUserRecommendItemView view = new TimelineUserRecommendItemView(mContext);
            view.setActionListener(new TimelineUserRecommendItemView.ActionListener() {
                @Override
                public void gotoProfile(User user) {
                    mActionListener.get().goProfile(user, ProfileFragment.From.TIMELINE_RECOMMEND);
                    OsslogCollect.logReport(OsslogDefine.LightTimeLine.LR_user_recommend_click_to_profile);
                }

                @Override
                public void toggleFollow(User user, int pos) {
                    mActionListener.get().toggleFollow(user, pos);
                    OsslogCollect.logReport(OsslogDefine.LightTimeLine.LR_user_recommend_click_to_follow);
                }

                @Override
                public void reloadRecommendUser(int pos) {
                    // getItemCount() - 1 is the footer's position, so requests for the footer or
                    // beyond are dropped; e.g. with 10 entries the count is 11 and only positions
                    // 0 to 9 pass.
                    if (pos >= 0 && pos < getItemCount() - 1) {
                        mActionListener.get().reloadRecommendUser(pos);
                    }
                }
            });
            itemView = view;
        } else if (type == ITEM_TYPE_LOAD_MORE) {
            itemView = new LoadMoreItemView(mContext);
            // Footer height is fixed from a dimension resource instead of following its content.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.loadmore_item_height)));
        } else if (type == ITEM_TYPE_REVIEW_RECOMMEND) {
            // The feature flag is read each time a holder is built, so this row style follows the
            // flag at creation time; without it these rows reuse the ordinary review item view and
            // its listener.
            if (Features.get(FeatureTimelineRecommendStyle.class)) {
                TimelineReviewRecommendItemView view = new TimelineReviewRecommendItemView(mContext);
                view.setAudioPlayContext(mAudioPlayContext);
                itemView = view;
            } else {
                TimelineReviewItemView view = new TimelineReviewItemView(mContext, getReviewUIConfig(),
                        mImageFetcher, mCompositeSubscription);
                view.setAudioPlayContext(mAudioPlayContext);
                view.setActionListener(mReviewItemActionListener);
                itemView = view;
            }
        } else if (type == ITEM_TYPE_CHANGE_BATCH) {
            itemView = new TimelineChangeBatchView(mContext);
        } else if (type == ITEM_TYPE_MP_RECOMMEND) {
            itemView = new TimelineMpRecommendView(mContext, getReviewUIConfig());
        } else {
            // Fallback for the finished footer and for unmapped types (-1): an empty View that
            // onBindViewHolder leaves untouched.
            itemView = new View(mContext);
        }
        mCreateViewTime.add(System.currentTimeMillis() - startTime);
        if (mCreateViewTime.size() > 500) {
            logCreateViewTime();
        }
        return new ViewHolder(itemView);
    }

    public boolean isCanLoadMore() {
        return mCanLoadMore;
    }

    public boolean isLoadMoreFail() {
        return mLoadMoreFail;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        long startTime = System.currentTimeMillis();
        // render receives the entry, the shared image fetcher and the position; the row is then
        // made clickable so the row-click listener below gets attached.
        if (holder.itemView instanceof TimelineBaseItemView) {
            TimelineBaseItemView giselleAdapterReviewItem = (TimelineBaseItemView) holder.itemView;
            LightLineData giselleLineData = mLightLineDatas.get(position);
            giselleAdapterReviewItem.render(giselleLineData, mImageFetcher, position);
            giselleAdapterReviewItem.setClickable(true);
            // MP recommend rows additionally log a show event tagged with the review's type on
            // every bind.
            if (holder.itemView instanceof TimelineMpRecommendView
                    && giselleLineData != null
                    && giselleLineData.getReviewWithExtra() != null) {
                OsslogDefine.RecommendLine.logReport(OsslogDefine.RecommendLine.RecommendToday_Show_Type,
                        giselleLineData.getReviewWithExtra().getType());
            }
        } else if (holder.itemView instanceof LoadMoreItemView) {
            LoadMoreItemView loadMoreItemView = (LoadMoreItemView) holder.itemView;
            // A failed load gives a clickable error footer, so a tap reaches onItemClick; the
            // loading footer is made non-clickable and gets no listener here.
            if (mLoadMoreFail) {
                loadMoreItemView.showError(true);
                loadMoreItemView.setClickable(true);
            } else {
                loadMoreItemView.showLoading(true);
                loadMoreItemView.setClickable(false);
            }
        }

        if (holder.itemView.isClickable()) {
            // The holder itself is passed on rather than a captured position, because holders are
            // reused across rows and the receiver can read the holder's current position.
            holder.itemView.setOnClickListener(new AntiTrembleClickListener() {
                @Override
                public boolean onAntiTrembleClick(View view) {
                    mActionListener.get().onItemClick(holder);
                    return false;
                }
            });
        }
        mBindViewTime.add(System.currentTimeMillis() - startTime);
        if (mBindViewTime.size() > 500) {
            logBindViewTime();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, chosen by mCanLoadMore alone; e.g. with 3
        // entries position 3 is the footer and positions 0 to 2 read the list.
        if (position == getItemCount() - 1) {
            return mCanLoadMore ? ITEM_TYPE_LOAD_MORE : ITEM_TYPE_LOAD_FINISH;
        } else {
            LightLineData lightLineData = mLightLineDatas.get(position);
            if (lightLineData.getType() == LightLineData.LightLineDataType.RecommendUser) {
                return ITEM_TYPE_USER_RECOMMEND;
            } else if (lightLineData.getType() == LightLineData.LightLineDataType.ExtendReview) {
                return ITEM_TYPE_REVIEW_EXPAND;
            } else if (lightLineData.getType() == LightLineData.LightLineDataType.Review) {
                return ITEM_TYPE_REVIEW;
            } else {
                // Data types without a mapping get -1, which onCreateViewHolder turns into an
                // empty View.
                return -1;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so even a null list yields one row.
        return mLightLineDatas == null ? 1 : mLightLineDatas.size() + 1;
    }

    /**
     * Range-checked lookup that returns null for negatives, the footer position and a null list,
     * unlike the direct get in getItemViewType.
     */
    public LightLineData getItem(int pos) {
        if (mLightLineDatas != null && pos >= 0 && pos < mLightLineDatas.size()) {
            return mLightLineDatas.get(pos);
        }
        return null;
    }

    public ReviewUIConfig getReviewUIConfig() {
        // Built once on first use, then shared by every view created afterwards.
        if (mReviewUIConfig == null) {
            mReviewUIConfig = ReviewUIHelper.INSTANCE.generateReviewUIConfig();
        }
        return mReviewUIConfig;
    }

    /**
     * Forwards to the single fetcher shared by all rows, so the block setting affects every row at
     * once.
     */
    public void blockImageFetch(boolean block) {
        mImageFetcher.blockFetcher(block);
    }

    /**
     * Flushes all three sample buffers regardless of how many samples they hold; empty buffers
     * report nothing.
     */
    public void release() {
        logCreateViewTime();
        logBindViewTime();
        logItemViewCountInScreen();
    }

    private void logCreateViewTime() {
        if (!mCreateViewTime.isEmpty()) {
            // Average in whole milliseconds by long division; e.g. samples 2, 3 and 4 give 9 / 3 =
            // 3, while 1 and 2 give 3 / 2 = 1.
            Long sum = 0L;
            for (Long i : mCreateViewTime) {
                sum += i;
            }
            Long averTime = sum / mCreateViewTime.size();
            // Cleared before the report here and after it in logBindViewTime; either order leaves
            // the buffer empty for the next round of samples.
            mCreateViewTime.clear();
            OsslogCollect.logReport(OsslogDefine.TimeLine.CREATE_VIEW_TIME, averTime);
        }
    }

    private void logBindViewTime() {
        if (!mBindViewTime.isEmpty()) {
            Long sum = 0L;
            for (Long i : mBindViewTime) {
                sum += i;
            }
            Long averTime = sum / mBindViewTime.size();
            OsslogCollect.logReport(OsslogDefine.TimeLine.GET_VIEW_TIME, averTime);
            mBindViewTime.clear();
        }
    }

    private void logItemViewCountInScreen() {
        if (mItemViewHeights == null || mItemViewHeights.isEmpty()) {
            return;
        }
        float sum = 0;
        for (Integer i : mItemViewHeights) {
            sum += i;
        }
        float aver = sum / mItemViewHeights.size();
        mItemViewHeights.clear();
        // Screen height divided by average item height estimates how many rows fill one screen;
        // e.g. a 1920 px screen with items averaging 480 px reports 4.0.
        float occupy = Devices.getScreenHeight(mContext) / aver;
        OsslogCollect.logReport(OsslogDefine.TimeLine.ITEM_VIEW_HEIGHT_OCCUPY, occupy);
    }

    /**
     * Adapter-owned listener handed to every TimelineReviewItemView; it forwards each action to
     * the outer listener, except reRender, which it handles itself.
     */
    private TimelineReviewItemView.ActionListener mReviewItemActionListener =
            new TimelineReviewItemView.ActionListener() {
                @Override
                public void goProfile(User user, ProfileFragment.From from) {
                    // The passed-in from value is not used; TIMELINE_AVATAR is reported instead.
                    mActionListener.get().goProfile(user, ProfileFragment.From.TIMELINE_AVATAR);
                }

                @Override
                public void goProfile(int pos) {
                    mActionListener.get().goProfile(pos);
                }

                @Override
                public void goReviewDetail(ReviewWithExtra item, boolean goToComment, String imgFrameId,
                                           MpReadFrom mpReadFrom) {
                    mActionListener.get().goReviewDetail(item, goToComment, imgFrameId, mpReadFrom);
                }

                @Override
                public void goRefReviewDetail(ReviewWithExtra item, ReviewWithExtra ref) {
                    mActionListener.get().goRefReviewDetail(item, ref);
                }

                @Override
                public void goTopic(String reviewId) {
                    mActionListener.get().goTopic(reviewId);
                }

                @Override
                public void goLecture(ReviewWithExtra reviewWithExtra) {
                    mActionListener.get().goLecture(reviewWithExtra);
                }

                @Override
                public void onClickLectureCover(ReviewWithExtra review, ReviewItemBookCoverAudioPlayView coverAudioPlayView) {
                    mActionListener.get().onClickLectureCover(review, coverAudioPlayView);
                }

                @Override
                public void goBookDetail(ReviewWithExtra review) {
                    mActionListener.get().goBookDetail(review);
                }

                @Override
                public void goChapter(ReviewWithExtra review) {
                    mActionListener.get().goChapter(review);
                }

                @Override
                public void onClickShareBtn(int pos) {
                    mActionListener.get().onClickShareBtn(pos);
                }

                @Override
                public void onClickPraiseBtn(int pos) {
                    mActionListener.get().onClickPraiseBtn(pos);
                }

                @Override
                public void onClickCommentBtn(View clickView, int pos) {
                    mActionListener.get().onClickCommentBtn(clickView, pos);
                }

                @Override
                public void onClickDelete(int pos) {
                    mActionListener.get().onClickDelete(pos);
                }

                @Override
                public void onClickFm(ReviewWithExtra review) {
                    mActionListener.get().onClickFm(review);
                }

                @Override
                public void onCommentClick(ReviewItemCommentView v, ReviewWithExtra review, int reviewPos, int pos) {
                    mActionListener.get().onCommentClick(v, review, reviewPos, pos);
                }

                @Override
                public void onCommentLongClick(Review review, int reviewPos, int pos) {
                    mActionListener.get().onCommentLongClick(review, reviewPos, pos);
                }

                @Override
                public void gotoArticleBook(ReviewWithExtra review) {
                    mActionListener.get().gotoArticleBook(review);
                }

                @Override
                public void gotoComicReader(ReviewWithExtra review) {
                    mActionListener.get().gotoComicReader(review);
                }

                @Override
                public void reRender(int pos) {
                    // Re-binds just that row through onBindViewHolder.
                    notifyItemChanged(pos);
                }
            };

    /**
     * Plain holder; all row state lives in the item view itself.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Outer listener: receives every review-item action plus the footer load, row-click, follow
     * and user-recommendation reload callbacks raised by this adapter.
     */
    public interface ActionListener extends TimelineReviewItemView.ActionListener {

        void loadMore(int pos);

        void onItemClick(ViewHolder viewHolder);

        void toggleFollow(User user, int pos);

        void reloadRecommendUser(int pos);
    }
}
