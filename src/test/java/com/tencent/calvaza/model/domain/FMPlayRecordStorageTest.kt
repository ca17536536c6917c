package com.tencent.calvaza.model.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A first-commit domain saved and read back: FMPlayRecord makes its table, saves itself with
 * updateOrReplaceAll and fills a new object from a query of its own fields (as FMService does).
 */
@RunWith(RobolectricTestRunner::class)
class FMPlayRecordStorageTest {

    @Test
    fun savedRecordIsReadBackByItsColumnId() {
        val file = RuntimeEnvironment.getApplication().getDatabasePath("fm-play-record.db")
        file.parentFile!!.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        try {
            FMPlayRecord.createTable(db)
            val saved = FMPlayRecord()
            saved.columnId = "FM43_2"
            saved.reviewId = "review-7"
            assertTrue(saved.updateOrReplaceAll(db))

            val read = FMPlayRecord()
            db.rawQuery("SELECT " + FMPlayRecord.getAllQueryFields() + " FROM FMPlayRecord"
                    + " WHERE FMPlayRecord.columnId = ? LIMIT 1", arrayOf("FM43_2")).use {
                assertTrue(it.moveToFirst())
                read.convertFrom(it)
            }

            assertEquals("FM43_2", read.columnId)
            assertEquals("review-7", read.reviewId)
            assertEquals(FMPlayRecord.generateId("FM43_2"), read.id)
        } finally {
            db.close()
        }
    }
}
