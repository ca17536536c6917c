/*
 * Keeps, for each trail key, the set of book ids that have already used a limited trail, and
 * decides whether another book may start one. On first access the map is loaded from KVTrailList
 * storage for the two known keys. checkCanTrail admits a book that is already recorded, or a new
 * one while the set is below its cap, and then records it and sends an "add" to the book service.
 * getAllTrailKeyValue merges the server's records into the map, saves the merged list, and sends
 * it back when it differs. All members share the unlocked trailMap.
 */
package com.tencent.calvaza.reader.pencil

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.feature.FeatureDoddleModeTrailCount
import com.tencent.calvaza.kvDomain.generate.KVTrailList
import com.tencent.calvaza.model.customize.TrailValue
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import rx.Observable

@StabilityInferred(parameters = 0)
object TrailUseManager {

    const val TAG = "TrailUseManager"
    const val KEY_DODDLE_MODE = "KEY_DODDLE_MODE_TRAIL"
    const val KEY_PDF_TO_EPUB = "KEY_PDF_TO_EPUB_TRAIL"
    const val COMM_RECORD_GET = "get"
    const val COMM_RECORD_ADD = "add"
    const val COMM_RECORD_SET = "set"
    private val trailMap = mutableMapOf<String, MutableSet<String>>()

    fun get(key: String): MutableSet<String> {
        // The empty set returned for a missing key is not stored, so changes to it are lost.
        return trailMap[key] ?: mutableSetOf()
    }

    fun get(key: String, bookId: String): Boolean {
        // Comparing with true turns a missing key into false.
        return trailMap[key]?.contains(bookId) == true
    }

    fun checkCanTrail(key: String, bookId: String): Boolean {
        if (key.isEmpty() || bookId.isEmpty()) {
            return false
        }
        // A book that is already recorded is allowed again and does not use up another slot.
        if (get(key, bookId)) {
            return true
        }
        // Only the doddle key reads its cap from the feature; a failed read and every other key
        // fall back to 3.
        val maxCount = if (key == KEY_DODDLE_MODE) {
            try {
                Features.get<Int>(FeatureDoddleModeTrailCount::class.java).toInt()
            } catch (e: Throwable) {
                3
            }
        } else {
            3
        }
        val count = get(key).size
        // With a cap of 3 and two books recorded, a new book is added and allowed, and a fourth is
        // refused.
        if (count < maxCount) {
            updateData(key, listOf(bookId), true)
            return true
        }
        return false
    }

    init {
        // If reading the first key throws, the second is skipped, and get() then sees an empty set
        // for both.
        try {
            trailMap[KEY_DODDLE_MODE] =
                KVTrailList(KEY_DODDLE_MODE).trailBookIdList.toMutableSet()
            trailMap[KEY_PDF_TO_EPUB] =
                KVTrailList(KEY_PDF_TO_EPUB).trailBookIdList.toMutableSet()
        } catch (e: Throwable) {
            // ignore
        }
        WRLog.log(Log.INFO, TAG, "init $trailMap")
    }

    /**
     * Order is ignored: the lists match when they have the same size and every item of list2 is in
     * list1.
     */
    fun compareLists(list1: List<String>, list2: List<String>): Boolean {
        if (list1.size != list2.size) {
            return false
        }

        val set1 = HashSet(list1)
        for (item in list2) {
            if (!set1.contains(item)) {
                return false
            }
        }

        return true
    }

    fun getAllTrailKeyValue(): Observable<Map<String, TrailValue>> {
        // The side effects run once per emitted map, and only after a caller subscribes.
        return ServiceHolder.bookService().commonRecordGetAll().doOnNext {
            it.keys.forEach { key ->
                it[key]?.let { value ->
                    updateData(key, value.ids ?: listOf())
                    val kvManage = KVTrailList(key)
                    val trailBookIdList = get(key).toMutableList()
                    kvManage.trailBookIdList = trailBookIdList
                    // Local storage keeps the union of local and server ids, so ids are never
                    // dropped here.
                    kvManage.update()
                    //同步过程中数组完全相等就不需要同步了
                    if (!compareLists(trailBookIdList, value.ids ?: listOf())) {
                        // The whole merged list is sent. Errors are swallowed, and nothing waits
                        // for the call to finish.
                        ServiceHolder.bookService()
                            .commonRecordSet(COMM_RECORD_ADD, key, trailBookIdList)
                            .subscribeOn(WRSchedulers.background()).onErrorResumeNext {
                                Observable.empty()
                            }.subscribe()
                    }
                }
            }
        }
    }

    /**
     * Sets only grow, because data is unioned in and nothing is ever removed. With updateNet, only
     * the new data is sent, in the background, and failures are ignored.
     */
    fun updateData(
        key: String,
        data: List<String>,
        updateNet: Boolean = false
    ) {
        val mutableSet = trailMap[key] ?: mutableSetOf()
        mutableSet.addAll(data)
        // Writing the set back stores it for keys that were missing before.
        trailMap[key] = mutableSet

        if (updateNet) {
            ServiceHolder.bookService().commonRecordSet(COMM_RECORD_ADD, key, data)
                .subscribeOn(WRSchedulers.background()).onErrorResumeNext {
                    Observable.empty()
                }.subscribe()
        }
    }
}
