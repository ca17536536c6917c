/*
 * Default shelf operations for a host that binds observables and provides a context. Each
 * operation takes an Observable from the shelf service and passes it to bindObservable, so the
 * result callbacks run through the host. The host then updates its own state through
 * setBookInMyShelf and updateSecretStatus. The quiet variants instead subscribe on the background
 * scheduler, log errors and drop them, and leave host state alone.
 */
package com.tencent.calvaza.util.action

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.ContextProvider
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.home.view.ShelfCommonHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ShelfServiceInterface
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Observable

interface BookShelfAction : ObservableBindAction, ContextProvider {
    /**
     * Adds a book into current user's shelf
     * @param afterAddSuccess after add succ, the callback is called.
     */
    fun addBookIntoShelf(fragment: BaseFragment?, book: Book, type: Int,
                         promptId: String = "",
                         afterAddSuccess: () -> Unit = {},
                         doOnSubscribe: () -> Unit = {}) {
        // The caller's doOnSubscribe hook runs when the bind subscribes. The empty fail callback
        // means a failure here only logs and shows the error toast.
        val observable = getShelfService().addBookToShelf(book, type, true, promptId).doOnSubscribe({ doOnSubscribe() })
        bindAddIntoShelf(observable, afterAddSuccess, {})
    }

    /**
     * Adds [book] into the current user's shelf as a shelf item of type [shelfSort]; [success] runs
     * once the book is in, [fail] when the add is refused or fails (a failure also shows the add
     * error toast).
     */
    fun addBookIntoShelf(fragment: BaseFragment?, book: Book, shelfSort: Int,
                         success: () -> Unit, fail: () -> Unit) {
        // Same bind path as the other overload, but the caller's fail callback is passed through
        // and the promptId is empty.
        bindAddIntoShelf(getShelfService().addBookToShelf(book, shelfSort, true, ""), success, fail)
    }

    /** Binds an add into the shelf: [success] once the book is in, [fail] when it is refused or fails. */
    private fun bindAddIntoShelf(observable: Observable<Boolean>, success: () -> Unit, fail: () -> Unit) {
        // A true result marks the book as in the shelf, syncs the secret flag, then calls success.
        // A false result calls only fail, with no toast. An error logs at level 6, shows the
        // add-error toast, then calls fail.
        bindObservable(observable, { result ->
            if (result) {
                setBookInMyShelf(result)
                // The host's secret status is taken from the account's add-to-shelf secret setting
                // as it stands at the moment of the add.
                updateSecretStatus(AccountSettingManager.getInstance().addToShelfSecret)
                success()
            } else {
                fail()
            }
        }, { throwable ->
            WRLog.log(6, TAG, "add To Shelf failed", throwable)
            Toasts.s(R.string.book_detail_btn_addtoshelf_error)
            fail()
        })
    }

    /**
     * Fire-and-forget add with the third argument set to false. No host state changes. Errors are
     * logged, then replaced with an empty stream, so the subscriber never gets onError.
     */
    fun addBookIntoShelfQuietly(book: Book, type: Int, promptId: String = "") {
        getShelfService()
                .addBookToShelf(book, type, false, promptId)
                .doOnError { throwable ->
                    WRLog.log(6, TAG, "add To Shelf failed", throwable)
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    val isBookInMyShelf: Boolean

    fun updateSecretStatus(secret: Boolean)

    fun setBookInMyShelf(inMyShelf: Boolean)

    fun moveBook(bookId: String, type: Int) {
        // zip emits only once both sources emit. If the shelf-item lookup returns null, the filter
        // drops it and no dialog is shown. Type 1 looks up a lecture item; any other type looks up
        // a book item.
        val observable = Observable.zip(getShelfService().getHomeShelfArchiveBooks(), Observable.fromCallable {
            if (type == 1) getShelfService().getLectureShelfItem(AccountManager.getInstance().currentLoginAccountVid, bookId)
            else getShelfService().getBookShelfItem(AccountManager.getInstance().currentLoginAccountVid, bookId)
        }.filter { it != null }.map { it as ShelfItem }, { archiveBooks, shelfItem -> Pair(archiveBooks, shelfItem.archiveId) })
        // The dialog receives the archive list and the item's current archiveId.
        bindObservable(observable, { data ->
            ShelfCommonHelper.showShelfArchiveChooseDialog(context, data.first, data.second, object : ShelfCommonHelper.ArchiveListener{
                override fun archive(archiveId: Int, archiveName: String) {
                    val bookIds: MutableList<String>
                    val mpIds: MutableList<String>
                    // For type 1 the id goes in the mpIds list; otherwise it goes in bookIds. The
                    // other list is left empty.
                    if (type == 1) {
                        bookIds = arrayListOf()
                        mpIds = mutableListOf(bookId)
                    } else {
                        bookIds = mutableListOf(bookId)
                        mpIds = arrayListOf()
                    }
                    // Archiving runs on the background scheduler. Its errors are logged and
                    // swallowed, and nothing on the host is updated afterwards.
                    getShelfService()
                            .archiveShelf(bookIds, mpIds, archiveId, archiveName)
                            .doOnError { throwable ->
                                WRLog.log(6, TAG, "Error on archive books", throwable)
                            }
                            .subscribeOn(WRSchedulers.background())
                            .onErrorResumeNext(Observable.empty())
                            .subscribe()
                }
            })
        })
    }

    fun removeBookFromShelf(book: Book, type: Int, deleteBook: Boolean = false,
                            toast: Boolean = true,
                            afterRemoveSuccess: () -> Unit = {}) {
        val observable = getShelfService()
                .removeBookFromShelf(book, type, deleteBook)
        // The emitted value is ignored, so any emission marks the book as out of the shelf and
        // runs afterRemoveSuccess.
        bindObservable(observable, { _ ->
            setBookInMyShelf(false)
            if (toast) {
                Toasts.s(R.string.book_remove_from_shelf_succ)
            }
            afterRemoveSuccess()
        })
    }


    private fun getShelfService(): ShelfServiceInterface {
        // The service is fetched from ServiceHolder on each call, not cached.
        return ServiceHolder.shelfService()
    }

    companion object {
        const val TAG: String = "BookShelfAction"
    }
}
