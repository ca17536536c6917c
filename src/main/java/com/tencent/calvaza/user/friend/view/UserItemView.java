/*
 * Renders the three kinds of row used by the friend list. UserItemView unwraps a
 * UserCollection.UserItem and hands its User to the WRUserItemView base, SectionItemView shows a
 * section header's description, and FriendsCountItemView shows a formatted friend-count line. All
 * three implement FriendItemView's render(Object, ImageFetcher), so an adapter can pass any row
 * object to any of them; each checks the object for null and for its runtime type before drawing.
 */
package com.tencent.calvaza.user.friend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.FooterInfoView;
import com.tencent.calvaza.ui.ListSectionView;
import com.tencent.calvaza.ui.WRUserItemView;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;
import com.tencent.calvaza.user.model.UserCollection;

public class UserItemView extends WRUserItemView implements FriendItemView {

    public UserItemView(final Context context) {
        super(context);
        // AbsListView.LayoutParams lets the view be returned from a list adapter; it spans the
        // full width and its height wraps its content.
        setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.list_item_bg);
    }

    @Override
    public void render(Object item, ImageFetcher imageFetcher) {
        // Only UserItem rows are drawn here; any other object leaves the view unchanged and keeps
        // whatever it showed before.
        if (item != null && item instanceof UserCollection.UserItem) {
            super.render(((UserCollection.UserItem) item).getUser(), imageFetcher);
        }
    }

    /**
     * Header row of the friend list; it shows the SectionItem's description, which falls back to
     * the section's alphabet character when no description was set.
     */
    public static class SectionItemView extends ListSectionView implements FriendItemView {

        public SectionItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SectionItemView(Context context) {
            super(context, false);
        }

        @Override
        public void render(Object item, ImageFetcher imageFetcher) {
            if (item != null && item instanceof UserCollection.BaseItem) {
                setText(((UserCollection.SectionItem) item).getDescription());
            }
        }

        @Override
        public void recycle() {
            // no need implementation
        }
    }

    /**
     * Footer row showing how many friends there are; render expects the count as a Number.
     */
    public static class FriendsCountItemView extends FooterInfoView implements FriendItemView {

        public FriendsCountItemView(Context context) {
            super(context);

        }

        @Override
        public void render(Object item, ImageFetcher imageFetcher) {
            if (item != null && item instanceof Number) {
                // The number's decimal text is substituted into the friends_rank_friends_count
                // format string, so a count of 12 fills the placeholder with "12".
                setTitle(String.format(getResources().getString(
                        R.string.friends_rank_friends_count), String.valueOf(item)));
            }
        }

        @Override
        public void recycle() {
            // no need implementation
        }
    }
}
