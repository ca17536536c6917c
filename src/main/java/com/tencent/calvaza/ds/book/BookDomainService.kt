/*
 * Stores each book's list of `BookOtherType` entries as one JSON string under a per-book LevelDB
 * key. The readers decode that list and pick an entry from it. The update functions read through
 * `getOtherTypes`, map every entry, re-encode the whole list and write it back via
 * `upsertOtherTypes`. Because those updates call the writer extension on a `DataSourceLevelDB`,
 * that receiver also acts as the writer.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.BookRelatedOtherTypesContentKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceLevelDBWriter

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

object BookDomainService {

  private const val TAG = "BookDomainService"

  /**
   * Returns the first entry with either show flag set, or null when the list is missing or none is
   * shown.
   */
  fun DataSourceLevelDB.getShowOtherType(bookId: String): BookOtherType? {
    return getOtherTypes(bookId)?.find {
      it.showType || it.cht2sShowType
    }
  }

  /**
   * Prefers the "epub" entry and otherwise falls back to the first one. The empty check guards
   * `first()`, which throws on an empty list.
   */
  fun DataSourceLevelDB.getTargetOtherType(bookId: String): BookOtherType? {
    val otherTypes = getOtherTypes(bookId) ?: return null
    if (otherTypes.isEmpty()) return null

    return otherTypes.find { it.type == BOOK_OTHER_TYPE_EPUB } ?: otherTypes.first()
  }

  fun DataSourceLevelDB.getEpubOtherType(bookId: String): BookOtherType? {
    return getOtherTypes(bookId)?.find {
      it.type == BOOK_OTHER_TYPE_EPUB
    }
  }

  /**
   * A decode failure is logged and returns null, just like a missing key, so callers cannot tell
   * the two apart.
   */
  fun DataSourceLevelDB.getOtherTypes(bookId: String): List<BookOtherType>? {
    return try {
      getValue(BookRelatedOtherTypesContentKey(bookId), null)?.let {
        KotlinxSerializer.defaultJson.decodeFromString<List<BookOtherType>?>(it)
      }
    } catch (e: Throwable) {
      getLogger().warn(TAG, "getShowOtherType: decode failed", e)
      null
    }
  }

  fun DataSourceLevelDBWriter.upsertOtherTypes(bookId: String, json: String?) {
    val key = BookRelatedOtherTypesContentKey(bookId)
    // A null or empty string deletes the key instead of storing a blank value.
    if (json.isNullOrEmpty()) {
      this.delete(key)
    } else {
      this.put(key, json)
    }
  }

  fun DataSourceLevelDB.updateTranslateStatus(
    bookId: String,
    type: String,
    status: String,
    translateMode: TranslateMode
  ) {
    // When nothing is stored or decoding fails, nothing is written.
    getOtherTypes(bookId)?.let { types ->
      val update = types.map {
        if (it.type == type) {
          it.updateTranslateStatus(status, translateMode)
        } else {
          it
        }
      }

      val encoded = KotlinxSerializer.defaultJson.encodeToString(update)
      upsertOtherTypes(bookId, encoded)
    }
  }

  /**
   * Only one entry ends up shown. For entries epub and pdf, calling (epub, show=false,
   * originType=pdf) hides epub and shows pdf, while show=true shows epub and hides every other
   * entry.
   */
  fun DataSourceLevelDB.updateTypeShow(
    bookId: String,
    type: String,
    show: Boolean,
    originType: String
  ) {
    getOtherTypes(bookId)?.let { types ->
      val update = types.map {
        if (it.type == type) {
          it.updateShowType(show)
        } else if ((show == false) && (it.type == originType)) {
          it.updateShowType(true)
        } else {
          it.updateShowType(false)
        }
      }
      val encoded = KotlinxSerializer.defaultJson.encodeToString(update)
      upsertOtherTypes(bookId, encoded)
    }
  }
}
