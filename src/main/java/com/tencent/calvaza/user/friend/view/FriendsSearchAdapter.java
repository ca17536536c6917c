/*
 * Lists friend search results. Each row shows the friend's display name and avatar. When the match
 * was in a remark or nickname, a second line shows that text with the matched span highlighted.
 * The adapter holds the list set by setData and builds FriendSearchItemView rows, which render
 * each item and forward clicks to the list's item-click listener. Each row owns a
 * CompositeSubscription holding its avatar load. It is cleared on re-render and on recycle, so a
 * reused row drops the previous user's image request.
 */
package com.tencent.calvaza.user.friend.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.a;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.imgloader.AvatarTarget;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.user.model.UserCollection;
import com.tencent.calvaza.user.model.UserSearchItem;
import com.tencent.calvaza.util.WRUIUtil;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class FriendsSearchAdapter extends BaseAdapter {
    private Context mContext;
    private ImageFetcher mImageFetcher;
    /**
     * Null until setData, and getCount reports 0 until then. setData does not notify, so callers
     * must call notifyDataSetChanged themselves.
     */
    private List<UserCollection.FriendSearchItem> mSearchedFriends;

    public static class FriendSearchItemView extends RelativeLayout implements Recyclable {
        /**
         * Six characters long (four escaped characters, a colon and a space), which is why render
         * shifts the match offsets by 6.
         */
        private static final String NICK_PREFIX = "\u5fae\u4fe1\u6635\u79f0: ";
        /**
         * Holds the avatar-load subscription for the user being shown; bindObservable also adds to
         * it.
         */
        private final CompositeSubscription mSubscription;
        protected ImageView mAvatarView;
        private Drawable mDefaultAvatar;
        protected TextView mNameTextView;
        protected TextView mSubNickNameTextView;

        public FriendSearchItemView(Context context) {
            super(context);
            this.mSubscription = new CompositeSubscription();
            LayoutInflater.from(context).inflate(R.layout.search_friends_list_item, this, true);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            setBackgroundResource(R.drawable.list_item_bg);
            int dimension = (int) getResources().getDimension(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal);
            setPadding(dimension, dimension, dimension, dimension);
            this.mAvatarView = (ImageView) findViewById(R.id.search_friend_item_avatar);
            this.mNameTextView = (TextView) findViewById(R.id.search_friend_item_username);
            this.mSubNickNameTextView = (TextView) findViewById(R.id.search_friend_item_nickname);
            // Loaded once and used both as the loading placeholder and as the image after recycle.
            this.mDefaultAvatar = a.c(context, com.tencent.calvaza.aidl.R.drawable.avatar_default_medium);
            this.mAvatarView.setClickable(false);
        }

        protected <T> void bindObservable(Observable<T> observable, Action1<T> action1) {
            this.mSubscription.add(observable.subscribe(action1));
        }

        /**
         * clear unsubscribes any pending avatar load, and the default image is put back, so a
         * reused row does not show the old avatar.
         */
        @Override
        public void recycle() {
            this.mSubscription.clear();
            this.mAvatarView.setImageDrawable(this.mDefaultAvatar);
        }

        public void render(UserCollection.FriendSearchItem friendSearchItem, ImageFetcher imageFetcher) {
            // An item with no user is skipped entirely, and the row keeps its previous text and
            // image.
            if (friendSearchItem != null && friendSearchItem.getUser() != null) {
                User user = friendSearchItem.getUser();
                this.mNameTextView.setText(UserHelper.getUserNameShowForMySelf(user));
                // A name match hides the second line and highlights the span between the matched
                // start and end offsets in the display name.
                if (friendSearchItem.getMatchTypeCategory() == UserSearchItem.MatchCategory.Name) {
                    this.mSubNickNameTextView.setVisibility(8);
                    TextView nameView = this.mNameTextView;
                    nameView.setText(WRUIUtil.highLightMatched(nameView.getContext(), UserHelper.getUserNameShowForMySelf(user), friendSearchItem.getMatchedStart(), friendSearchItem.getMatchedEnd()));
                } else if (friendSearchItem.getMatchTypeCategory() == UserSearchItem.MatchCategory.Remark || friendSearchItem.getMatchTypeCategory() == UserSearchItem.MatchCategory.Nick) {
                    this.mNameTextView.setText(UserHelper.getUserNameShowForMySelf(user));
                    this.mSubNickNameTextView.setVisibility(0);
                    TextView nickNameView = this.mSubNickNameTextView;
                    // Match offsets are shifted by the length of the prefix
                    nickNameView.setText(WRUIUtil.highLightMatched(nickNameView.getContext(), d.a.a.a.a.b(NICK_PREFIX).append(friendSearchItem.getMatchTypeCategory() == UserSearchItem.MatchCategory.Remark ? user.getRemark() : user.getNick()).toString(), friendSearchItem.getMatchedStart() + 6, friendSearchItem.getMatchedEnd() + 6));
                }
                // The previous user's load is cleared before this one starts, so a late image
                // cannot land on a reused row.
                this.mSubscription.clear();
                this.mSubscription.add(imageFetcher.getAvatar(user, new AvatarTarget(this.mAvatarView, this.mDefaultAvatar)));
            }
        }
    }

    public FriendsSearchAdapter(Context context, ImageFetcher imageFetcher) {
        this.mContext = context;
        this.mImageFetcher = imageFetcher;
    }

    protected View createItemView(Context context) {
        return new FriendSearchItemView(this.mContext);
    }

    @Override
    public int getCount() {
        List<UserCollection.FriendSearchItem> list = this.mSearchedFriends;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Uses the user's id, so every item needs a non-null user.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getUser().getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = createItemView(this.mContext);
        }
        final AbsListView absListView = (AbsListView) viewGroup;
        // A new listener is set on each bind so that it captures this row's current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                AbsListView listView = absListView;
                if (listView != null) {
                    listView.getOnItemClickListener().onItemClick(absListView, clickedView, position, 0L);
                }
            }
        });
        renderItemView((FriendSearchItemView) view, position);
        return view;
    }

    protected void renderItemView(FriendSearchItemView friendSearchItemView, int position) {
        friendSearchItemView.render(getItem(position), this.mImageFetcher);
    }

    public void setData(List<UserCollection.FriendSearchItem> list) {
        this.mSearchedFriends = list;
    }

    @Override
    public UserCollection.FriendSearchItem getItem(int position) {
        // Throws if called before setData.
        return this.mSearchedFriends.get(position);
    }
}
