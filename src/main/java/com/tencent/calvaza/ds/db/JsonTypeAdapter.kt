/*
 * Stores values of type T in a text column as JSON through the shared default KotlinxSerializer;
 * type gives decode the class to build.
 */
package com.tencent.calvaza.ds.db

import com.squareup.sqldelight.ColumnAdapter
import com.tencent.calvaza.ds.json.KotlinxSerializer
import kotlin.reflect.KClass

class JsonTypeAdapter<T : Any>(
    private val type: KClass<T>
) : ColumnAdapter<T, String> {

    override fun decode(databaseValue: String): T {
        return KotlinxSerializer.defaultSerializer.decode(databaseValue, type)
    }

    override fun encode(value: T): String {
        return KotlinxSerializer.defaultSerializer.encode(value)
    }

}
