/*
 * Subclasses FriendService with the same forwarding scheme: each override boxes its arguments and
 * passes them to Utils.invoke together with a fixed index, this, $__methodArray and $__handler,
 * then casts the result. Most results are rx Observables of friend, invite, suggestion and ranking
 * data, alongside the database and SQLite-helper accessors. Most overrides have a super$ bridge
 * that calls the FriendService implementation directly. The indices run from 0 to 17 in the order
 * the methods appear, and clone() again dispatches inline so it can rethrow
 * CloneNotSupportedException.
 */
package moai.proxy;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper;
import com.tencent.calvaza.user.friend.model.FriendService;
import com.tencent.calvaza.user.friend.model.FriendsRankList;
import com.tencent.calvaza.user.friend.model.InviteUser;
import com.tencent.calvaza.user.friend.model.InviteUserList;
import com.tencent.calvaza.user.friend.model.SimpleUserList;
import com.tencent.calvaza.user.friend.model.SuggestedUserList;
import com.tencent.calvaza.user.model.UserCollection;
import com.tencent.calvaza.user.model.UserList;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import rx.Observable;

public final class FriendService_proxy extends FriendService
{

    /**
     * Static table of Method objects, indexed by the integer each override passes; clone() reads
     * entry 3.
     */
    private static Method[] $__methodArray;
    /**
     * Starts as null, and clone() throws IllegalStateException while it stays null.
     */
    private InvocationHandler $__handler = null;

    /**
     * Neither this method nor InviteUsers, SuggestedFriends or recommendFriend has a super$
     * bridge.
     */
    public final Observable<FriendsRankList> FriendsRank(long l, int i)
    {
        // Uses index 0. The long and the int are boxed with Long.valueOf and Integer.valueOf, and
        // the cast to a raw Observable is unchecked, so the FriendsRankList element type is not
        // verified at this point.
        return (Observable)Utils.invoke(0, new Object[] {
            Long.valueOf(l), Integer.valueOf(i)
        }, this, $__methodArray, $__handler);
    }

    public final Observable<InviteUserList> InviteUsers()
    {
        return (Observable)Utils.invoke(1, new Object[0], this, $__methodArray, $__handler);
    }

    public final Observable<SuggestedUserList> SuggestedFriends(String s, String s1)
    {
        return (Observable)Utils.invoke(2, new Object[] {
            s, s1
        }, this, $__methodArray, $__handler);
    }

    public final Object clone()
        throws CloneNotSupportedException
    {
        // Looks up entry 3 directly rather than going through Utils.invoke, which keeps
        // CloneNotSupportedException as a checked exception for callers.
        Method method = $__methodArray[3];
        // Fails fast with IllegalStateException when no handler is set, before the Method is ever
        // used.
        if($__handler == null)
            throw new IllegalStateException();
        try
        {
            // Returns Object here, matching FriendService's clone signature;
            // ChapterMessage_proxy's clone, by contrast, casts to Chapter.
            Object obj = $__handler.invoke(this, method, new Object[0]);
            return obj;
        }
        catch(Throwable throwable)
        {
            // CloneNotSupportedException and RuntimeException are rethrown as they are; any other
            // Throwable, including an Error, is wrapped in a RuntimeException that keeps the
            // original as its cause.
            if(throwable instanceof CloneNotSupportedException)
                throw (CloneNotSupportedException)throwable;
            if(throwable instanceof RuntimeException)
                throw (RuntimeException)throwable;
            else
                throw new RuntimeException("Undefined exception thrown while proxy method invoking.", throwable);
        }
    }

    public final Object super$clone$java_lang_Object()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    public final boolean equals(Object obj)
    {
        return ((Boolean)Utils.invoke(4, new Object[] {
            obj
        }, this, $__methodArray, $__handler)).booleanValue();
    }

    public final boolean super$equals$boolean(Object obj)
    {
        return super.equals(obj);
    }

    public final Observable<UserList> getFriendUserList()
    {
        return (Observable)Utils.invoke(5, new Object[0], this, $__methodArray, $__handler);
    }

    public final Observable<UserList> super$getFriendUserList$rx_Observable()
    {
        return super.getFriendUserList();
    }

    public final SQLiteDatabase getReadableDatabase()
    {
        // The database getters (indices 6 and 10) and getSqliteHelper (index 8) are forwarded like
        // every other call, so even obtaining a SQLiteDatabase goes through the handler.
        return (SQLiteDatabase)Utils.invoke(6, new Object[0], this, $__methodArray, $__handler);
    }

    public final SQLiteDatabase super$getReadableDatabase$com_tencent_moai_database_sqlite_SQLiteDatabase()
    {
        return super.getReadableDatabase();
    }

    public final Observable<SimpleUserList> getRecentContactFriends(int i)
    {
        return (Observable)Utils.invoke(7, new Object[] {
            Integer.valueOf(i)
        }, this, $__methodArray, $__handler);
    }

    public final Observable<SimpleUserList> super$getRecentContactFriends$rx_Observable(int i)
    {
        return super.getRecentContactFriends(i);
    }

    public final WRBookSQLiteHelper getSqliteHelper()
    {
        return (WRBookSQLiteHelper)Utils.invoke(8, new Object[0], this, $__methodArray, $__handler);
    }

    public final WRBookSQLiteHelper super$getSqliteHelper$com_tencent_calvaza_modelComponent_storage_WRBookSQLiteHelper()
    {
        return super.getSqliteHelper();
    }

    public final Observable<UserCollection> getUserCollectionWithPrefers(List<? extends User> list, List<String> list1, String s)
    {
        // The three arguments keep their declaration order in the array: the user list, the string
        // list, then the string.
        return (Observable)Utils.invoke(9, new Object[] {
            list, list1, s
        }, this, $__methodArray, $__handler);
    }

    public final Observable<UserCollection> super$getUserCollectionWithPrefers$rx_Observable(List<? extends User> list, List<String> list1, String s)
    {
        return super.getUserCollectionWithPrefers(list, list1, s);
    }

    public final SQLiteDatabase getWritableDatabase()
    {
        return (SQLiteDatabase)Utils.invoke(10, new Object[0], this, $__methodArray, $__handler);
    }

    public final SQLiteDatabase super$getWritableDatabase$com_tencent_moai_database_sqlite_SQLiteDatabase()
    {
        return super.getWritableDatabase();
    }

    public final int hashCode()
    {
        return ((Integer)Utils.invoke(11, new Object[0], this, $__methodArray, $__handler)).intValue();
    }

    public final int super$hashCode$int()
    {
        return super.hashCode();
    }

    public final Observable<SimpleUserList> recommendFriend(int i, int j)
    {
        // Uses index 12, passing the two ints in order as boxed Integers.
        return (Observable)Utils.invoke(12, new Object[] {
            Integer.valueOf(i), Integer.valueOf(j)
        }, this, $__methodArray, $__handler);
    }

    public final Observable<BooleanResult> sendSuggestedFriendsFeedBack(String s)
    {
        return (Observable)Utils.invoke(13, new Object[] {
            s
        }, this, $__methodArray, $__handler);
    }

    public final Observable<BooleanResult> super$sendSuggestedFriendsFeedBack$rx_Observable(String s)
    {
        return super.sendSuggestedFriendsFeedBack(s);
    }

    public final Observable<Boolean> syncFriendsRankList(boolean flag)
    {
        // The flag is boxed with Boolean.valueOf before it goes into the argument array.
        return (Observable)Utils.invoke(14, new Object[] {
            Boolean.valueOf(flag)
        }, this, $__methodArray, $__handler);
    }

    public final Observable<Boolean> super$syncFriendsRankList$rx_Observable(boolean flag)
    {
        return super.syncFriendsRankList(flag);
    }

    public final Observable<List<InviteUser>> syncInviteUsers()
    {
        return (Observable)Utils.invoke(15, new Object[0], this, $__methodArray, $__handler);
    }

    public final Observable<List<InviteUser>> super$syncInviteUsers$rx_Observable()
    {
        return super.syncInviteUsers();
    }

    public final Observable<SuggestedUserList> syncSuggestedFriends(String s)
    {
        return (Observable)Utils.invoke(16, new Object[] {
            s
        }, this, $__methodArray, $__handler);
    }

    public final Observable<SuggestedUserList> super$syncSuggestedFriends$rx_Observable(String s)
    {
        return super.syncSuggestedFriends(s);
    }

    public final String toString()
    {
        // Uses index 17, the last of the 18 forwarding methods.
        return (String)Utils.invoke(17, new Object[0], this, $__methodArray, $__handler);
    }

    public final String super$toString$java_lang_String()
    {
        return super.toString();
    }

    /**
     * The only constructor; it takes no arguments and leaves $__handler at its null initial value.
     */
    public FriendService_proxy()
    {
    }
}
