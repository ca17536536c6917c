/*
 * Keeps, per bookId, the friends reading a book and the users recommended for it, both filled by
 * one call to the reading-stat service. updateReadingAndRecommend maps the response into the two
 * static stores. readingFriends and recommendFriends read them back, giving an empty list or n.d()
 * when nothing is held.
 */
package com.tencent.calvaza.readingstat;

import androidx.annotation.NonNull;

import com.tencent.calvaza.model.domain.BookRelatedUser;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.review.model.ReadingList;
import com.tencent.calvaza.util.ServiceExpandKt;
import com.tencent.calvaza.util.WRLog;

import d.c.b.a.m;
import d.c.b.a.n;
import d.c.b.b.c_2;
import d.c.b.b.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class ReadingListeningUsers {
    private static final long EXPIRED_TIME = TimeUnit.HOURS.toMillis(1);
    private static final String TAG = "ReadingListeningUsers";
    private static final c_2<String, n<List<User>>> sRecommendUsers;
    private static final c_2<String, List<User>> sReadingFriends;

    private static <T> n<T> of(c_2<String, n<T>> cache, String key) {
        if (m.a(key)) {
            return n.d();
        }
        n<T> cached = cache.c(key);
        if (cached == null || !cached.b()) {
            return n.d();
        }
        return n.c(cached.a());
    }

    /**
     * Returns a new empty list when m.a(bookId) holds or nothing is stored, so callers never get
     * null.
     */
    public static List<User> readingFriends(String bookId) {
        if (m.a(bookId)) {
            return new ArrayList<>();
        }
        List<User> friends = sReadingFriends.c(bookId);
        if (friends != null) {
            return friends;
        }
        return new ArrayList<>();
    }

    @NonNull
    public static n<List<User>> recommendFriends(String bookId) {
        return of(sRecommendUsers, bookId);
    }

    public static Observable<Boolean> updateReadingAndRecommend(final String bookId) {
        return ServiceExpandKt.readingStatService().BookFriendReadingStat(bookId, 4).map(new Func1<ReadingList, Boolean>() {
            @Override
            public Boolean call(ReadingList readingList) {
                // Only the User of each BookRelatedUser is kept, and both stores are written under
                // the same bookId.
                ArrayList<User> users = new ArrayList<>();
                for (BookRelatedUser user : readingList.getReadingUsers()) {
                    users.add(user.getUser());
                }
                ReadingListeningUsers.sReadingFriends.put(bookId, users);
                ReadingListeningUsers.sRecommendUsers.put(bookId, n.c(readingList.getRecommendUsers()));
                return true;
            }
        }).onErrorReturn(new Func1<Throwable, Boolean>() {
            // Service errors are logged at level 6 and turned into false, so subscribers see a
            // result instead of an error.
            @Override
            public Boolean call(Throwable throwable) {
                WRLog.log(6, ReadingListeningUsers.TAG, "Error updateReadingAndRecommend: " + throwable.toString());
                return false;
            }
        });
    }

    static {
        // Both builders get a(100L), but only the recommend builder gets EXPIRED_TIME through b.
        d_2<Object, Object> builder = d_2.g();
        builder.a(100L);
        builder.b(EXPIRED_TIME, TimeUnit.MILLISECONDS);
        sRecommendUsers = builder.a();
        d_2<Object, Object> friendsBuilder = d_2.g();
        friendsBuilder.a(100L);
        sReadingFriends = friendsBuilder.a();
    }
}
