/*
 * Splits one review into several list rows, one group per render, and binds each row through the
 * render that produced it. getItemDataList walks the render list in order, asks each render how
 * many rows it needs for the review and creates a ReviewItemInfo per row with its running position
 * and its offset inside that render. getView then asks the row's render for the view, wires click,
 * comic-container and press-state callbacks back to the list view and the optional Listener, and
 * reports the review to the exposure listener when one is set.
 */
package com.tencent.calvaza.home.view.reviewitem;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tencent.calvaza.home.view.reviewitem.render.BaseReviewListItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.BookItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.ComicsItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.CommentItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.CommentMoreItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.ContentItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.ExpandItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.ItemRenderListener;
import com.tencent.calvaza.home.view.reviewitem.render.LikeAreaItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.MPContentItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.OperatorPanelRender;
import com.tencent.calvaza.home.view.reviewitem.render.QuoteItemRender;
import com.tencent.calvaza.home.view.reviewitem.render.SpaceItemRender;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.review.model.ReviewWithExtra;

import com.tencent.calvaza.home.view.ViewExposureListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ReviewItemAdapter extends BaseItemAdapter {

    public enum ItemViewType {
        CONTENT, //内容
        COMICS_CONTENT, //微漫画
        MP_CONTENT,   // 公众号内容
        AUDIO_CONTENT,  //音频
        LECTURE_CONTENT, // 有声书
        FM_CONTENT,  //音乐
        BOOK,  //书籍
        QUOTE, //引用
        PANEL, //操作面板(3个icon 分享、评论和点赞)
        LIKE_AREA, //点赞 区域
        COMMENT,   //单条 点评
        COMMENT_MORE,  //查看 更多 点评
        SPACE,  //间隙
        EXPAND,  //文章被展开操作
        COUNT;   // view type 数量
    }



    /**
     * 点击回调
     */
    public interface Listener {
        /**
         * 微漫画 点击
         */
        void onClickComicContainer(@NonNull ReviewWithExtra review);
    }
    /**
     * Receives comic container clicks; while null, those clicks are dropped.
     */
    private Listener mListener = null;
    /** The renders that turn one review into rows, top to bottom; filled by initRenders. */
    protected List<BaseReviewListItemRender> mRenders;
    /** Told each time a review's row is bound (shown); null for none. */
    private ViewExposureListener mViewExposureListener;

    public void setViewExposureListener(ViewExposureListener listener) {
        mViewExposureListener = listener;
    }

    public ReviewItemAdapter(LineListComplexAdapter.ArgumentHolder holder, int viewTypeStartIndex) {
        super(holder, viewTypeStartIndex);
        // Renders must exist before the loop hands each one the shared holder. initRenders is
        // called from this constructor, so an override in a subclass runs before that subclass's
        // own field initializers.
        initRenders();

        for (BaseReviewListItemRender render : mRenders) {
            render.setHolder(mHolder);
        }
    }

    @Override
    public int getCount(ReviewWithExtra data) {
        // A review's row count is the sum of the render counts, the same rows getItemDataList
        // creates; e.g. renders reporting 1, 1 and 2 give 4.
        int count = 0;

        for (BaseReviewListItemRender render : mRenders) {
            int c = render.getCount(data);
            count += c;
        }

        return count;
    }

    @Override
    public boolean canHandle(ReviewWithExtra item) {
        // Accepts any non-null review, with no check on its kind.
        return item != null;
    }

    /**
     * Render order is row order: rows from earlier renders sit above rows from later ones within
     * the review.
     */
    protected void initRenders() {
        mRenders = new ArrayList<>();
        mRenders.add(new MPContentItemRender());
        mRenders.add(new ContentItemRender());
        mRenders.add(new ComicsItemRender());
        mRenders.add(new BookItemRender());
        mRenders.add(new QuoteItemRender());
        mRenders.add(new OperatorPanelRender());
        mRenders.add(new LikeAreaItemRender());
        mRenders.add(new CommentItemRender());
        mRenders.add(new CommentMoreItemRender());
        mRenders.add(new ExpandItemRender());
        mRenders.add(new SpaceItemRender());
    }

    @Override
    public List<ReviewItemInfo> getItemDataList(ReviewWithExtra data, int indexOfData) {
        List<ReviewItemInfo> dataList = new ArrayList<>();
        // pos runs across all renders, while the offset set below restarts at 0 for each render.
        int pos = 0;
        for (BaseReviewListItemRender render : mRenders) {
            int count = render.getCount(data);

            for(int i = 0 ; i<count ; i++) {

                ReviewItemInfo itemData = new ReviewItemInfo(mViewTypeStartIndex);
                itemData.setPosForItemAdapter(pos++);
                itemData.setItemAdapter(this);
                itemData.setData(data);
                itemData.setItemType(render.getItemViewType());
                itemData.setOffset(i);
                itemData.setRender(render);
                itemData.setIndexOfData(indexOfData);
                dataList.add(itemData);
            }

        }

        for (ReviewItemInfo info : dataList) {
            // Each row stores the index of the review's last row, e.g. 5 rows store 4; with no
            // rows the loop does nothing.
            info.setItemAdapterCount(dataList.size() -1);
        }
        return dataList;

    }

    @Override
    public View getView(View convertView, ViewGroup parent, int position, LineListComplexAdapter parentAdapter, BaseItemInfo data) {
        final ReviewItemInfo itemData = (ReviewItemInfo) data;
        // The render that created this row in getItemDataList builds its view.
        final View fView = itemData.getRender().getView(convertView, position, data.getData(), itemData);

        //在render中支持Item的onclick事件
        BaseReviewListItemRender render = ((ReviewItemInfo) data).getRender();
        // One render instance serves every row it produced, so this listener is replaced on each
        // bind and its onReviewItemClick reports fView, the view bound last.
        render.setListener(new ItemRenderListener() {
            @Override
            public void onReviewItemClick(int indexOfData) {
                // Header views shift positions, so their count is added to the data index before
                // calling the list's click listener.
                if (mHolder.getMListView() != null && mHolder.getMListView().getOnItemClickListener() != null) {
                    mHolder.getMListView().getOnItemClickListener().onItemClick(mHolder.getMListView() , fView,
                            indexOfData + mHolder.getMListView().getHeaderViewsCount(), 0);
                }
            }

            @Override
            public void onComicThumbClick(ReviewWithExtra reviewWithExtra) {
                if (mListener != null) {
                    mListener.onClickComicContainer(reviewWithExtra);
                }
            }

            @Override
            public void onItemPressStateChange(boolean pressed, IReviewItemViewArea iReviewItemViewArea) {
                // A review spread over several rows shows as several views; all visible ones with
                // the same data are fetched so they mirror the pressed state.
                List<IReviewItemViewArea> iReviewItemViewAreas = parentAdapter.findAllVisibleSameDataView(mHolder.getMListView(), iReviewItemViewArea);

                if (iReviewItemViewAreas != null && !iReviewItemViewAreas.isEmpty()) {
                    for (IReviewItemViewArea viewArea : iReviewItemViewAreas) {
                        // The view that raised the change is skipped; only its siblings are
                        // updated through setPressWithoutNotify.
                        if (viewArea != iReviewItemViewArea)
                        viewArea.setPressWithoutNotify(pressed);
                    }
                }
            }
        });

        // Only the comics render gets a separate container callback, routed to the same Listener
        // method as its thumbnail click.
        if (render instanceof ComicsItemRender) {
            // 微漫画单独添加container 区域点击
            ((ComicsItemRender)render).setOnClickItemContainer(new Function1<ReviewWithExtra, Unit>() {
                @Override
                public Unit invoke(ReviewWithExtra reviewWithExtra) {
                    if (mListener != null) {
                        mListener.onClickComicContainer(reviewWithExtra);
                    }
                    return null;
                }
            });
        }
        // Runs on each getView call while a listener is set, so one review can be reported once
        // per row and again whenever rows are rebound.
        if (mViewExposureListener != null) {
            mViewExposureListener.onReviewShow(itemData.getData());

        }
        return fView;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // 14: the ordinal of COUNT equals the number of real types declared before it.
        return ItemViewType.COUNT.ordinal();
    }
}
