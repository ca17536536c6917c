/*
 * Backs a book catalogue screen: it stores a book id, loads that book's info, chapter lists and
 * album info, and reads or writes a play order. The id comes from init, and every loader reads the
 * bookId field when it is called, so init must run before loadData or refreshPlayOrder. Results go
 * out on two LiveData fields, posted from background threads, and on StateFlows for chapters,
 * album info and play order. Writing a play order saves it through AlbumService, then updates the
 * current audio iterator if that iterator is playing the same book or list.
 */
package com.tencent.calvaza.ds.fragment

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.mp.paramBookId
import com.tencent.calvaza.ds.player.AlbumAudioIterable
import com.tencent.calvaza.ds.player.MpTtsIterator
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WHCatalogueViewModel(application: Application) : BaseViewModel(application) {
    private val TAG = "WHCatalogueViewModel"
    private val _book = MutableLiveData<Book>()
    /**
     * Casts the mutable field to LiveData, so observers get a read-only view while only this class
     * posts values.
     */
    val book get() = _book as LiveData<Book>
    private val _bookExtra = MutableLiveData<BookExtra>()
    val bookExtra get() = _bookExtra as LiveData<BookExtra>
    /**
     * Starts as null and stays null until a chapter load succeeds, which lets observers tell "not
     * loaded" apart from an empty list.
     */
    val chapterListFlow = MutableStateFlow<List<Chapter>?>(null)
    val playChapterListFlow = MutableStateFlow<List<Chapter>>(listOf())
    val bookAlbumInfoFlow = MutableStateFlow<AlbumInfo?>(null)
    /**
     * Empty until init is called, and each loader captures whatever value is here at call time.
     */
    private var bookId = ""
    var playListType: PlayListType = PlayListType.tts
    var mpListType: MpListType? = null
    var albumId: String? = null
    /**
     * Holds the id the order was stored under together with the order itself; it stays null until
     * a refresh or update succeeds.
     */
    val playOrder = MutableStateFlow<PlayOrder?>(null)
    var latestPlayTrackId: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Starts three loads that run on their own, so their results can arrive in any order.
     */
    fun loadData() {
        loadBookInfoOnce()
        val id = this.bookId
        getChapterList(id)
        getBookAlbumInfo(id)
    }

    /**
     * In mpList mode with a known list type, the order is keyed by the list's paramBookId and
     * applied only to an MpTtsIterator of that same type. Otherwise it is keyed by bookId. The
     * order is saved first, so if saving throws, neither the iterator nor playOrder changes.
     */
    fun updatePlayOrder(order: Int) {
        if (playListType == PlayListType.mpList) {
            val type = mpListType
            if (type != null) {
                viewModelScope.launch(loginStatusScope.coroutineContext) {
                    try {
                        val id = type.paramBookId
                        AlbumService.setAlbumPlayOrder(id, order)
                        AudioPlayService.getGlobalContext()?.curAudioIter?.let {
                            if (it is MpTtsIterator && it.mpListType == type) {
                                it.order = order
                            }
                        }
                        playOrder.value = PlayOrder(type.paramBookId, order)
                    } catch (e: Throwable) {
                        WRLog.log(4, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", e)
                    }
                }
                // Returning here keeps the order from also being written under bookId.
                return
            }
        }
        // Reached when not in mpList mode, or when mpListType is null.
        val id = bookId
        viewModelScope.launch(loginStatusScope.coroutineContext) {
            try {
                AlbumService.setAlbumPlayOrder(id, order)
                // The running iterator is changed only if its book id matches, so an order saved
                // for this book never changes playback of a different book.
                AudioPlayService.getGlobalContext()?.curAudioIter?.let {
                    if (it is TTSAudioIterator) {
                        if (it.book.bookId == id) {
                            it.order = order
                        }
                    } else if (it is MpTtsIterator) {
                        if (it.bookId == id) {
                            it.order = order
                        }
                    }
                }
                playOrder.value = PlayOrder(id, order)
            } catch (e: Throwable) {
                WRLog.log(4, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", e)
            }
        }
    }

    /**
     * Uses the same save-then-apply pattern as updatePlayOrder, but for an album iterator whose
     * album id matches id.
     */
    private suspend fun setAlbumPlayOrderAndIterable(id: String, order: Int) {
        try {
            AlbumService.setAlbumPlayOrder(id, order)
            AudioPlayService.getGlobalContext()?.curAudioIter?.let {
                if (it is AlbumAudioIterable) {
                    if (it.tracks.album.albumId == id) {
                        it.setOrder(order)
                    }
                }
            }
            playOrder.value = PlayOrder(id, order)
        } catch (e: Throwable) {
            WRLog.log(4, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", e)
        }
    }

    /**
     * Reads the local copy first so cached info can show at once, then asks the network for fresh
     * info.
     */
    fun loadBookInfoOnce() {
        getBookFromLocal(false)
        syncBookInfo()
    }

    fun syncBookInfo() {
        val id = this.bookId
        // The network result itself is ignored; on success, getBookFromLocal(true) reads the book
        // again from the local store.
        WRKotlinService.of<BookService>().getNetworkBookInfo(id)
            .subscribeOn(WRSchedulers.background())
            .subscribe({
                getBookFromLocal(true)
            }) {
                WRLog.log(6, TAG, "load book info failed", it)
            }
    }

    /**
     * afterNetwork only changes the log message on failure.
     */
    fun getBookFromLocal(afterNetwork: Boolean) {
        val id = this.bookId
        WRKotlinService.of<BookService>().getLocalBookInfo(id)
            .subscribeOn(WRSchedulers.background())
            .subscribe({
                // A null result posts nothing, so observers keep the previous book.
                if (it != null) {
                    postBook(it)
                }
            }) {
                WRLog.log(6, TAG, "get book info failed, afterNetwork: $afterNetwork", it)
            }
    }

    /**
     * postValue is needed because callers run on a background scheduler. The extra info is looked
     * up by the bookId field, not by the book argument.
     */
    fun postBook(book: Book) {
        _book.postValue(book)
        val id = this.bookId
        _bookExtra.postValue(WRKotlinService.of<BookService>().getBookExtra(id))
    }

    /**
     * If the load fails or returns null, the coroutine ends and neither flow changes.
     * playChapterListFlow gets the subset that passes the trail filter, and chapterListFlow gets
     * the full list.
     */
    fun getChapterList(id: String) {
        viewModelScope.launch(dispatcher.io) {
            val chapterList = try {
                ReadBookService.getChapterListAfterFilter(id)
            } catch (e: Throwable) {
                WRLog.log(6, TAG, "getChapterList failed", e)
                null
            } ?: return@launch
            val trailFilter = WRKotlinService.of<ChapterService>().filterTrailChapter(WRKotlinService.of<BookService>().getBook(id))
            playChapterListFlow.value = chapterList.filter { chapter ->
                trailFilter.invoke(chapter)
            }
            chapterListFlow.value = chapterList
        }
    }

    /**
     * Uses its own bookId parameter rather than the field. Any failure is logged, and
     * bookAlbumInfoFlow keeps its last value.
     */
    fun getBookAlbumInfo(bookId: String) {
        viewModelScope.launch(loginStatusScope.coroutineContext) {
            try {
                bookAlbumInfoFlow.value = AlbumService.getOrSyncAlbumInfo(bookId)
            } catch (e: Throwable) {
                WRLog.log(4, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", e)
            }
        }
    }

    /**
     * Reads the stored order using the same choice of key as updatePlayOrder, so both methods read
     * and write the same entry.
     */
    fun refreshPlayOrder() {
        if (playListType == PlayListType.mpList) {
            val type = mpListType
            if (type != null) {
                viewModelScope.launch(loginStatusScope.coroutineContext) {
                    try {
                        val order = AlbumService.getAlbumPlayOrder(type.paramBookId)
                        playOrder.value = PlayOrder(type.paramBookId, order)
                    } catch (e: Throwable) {
                        WRLog.log(4, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", e)
                    }
                }
                return
            }
        }
        val id = bookId ?: albumId ?: return
        viewModelScope.launch(loginStatusScope.coroutineContext) {
            try {
                val order = AlbumService.getAlbumPlayOrder(id)
                playOrder.value = PlayOrder(id, order)
            } catch (e: Throwable) {
                WRLog.log(4, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", e)
            }
        }
    }

    /**
     * Only sets the id and triggers no loading.
     */
    fun init(bookId: String) {
        this.bookId = bookId
    }
}
