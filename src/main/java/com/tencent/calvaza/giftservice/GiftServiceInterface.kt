/*
 * Declares the gift-detail and promote-deletion operations that GiftService implements, plus
 * private Cursor helpers that walk rows starting from the first. Each helper does nothing on an
 * empty cursor.
 */
package com.tencent.calvaza.giftservice

import android.database.Cursor

import com.tencent.calvaza.model.domain.PresentDetail

import rx.Observable

interface GiftServiceInterface {
    fun deletePromoteByBookId(bookId : String)
    fun deleteMobileSyncPromote()
    fun getGiftDetailFromDB(giftId:String) : PresentDetail?
    fun loadGiftDetail(giftId: String) : Observable<PresentDetail>
    /**
     * Calls moveLoop with the cursor once for each row.
     */
    private fun Cursor.moveAndLoop(moveLoop:(Cursor)->Unit){
        if (this.moveToFirst()){
            do {
                moveLoop(this)
            }while (this.moveToNext())
        }
    }
    private fun Cursor.loop(block: () -> Unit){
        if (moveToFirst()){
            do {
                block()
            }while (moveToNext())
        }
    }
    /**
     * The inner moveToFirst() call resolves to Cursor's own no-argument method, not to this
     * extension, so it does not recurse. The block runs only when a first row exists.
     */
    private fun Cursor.moveToFirst(block: () -> Unit){
        if (moveToFirst()){
            block()
        }
    }
    /**
     * Passes a zero-based row index; for example, a cursor with 3 rows yields 0, 1 and 2.
     */
    private fun Cursor.loopIndex(block: (index:Int) -> Unit){
        var index = 0
        if (moveToFirst()){
            do {
                block(index++)
            }while (moveToNext())
        }
    }

}
