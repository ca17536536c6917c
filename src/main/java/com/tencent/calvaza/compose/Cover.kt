/*
 * Draws a book cover thumbnail in Compose by picking one of three renderers. `BookCover` sizes a
 * box, gives it a 1dp divider-coloured border, and then routes the book. Article or video books go
 * to `MpBookCover`. Imported books whose shelf cover is the default imported asset get a title
 * cover built from the book's own fields. All other books go to `NormalBookCover`. `MpBookCover`
 * and `NormalBookCover` each hold their loaded result in remembered state and fill it from a
 * `LaunchedEffect` under the same key. Until that result arrives, they show a bundled drawable.
 */
package com.tencent.calvaza.compose

import com.tencent.calvaza.R
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.toSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun BookCover(book: Book, width: Dp, height: Dp, size: Covers.Size) {
    Box(modifier = Modifier
        .width(width = width)
        .height(height = height)
        .border(width = 1.dp, color = colorResource(id = com.tencent.qbar.R.color.divider)), contentAlignment = Alignment.TopStart) {

        // Article and penguin-video books take this branch whatever their shelf cover URL is, so
        // the imported-book check below never sees them.
        if (BookHelper.isMPArticleBook(book) || BookHelper.isPenguinVideo(book)) {
            MpBookCover(book)
        } else {
            val cover = ShelfBook.getShelfCover(book)
            // Imported books still using the default cover get a generated title cover instead
            if (BookHelper.isUploadBook(book.bookId) && cover.startsWith("https://covers.example/app/assets/bookcover/book_cover_default_imported_")) {
                // Only title, id and pic are copied here, so `MpCoverView` draws this cover from
                // the book's own title and cover picture.
                MpCoverInner(MPCover().apply {
                    title = book.title
                    bookId = book.bookId
                    pic = book.cover
                })
            } else {
                NormalBookCover(book, cover, size)
            }
        }
    }
}

@Composable
fun MpBookCover(book: Book) {
    // Keyed on `bookId`, so a different book starts again from null and shows the fallback
    // drawable until its own fetch finishes.
    val cover = remember(book.bookId) { mutableStateOf<MPCover?>(null) }
    LaunchedEffect(book.bookId) {
        // A thrown error is only logged, so `cover` stays null and the fallback drawable remains
        // on screen.
        try {
            val ret = withContext(Dispatchers.IO) {
                WRKotlinService.of(OfficialArticleService::class.java).getMpOrVideoCover(book.bookId, BookHelper.isPenguinVideo(book)).toSuspend()
            }
            if (ret != null) {
                cover.value = ret

            } else {
                // A null response still gives a cover: template -1, with the book's cover URL as
                // avatar and its title as name.
                cover.value = MPCover().apply {
                    template = -1
                    avatar = book.cover
                    name = book.title
                }
            }
        } catch (t: Throwable) {
            WRLog.log(Log.ERROR, "MpBookCover", "getArticleCover[${book.bookId}] error: $t")
        }
    }
    val value = cover.value
    when {
        // A cover is used only if avatar, title or pic is non-blank. The name field does not
        // count. For example, the synthetic cover for a book with a blank cover URL has only a
        // name, so it falls through to a drawable.
        value != null && (!value.avatar.isNullOrBlank() || !value.title.isNullOrBlank() || !value.pic.isNullOrBlank()) -> {
            MpCoverInner(value)
        }
        // When there is no usable cover, video books get the generic default cover and all other
        // books get the article drawable.
        book.type == BookHelper.BOOK_PENGUIN_VIDEO -> {
            Image(painter = painterResource(id = R.drawable.bookcover_default_t9), contentDescription = "", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        }
        else -> {
            Image(painter = painterResource(id = R.drawable.wechat_mp_cover), contentDescription = "", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        }
    }
}

@Composable
fun MpCoverInner(mpCover: MPCover) {
    // `factory` creates the view once. `update` runs again whenever `mpCover` changes, so a new
    // cover is pushed into the existing view.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            MpCoverView(context)
        },
        update = {
            it.setMpCover(mpCover)
        },
    )
}

@Composable
fun NormalBookCover(book: Book?, coverUrl: String, size: Covers.Size) {
    // Keyed on `coverUrl`, so a changed URL clears the old bitmap before the new load starts.
    val image = remember(coverUrl) { mutableStateOf<Bitmap?>(null) }
    val context = LocalView.current.context
    LaunchedEffect(coverUrl) {
        // The loader callback writes into state, and that write triggers recomposition.
        // Placeholder callbacks are ignored, so the default drawable below stands in until a
        // bitmap arrives.
        WRImgLoaderFix.getCover(context, coverUrl, size).centerCrop().into(object : BitmapTarget() {
            override fun renderBitmap(bmp: Bitmap) {
                image.value = bmp
            }

            override fun renderPlaceHolder(placeHolder: Drawable?) {
            }
        })
    }
    val value = image.value
    if (value != null) {
       Image(bitmap = value.asImageBitmap(), contentDescription = book?.title ?: "封面", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    } else {
        Image(painter = painterResource(id = R.drawable.bookcover_default_t9), contentDescription = book?.title ?: "封面", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

@Composable
fun BookCover(coverUrl: String, width: Dp, height: Dp, size: Covers.Size) {
    Box(modifier = Modifier
        .width(width)
        .height(height)
        .border(width = 1.dp, color = colorResource(id = com.tencent.qbar.R.color.divider)), contentAlignment = Alignment.TopStart) {
        // There is no book here, so the content description falls back to the fixed label.
        NormalBookCover(null, coverUrl, size)
    }
}
