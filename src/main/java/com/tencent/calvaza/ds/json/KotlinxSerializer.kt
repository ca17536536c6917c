/*
 * Wraps a kotlinx.serialization Json instance to turn text into a requested class and arbitrary
 * values into JSON. Decoding picks a serializer in this order: the module's contextual one for the
 * class, then one built from the full KType, then the class's own. Encoding infers the serializer
 * from the runtime value through buildSerializer, so collections are typed by their contents.
 */
package com.tencent.calvaza.ds.json

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.serializer

class KotlinxSerializer(
    private val json: Json = defaultJson
) {
    companion object {
        /**
         * Parsing is lenient: unknown keys are ignored and invalid values fall back to defaults,
         * while default values are left out of the output.
         */
        val defaultJson = Json {
            isLenient = true
            allowSpecialFloatingPointValues = true
            useArrayPolymorphism = false
            ignoreUnknownKeys = true
            coerceInputValues = true
            encodeDefaults = false
        }

        val defaultSerializer = KotlinxSerializer()

        /**
         * Encodes with defaultJson, e.g. KotlinxSerializer.encodeToString(item).
         */
        inline fun <reified T> encodeToString(value: T): String = defaultJson.encodeToString(value)

        /**
         * Encodes with defaultJson into a tree, e.g. KotlinxSerializer.encodeToJsonElement(item).
         */
        inline fun <reified T> encodeToJsonElement(value: T): JsonElement = defaultJson.encodeToJsonElement(value)
    }

    @Suppress("UNCHECKED_CAST")
    @OptIn(InternalSerializationApi::class)
    fun <T : Any> decode(text: String, type: KClass<T>, kType: KType? = null): T {
        return json.decodeFromString(
            json.serializersModule.getContextual(type)
                ?: (kType?.let { serializer(it) as? KSerializer<T> } ?: type.serializer()), text
        )
    }

    /**
     * The serializer comes from the value's runtime contents, not a declared type, so the rules of
     * buildSerializer apply.
     */
    fun encode(data: Any): String {
        return json.encodeToString(buildSerializer(data, json.serializersModule), data)
    }

    fun encodeJson(data: Any): JsonElement {
        return json.encodeToJsonElement(buildSerializer(data, json.serializersModule), data)
    }
}
