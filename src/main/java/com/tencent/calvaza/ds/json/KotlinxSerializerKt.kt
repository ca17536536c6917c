/*
 * Infers a KSerializer from a value's runtime contents, recursing into pairs, lists, sets and
 * maps. For collections, elementSerializer builds one serializer per non-null element, requires
 * them all to share one serial name, and adds nullability when null elements appear. Null pair
 * members, empty collections and all-null collections fall back to String's serializer.
 */
@file:JvmName("KotlinxSerializerKt")

package com.tencent.calvaza.ds.json

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.modules.SerializersModule

@OptIn(InternalSerializationApi::class)
internal fun buildSerializer(value: Any, module: SerializersModule): KSerializer<Any> {
    return when (value) {
        is JsonElement -> JsonElement.serializer()
        is Pair<*, *> -> {
            // A null member falls back to String's serializer, e.g. Pair(1, null) gives
            // PairSerializer(Int, String).
            val firstSerializer = value.first?.let {
                buildSerializer(it, module)
            } ?: String.serializer()
            val secondSerializer = value.second?.let {
                buildSerializer(it, module)
            } ?: String.serializer()
            PairSerializer(firstSerializer, secondSerializer)
        }
        is List<*> -> {
            ListSerializer(elementSerializer(value, module))
        }
        is Array<*> -> {
            value.firstOrNull()?.let {
                buildSerializer(it, module)
            } ?: ListSerializer(String.serializer())
        }
        is Set<*> -> {
            SetSerializer(elementSerializer(value, module))
        }
        is Map<*, *> -> {
            // Keys and values are resolved separately, e.g. mapOf("a" to 1, "b" to null) gives
            // MapSerializer(String, Int.nullable).
            MapSerializer(
                elementSerializer(value.keys, module),
                elementSerializer(value.values, module),
            )
        }
        else -> module.getContextual(value::class) ?: value::class.serializer()
    }.let {
        @Suppress("UNCHECKED_CAST")
        it as KSerializer<Any>
    }
}

/**
 * Resolve common serializer for given [collection]
 * If collection has both nullable and non-nullable elements, resulting serializer will be nullable, e.g.
 * listOf("1", null) -> ListSerializer(String.serializer().nullable)
 * listOf("1") -> ListSerializer(String.serializer())
 */
private fun elementSerializer(
    collection: Collection<*>,
    module: SerializersModule
): KSerializer<*> {
    // Deduplicating by serial name collapses equal element types, e.g. listOf(1, 2) leaves a
    // single Int serializer.
    val serializers: List<KSerializer<*>> = collection
        .filterNotNull()
        .map { buildSerializer(it, module) }
        .distinctBy { it.descriptor.serialName }
    // Mixed element types such as listOf(1, "a") leave two serializers, so check throws
    // IllegalStateException.
    check(serializers.size <= 1) {
        // Check that at least all non-null values are of the same type
        "Serializing collections of different element types is not yet supported. " +
                "Selected serializers: ${serializers.map { it.descriptor.serialName }}"
    }
    // An empty or all-null collection has no serializer yet, so String's is used.
    val selected: KSerializer<*> = serializers.singleOrNull() ?: String.serializer()
    // Add nullability support here
    return when {
        // A serializer that is already nullable is returned unchanged, so it is never wrapped
        // twice.
        selected.descriptor.isNullable -> selected
        collection.any { it == null } -> (selected as KSerializer<Any>).nullable
        else -> selected
    }
}
