package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/*
 * Typed reads of a JSON value for the React Native bridge, with its rules: the non-null forms
 * throw when the value is missing or of another type (as ReadableMap.getInt and the like do),
 * numbers may come as 1.0 for an Int, and booleans may come as 0/1.
 */

private fun JsonElement?.primitive(what: String): JsonPrimitive {
    if (this == null || this is JsonNull) throw NoSuchElementException("no $what value")
    return this as? JsonPrimitive ?: throw ClassCastException("not a $what: $this")
}

fun JsonElement?.getBooleanNonnull(): Boolean {
    val p = primitive("boolean")
    p.booleanOrNull?.let { return it }
    p.doubleOrNull?.let { return it != 0.0 }
    throw ClassCastException("not a boolean: $p")
}

fun JsonElement?.getDoubleNonnull(): Double {
    val p = primitive("number")
    if (p.isString) throw ClassCastException("not a number: $p")
    p.doubleOrNull?.let { return it }
    p.booleanOrNull?.let { return if (it) 1.0 else 0.0 }
    throw ClassCastException("not a number: $p")
}

fun JsonElement?.getIntNonnull(): Int {
    val p = primitive("number")
    if (p.isString) throw ClassCastException("not a number: $p")
    p.intOrNull?.let { return it }
    p.doubleOrNull?.let { return it.toInt() }
    p.booleanOrNull?.let { return if (it) 1 else 0 }
    throw ClassCastException("not a number: $p")
}

fun JsonElement?.getStringNonnull(): String {
    val p = primitive("string")
    return p.content
}

/** The string value; null when missing or JSON null. A number or boolean is given as its text. */
fun JsonElement?.getStringNullable(): String? {
    if (this == null || this is JsonNull) return null
    return (this as? JsonPrimitive)?.content
}
