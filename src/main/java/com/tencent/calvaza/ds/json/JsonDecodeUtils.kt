/*
 * Converts kotlinx JsonElement trees into plain Kotlin values: arrays become ArrayList, objects
 * become insertion-ordered LinkedHashMap, JSON null becomes null, and primitives become String,
 * Int, Double, Boolean or Long. parseValue dispatches on the element kind and recurses through
 * parseList and parseMap.
 */
package com.tencent.calvaza.ds.json

import kotlin.math.max
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

fun JsonArray.parseList(): ArrayList<Any?> {
    val recycled = ArrayList<Any?>(max(4, size))

    forEach {
        recycled.add(it.parseValue())
    }

    return recycled
}

fun JsonObject.parseMap(): Map<String, Any?> {
    val recycled = LinkedHashMap<String, Any?>(max(16, 2 * size))

    forEach { (key, value) ->
        recycled[key] = value.parseValue()
    }

    return recycled
}

fun JsonElement?.parseValue(): Any? {
    val element = this
    return when {
        element == null || element == JsonNull -> null
        element is JsonArray -> element.parseList()
        element is JsonObject -> element.parseMap()
        element is JsonPrimitive -> when {
            element.isString -> element.content
            else -> {
                // The order decides the type: 5 becomes Int, but 5.0 and 3000000000 become Double
                // because doubleOrNull is tried before longOrNull, and true fails both numeric
                // parses and becomes Boolean.
                element.intOrNull
                    ?: element.doubleOrNull
                    ?: element.booleanOrNull
                    ?: element.longOrNull
                    ?: element.content
            }
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
