/*
 * Adapts a UserCollection to a sectioned ListView with a SectionIndexer, passing counts, items and
 * section lookups to the collection. Every lookup treats a position equal to the collection's
 * count as a friend-count row with its own view type. Views are built by view type and then filled
 * through FriendItemView.render. Only user rows are enabled, and they forward clicks to the list's
 * item-click listener.
 */
package com.tencent.calvaza.user.friend.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.tencent.calvaza.ui.imgloader.ImageFetcher;
import com.tencent.calvaza.user.model.UserCollection;

public class FriendsListAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * A placeholder with zero sections. It lets the adapter work before setData and after
     * setData(null) without null checks.
     */
    private static final UserCollection EMPTY_COLLECTION = new UserCollection(new UserCollection.SectionItem[0], null, 0);
    /**
     * Android needs view types below getViewTypeCount, which is ITEM_TYPE_COUNT + 1, so
     * ITEM_TYPE_COUNT is the one extra id left free for the count row.
     */
    private static final int FRIEND_COUNT_ITEM_TYPE = UserCollection.BaseItem.ITEM_TYPE_COUNT;
    private Context mContext;
    private UserCollection mFriendCollection;
    private ImageFetcher mImageFetcher;

    public FriendsListAdapter(Context context, ImageFetcher imageFetcher) {
        this.mContext = context;
        this.mFriendCollection = EMPTY_COLLECTION;
        this.mImageFetcher = imageFetcher;
    }

    /**
     * A row ends its section when it is the last row or the next row is a section header. With a
     * count of 5, position 4 returns true at once, while position 2 returns true only if row 3 is
     * ITEM_TYPE_SECTION.
     */
    private boolean isLastItemInSection(int position) {
        int nextPosition = position + 1;
        if (nextPosition == this.mFriendCollection.getCount()) {
            return true;
        }
        if (position == this.mFriendCollection.getCount()) {
            return false;
        }
        return getItemViewType(nextPosition) == UserCollection.BaseItem.ITEM_TYPE_SECTION;
    }

    private boolean isLastItemOfAllFriends(int position) {
        return position + 1 == this.mFriendCollection.getCount();
    }

    protected View createItemView(Context context, int viewType) {
        if (viewType == FRIEND_COUNT_ITEM_TYPE) {
            return new UserItemView.FriendsCountItemView(this.mContext);
        }
        if (viewType == UserCollection.BaseItem.ITEM_TYPE_SECTION) {
            return new UserItemView.SectionItemView(this.mContext);
        }
        return new UserItemView(this.mContext);
    }

    @Override
    public int getCount() {
        return this.mFriendCollection.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The friend-count row's item is the boxed total from getFriendCount, not a collection
        // item.
        if (position == this.mFriendCollection.getCount()) {
            return Integer.valueOf(this.mFriendCollection.getFriendCount());
        }
        return this.mFriendCollection.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == this.mFriendCollection.getCount()) {
            return FRIEND_COUNT_ITEM_TYPE;
        }
        return this.mFriendCollection.getItem(position).getType();
    }

    @Override
    public int getPositionForSection(int section) {
        return this.mFriendCollection.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return this.mFriendCollection.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return this.mFriendCollection.getSections();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(position);
        // A recycled view is reused as it is. ListView passes back only a view of the same type,
        // so the casts below match.
        if (view == null) {
            view = createItemView(this.mContext, itemViewType);
        }
        // Section headers learn whether they are the first row in the list.
        if (itemViewType == UserCollection.BaseItem.ITEM_TYPE_SECTION) {
            ((UserItemView.SectionItemView) view).setFirst(position == 0);
        }
        final AbsListView absListView = (AbsListView) viewGroup;
        // Clicks go to the list's OnItemClickListener with this row's position and an id of 0,
        // matching getItemId.
        if (isEnabled(position)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (absListView != null && absListView.getOnItemClickListener() != null) {
                        absListView.getOnItemClickListener().onItemClick(absListView, clickedView, position, 0L);
                    }
                }
            });
        }
        // Every row view is cast to FriendItemView here, so each class that createItemView builds
        // must implement it.
        renderItemView((FriendItemView) view, position);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return UserCollection.BaseItem.ITEM_TYPE_COUNT + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == this.mFriendCollection.getCount()) {
            return false;
        }
        return this.mFriendCollection.getItem(position).getType() == UserCollection.BaseItem.ITEM_TYPE_USER;
    }

    protected void renderItemView(FriendItemView friendItemView, int position) {
        friendItemView.render(getItem(position), this.mImageFetcher);
    }

    /**
     * notifyDataSetChanged makes the list ask again for counts and views.
     */
    public void setData(UserCollection userCollection) {
        if (userCollection == null) {
            this.mFriendCollection = EMPTY_COLLECTION;
        } else {
            this.mFriendCollection = userCollection;
        }
        notifyDataSetChanged();
    }
}
