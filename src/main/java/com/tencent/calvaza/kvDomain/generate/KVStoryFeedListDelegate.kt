/*
 * Keeps a story feed's state in a key-value store as nine lazily loaded properties, each tied to a
 * key name and a nullable cache field. A getter reads its key through get only while its cache is
 * null and falls back to an empty list, an empty string or zero. A setter only fills the cache and
 * calls set() on that key's data. update then writes the marked fields as one map, so values
 * assigned without a later update are not stored. delete removes all nine keys whether or not they
 * were read or set.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVStoryFeedListDelegate(cacheable: Boolean = true) : KVDomain(cacheable) {

   /**
    * Key names: getData turns each one into a data entry, and generateKey turns that entry's key
    * list into the key used by get, update and delete.
    */
   private val REVIEWIDLISTKEY = "reviewIds"
   private val SIDKEY = "sid"
   private val KKSEARCHIDKEY = "kkSearchId"
   private val KKOFFSETKEY = "kkOffset"
   private val KKSETTIMESTAMPKEY = "kkSetTimestamp"
   private val KKEXPANDKEY = "kkExpand"
   private val LASTREADREVIEWIDKEY = "lastReadReviewId"
   private val REVIEWFEEDOFFSETKEY = "reviewFeedOffset"
   private val KKCONSUMEOFFSETKEY = "kkConsumeOffset"

   /**
    * Null means not loaded yet: the getter fills it on first read, and the setter replaces it with
    * the value that update later writes.
    */
   private var reviewIdList_real: List<String>? = null

   private var sid_real: Long? = null

   private var kkSearchId_real: String? = null

   private var kkOffset_real: Long? = null

   private var kkSetTimestamp_real: Long? = null

   private var kkExpand_real: String? = null

   private var lastReadReviewId_real: String? = null

   private var reviewFeedOffset_real: Int? = null

   private var kkConsumeOffset_real: Int? = null

   /**
    * Passes all nine keys and the batch to the base delete in one call and returns its result; the
    * cache fields are left as they are.
    */
   override fun delete(batch: SimpleWriteBatch?): Boolean {
       val keys = mutableListOf<String>()
       keys.add(generateKey(getData(REVIEWIDLISTKEY).getKeyList()))
       keys.add(generateKey(getData(SIDKEY).getKeyList()))
       keys.add(generateKey(getData(KKSEARCHIDKEY).getKeyList()))
       keys.add(generateKey(getData(KKOFFSETKEY).getKeyList()))
       keys.add(generateKey(getData(KKSETTIMESTAMPKEY).getKeyList()))
       keys.add(generateKey(getData(KKEXPANDKEY).getKeyList()))
       keys.add(generateKey(getData(LASTREADREVIEWIDKEY).getKeyList()))
       keys.add(generateKey(getData(REVIEWFEEDOFFSETKEY).getKeyList()))
       keys.add(generateKey(getData(KKCONSUMEOFFSETKEY).getKeyList()))
       return delete(keys, batch)
   }

   var reviewIdList: List<String>
       get() {
           if (reviewIdList_real == null) {
               // A missing value is passed as an empty string. If parsing gives null, the cache
               // stays null and the next read queries storage again.
               reviewIdList_real = JSON.parseArray(get(generateKey(getData(REVIEWIDLISTKEY).getKeyList())) ?: "", 
                       String::class.java)
           }
           // Returns a new empty list when nothing is cached, so changes made to that list are not
           // kept.
           return reviewIdList_real ?: ArrayList()
       }
       set(value) {
           // Only caches the value and marks the key; nothing reaches storage until update runs.
           reviewIdList_real = value
           getData(REVIEWIDLISTKEY).set()
       }

   var sid: Long
       get() {
           if (sid_real == null) {
               // Queried once; a value found in storage stays cached until the setter replaces it.
               sid_real = get(generateKey(getData(SIDKEY).getKeyList()),
                       Long::class)
           }
           // Gives zero when nothing is stored; the cache stays null, so each read of a missing
           // key queries storage again.
           return sid_real ?: 0
       }
       set(value) {
           sid_real = value
           getData(SIDKEY).set()
       }

   var kkSearchId: String
       get() {
           if (kkSearchId_real == null) {
               kkSearchId_real = get(generateKey(getData(KKSEARCHIDKEY).getKeyList()),
                       String::class)
           }
           // Gives an empty string when nothing is stored, and repeats the lookup on each read the
           // same way sid does.
           return kkSearchId_real ?: ""
       }
       set(value) {
           kkSearchId_real = value
           getData(KKSEARCHIDKEY).set()
       }

   var kkOffset: Long
       get() {
           if (kkOffset_real == null) {
               kkOffset_real = get(generateKey(getData(KKOFFSETKEY).getKeyList()),
                       Long::class)
           }
           return kkOffset_real ?: 0
       }
       set(value) {
           kkOffset_real = value
           getData(KKOFFSETKEY).set()
       }

   var kkSetTimestamp: Long
       get() {
           if (kkSetTimestamp_real == null) {
               kkSetTimestamp_real = get(generateKey(getData(KKSETTIMESTAMPKEY).getKeyList()),
                       Long::class)
           }
           return kkSetTimestamp_real ?: 0
       }
       set(value) {
           kkSetTimestamp_real = value
           getData(KKSETTIMESTAMPKEY).set()
       }

   var kkExpand: String
       get() {
           if (kkExpand_real == null) {
               kkExpand_real = get(generateKey(getData(KKEXPANDKEY).getKeyList()),
                       String::class)
           }
           return kkExpand_real ?: ""
       }
       set(value) {
           kkExpand_real = value
           getData(KKEXPANDKEY).set()
       }

   var lastReadReviewId: String
       get() {
           if (lastReadReviewId_real == null) {
               lastReadReviewId_real = get(generateKey(getData(LASTREADREVIEWIDKEY).getKeyList()),
                       String::class)
           }
           return lastReadReviewId_real ?: ""
       }
       set(value) {
           lastReadReviewId_real = value
           getData(LASTREADREVIEWIDKEY).set()
       }

   var reviewFeedOffset: Int
       get() {
           if (reviewFeedOffset_real == null) {
               reviewFeedOffset_real = get(generateKey(getData(REVIEWFEEDOFFSETKEY).getKeyList()),
                       Int::class)
           }
           return reviewFeedOffset_real ?: 0
       }
       set(value) {
           reviewFeedOffset_real = value
           getData(REVIEWFEEDOFFSETKEY).set()
       }

   var kkConsumeOffset: Int
       get() {
           if (kkConsumeOffset_real == null) {
               kkConsumeOffset_real = get(generateKey(getData(KKCONSUMEOFFSETKEY).getKeyList()),
                       Int::class)
           }
           return kkConsumeOffset_real ?: 0
       }
       set(value) {
           kkConsumeOffset_real = value
           getData(KKCONSUMEOFFSETKEY).set()
       }

   /**
    * Builds a map of only the keys a setter has marked. Each setter stores a non-null value before
    * it marks its key, which the !! relies on. Example: after sid = 5 and kkOffset = 10, the map
    * holds just those two keys and the other stored values are not touched.
    */
   public override fun update(batch: SimpleWriteBatch?): Boolean {
       val data = mutableMapOf<String, Any>()
       if (getData(REVIEWIDLISTKEY).isSet) {
           data.put(generateKey(getData(REVIEWIDLISTKEY).getKeyList()), reviewIdList_real!!)
       }
       if (getData(SIDKEY).isSet) {
           data.put(generateKey(getData(SIDKEY).getKeyList()), sid_real!!)
       }
       if (getData(KKSEARCHIDKEY).isSet) {
           data.put(generateKey(getData(KKSEARCHIDKEY).getKeyList()), kkSearchId_real!!)
       }
       if (getData(KKOFFSETKEY).isSet) {
           data.put(generateKey(getData(KKOFFSETKEY).getKeyList()), kkOffset_real!!)
       }
       if (getData(KKSETTIMESTAMPKEY).isSet) {
           data.put(generateKey(getData(KKSETTIMESTAMPKEY).getKeyList()), kkSetTimestamp_real!!)
       }
       if (getData(KKEXPANDKEY).isSet) {
           data.put(generateKey(getData(KKEXPANDKEY).getKeyList()), kkExpand_real!!)
       }
       if (getData(LASTREADREVIEWIDKEY).isSet) {
           data.put(generateKey(getData(LASTREADREVIEWIDKEY).getKeyList()), lastReadReviewId_real!!)
       }
       if (getData(REVIEWFEEDOFFSETKEY).isSet) {
           data.put(generateKey(getData(REVIEWFEEDOFFSETKEY).getKeyList()), reviewFeedOffset_real!!)
       }
       if (getData(KKCONSUMEOFFSETKEY).isSet) {
           data.put(generateKey(getData(KKCONSUMEOFFSETKEY).getKeyList()), kkConsumeOffset_real!!)
       }
       // Hands the map and batch to the base update and returns its result, even when the map is
       // empty.
       return update(data, batch)
   }

}
