/*
 * Declares the stored fields of an app-update record (task id, finish flag, path, url, notice
 * texts and settings, version data and package size) on top of KVDomain's storage calls. Each
 * property keeps a private nullable cache plus a per-field set flag obtained through getData with
 * that field's key name. Reads load from storage through get only while the cache is empty and the
 * field has not been set. Writes only touch the cache and the flag until update is called, which
 * sends just the set fields. delete removes every field's key whether or not it was set.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVAppUpdateFileDelegate(needLogin: Boolean = true) : KVDomain
(needLogin = needLogin) {

    // The table name is supplied to KVDomain through this override and is fixed for every instance
    // of this delegate.
    override fun getTableName(): String = "KVAppUpdateFile"

    // The read goes to storage only while taskIdReal is null and the flag is unset. Once assigned,
    // the cached value is returned, even if it was null. For example, after taskId = null the
    // getter returns null without reading the stored value.
    public var taskId: Long?
        get() {
            if (taskIdReal == null && !getData(TASKIDKEY).isSet()) {
                // A missing stored value leaves the cache null, so the next read queries storage
                // again until a value is found or the field is set.
                taskIdReal = get(generateKey(getData(TASKIDKEY).keyList), Long::class) as Long?
            }
            return taskIdReal
        }
        set(value) {
            // The setter does not write to storage. The value waits in the cache until update()
            // picks it up because the flag is now set.
            taskIdReal = value
            getData(TASKIDKEY).set()
        }
    // This is the cache behind taskId, and update() saves it exactly as it stands, including null.
    private var taskIdReal: Long? = null

    // The remaining properties repeat the taskId pattern with their own cache, key name and stored
    // type.
    public var isFinished: Boolean?
        get() {
            if (isFinishedReal == null && !getData(ISFINISHEDKEY).isSet()) {
                isFinishedReal = get(generateKey(getData(ISFINISHEDKEY).keyList), Boolean::class) as Boolean?
            }
            return isFinishedReal
        }
        set(value) {
            isFinishedReal = value
            getData(ISFINISHEDKEY).set()
        }
    private var isFinishedReal: Boolean? = null

    public var path: String?
        get() {
            if (pathReal == null && !getData(PATHKEY).isSet()) {
                pathReal = get(generateKey(getData(PATHKEY).keyList), String::class) as String?
            }
            return pathReal
        }
        set(value) {
            pathReal = value
            getData(PATHKEY).set()
        }
    private var pathReal: String? = null

    public var url: String?
        get() {
            if (urlReal == null && !getData(URLKEY).isSet()) {
                urlReal = get(generateKey(getData(URLKEY).keyList), String::class) as String?
            }
            return urlReal
        }
        set(value) {
            urlReal = value
            getData(URLKEY).set()
        }
    private var urlReal: String? = null

    public var noticeTitle: String?
        get() {
            if (noticeTitleReal == null && !getData(NOTICETITLEKEY).isSet()) {
                noticeTitleReal = get(generateKey(getData(NOTICETITLEKEY).keyList), String::class) as String?
            }
            return noticeTitleReal
        }
        set(value) {
            noticeTitleReal = value
            getData(NOTICETITLEKEY).set()
        }
    private var noticeTitleReal: String? = null

    public var noticeWord: String?
        get() {
            if (noticeWordReal == null && !getData(NOTICEWORDKEY).isSet()) {
                noticeWordReal = get(generateKey(getData(NOTICEWORDKEY).keyList), String::class) as String?
            }
            return noticeWordReal
        }
        set(value) {
            noticeWordReal = value
            getData(NOTICEWORDKEY).set()
        }
    private var noticeWordReal: String? = null

    // The stored value is read back as Int, so the type passed to get must match the type used
    // when it was saved.
    public var versionCode: Int?
        get() {
            if (versionCodeReal == null && !getData(VERSIONCODEKEY).isSet()) {
                versionCodeReal = get(generateKey(getData(VERSIONCODEKEY).keyList), Int::class) as Int?
            }
            return versionCodeReal
        }
        set(value) {
            versionCodeReal = value
            getData(VERSIONCODEKEY).set()
        }
    private var versionCodeReal: Int? = null

    public var packageSize: Long?
        get() {
            if (packageSizeReal == null && !getData(PACKAGESIZEKEY).isSet()) {
                packageSizeReal = get(generateKey(getData(PACKAGESIZEKEY).keyList), Long::class) as Long?
            }
            return packageSizeReal
        }
        set(value) {
            packageSizeReal = value
            getData(PACKAGESIZEKEY).set()
        }
    private var packageSizeReal: Long? = null

    public var versionName: String?
        get() {
            if (versionNameReal == null && !getData(VERSIONNAMEKEY).isSet()) {
                versionNameReal = get(generateKey(getData(VERSIONNAMEKEY).keyList), String::class) as String?
            }
            return versionNameReal
        }
        set(value) {
            versionNameReal = value
            getData(VERSIONNAMEKEY).set()
        }
    private var versionNameReal: String? = null

    public var noticeInterval: Int?
        get() {
            if (noticeIntervalReal == null && !getData(NOTICEINTERVALKEY).isSet()) {
                noticeIntervalReal = get(generateKey(getData(NOTICEINTERVALKEY).keyList), Int::class) as Int?
            }
            return noticeIntervalReal
        }
        set(value) {
            noticeIntervalReal = value
            getData(NOTICEINTERVALKEY).set()
        }
    private var noticeIntervalReal: Int? = null

    public var noticeType: Int?
        get() {
            if (noticeTypeReal == null && !getData(NOTICETYPEKEY).isSet()) {
                noticeTypeReal = get(generateKey(getData(NOTICETYPEKEY).keyList), Int::class) as Int?
            }
            return noticeTypeReal
        }
        set(value) {
            noticeTypeReal = value
            getData(NOTICETYPEKEY).set()
        }
    private var noticeTypeReal: Int? = null

    // These names are passed to getData by the getter, setter, update and delete of the same
    // field, so all four refer to one key. Renaming a constant moves that field to a different
    // stored key.
    private val TASKIDKEY = "taskId"

    private val ISFINISHEDKEY = "isFinished"

    private val PATHKEY = "path"

    private val URLKEY = "url"

    private val NOTICETITLEKEY = "noticeTitle"

    private val NOTICEWORDKEY = "noticeWord"

    private val VERSIONCODEKEY = "versionCode"

    private val PACKAGESIZEKEY = "packageSize"

    private val VERSIONNAMEKEY = "versionName"

    private val NOTICEINTERVALKEY = "noticeInterval"

    private val NOTICETYPEKEY = "noticeType"

    // The key list is built for all eleven fields without checking the set flags, then handed to
    // the inherited delete together with the optional batch. The result is whatever that call
    // returns.
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = ArrayList<String>()
        keyList.add(generateKey(getData(TASKIDKEY).keyList))
        keyList.add(generateKey(getData(ISFINISHEDKEY).keyList))
        keyList.add(generateKey(getData(PATHKEY).keyList))
        keyList.add(generateKey(getData(URLKEY).keyList))
        keyList.add(generateKey(getData(NOTICETITLEKEY).keyList))
        keyList.add(generateKey(getData(NOTICEWORDKEY).keyList))
        keyList.add(generateKey(getData(VERSIONCODEKEY).keyList))
        keyList.add(generateKey(getData(PACKAGESIZEKEY).keyList))
        keyList.add(generateKey(getData(VERSIONNAMEKEY).keyList))
        keyList.add(generateKey(getData(NOTICEINTERVALKEY).keyList))
        keyList.add(generateKey(getData(NOTICETYPEKEY).keyList))
        return delete(keyList, inputBatch)
    }

    // Only fields whose flag is set go into the map, so untouched fields keep their stored values.
    // A field set to null is still included, with a null value. LinkedHashMap keeps the entries in
    // the order the fields are declared.
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val saveMap = LinkedHashMap<String, Any?>()
        if (getData(TASKIDKEY).isSet()) {
            saveMap.put(generateKey(getData(TASKIDKEY).keyList), taskIdReal)
        }
        if (getData(ISFINISHEDKEY).isSet()) {
            saveMap.put(generateKey(getData(ISFINISHEDKEY).keyList), isFinishedReal)
        }
        if (getData(PATHKEY).isSet()) {
            saveMap.put(generateKey(getData(PATHKEY).keyList), pathReal)
        }
        if (getData(URLKEY).isSet()) {
            saveMap.put(generateKey(getData(URLKEY).keyList), urlReal)
        }
        if (getData(NOTICETITLEKEY).isSet()) {
            saveMap.put(generateKey(getData(NOTICETITLEKEY).keyList), noticeTitleReal)
        }
        if (getData(NOTICEWORDKEY).isSet()) {
            saveMap.put(generateKey(getData(NOTICEWORDKEY).keyList), noticeWordReal)
        }
        if (getData(VERSIONCODEKEY).isSet()) {
            saveMap.put(generateKey(getData(VERSIONCODEKEY).keyList), versionCodeReal)
        }
        if (getData(PACKAGESIZEKEY).isSet()) {
            saveMap.put(generateKey(getData(PACKAGESIZEKEY).keyList), packageSizeReal)
        }
        if (getData(VERSIONNAMEKEY).isSet()) {
            saveMap.put(generateKey(getData(VERSIONNAMEKEY).keyList), versionNameReal)
        }
        if (getData(NOTICEINTERVALKEY).isSet()) {
            saveMap.put(generateKey(getData(NOTICEINTERVALKEY).keyList), noticeIntervalReal)
        }
        if (getData(NOTICETYPEKEY).isSet()) {
            saveMap.put(generateKey(getData(NOTICETYPEKEY).keyList), noticeTypeReal)
        }
        // An empty map is still passed on when nothing was set, and the outcome depends on the
        // inherited update.
        return update(saveMap, inputBatch)
    }
}
