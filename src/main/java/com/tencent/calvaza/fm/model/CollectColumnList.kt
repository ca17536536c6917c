/*
 * Stores a downloaded list of collected columns, marking each one as part of the collection and
 * writing it to the database one at a time.
 */
package com.tencent.calvaza.fm.model

import com.google.common.base.Optional
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.AudioColumn

import moai.storage.Cache

class CollectColumnList : ColumnList() {
    override fun handleData(db: SQLiteDatabase, data: List<AudioColumn>) {
        var remoteUpdate = false
        for (audioColumn in data) {
            audioColumn.setIsInCollectList(true)
            if (!remoteUpdate) {
                val local = Cache.of(AudioColumn::class.java).optional(audioColumn.id) as Optional<AudioColumn>
                if (local.isPresent && local.get().synckey != audioColumn.synckey) {
                    remoteUpdate = true
                }
            }
            // For the one column whose id equals this constant, the star time object is set in
            // place to the largest possible instant before the column is saved.
            if ("FC10003" == audioColumn.columnId) {
                val date = audioColumn.starTime
                date.setTime(Long.MAX_VALUE)
            }
            audioColumn.updateOrReplaceAll(db)
        }
    }
}
