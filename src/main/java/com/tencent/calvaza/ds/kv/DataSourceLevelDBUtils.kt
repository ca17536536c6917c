/*
 * Extension functions that store typed values in DataSourceLevelDB as strings and read them back.
 * Numbers are written as fixed-length strings with one char per byte, lowest byte first, and are
 * read back by folding those chars into an Int or Long. Floats and doubles travel as their bit
 * patterns. String collections are joined with commas and split lazily on read, and objects
 * round-trip through kotlinx JSON, including a decode, map and merge helper. Reads take an
 * optional snapshot, and the batch helpers call submit only after their block returns.
 */
package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.decodeJson
import com.tencent.calvaza.ds.json.simplePatch
import com.tencent.calvaza.ds.utils.asInt
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Separator used by getSequenceKvValue; writeStringCollection writes the same comma as a literal,
 * so an element that contains a comma comes back as several items.
 */
private const val DELIMITER = ','

/**
 * Runs block only when getValue finds nothing under key, and passes the key through so the block
 * can write it.
 */
fun DataSourceLevelDB.ifAbsent(key: DataSourceLevelDBKey, block: (DataSourceLevelDBKey) -> Unit) {
    if (getValue(key) == null) {
        block(key)
    }
}

/**
 * block fills the batch and submit runs after it returns; if block throws, submit is never
 * reached.
 */
fun DataSourceLevelDB.batch(block: (DataSourceWriteBatch) -> Unit) {
    val batch = createBatch()
    block(batch)
    batch.submit()
}

/**
 * Same order as batch, but hands back whatever block produced once the batch has been submitted.
 */
fun <T> DataSourceLevelDB.batchWithResult(block: (DataSourceWriteBatch) -> T): T {
    val batch = createBatch()
    val result = block(batch)
    batch.submit()
    return result
}

/**
 * Opens no snapshot: block always receives null, the same value the readers here take by default.
 */
fun <T> DataSourceLevelDB.snapshot(block: (DataSourceLevelDBSnapshot?) -> T): T = block(null)


/**
 * Decodes the stored JSON object as [D], maps it with [block] and merges the encoded result
 * into the stored object. Returns false when nothing is stored or [block] returns null.
 */
inline fun <reified D : Any, reified P : Any> DataSourceLevelDB.compareAndSetObjByJson(key: DataSourceLevelDBKey,
                                                                           snapshot: DataSourceLevelDBSnapshot? = null,
                                                                           batch: DataSourceWriteBatch? = null,
                                                                           block: (D) -> P?): Boolean =
        this.getJsonValue(key, snapshot)
                ?.let { jsonValue ->
                    block(KotlinxSerializer.defaultJson.decodeFromJsonElement<D>(jsonValue))?.let { patch ->
                        (batch ?: this).put(key, jsonValue.simplePatch(KotlinxSerializer.defaultJson.encodeToJsonElement(patch)
                                .jsonObject).toString())
                        // Reached only after put; a null from block skips the write and the whole
                        // expression falls through to false.
                        true
                    }
                } ?: false

fun String.getIntKvValue(): Int {
    return this.substring(0, minOf(4, this.length)).foldIndexed(0) { index: Int, acc: Int, char: Char ->
        if (char != '\u0000') {
            acc or (char.code shl (index * 8))
        } else acc
    }
}

/**
 * Null only when the key is absent, because any stored string decodes to some Int.
 */
fun DataSourceLevelDB.getIntValue(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): Int? =
        getValue(key, snapshot)?.getIntKvValue()

fun DataSourceLevelDB.getIntValue(key: DataSourceLevelDBKey, def: Int, snapshot: DataSourceLevelDBSnapshot? = null): Int =
        getValue(key, snapshot)?.getIntKvValue() ?: def

fun DataSourceLevelDB.getFloatValue(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): Float? =
        getValue(key, snapshot)?.getFloatKvValue()

fun DataSourceLevelDB.getFloatValue(key: DataSourceLevelDBKey, def: Float, snapshot: DataSourceLevelDBSnapshot? = null): Float =
        getValue(key, snapshot)?.getFloatKvValue() ?: def

fun DataSourceLevelDB.getLongValue(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): Long? =
        getValue(key, snapshot)?.getLongKvValue()

fun DataSourceLevelDB.getLongValue(key: DataSourceLevelDBKey, def: Long, snapshot: DataSourceLevelDBSnapshot? = null): Long =
        getValue(key, snapshot)?.getLongKvValue() ?: def

fun DataSourceLevelDB.getDoubleValue(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): Double? =
        getValue(key, snapshot)?.getDoubleKvValue()

fun DataSourceLevelDB.getDoubleValue(key: DataSourceLevelDBKey, def: Double, snapshot: DataSourceLevelDBSnapshot? = null): Double =
        getValue(key, snapshot)?.getDoubleKvValue() ?: def

fun DataSourceLevelDB.getBoolValue(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): Boolean? =
        getValue(key, snapshot)?.getBoolKvValue()

fun DataSourceLevelDB.getBoolValue(key: DataSourceLevelDBKey, def: Boolean,
                                   snapshot: DataSourceLevelDBSnapshot? = null): Boolean =
        getValue(key, snapshot)?.getBoolKvValue() ?: def

/**
 * Reinterprets the decoded Int as IEEE float bits, matching Float.getKvValue, which writes
 * toBits().
 */
fun String.getFloatKvValue(): Float = Float.fromBits(getIntKvValue())

fun String.getDoubleKvValue(): Double = Double.fromBits(getLongKvValue())

/**
 * Same fold as getIntKvValue over up to 8 chars, converting to Long before shifting so shifts of
 * 32 to 56 bits stay in range.
 */
fun String.getLongKvValue(): Long =
        this.substring(0, minOf(8, this.length)).foldIndexed(0L) { index: Int, acc: Long, char: Char ->
            if (char != '\u0000') {
                acc or (char.code.toLong() shl (index * 8))
            } else acc
        }

fun String.getBoolKvValue(): Boolean = isNotEmpty() && this[0] != '\u0000'


/**
 * An empty stored string yields one empty element, not an empty sequence.
 */
fun String.getSequenceKvValue(): Sequence<String> = splitToSequence(DELIMITER)

fun DataSourceLevelDB.getStringSequence(key: DataSourceLevelDBKey,
                                        snapshot: DataSourceLevelDBSnapshot? = null): Sequence<String>? =
        getValue(key, snapshot)?.getSequenceKvValue()

/**
 * Falls back to an empty sequence only when the key is missing.
 */
fun DataSourceLevelDB.getStringSequenceNonnull(key: DataSourceLevelDBKey,
                                               snapshot: DataSourceLevelDBSnapshot? = null): Sequence<String> =
        getValue(key, snapshot)?.getSequenceKvValue() ?: emptySequence()

/**
 * Write.
 */
fun Int.getKvValue(): String = CharArray(4) { index: Int ->
    Char((this ushr (8 * index)) and 0xFF)
}.concatToString()

fun DataSourceLevelDBWriter.writeInt(key: DataSourceLevelDBKey, value: Int) = put(key, value.getKvValue())

fun Float.getKvValue(): String = toBits().getKvValue()

fun DataSourceLevelDBWriter.writeFloat(key: DataSourceLevelDBKey, value: Float) = put(key, value.getKvValue())

/**
 * Masking with 0xFF keeps each char in 0 to 255 even for negative values, and the string is always
 * 8 chars long.
 */
fun Long.getKvValue(): String = CharArray(8) { index: Int ->
    Char(((this ushr (8 * index)) and 0xFF).toInt())
}.concatToString()

fun DataSourceLevelDBWriter.writeLong(key: DataSourceLevelDBKey, value: Long) = put(key, value.getKvValue())

fun Double.getKvValue(): String = toBits().getKvValue()

fun DataSourceLevelDBWriter.writeDouble(key: DataSourceLevelDBKey, value: Double) = put(key, value.getKvValue())

/**
 * A single char whose code comes from asInt; getBoolKvValue reads any nonzero first char as true.
 */
fun Boolean.getKvValue(): String = CharArray(1) {
    Char(this.asInt())
}.concatToString()

fun DataSourceLevelDBWriter.writeBool(key: DataSourceLevelDBKey, value: Boolean) = put(key, value.getKvValue())

/**
 * An empty collection stores "", which getStringSequence reads back as one empty string.
 */
fun DataSourceLevelDBWriter.writeStringCollection(key: DataSourceLevelDBKey, value: Collection<String>) = put(key, value.joinToString(","))


/**
 * jsonObject throws when the decoded element is not a JSON object, so only a missing key gives
 * null.
 */
fun DataSourceLevelDB.getJsonValue(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): JsonObject? =
        getValue(key, snapshot)?.let { it.decodeJson().jsonObject }

/**
 * Decodes as T?, so a stored JSON null also returns null, just like a missing key.
 */
inline fun <reified T : Any> DataSourceLevelDB.getValueByJson(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): T? =
        getValue(key, snapshot)?.let { KotlinxSerializer.defaultJson.decodeFromString<T?>(it) }

/**
 * def covers both a missing key and a stored JSON null.
 */
inline fun <reified T : Any> DataSourceLevelDB.getValueByJsonDef(key: DataSourceLevelDBKey, def: T,
                                                                 snapshot: DataSourceLevelDBSnapshot? = null): T =
        getValue(key, snapshot)?.let { KotlinxSerializer.defaultJson.decodeFromString<T?>(it) } ?: def

/**
 * Encodes with the same defaultJson instance the JSON readers here decode with.
 */
inline fun <reified T : Any> DataSourceLevelDBWriter.writeValueByJson(key: DataSourceLevelDBKey, value: T) =
        put(key, KotlinxSerializer.defaultJson.encodeToString(value))
