/*
 * Wraps kotlinx.serialization's JSON tree with helpers that all go through the shared
 * KotlinxSerializer.defaultJson instance: decoding and encoding, typed reads of primitives, change
 * detection, merging and compact log strings. Change detection walks arrays index by index, but
 * for objects it checks only the keys of the newer value. patch merges nested objects recursively,
 * while simplePatch only overwrites top-level keys. The print helpers show nested containers as
 * size tags plus at most five entries, so large payloads stay short in logs.
 */
package com.tencent.calvaza.ds.json

import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.atMost
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.serializer

val EMPTY_JSON_OBJ = JsonObject(emptyMap())

val EMPTY_JSON_OBJ_STR = EMPTY_JSON_OBJ.toString()

val EMPTY_JSON_ARRAY = JsonArray(emptyList())

inline fun <reified T> JsonElement.decode(): T = KotlinxSerializer.defaultJson.decodeFromJsonElement(serializer(), this)

inline fun <reified T> String.decode(): T = KotlinxSerializer.defaultJson.decodeFromString(serializer(), this)

fun String.decodeJson(): JsonElement = KotlinxSerializer.defaultJson.parseToJsonElement(this)

inline fun <reified T> T.encodeJson(): JsonElement = KotlinxSerializer.defaultJson.encodeToJsonElement(serializer(), this)

inline fun <reified T> T.encodeJsonString(): String = KotlinxSerializer.defaultJson.encodeToString(serializer(), this)

/**
 * The Nonnull readers cast directly, so a null or non-primitive element throws, and so does a
 * primitive of the wrong kind; the Nullable readers return null in those cases instead.
 */
val JsonElement?.booleanNonnull: Boolean
    get() = (this as JsonPrimitive).boolean

val JsonElement?.booleanNullable: Boolean?
    get() = (this as? JsonPrimitive)?.booleanOrNull

val JsonElement?.doubleNonnull: Double
    get() = (this as JsonPrimitive).double

val JsonElement?.doubleNullable: Double?
    get() = (this as? JsonPrimitive)?.doubleOrNull

val JsonElement?.intNonnull: Int
    get() = (this as JsonPrimitive).int

val JsonElement?.intNullable: Int?
    get() = (this as? JsonPrimitive)?.intOrNull

fun getJson(map: HashMap<String, JsonElement>): JsonObject = JsonObject(map)

val ArrayList<JsonElement>.json: JsonArray
    get() = JsonArray(this)

val JsonElement?.longNonnull: Long
    get() = (this as JsonPrimitive).long

val JsonElement?.longNullable: Long?
    get() = (this as? JsonPrimitive)?.longOrNull

val JsonElement?.stringNonnull: String
    get() = (this as JsonPrimitive).content

val JsonElement?.stringNullable: String?
    get() = (this as? JsonPrimitive)?.contentOrNull

/**
 * Arrays match only with equal size and every index matching; nested objects at an index may still
 * have extra keys on this side.
 */
fun JsonArray.isArrayNotChange(other: JsonArray): Boolean {
    if (this.size != other.size) return false
    val count = this.size
    for (index in 0 until count) {
        if (!this[index].isElementNotChange(other[index])) return false
    }
    return true
}

// 判断两个 Element 是没有更新
// JsonNull 与 null 视为同一个值
fun JsonElement?.isElementNotChange(other: JsonElement): Boolean {
    // null 用 JsonNull 代替
    if (this == null) return other == JsonNull
    // Nested objects and arrays recurse; primitives use equals, so the number 1 and the string "1"
    // count as a change.
    return when (other) {
        is JsonObject -> this is JsonObject && isNotChange(other)
        is JsonArray -> this is JsonArray && isArrayNotChange(other)
        else -> this == other
    }
}

// JsonObject 旧的值满足当前值, 则视为没有更新
fun JsonObject.isNotChange(other: JsonObject): Boolean {
    // Keys present only in this are ignored, so {a:1,b:2} against {a:1} is unchanged; a key
    // missing here reads as null and matches only JsonNull.
    for ((key, value) in other) {
        if (!this[key].isElementNotChange(value)) {
            return false
        }
    }
    return true
}

fun String.jsonTo(element: JsonElement): JsonObject {
    return JsonObject(
        mapOf(
            this to element
        )
    )
}

private fun JsonArray.limitSimpleString(): String {
    return joinToString(",", limit = 5) { it.simpleString() }
}

/**
 * Any failure, including malformed text, is logged together with the input text and yields null
 * rather than throwing.
 */
fun String.parseJson(): JsonElement? =
    try {
        decodeJson()
    } catch (e: Throwable) {
        logger.warn(TAG, "parseJson: failed $this", e)
        null
    }

// 递归 patch "patch" 到 "this"
fun JsonElement.patch(patch: JsonElement): JsonElement {
    // If either side is not an object, the patch replaces the value wholesale, so arrays are
    // replaced, not merged.
    if (this !is JsonObject || patch !is JsonObject) return patch
    val mergedKeys = hashSetOf<String>()
    mergedKeys.addAll(keys)
    mergedKeys.addAll(patch.keys)
    // The result covers the union of both key sets; a HashSet is used, so key order is not kept.
    return JsonObject(mergedKeys.associateWith { key ->
        val oldVal = this[key]
        val newVal = patch[key]
        when {
            oldVal == null -> newVal ?: JsonNull
            // When both sides hold the key, it recurses: {a:{x:1,y:2}} patched with {a:{y:3}}
            // gives {a:{x:1,y:3}}, while an explicit JsonNull in the patch replaces the old value.
            newVal != null -> oldVal.patch(newVal)
            else -> oldVal
        }
    })
}

/**
 * A null patch returns this unchanged; any other value is encoded first, and properties encoded as
 * null will overwrite.
 */
inline fun <reified T> JsonElement.patchObj(patch: T?): JsonElement = patch?.let { patch(it.encodeJson()) } ?: this

// 非递归的 patch "patch" 到 "this"，相当于 "this" + "patch"
fun JsonObject.simplePatch(patch: JsonObject): JsonObject {
    // An empty patch returns the same instance. Otherwise whole top-level values are replaced:
    // {a:{x:1}} plus {a:{y:2}} gives {a:{y:2}}.
    if (patch.isEmpty()) return this
    val merged = HashMap(this).apply { putAll(patch) }
    return JsonObject(merged)
}

fun JsonObject.simplePatchMap(patch: Map<String, JsonElement>): JsonObject {
    if (patch.isEmpty()) return this
    val merged = HashMap(this).apply { putAll(patch) }
    return JsonObject(merged)
}

/**
 * jsonObject throws if T does not encode to a JSON object.
 */
inline fun <reified T> JsonObject.simplePatchObj(patch: T?): JsonObject = patch?.let { simplePatch(it.encodeJson().jsonObject) } ?: this

private fun JsonElement.simpleString(): String =
    when (this) {
        is JsonObject -> "{objet:${size}}"

        is JsonArray -> "[array:${size}]"

        else -> toString().atMost(50)
    }

/**
 * Each top-level value that is a container shows its size and at most five of its entries, printed
 * one level shallower.
 */
fun JsonObject.simpleStringForPrint(): String {
    return entries.joinToString(",", prefix = "{", postfix = "}") { (key, value) ->
        buildString {
            append('"')
            append(key)
            append('"')
            append(':')
            when (value) {
                is JsonObject -> {
                    append("{objet:${value.size} ${value.limitSimpleString()}}")
                }

                is JsonArray -> {
                    append("[array:${value.size} ${value.limitSimpleString()}]")
                }

                else -> {
                    append(value.toString().atMost(50))
                }
            }
        }
    }
}

fun Set<String>.toJsonArray(): JsonArray {
    return JsonArray(map { JsonPrimitive(it) })
}

/**
 * joinToString with limit 5 appends "..." after five entries; containers one level down show only
 * their size.
 */
private fun JsonObject.limitSimpleString(): String {
    return entries.joinToString(",", limit = 5) { (key, value) ->
        buildString {
            append('"')
            append(key)
            append('"')
            append(':')
            when (value) {
                is JsonObject -> {
                    append("{objet:${value.size}}")
                }

                is JsonArray -> {
                    append("[array:${value.size}]")
                }

                else -> {
                    append(value.toString().atMost(50))
                }
            }
        }
    }
}

private const val TAG = "JsonUtils"
