/*
 * Stores and reads JSON records in LevelDB, one LevelJsonType instance per kind of record, with
 * each record kept under a content key and an optional extra key, both built from the type and an
 * id. Reads go through select, which can pass the stored JSON through a modify hook and can merge
 * in the extra data. Writes either overwrite (upsert) or merge into the stored record
 * (upsertByPatch), and both run an update hook with exactly what was written. The suspend
 * overloads take the database from the coroutine context, so a LevelDB must be installed there
 * first.
 */
package com.tencent.calvaza.ds.normalize

import com.tencent.calvaza.ds.album.AlbumInfoIsUpdatePatch
import com.tencent.calvaza.ds.album.AlbumInfoUpdateTime
import com.tencent.calvaza.ds.book.BookDomainService
import com.tencent.calvaza.ds.book.BookInfoOtherTypes
import com.tencent.calvaza.ds.collections.SingleMap
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.decodeJson
import com.tencent.calvaza.ds.json.isNotChange
import com.tencent.calvaza.ds.json.patch
import com.tencent.calvaza.ds.json.simplePatch
import com.tencent.calvaza.ds.json.simplePatchMap
import com.tencent.calvaza.ds.kv.AlbumInfoLastTrackCTimeContentKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceLevelDBKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDBSnapshot
import com.tencent.calvaza.ds.kv.DataSourceLevelDBWriter
import com.tencent.calvaza.ds.kv.JsonTypeLevelDBContentKey
import com.tencent.calvaza.ds.kv.JsonTypeLevelDBExtraKey
import com.tencent.calvaza.ds.kv.getJsonValue
import com.tencent.calvaza.ds.kv.getLongValue
import com.tencent.calvaza.ds.logger
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * for JsonType!(It's JSON Format Inside!)
 */
class LevelJsonType private constructor(
    override val name: String,
    val patchMode: Boolean = false,
    private val modifyAction: LevelLocalModifiedDataAction? = null,
    private val updateAction: LevelLocalUpdateDataAction? = null
) : JsonType {


    /**
     * A record's body and its extra data are stored under separate keys built from this type and
     * the id.
     */
    private fun keyForContent(id: String): DataSourceLevelDBKey = JsonTypeLevelDBContentKey(this, id)
    private fun keyForExtra(id: String): DataSourceLevelDBKey = JsonTypeLevelDBExtraKey(this, id)

    /**
     * Returns null when no extra value is stored; if the stored value decodes to something other
     * than a JSON object, jsonObject throws.
     */
    private fun getExtraData(id: String, db: DataSourceLevelDB, snapshot: DataSourceLevelDBSnapshot? = null): JsonObject? {
        return db.getValue(keyForExtra(id), snapshot)?.decodeJson()?.jsonObject
    }

    /**
     * Same as the non-suspend select, but the database comes from coroutineContext.getLevelDb()
     * instead of a parameter.
     */
    internal suspend fun select(id: String, withExtra: Boolean = false): JsonObject? {
        return select(id, coroutineContext.getLevelDb(), withExtra)
    }

    internal suspend inline fun <reified T> selectObj(id: String): T? {
        return selectObj<T>(id, coroutineContext.getLevelDb())
    }

    internal suspend fun upsert(id: String, value: JsonObject) {
        upsert(id, value, coroutineContext.getLevelDb())
    }

    internal suspend fun upsertByPatch(id: String, value: JsonObject): Boolean {
        return upsertByPatch(id, value, coroutineContext.getLevelDb())
    }

    /**
     * Gives null when no content is stored. Otherwise the modify hook's result replaces the stored
     * JSON, and extra data is merged in only when it is requested and exists. The snapshot is
     * passed to both reads, but not to the modify hook.
     */
    internal fun select(id: String, db: DataSourceLevelDB, withExtra: Boolean = false, snapshot: DataSourceLevelDBSnapshot? = null): JsonObject? {
        //local value format is json
        var json: JsonObject = db.getJsonValue(keyForContent(id), snapshot) ?: return null
        //Check Modify
        modifyAction?.onModify(db, id, json)?.let {
            json = it
        }

        // Without withExtra the extra key is never read.
        if (!withExtra) return json

        // A missing extra value returns the content unchanged rather than adding an empty field.
        val extraData = getExtraData(id, db, snapshot) ?: return json

        //simple patch
        return json.simplePatchMap(SingleMap("_local_extra_data", extraData))
    }

    /**
     * Decodes with the shared default Json instance; null from select (no stored record) gives
     * null without decoding.
     */
    internal inline fun <reified T> selectObj(id: String, db: DataSourceLevelDB, snapshot: DataSourceLevelDBSnapshot? = null): T? {
        return select(id, db, withExtra = false, snapshot = snapshot)?.run {
            KotlinxSerializer.defaultJson.decodeFromJsonElement<T?>(this)
        }
    }


    /**
     * Returns true when something was written and false only when the incoming value is judged
     * unchanged against the stored one. The old value is read from db, while the new one goes to
     * writer.
     */
    internal fun upsertByPatch(id: String, value: JsonObject, db: DataSourceLevelDB, writer: DataSourceLevelDBWriter = db): Boolean {
        val key = keyForContent(id)
        val oldData = db.getJsonValue(key)
        if (oldData == null) {
            writer.put(key, value.toString())
            updateAction?.onUpdate(writer, id, value)
        } else if (!oldData.isNotChange(value)) {
            // Both the stored value and the value given to the update hook are the merged result,
            // not the incoming partial value.
            val newData = oldData.simplePatch(value)
            writer.put(key, newData.toString())
            updateAction?.onUpdate(writer, id, newData)
        } else {
            return false
        }
        return true
    }

    internal inline fun <reified T> upsertByPatch(id: String, value: T, db: DataSourceLevelDB, writer: DataSourceLevelDBWriter = db): Boolean {
        return upsertByPatch(id, KotlinxSerializer.defaultJson.encodeToJsonElement(value).jsonObject, db, writer)
    }

    /**
     * The mode is chosen by the patchMode argument, not the instance property. With false the
     * extra is overwritten; with true it is merged using patch rather than simplePatch, and an
     * unchanged value returns false without writing.
     */
    internal fun updateExtra(id: String, extra: JsonObject, patchMode: Boolean, db: DataSourceLevelDB, writer: DataSourceLevelDBWriter = db): Boolean {
        val key = keyForExtra(id)
        if (!patchMode) {
            writer.put(key, extra.toString())
        } else {
            val old = getExtraData(id, db)
            if (old == null) {
                writer.put(key, extra.toString())
            } else if (!old.isNotChange(extra)) {
                writer.put(key, old.patch(extra).jsonObject.toString())
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Overwrites without reading the old value, so the update hook fires on every call, even when
     * the data is identical.
     */
    internal fun upsert(id: String, value: JsonObject, writer: DataSourceLevelDBWriter) {
        val key = keyForContent(id)
        writer.put(key, value.toString())
        updateAction?.onUpdate(writer, id, value)
    }

    internal inline fun <reified T> upsert(id: String, value: T, writer: DataSourceLevelDBWriter) {
        upsert(id, KotlinxSerializer.defaultJson.encodeToJsonElement(value).jsonObject, writer)
    }

    //Create
    companion object {
        private val JsonTypeAlbum = LevelJsonType("album")
        /**
         * When a last-track time is stored for the id and the record's maxTrackCTime is greater,
         * the read result gets the AlbumInfoIsUpdatePatch(true) fields. For example, stored 100
         * and maxTrackCTime 150 gives the patched copy, while 150 against 150 gives the original.
         * This happens at read time only and is never written back by select.
         */
        private val JsonTypeAlbumInfo = LevelJsonType("albumInfo", modifyAction = object : LevelLocalModifiedDataAction {
            override fun onModify(db: DataSourceLevelDB, id: String, originData: JsonObject): JsonObject {
                db.getLongValue(AlbumInfoLastTrackCTimeContentKey(id))?.let { lastTrackCTime ->
                    if (KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumInfoUpdateTime>(originData).maxTrackCTime > lastTrackCTime) {
                        val patchValue = AlbumInfoIsUpdatePatch(true)
                        logger.debug("JsonTypeAlbumInfo", "onModify: $id is update")
                        return originData.simplePatch(KotlinxSerializer.defaultJson.encodeToJsonElement(patchValue).jsonObject)
                    }
                }
                return originData
            }
        })
        private val JsonTypeAlbumInfoExtra = LevelJsonType("albumInfoExtra", patchMode = true)
        private val JsonTypeTrackInfo = LevelJsonType("trackInfo")
        private val JsonTypeTrackInfoExtra = LevelJsonType("trackInfoExtra", patchMode = true)
        /**
         * After each bookInfo write, decodes the written JSON as BookInfoOtherTypes and records
         * its otherType string, or null, through the same writer, so both writes go to the same
         * place.
         */
        private val JsonTypeBookInfo = LevelJsonType("bookInfo", updateAction = object : LevelLocalUpdateDataAction {
            override fun onUpdate(writer: DataSourceLevelDBWriter, id: String, updateData: JsonObject) {
                val decodeFromJsonElement = KotlinxSerializer.defaultJson.decodeFromJsonElement<BookInfoOtherTypes>(updateData)
                logger.debug("JsonTypeBookInfo", "onUpdate: $id $decodeFromJsonElement upsert")
                with(BookDomainService) { writer.upsertOtherTypes(id, decodeFromJsonElement.otherType?.toString()) }
            }
        })
        private val JsonTypeShelf = LevelJsonType("shelf")
        private val JsonTypeUser = LevelJsonType("user")
        private val JsonTypeBook = LevelJsonType("book")
        private val JsonTypeReview = LevelJsonType("review")
        /**
         * Only these six types can be found by name. Book, bookInfo, shelf and review are
         * reachable only through the getters below.
         */
        private val LEGAL_JSON_TYPES = sequenceOf(
            JsonTypeAlbum,
            JsonTypeAlbumInfo,
            JsonTypeAlbumInfoExtra,
            JsonTypeTrackInfo,
            JsonTypeTrackInfoExtra,
            JsonTypeUser
        ).associateBy { it.name }

        /**
         * An unknown name throws DataSourceException with code 10002 instead of returning null.
         */
        internal fun parseJsonType(name: String): LevelJsonType {
            return LEGAL_JSON_TYPES[name] ?: throw DataSourceException(10002, "wrong type with $name")
        }

        /**
         * These getters expose all ten instances, including the four that parseJsonType rejects.
         */
        val jsonTypeAlbum: LevelJsonType
            get() = JsonTypeAlbum
        val jsonTypeAlbumInfo: LevelJsonType
            get() = JsonTypeAlbumInfo
        val jsonTypeAlbumInfoExtra: LevelJsonType
            get() = JsonTypeAlbumInfoExtra
        val jsonTypeBook: LevelJsonType
            get() = JsonTypeBook
        val jsonTypeBookInfo: LevelJsonType
            get() = JsonTypeBookInfo
        val jsonTypeReview: LevelJsonType
            get() = JsonTypeReview
        val jsonTypeShelf: LevelJsonType
            get() = JsonTypeShelf
        val jsonTypeTrackInfo: LevelJsonType
            get() = JsonTypeTrackInfo
        val jsonTypeTrackInfoExtra: LevelJsonType
            get() = JsonTypeTrackInfoExtra
        val jsonTypeUser: LevelJsonType
            get() = JsonTypeUser
    }
}
