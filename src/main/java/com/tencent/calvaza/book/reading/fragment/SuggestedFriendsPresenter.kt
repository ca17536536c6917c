/*
 * Shows a book's suggested users in pages of three. The first change() call syncs the suggestion
 * list from FriendService and fills wholeList. Later calls only move to the next page, wrapping
 * back to page zero, and fetch nothing new. remove() sends a feedback request and then, whatever
 * its result, drops the user and refills the current page. currentList is one shared mutable list
 * that every call clears and refills, so callers holding it see each update.
 */
package com.tencent.calvaza.book.reading.fragment

import android.util.Log
import com.tencent.calvaza.friendservice.domain.InviteUser
import com.tencent.calvaza.friendservice.domain.SuggestedUserList
import com.tencent.calvaza.friendservice.model.FriendService
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.util.WRLog
import rx.Observable

class SuggestedFriendsPresenter(private val bookId: String) {
    private val wholeList: MutableList<User> = ArrayList()
    private var currentSuggestedFriends: SuggestedUserList? = null
    private var currentPage = 0
    /**
     * Only advanceChangePage increments this here; once it reaches 10, canChange reports false.
     */
    var changeCount = 0
    val currentList: MutableList<User> = ArrayList()

    // Changing is allowed at most 10 times and only while another page remains
    var canChange: Boolean = false
        get() = changeCount < 10 && wholeListSize > (currentPage + 1) * itemCountPerPage

    private val wholeListSize: Int
        get() = wholeList.size

    private fun getPageList(page: Int): List<User> {
        // A page that starts at or past the end yields an empty list; with 7 users, page 2 gives
        // start 6 and end min(9, 7) = 7, so one user.
        if (wholeList.isNotEmpty() && page * itemCountPerPage < wholeList.size) {
            val start = page * itemCountPerPage
            val end = Math.min(start + itemCountPerPage, wholeListSize)
            return wholeList.subList(start, end)
        }
        return emptyList()
    }

    // Moves to the next page, wrapping back to the first one past the end
    private fun advanceChangePage(): Int {
        // With 7 users, moving from page 2 to 3 gives 9 >= 7, so the page resets to 0; the reset
        // is skipped while no synced data is stored.
        currentPage++
        if (currentSuggestedFriends != null
                && currentSuggestedFriends!!.data != null && currentPage * itemCountPerPage >= wholeListSize) {
            currentPage = 0
        }
        // The value returned is the count before the increment; change() ignores it and reads
        // currentPage.
        return changeCount++
    }

    private fun sync(): Observable<SuggestedUserList> {
        // Errors are logged and replaced by a null emission, which skips storing;
        // currentSuggestedFriends then stays null, so the next change() syncs again.
        return WRKotlinService.of(FriendService::class.java).syncSuggestedFriends(bookId)
                .map { suggestedUsers -> storeSuggestedUsers(suggestedUsers) }
                .doOnError { throwable: Throwable -> WRLog.log(Log.ERROR, TAG, "sync error: " + throwable.message) }
                .onErrorResumeNext(Observable.just<SuggestedUserList>(null))
    }

    private fun storeSuggestedUsers(suggestedUsers: SuggestedUserList): SuggestedUserList {
        this.currentSuggestedFriends = suggestedUsers
        val invitedUsers = suggestedUsers.data
        // When data is null the previous wholeList is kept; entries whose user is null are
        // filtered out.
        if (invitedUsers != null) {
            wholeList.clear()
            wholeList.addAll(invitedUsers.map { invitedUser: InviteUser -> invitedUser.user }.
                    filterNotNull())
        }
        return suggestedUsers
    }

    fun change(): Observable<List<User>> {
        // Until a sync has stored a result, the call fetches and shows page 0 without advancing;
        // after that, each call advances one page.
        return (if (currentSuggestedFriends == null) sync() else Observable.fromCallable { this.advanceChangePage() })
                .map {
                    currentList.clear()
                    currentList.addAll(getPageList(currentPage))
                    currentList
                }
    }

    fun remove(user: User): Observable<List<User>> {
        // userVid must be non-null, because the !! throws otherwise; a failed request is replaced
        // with BooleanResult(1), so local removal still happens.
        return WRKotlinService.of(StoreService::class.java).sendFeedBack("reading", 1, user.userVid!!, 0, "", "")
                .doOnError { throwable: Throwable -> WRLog.log(Log.ERROR, TAG, "feedback error: " + throwable.message) }
                .onErrorResumeNext(Observable.just(BooleanResult(1)))
                .map {
                    // Removing shifts later users forward, so the current page is rebuilt from the
                    // shortened list.
                    wholeList.remove(user)
                    currentList.clear()
                    currentList.addAll(getPageList(currentPage))
                    currentList
                }
    }

    companion object {
        private const val TAG = "SuggestedFriendsPresenter"
        const val itemCountPerPage = 3
    }
}
