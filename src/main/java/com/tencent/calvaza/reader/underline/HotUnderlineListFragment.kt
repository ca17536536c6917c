/*
 * Shows a book's popular underlined passages as a Compose list, built from the view model's book
 * and entry states. When opened with a bestMarkContentId of zero or more, it scrolls to the
 * matching entry and highlights that entry's underline row. Each list entry may add a header row,
 * an underline row, or both. Tapping an underline reports the click, returns its bookmark id under
 * CLICK_BOOKMARK_ID with RESULT_OK, and closes the page.
 */
package com.tencent.calvaza.reader.underline

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.fragment.app.viewModels
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.reader.underline.view.header
import com.tencent.calvaza.reader.underline.view.underlineItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default -1 fails the >= 0 check in PageContent, so no initial scroll is attempted.
 */
class HotUnderlineListFragment(private val bookId: String, private val bestMarkContentId: Int = -1) : ComposeFragment() {
    private val viewModel by viewModels<HotUnderlineListViewModel>()
    override fun onCreateView(): View? {
        // The view model gets the book id before the base class builds the compose view.
        viewModel.init(bookId)
        return super.onCreateView()
    }

    @SuppressLint("CoroutineCreationDuringComposition")
    @Composable
    override fun PageContent() {
        val book by viewModel.book.collectAsState()
        val bestMarkContentList = viewModel.bestMarkContentList.collectAsState()
        val lazyListState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        // Scroll to the entry the list was opened for
        if (bestMarkContentId >= 0 && bestMarkContentList.value.isNotEmpty()){
            // The effect is only composed once the list is non-empty, and the search matches
            // either the header's or the item's id. A match at position 0 or a miss (-1) fails the
            // index > 0 check, so the list stays at the top.
            LaunchedEffect(key1 = bestMarkContentList){
                withContext(Dispatchers.IO){
                    scope.launch {
                        val index = bestMarkContentList.value.indexOfFirst {
                            it.header?.bestMarkContentId == bestMarkContentId || it.item?.bestMarkContentId == bestMarkContentId
                        }
                        if (index > 0){
                            lazyListState.scrollToItem(index, 0)
                        }
                    }
                }
            }
        }
        // The title wraps the book title in 《》 once the book is loaded; while book is null, only
        // the generic label shows.
        LazyColumnWithBottomBar(if (book != null) "《${book?.title}》热门划线" else "热门划线", {
            popBackStack()
        }, state = { lazyListState }) {
            bestMarkContentList.value.forEachIndexed { index, reviewHotUnderlineContent ->
                val last = bestMarkContentList.value.getOrNull(index + 1)
                reviewHotUnderlineContent.header?.let {
                    item {
                        header(data = it)
                    }
                }
                reviewHotUnderlineContent.item?.let {
                    item {
                        // Exposure is reported from inside the row's composable content, so it
                        // fires each time that row is composed.
                        BusLog.Underline.underlineExposure.report("book_id:${bookId}&bookmark_id:${it.bookmarkId}")
                        underlineItem(
                            data = it,
                            dataNext = last?.item,
                            modifier = Modifier.clickable {
                                BusLog.Underline.underlineClick.report("book_id:${bookId}&bookmark_id:${it.bookmarkId}")
                                val result = HashMap<String, Any>()
                                result[CLICK_BOOKMARK_ID] = it.bookmarkId
                                setFragmentResult(Activity.RESULT_OK, result)
                                popBackStack()
                            },
                            highLight = it.bestMarkContentId == bestMarkContentId
                        )
                    }
                }
            }
        }

    }

    companion object {
        const val CLICK_BOOKMARK_ID = "click_bookmark_id"
    }

}
