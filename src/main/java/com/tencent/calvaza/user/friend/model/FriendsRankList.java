/*
 * Holds a friend ranking list deserialized from JSON, with extra data such as liked and poked user
 * vids, a hint, a share url and a rank-secret flag. Local keyword search runs over the ranked
 * users. search matches each rank's user against a keyword, buckets the hits by match type, sorts
 * each bucket, and concatenates the buckets in a fixed priority. Only the list's synckey is saved
 * to ListInfo, under an id built from the two classes. RankWeek maps an integer week index to an
 * enum value.
 */
package com.tencent.calvaza.user.friend.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.book.ReaderManager;
import com.tencent.calvaza.model.domain.FriendRank;
import com.tencent.calvaza.model.domain.IncrementalDataList;
import com.tencent.calvaza.model.domain.ListInfo;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.user.model.UserSearchItem;
import com.tencent.calvaza.user.model.UserSearchList;

import java.util.Collections;
import java.util.List;

public class FriendsRankList extends IncrementalDataList<FriendRank> implements UserSearchList {

    private String hint;
    private List<String> likeVids;
    private List<User> likeUsers;
    private List<String> pokeVids;
    private List<User> pokedUsers;
    private String shareUrl;
    private List<RankSearchItem> searchList;
    /**
     * Starts at -1 and only changes through setRankSecret.
     */
    private int rankSecret = -1;

    /**
     * The getter and setter both bind the inherited data list to the JSON key "ranking", so rank
     * entries are read from that key.
     */
    @JSONField(name="ranking")
    @Override
    public List<FriendRank> getData() {
        return super.getData();
    }

    @JSONField(name = "ranking")
    @Override
    public void setData(List<FriendRank> data) {
        super.setData(data);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public List<String> getLikeVids() {
        return likeVids;
    }

    public void setLikeVids(List<String> likeVids) {
        this.likeVids = likeVids;
    }

    public List<User> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<User> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<String> getPokeVids() {
        return pokeVids;
    }

    public void setPokeVids(List<String> pokeVids) {
        this.pokeVids = pokeVids;
    }

    public List<User> getPokedUsers() {
        return pokedUsers;
    }

    public void setPokedUsers(List<User> pokedUsers) {
        this.pokedUsers = pokedUsers;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<RankSearchItem> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<RankSearchItem> searchList) {
        this.searchList = searchList;
    }

    public int getRankSecret() {
        return rankSecret;
    }

    public void setRankSecret(int rankSecret) {
        this.rankSecret = rankSecret;
    }

    @Override
    public boolean isContentEmpty(){
        boolean result = super.isContentEmpty();
        if(likeVids != null && !likeVids.isEmpty()){
            result = false;
        }
        return result;
    }

    @Override
    public List<? extends UserSearchItem> search(String keyword) {
        List<FriendRank> ranks = getData();
        if (ranks == null || ranks.isEmpty() || Strings.isNullOrEmpty(keyword)) {
            return null;
        }
        List<RankSearchItem> userName = Lists.newArrayList();
        List<RankSearchItem> userNameLatin = Lists.newArrayList();
        List<RankSearchItem> userRemark = Lists.newArrayList();
        List<RankSearchItem> userRemarkLatin = Lists.newArrayList();
        List<RankSearchItem> userNick = Lists.newArrayList();
        List<RankSearchItem> userNickLatin = Lists.newArrayList();
        // This array is shared across loop iterations and receives the match start and end from
        // UserHelper.matchUser. Each RankSearchItem copies the two ints when it is built, so later
        // iterations do not change earlier items.
        int[] result = new int[2];
        for (FriendRank rank : ranks) {
            UserSearchItem.MatchType matchType = UserHelper.matchUser(rank.getUser(), keyword, result);
            // The switch has no default, so a match type outside these six cases does not add the
            // rank to any bucket.
            switch (matchType) {
                case Name:
                    userName.add(new RankSearchItem(rank, matchType, result[0], result[1]));
                    break;
                case Nick:
                    userNick.add(new RankSearchItem(rank, matchType, result[0], result[1]));
                    break;
                case Remark:
                    userRemark.add(new RankSearchItem(rank, matchType, result[0], result[1]));
                    break;
                case NameLatin:
                    userNameLatin.add(new RankSearchItem(rank, matchType, result[0], result[1]));
                    break;
                case NickLatin:
                    userNickLatin.add(new RankSearchItem(rank, matchType, result[0], result[1]));
                    break;
                case RemarkLatin:
                    userRemarkLatin.add(new RankSearchItem(rank, matchType, result[0], result[1]));
                    break;
            }
        }
        // Each bucket is sorted on its own with RankSearchItem.compareTo. Ordering therefore only
        // applies within a match type, never across types.
        if (!userName.isEmpty()) {
            Collections.sort(userName);
        }
        if (!userNameLatin.isEmpty()) {
            Collections.sort(userNameLatin);
        }
        if (!userRemark.isEmpty()) {
            Collections.sort(userRemark);
        }
        if (!userRemarkLatin.isEmpty()) {
            Collections.sort(userRemarkLatin);
        }
        if (!userNick.isEmpty()) {
            Collections.sort(userNick);
        }
        if (!userNickLatin.isEmpty()) {
            Collections.sort(userNickLatin);
        }
        List<RankSearchItem> friendSearchItems = Lists.newArrayListWithCapacity(userName.size() + userNameLatin.size()
                + userNick.size() + userNickLatin.size());
        // Buckets are appended in priority order: name, latin name, remark, latin remark, nick,
        // latin nick. Any name hit therefore comes before any nick hit, whatever their rank order.
        friendSearchItems.addAll(userName);
        friendSearchItems.addAll(userNameLatin);
        friendSearchItems.addAll(userRemark);
        friendSearchItems.addAll(userRemarkLatin);
        friendSearchItems.addAll(userNick);
        friendSearchItems.addAll(userNickLatin);
        return friendSearchItems;
    }

    /**
     * Wraps a FriendRank as a search result and supplies its user to the base item, so base
     * comparison and highlighting work on that user.
     */
    public static final class RankSearchItem extends UserSearchItem {
        private final FriendRank rank;

        public RankSearchItem(final FriendRank rank, final MatchType matchType, final int start, final int end) {
            super(matchType, start, end);
            this.rank = rank;
        }

        public final FriendRank getRank() {
            return rank;
        }

        @Override
        protected final User getUser() {
            return rank.getUser();
        }

        @Override
        public final int compareTo(final UserSearchItem another) {
            int compareResult = super.compareTo(another);
            if (compareResult == 0 && another instanceof RankSearchItem) {
                // Ties from the base comparison are broken by ascending rank order. For example,
                // two equal matches with rank orders 3 and 1 give 3 - 1 = 2, so the item with rank
                // order 1 sorts first.
                compareResult = rank.getRankOrder() - ((RankSearchItem) another).rank.getRankOrder();
            }
            return compareResult;
        }
    }

    @Override
    protected void handleSaveListInfo(final SQLiteDatabase writableDatabase) {
        // Only the synckey is written back. It goes into the ListInfo record that ReaderManager
        // returns for this list's id, which is then updated or replaced in the given database.
        ListInfo listInfo = ReaderManager.getInstance().getListInfo(generateListInfoId());
        listInfo.setSynckey(getSynckey());
        listInfo.updateOrReplace(writableDatabase);
    }

    public static String generateListInfoId() {
        // The id is derived from the FriendRank and FriendsRankList classes, so every
        // FriendsRankList instance shares the same ListInfo record.
        return generateListInfoId(FriendRank.class, FriendsRankList.class);
    }

    @Override
    protected boolean handleUpdated(final SQLiteDatabase writableDatabase, final List<FriendRank> data) {
        return false;
    }

    public enum RankWeek {
        NONE,
        ThisWeek,
        LastWeek,
        LastTwoWeek;

        static RankWeek[] values = RankWeek.values();

        /**
         * Index 0 gives NONE, 1 ThisWeek, 2 LastWeek and 3 LastTwoWeek. Any other value, such as
         * -1 or 7, also gives LastTwoWeek.
         */
        public static RankWeek from(int week) {
            if (week >= 0 && week < values.length) {
                return values[week];
            }
            return LastTwoWeek;
        }
    }
}
