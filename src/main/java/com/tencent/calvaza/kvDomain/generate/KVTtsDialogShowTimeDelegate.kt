/*
 * Holds the stored TTS dialog state of the KVTtsDialogShowTime table: a silent-playback count and
 * a background-playback tip flag. Both properties load lazily into a _real cache on first read and
 * default to 0 or false when nothing is stored. Setters fill the cache and call set(), so update
 * sends only the assigned fields, while delete passes both keys.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate abstract class KVTtsDialogShowTimeDelegate(needLogin:Boolean = true) : KVDomain(needLogin) {
    override fun getTableName(): String = "KVTtsDialogShowTime"
    
    private val NOSPEAKERPLAYTIMEKEY: String = "noSpeakerPlayTime"
    
    private val PLAYINBGTIPKEY: String = "playInBgTip"
    
    private var noSpeakerPlayTime_real:Int? = null
     /**
     * 静默放音次数
     */
    var noSpeakerPlayTime:Int 
        get() {
             if (noSpeakerPlayTime_real == null) {
                 noSpeakerPlayTime_real = get(generateKey(getData(NOSPEAKERPLAYTIMEKEY).keyList),Int::class)
             }
             return noSpeakerPlayTime_real ?: 0
        }
        set(value){
            noSpeakerPlayTime_real = value
            getData(NOSPEAKERPLAYTIMEKEY).set()
        }
    
    private var playInBgTip_real:Boolean? = null
     /**
     * 后台播放放音提示
     */
    var playInBgTip:Boolean 
        get() {
             if (playInBgTip_real == null) {
                 playInBgTip_real = get(generateKey(getData(PLAYINBGTIPKEY).keyList),Boolean::class)
             }
             // A missing value keeps the cache null, so false is returned and storage is queried
             // again on the next read.
             return playInBgTip_real ?: false
        }
        set(value){
            playInBgTip_real = value
            getData(PLAYINBGTIPKEY).set()
        }
    
    override fun delete(inputBatch: SimpleWriteBatch?):Boolean {
        val keyList = ArrayList<String>()
        keyList.add(generateKey(getData(NOSPEAKERPLAYTIMEKEY).keyList))
        keyList.add(generateKey(getData(PLAYINBGTIPKEY).keyList))
        return delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?):Boolean {
       val kv = mutableMapOf<String, Any?>()
        if(getData(NOSPEAKERPLAYTIMEKEY).isSet()){
            // The cached value is sent directly, not through the getter, so update triggers no
            // storage read.
            kv[generateKey(getData(NOSPEAKERPLAYTIMEKEY).keyList)] = noSpeakerPlayTime_real
        }
        if(getData(PLAYINBGTIPKEY).isSet()){
            kv[generateKey(getData(PLAYINBGTIPKEY).keyList)] = playInBgTip_real
        }
        return update(kv,inputBatch)
    }
}
