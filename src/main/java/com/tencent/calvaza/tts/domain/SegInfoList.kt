/*
 * Holds segments read from an "items" JSON array and merges their sentence ranges into one running
 * position sequence; the database save and update hooks are left empty.
 */
package com.tencent.calvaza.tts.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

import d.c.b.a.w

class SegInfoList : IncrementalDataList<SegInfo>() {

    // Turns each "start-end" sentence range into absolute offsets across all segments
    fun calculateSeg(): List<String> {
        val segList = mutableListOf<String>()
        // Running sum of the lengths of the segments already passed; e.g. after segments of length
        // 100 and 50, both numbers of a third-segment range "3-7" are shifted to give "153-157".
        var offset = 0
        data?.forEach {
            val list = it?.sentences?.map { s ->
                val v = w.a("-").b(s)
                "${v[0].toInt() + offset}" + "-" + "${v[1].toInt() +
                        offset}"
            }
            list?.let {
                segList.addAll(list)
            }
            // Advanced after every segment, even one with no sentences, so later segments keep
            // their positions.
            offset += it.length
        }
        return segList
    }

    @set:JSONField(name = "items")
    @get:JSONField(name = "items")
    override var data: List<SegInfo>? = null

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // do nothing, not need to save
    }

    override var updated: List<SegInfo>? = null

    /**
     * Always returns false without touching the database.
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<SegInfo>): Boolean {
        // do not handle update
        return false
    }
}
