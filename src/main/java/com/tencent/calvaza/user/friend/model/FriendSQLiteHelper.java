/*
 * Reads friend-related users from the local SQLite store using the database handles inherited from
 * UserSQLiteHelper. It can clear the FriendRank table, list stored users, narrow that list to
 * users with a follow relation, and resolve user vids through the User cache.
 */
package com.tencent.calvaza.user.friend.model;

import com.google.common.collect.Lists;
import com.tencent.moai.database.sqlite.SQLiteOpenHelper;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.user.follow.model.FollowSQLiteHelper;
import com.tencent.calvaza.user.model.UserList;
import com.tencent.calvaza.user.model.UserSQLiteHelper;

import java.util.List;

import moai.storage.Cache;

public class FriendSQLiteHelper extends UserSQLiteHelper {
    FriendSQLiteHelper(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    public void clearFriendRanks(){
        getReadableDatabase().delete("FriendRank", "", EMPTY_STRING_ARRAY);
    }

    public List<User> getFriendsList() {
        String sql = "SELECT " + User.getAllQueryFields() + " FROM " +
                "User" + " WHERE " + "User" + ".id != 0";
        // Only rows with id 0 are excluded, so every other stored user is returned whatever its
        // follow flags are.
        return parseUserList(getReadableDatabase().rawQuery(sql, EMPTY_STRING_ARRAY));
    }

    public List<User> getUsersByUserVidsInOrder(List<String> userVids) {
        // Null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if (userVids == null || userVids.isEmpty()) {
            return null;
        }
        // Each vid is turned into an id with User.generateId in input order, and the User cache is
        // then queried with that id list.
        List<Integer> ids = Lists.newArrayListWithCapacity(userVids.size());
        for (String vid : userVids) {
            ids.add(User.generateId(vid));
        }
        return Cache.of(User.class).list(ids, null);
    }

    public List<UserList.FollowSearchItem> getFriendUserList() {
        String sql = "SELECT " + User.getAllQueryFields() + " FROM " + "User" + " WHERE "
                + "User" + ".id != 0"
                + " AND (" + "User" + ".isFollower != 0 OR " + "User" + ".isFollowing != 0)";
        // A row qualifies when either follow flag is non-zero. For example, isFollower 0 with
        // isFollowing 1 is included, but both 0 is not. FollowSQLiteHelper turns the rows into
        // search items.
        return FollowSQLiteHelper.parseFollowUserList(getReadableDatabase().rawQuery(sql, EMPTY_STRING_ARRAY));
    }
}
