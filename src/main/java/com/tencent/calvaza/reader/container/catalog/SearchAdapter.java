/*
 * Turns in-book search results into a flat list of section title rows and highlighted excerpt rows
 * for a ListView, plus a trailing load-more row when more results exist. setCursor must run before
 * setData, because convertToUIData resolves each result's chapter, page and anchor title through
 * the cursor. When the load-more row is bound, loadMore fetches further results in the background
 * and rebuilds the rows on the main thread. Colours come from a ColorHolder that updateTheme
 * refreshes before redrawing.
 */
package com.tencent.calvaza.reader.container.catalog;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.calvaza.book.BookService;
import com.tencent.calvaza.book.domain.ContentSearchResult;
import com.tencent.calvaza.book.model.ContentSearchResultList;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.reader.container.readerLayout.ReaderLayout;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.storage.ChapterIndex;
import com.tencent.calvaza.storage.ChapterIndexInterface;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.LoadMoreItemView;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRUIUtil;

import d.c.b.a.m;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 适配书内搜索结果，将其转化为带标题层级的搜索结果列表
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * View type ids are consecutive from 0, as ListView expects, so ITEM_TYPE_COUNT works out to
     * 3.
     */
    private static final int ITEM_TYPE_LOAD_MORE = 0;
    private static final int ITEM_TYPE_TITLE = ITEM_TYPE_LOAD_MORE + 1;
    private static final int ITEM_TYPE_CONTENT = ITEM_TYPE_TITLE + 1;
    private static final int ITEM_TYPE_COUNT = ITEM_TYPE_CONTENT + 1;

    private ColorHolder mColorHolder;

    private Context mContext;
    private LayoutInflater mInflater;

    private String mKeyWord;
    private ContentSearchResultList mContentSearchResultList;

    private WRReaderCursor mCursor;
    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private List<SearchUI> mSearchResultUIData = new ArrayList<>();

    public SearchAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mColorHolder = new ColorHolder(mContext);
    }

    public void setCursor(WRReaderCursor cursor) {
        mCursor = cursor;
    }

    /**
     * Rows are built immediately through mCursor; the keyword and the raw list are kept because
     * loadMore sends both back to the service.
     */
    public void setData(String keyWord, ContentSearchResultList searchResult) {
        mKeyWord = keyWord;
        mContentSearchResultList = searchResult;
        mSearchResultUIData = convertToUIData(searchResult);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // The result list is only dereferenced when rows exist, so a null or empty result gives 0.
        // With 5 rows and hasMore, the count is 6: the extra last position is the load-more row,
        // which has no entry in mSearchResultUIData.
        if (mSearchResultUIData.size() > 0) {
            int count = mSearchResultUIData.size();
            if (mContentSearchResultList.getHasMore()) {
                count++;
            }
            return count;
        }

        return 0;
    }

    @Override
    public SearchUI getItem(int position) {
        // Only data rows may reach here; the load-more position equals the list size and has no
        // SearchUI.
        m.a(position < mSearchResultUIData.size(), "position is out of bound");

        return mSearchResultUIData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position, and only while hasMore, is the load-more row; every other row
        // takes its type from the SearchUI built in convertToUIData.
        if (mContentSearchResultList.getHasMore() && position == getCount() - 1) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return getItem(position).dataType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The load-more view is built fresh rather than recycled, and binding it is what triggers
        // loadMore, so the next page is requested when the list reaches its end.
        if (getItemViewType(position) == ITEM_TYPE_LOAD_MORE) {
            loadMore();
            LoadMoreItemView loadMoreItemView = new LoadMoreItemView(mContext);
            loadMoreItemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.loadmore_item_height)));
            return loadMoreItemView;
        } else if (getItemViewType(position) == ITEM_TYPE_TITLE) {
            ViewHolderForTitle holder;
            if (null == convertView) {
                holder = new ViewHolderForTitle();
                convertView = mInflater.inflate(R.layout.bookmark_list_section_title, parent, false);
                holder.bookmarkName = convertView.findViewById(R.id.bookmark_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderForTitle) convertView.getTag();
            }

            SearchUI item = getItem(position);
            String title;
            // For EPUB books the title row shows only the anchor title; other books format the
            // chapter sequence and title through a string resource.
            if (mCursor.isEPub()) {
                title = String.format("%s", item.chapterTitle);
            } else {
                title = String.format(mInflater.getContext().getResources().getString(R.string.bookmark_section_title),
                        item.chapterIdx, item.chapterTitle);
            }
            holder.bookmarkName.setText(title);
            holder.bookmarkName.setTextColor(mColorHolder.mTitleTextColor);
        } else {
            ViewHolderForContent holder;
            if (null == convertView) {
                holder = new ViewHolderForContent();
                convertView = mInflater.inflate(R.layout.bookmark_list_abstract, parent, false);
                holder.abstractTextView = convertView.findViewById(R.id.bookmark_abstract);
                holder.abstractTextView.setLines(2);
                holder.dividerView = convertView.findViewById(R.id.item_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderForContent) convertView.getTag();
            }

            SearchUI searchUI = getItem(position);
            ContentSearchResult searchResult = searchUI.contentSearchResult;

            // 由于 TextView 高度自适应，需要限制最长字数
            int maxIndexOfKeyword = getMaxIndexOfKeyword(holder.abstractTextView, parent);
            String abs = searchResult.getAbs();
            int absTherapeuticPosition = searchResult.getAbsLocation();
            // Example: if the keyword starts at 50 and maxIndexOfKeyword is 20, the first 30
            // characters are dropped and the highlight starts at 20, inside the two visible lines.
            // The second check keeps the substring start within the excerpt.
            if (absTherapeuticPosition > maxIndexOfKeyword && absTherapeuticPosition - maxIndexOfKeyword <= abs.length()) {
                abs = abs.substring(absTherapeuticPosition - maxIndexOfKeyword);
                absTherapeuticPosition = maxIndexOfKeyword;
            }

            holder.abstractTextView.setTextColor(mColorHolder.mAbstractTextColor);
            // Highlights the span from the keyword start to start plus keyword length, using the
            // theme's highlight colour.
            SpannableString spannableString = WRUIUtil.highLightMatched(mContext, abs, absTherapeuticPosition,
                    absTherapeuticPosition + searchResult.getKeywordLength(), mColorHolder.mSearchHighLightColor, 0);
            holder.abstractTextView.setText(spannableString);

            UIUtil.setBackgroundKeepingPadding(convertView, mColorHolder.mItemBgRes);
            // The divider is hidden on the last row of a section, so a title row or the list end
            // follows without a line.
            if (isLastItemInSection(position)) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.dividerView.setBackgroundResource(mColorHolder.mDividerBgRes);
            }
        }
        return convertView;
    }

    /**
     * -1 means not yet measured; the value is computed on the first content row and reused for
     * every later row.
     */
    private int mCachedMaxIndexOfKeyword = -1;

    private int getMaxIndexOfKeyword(TextView textView, ViewGroup root) {
        if (mCachedMaxIndexOfKeyword < 0) {
            // One CJK glyph's width is the unit, so width / charWidth estimates how many
            // characters fit on a line.
            int charWidth = (int) textView.getPaint().measureText("测");
            int width = root.getMeasuredWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            // Before layout the parent can report no width, so the screen width minus the catalog
            // spacing is used instead, capped at the portrait maximum unless in landscape.
            if (width <= 0) {
                width = UIUtil.DeviceInfo.getDeviceScreenWidth() - ReaderLayout.CATALOG_SPACING_MIN;
                if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    width = Math.min(width, ReaderLayout.CATALOG_MAX_WIDTH_WHEN_PORTRAIT);
                }
                width -= textView.getPaddingLeft() + textView.getPaddingRight();
            }

            // Example: a 600px width with 30px glyphs gives 20 + 3 = 23 characters allowed before
            // the keyword.
            mCachedMaxIndexOfKeyword = width / charWidth + 3;
        }
        return mCachedMaxIndexOfKeyword;
    }

    private static class ViewHolderForTitle {
        WRTextView bookmarkName;
    }

    private static class ViewHolderForContent {
        TextView abstractTextView;
        View dividerView;
    }

    // 根据 mContentSearchResultList 的数据， 构建带有层级的 SearchUI 作为搜索列表的数据
    private List<SearchUI> convertToUIData(ContentSearchResultList searchResults) {
        List<SearchUI> result = new ArrayList<>();

        // A null list or null data yields no rows rather than an error.
        if (searchResults == null || searchResults.getData() == null) {
            return result;
        }

        List<ContentSearchResult> rawData = searchResults.getData();
        WRReaderCursor cursor = mCursor;

        // Because the previous title starts as null, the equals test fails for the first kept
        // result, so it always opens a section.
        int preChapterUid = -1;
        String preAnchorTitle = null;
        // 利用 rawData，一次性循环处理完所有数据
        for (ContentSearchResult searchResult : rawData) {
            int chapterUid = searchResult.getChapterUid();
            ChapterIndexInterface chapterIndex = cursor.getChapterIndex(chapterUid);
            // Results whose chapter the cursor cannot resolve are skipped and produce no row.
            if (null == chapterIndex) {
                continue;
            }

            int chapterIdx = chapterIndex.getSequence();
            // 将当前搜索结果的 location 转化为 pagePosition
            int pagePosition = cursor.getPageWithChapterAtPosition(BookPosition.create(chapterUid, searchResult.getLocation()));

            // 将 pagePosition 转化为 anchorTitle
            String anchorTitle = chapterIndex.getAnchorTitle(cursor.getCharPosRangeInPage(pagePosition));

            // 当有新的 chapter 或者新的 anchorTitle，则自动创建一个新的标题
            if (preChapterUid != chapterUid || !anchorTitle.equals(preAnchorTitle)) {
                // Title rows carry no search result. Results in chapters A, A, B become: title A,
                // content, content, title B, content.
                result.add(new SearchUI(ITEM_TYPE_TITLE, anchorTitle, chapterIdx, null));
                preChapterUid = chapterUid;
                preAnchorTitle = anchorTitle;
            }

            // 再插入一条搜索结果
            result.add(new SearchUI(ITEM_TYPE_CONTENT, anchorTitle, chapterIdx, searchResult));
        }
        return result;
    }

    public void updateTheme(int theme) {
        // Only colours change, so notifyDataSetChanged rebinds the visible rows without rebuilding
        // the data.
        mColorHolder.updateTheme(mContext, theme);

        notifyDataSetChanged();
    }

    private boolean isLastItemInSection(int position) {
        // If the next position is the load-more row, its type is load-more rather than title, so
        // the last data row before it keeps its divider.
        return (position == getCount() - 1) || (getItemViewType(position + 1 ) == ITEM_TYPE_TITLE);
    }

    private void loadMore() {
        // The current result list is sent along with the book id and keyword; the response is
        // observed on the main thread because it updates adapter state.
        WRKotlinService.of(BookService.class).contentSearchLoadMore(mCursor.getBookId(), mKeyWord
                        , mContentSearchResultList.getData())
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ContentSearchResultList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast is shown, and the existing rows stay unchanged.
                        Toasts.INSTANCE.s("获取失败");
                    }

                    @Override
                    public void onNext(ContentSearchResultList contentSearchResultList) {
                        // The response replaces the stored list outright, and the rows are rebuilt
                        // from it alone rather than appended.
                        mContentSearchResultList = contentSearchResultList;
                        mSearchResultUIData = convertToUIData(mContentSearchResultList);

                        notifyDataSetChanged();
                    }
                });
    }
}
