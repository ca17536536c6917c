/*
 * Stores four per-chapter fields in the KVChapter table: two JSON lists (reference titles,
 * underlines) and two Long sync keys. Each field is read lazily into its _real cache on first
 * access. A setter replaces the cache and calls set() on that field's data entry. update copies
 * only the entries whose isSet() is true into a key-to-value map for the inherited update. delete
 * lists the keys of all four fields, whatever their state, so a maintainer adding a field must
 * extend both update and delete.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvDomain.customize.Reference
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate
import com.tencent.calvaza.model.customize.UnderLine

@KVDomainDelegate
abstract class KVChapterDelegate(needLogin: Boolean = true):KVDomain(needLogin) {
    override fun getTableName(): String = "KVChapter"
    /**
     * A null cache means the value has not been loaded or assigned yet. The getters use this to
     * decide whether to go to the store.
     */
    private var referenceBookTitles_real:List<Reference>? = null
    private var underLineSynckey_real:Long? = null
    private var underLines_real:List<UnderLine>? = null
    private var underlineTranslateSynckey_real:Long? = null
         
    private val REFERENCEBOOKTITLESKEY  = "referenceBookTitles"
    private val UNDERLINESKEY  = "underLines"
    private val UNDERLINESYNCKEYKEY  = "underLineSynckey"
    private val UNDERLINETRANSLATESYNCKEYKEY  = "underlineTranslateSynckey"
    /**
     * The same inputBatch is passed on, so the four removals can be grouped with other writes when
     * a batch is given.
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val deleteList = mutableListOf<String>()
        deleteList.add(generateKey( getData(REFERENCEBOOKTITLESKEY).getKeyList()))
        deleteList.add(generateKey( getData(UNDERLINESKEY).getKeyList()))
        deleteList.add(generateKey( getData(UNDERLINESYNCKEYKEY).getKeyList()))
        deleteList.add(generateKey( getData(UNDERLINETRANSLATESYNCKEYKEY).getKeyList()))
        return delete(deleteList,inputBatch)
    } 
    var referenceBookTitles:List<Reference>
        get() {
            if (referenceBookTitles_real == null) {
                // A missing value or a null parse result gives an empty list, and the list is then
                // wrapped by KVMutableList.obtain with this field's name and data entry.
                val list = JSON.parseArray(get(generateKey( getData(REFERENCEBOOKTITLESKEY).getKeyList())) ?: "", Reference::class.java) ?: arrayListOf()
                this.referenceBookTitles_real = KVMutableList.obtain(tableName, REFERENCEBOOKTITLESKEY, getData(REFERENCEBOOKTITLESKEY), list)
            }
            return referenceBookTitles_real!!
        } 
        set(value) {
            this.referenceBookTitles_real = KVMutableList.obtain(tableName, REFERENCEBOOKTITLESKEY, getData(REFERENCEBOOKTITLESKEY), value)
            getData(REFERENCEBOOKTITLESKEY).set()
        }
        
    var underLineSynckey:Long
        get() {
            if (underLineSynckey_real == null) {
                // If nothing is stored, the cache stays null, the getter returns 0, and the next
                // read repeats this lookup.
                this.underLineSynckey_real = get(generateKey( getData(UNDERLINESYNCKEYKEY).getKeyList()), Long::class)
            }
            return underLineSynckey_real ?: 0
        } 
        set(value) {
            this.underLineSynckey_real = value 
            getData(UNDERLINESYNCKEYKEY).set()
        }
        
    var underLines:List<UnderLine>
        get() {
            if (underLines_real == null) {
                val list = JSON.parseArray(get(generateKey( getData(UNDERLINESKEY).getKeyList())) ?: "", UnderLine::class.java) ?: arrayListOf()
                this.underLines_real = KVMutableList.obtain(tableName, UNDERLINESKEY, getData(UNDERLINESKEY), list)
            }
            return underLines_real!!
        } 
        set(value) {
            this.underLines_real = KVMutableList.obtain(tableName, UNDERLINESKEY, getData(UNDERLINESKEY), value)
            getData(UNDERLINESKEY).set()
        }
        
    var underlineTranslateSynckey:Long
        get() {
            if (underlineTranslateSynckey_real == null) {
                // The same rule as underLineSynckey applies: an absent value reads as 0 without
                // being cached. Reading does not mark the entry set, so update skips it until it
                // is assigned.
                this.underlineTranslateSynckey_real = get(generateKey( getData(UNDERLINETRANSLATESYNCKEYKEY).getKeyList()), Long::class)
            }
            return underlineTranslateSynckey_real ?: 0
        } 
        set(value) {
            this.underlineTranslateSynckey_real = value 
            getData(UNDERLINETRANSLATESYNCKEYKEY).set()
        }
        
    /**
     * The getters never call set(), so a field that is only read is left out of this map. Fields
     * written through a setter are stored with their cached value.
     */
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val data = mutableMapOf<String,Any?>()
        if (getData(REFERENCEBOOKTITLESKEY).isSet()){
            data.put(generateKey(getData(REFERENCEBOOKTITLESKEY).getKeyList()), referenceBookTitles_real)
        }
        if (getData(UNDERLINESKEY).isSet()){
            data.put(generateKey(getData(UNDERLINESKEY).getKeyList()), underLines_real)
        }
        if (getData(UNDERLINESYNCKEYKEY).isSet()){
            data.put(generateKey(getData(UNDERLINESYNCKEYKEY).getKeyList()), underLineSynckey_real)
        }
        if (getData(UNDERLINETRANSLATESYNCKEYKEY).isSet()){
            data.put(generateKey(getData(UNDERLINETRANSLATESYNCKEYKEY).getKeyList()), underlineTranslateSynckey_real)
        }
        return update(data,inputBatch)
    }
    
}
