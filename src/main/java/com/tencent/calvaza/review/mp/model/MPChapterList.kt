/*
 * Writes a page of one book's chapters into SQLite and records the paging offset in the book's
 * list-info row. handleData tags each chapter with bookId and a running sequence number before
 * writing it, then saves the offset. clearAll removes the book's chapters through MPListService.
 * bookId must be set first, since a null bookId skips both the delete and the offset save.
 */
package com.tencent.calvaza.review.mp.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

public class MPChapterList() : GlobalListInfo<MpChapter>() {
   public final var bookId: String? = null
   public final var offset: Int = 0

   /**
    * Next sequence number: with localCount 5 and three chapters, seqs 5, 6 and 7 are assigned and
    * localCount ends at 8.
    */
   public final var localCount: Int = 0

   public override var data: List<MpChapter>? = null

   public override var updated: List<MpChapter>? = null


   override fun clearAll(db: SQLiteDatabase) {
      val bookId: String? = this.bookId
      if (bookId != null) {
         WRKotlinService.of(MPListService::class.java)
            .deleteMpChapterByBookId(bookId)
      }
   }

   override fun handleData(db: SQLiteDatabase, data: List<MpChapter>) {
      for (chapter in data) {
         chapter.setBookId(this.bookId)
         chapter.setSeq(this.localCount++)
         chapter.updateOrReplaceAll(db)
      }

      val bookId: String? = this.bookId
      // An offset of 0 leaves the stored list-info offset untouched.
      if (bookId != null && this.offset > 0) {
         val listInfo: ListInfo =
            WRKotlinService
               .of(ListInfoService::class.java)
               .getListInfo(generateListInfoId(bookId))
         val extraData: ListInfoExtraData? = listInfo.getExtraData()

         // Creates extra data when absent so the offset write below has a target.
         listInfo.setExtraData(extraData ?: ListInfoExtraData())
         listInfo.getExtraData().offset = this.offset
         listInfo.updateOrReplace(db)
      }
   }

   override fun handleUpdated(db: SQLiteDatabase, updated: List<MpChapter>): Boolean {
      return false
   }

   public companion object {
      @JvmStatic
      public fun generateListInfoId(bookId: String): String {
         return IncrementalDataList.generateListInfoId(
            MpChapter::class.java, MPChapterList::class.java, bookId
         )
      }
   }
}
