/*
 * Stores the contributed audio columns returned by the server, first clearing stored columns when
 * the reply holds more than one column or a single column with nonzero type. It then marks and
 * saves each column and logs them. Its list info keeps only the synckey, under an id built from
 * the two classes.
 */
package com.tencent.calvaza.fm.model

import android.util.Log

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog

class ContributionList : ColumnList() {
    override fun handleData(db: SQLiteDatabase, data: List<AudioColumn>) {
        // An empty reply returns before any deletion, so the stored columns stay as they were.
        if (data.isEmpty()) return
        // For example, two columns trigger the wipe, while a single column with type 0 does not.
        if (data.size > 1) {
            WRKotlinService.of<FMService>(FMService::class.java).deleteAllColumn()
        } else if (data[0].type != 0) {
            WRKotlinService.of<FMService>(FMService::class.java).deleteAllColumn()
        }
        for (audioColumn in data) {
            audioColumn.setIsInContribution(true)
            audioColumn.updateOrReplace(db)
        }
        logForAudio(data)
    }

    /**
     * Only the synckey is saved, unlike ColumnReviewList, which also saves hasMore and totalCount.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfo = ReaderManager.getInstance().getListInfo(generateListInfoId())
        listInfo.setSynckey(getSynckey())
        listInfo.updateOrReplace(db)
    }

    private fun logForAudio(list: List<AudioColumn>?) {
        val stringBuilder = StringBuilder()
        if (null == list) {
            stringBuilder.append("column is null")
        } else {
            for (column in list) {
                stringBuilder.append(column.toString())
                stringBuilder.append(" ")
            }
        }
        // Logs at debug level, with each column's toString followed by a space.
        WRLog.log(Log.DEBUG, "ColumnList", "return audio column " + stringBuilder)
    }

    companion object {

        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(AudioColumn::class.java, ContributionList::class.java)
        }
    }
}
