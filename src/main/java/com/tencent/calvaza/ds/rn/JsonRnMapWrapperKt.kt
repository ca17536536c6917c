/*
 * Converts between kotlinx JSON trees and React Native bridge values in both directions. Readable
 * maps, arrays and dynamics wrap the JSON element itself, while writable maps are built with
 * Arguments.makeNativeMap from the parsed form. Serializable objects are first encoded with
 * KotlinxSerializer.defaultJson. The toJson functions go the other way: they walk a ReadableMap or
 * ReadableArray by ReadableType and recurse into nested maps and arrays.
 */
package com.tencent.calvaza.ds.rn

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.parseJson
import com.tencent.calvaza.ds.json.parseMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlin.math.max

/**
 * A missing element or any non-array element gives null instead of an error.
 */
fun JsonElement?.getRnArray(): ReadableArray? {
    return (this as? JsonArray)?.let { JsonRnArrayWrapper(it) }
}

/**
 * Throws ClassCastException when the element is not a JsonArray; getRnMapNonNull does the same for
 * a non-object.
 */
fun JsonElement.getRnArrayNonNull(): ReadableArray {
    return JsonRnArrayWrapper(this as JsonArray)
}

fun JsonElement?.getRnDynamic(): Dynamic {
    // a missing element is treated as JSON null
    return JsonRnDynamic(this ?: JsonNull)
}

fun JsonElement?.getRnMap(): ReadableMap? {
    return (this as? JsonObject)?.let { JsonRnMapWrapper(it) }
}

fun JsonElement.getRnMapNonNull(): ReadableMap {
    return JsonRnMapWrapper(this as JsonObject)
}

/**
 * Strings are checked before booleans, so JsonPrimitive("true") is String, JsonPrimitive(true) is
 * Boolean, and any other primitive, such as 3 or 1.5, is Number.
 */
fun JsonElement?.getRnType(): ReadableType {
    return when {
        this == null || this == JsonNull -> ReadableType.Null
        this is JsonObject -> ReadableType.Map
        this is JsonArray -> ReadableType.Array
        this is JsonPrimitive -> {
            when {
                isString -> ReadableType.String
                booleanOrNull != null -> ReadableType.Boolean
                else -> ReadableType.Number
            }
        }

        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * A null entry is pushed as a null map, so every index in the output matches its index in the
 * list.
 */
fun List<JsonObject?>.getRnWriteableArray(): WritableArray {
    return Arguments.createArray().apply {
        this@getRnWriteableArray.forEach {
            pushMap(it?.getRnWriteableMap())
        }
    }
}

fun JsonObject.getRnWriteableMap(): WritableMap {
    return Arguments.makeNativeMap(parseMap())
}

/**
 * Throws when T does not encode to a JSON object, because getRnMapNonNull casts the result.
 */
inline fun <reified T> T.parseJsonRnMap(): ReadableMap {
    return KotlinxSerializer.defaultJson.encodeToJsonElement<T>(this)
        .getRnMapNonNull()
}

inline fun <reified T> T.parseJsonWriteableRnMap(): WritableMap {
    // The jsonObject accessor throws IllegalArgumentException if the encoded element is not an
    // object.
    return KotlinxSerializer.defaultJson.encodeToJsonElement<T>(this)
        .jsonObject.getRnWriteableMap()
}

/**
 * Gives null when the parsed text is anything other than a JSON object.
 */
fun String.parseJsonRnMap(): ReadableMap? {
    return parseJson().getRnMap()
}

/**
 * Keys of type Null are dropped rather than kept as JsonNull, and so are Map or Array values that
 * come back null. Numbers always become doubles, so an int 3 is stored as 3.0.
 */
fun ReadableMap.toJson(): JsonObject {
    return buildMap(32) {
        val keyIterator = keySetIterator()
        while (keyIterator.hasNextKey()) {
            val key = keyIterator.nextKey()
            val value = when (getType(key)) {
                ReadableType.Null -> continue
                ReadableType.Boolean -> JsonPrimitive(getBoolean(key))
                ReadableType.Number -> JsonPrimitive(getDouble(key))
                ReadableType.String -> JsonPrimitive(getString(key))
                ReadableType.Map -> getMap(key)?.toJson() ?: continue
                ReadableType.Array -> getArray(key)?.toJson() ?: continue
            }
            put(key, value)
        }
    }.let(::JsonObject)
}

/**
 * Unlike the map version, nulls are kept as JsonNull so that indices are preserved. The initial
 * capacity is the size, but never less than 4.
 */
fun ReadableArray.toJson(): JsonArray {
    return buildList<JsonElement>(
        max(
            4,
            size()
        )
    ) {
        for (index in 0 until size()) {
            val value = when (getType(index)) {
                ReadableType.Null -> JsonNull
                ReadableType.Boolean -> JsonPrimitive(getBoolean(index))
                ReadableType.Number -> JsonPrimitive(getDouble(index))
                ReadableType.String -> JsonPrimitive(getString(index))
                ReadableType.Map -> getMap(index).toJson()
                ReadableType.Array -> getArray(index).toJson()
            }
            add(value)
        }
    }.let(::JsonArray)
}
