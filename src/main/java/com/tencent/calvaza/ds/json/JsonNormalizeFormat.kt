/*
 * Walks a JSON payload alongside a standard (schema) JSON in two directions. normalize replaces
 * each object whose standard names a _key type with what its NormalizeMutableJsonWrapper's setId
 * returns, after handing the object's content to localization.localized. It then reports changed
 * objects per type through handleModelChanged and either decodes the result or resets the
 * wrappers. decode goes the other way: a primitive under a typed standard is looked up through
 * localization.select, and array elements and object fields are decoded concurrently on
 * localization.scope. JsonElementHandle chains record each element's path for error messages and,
 * during normalize, its slot for reset.
 */
package com.tencent.calvaza.ds.json

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.audit.AuditResult
import com.tencent.calvaza.ds.audit.getAuditContext
import kotlinx.atomicfu.AtomicInt
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlin.coroutines.coroutineContext

/**
 * Always throws the 10015 DataSourceException; the Nothing return type lets callers use it where a
 * value is expected.
 */
internal fun normalizeError(message: String): Nothing {
    throw DataSourceException(10015, message)
}

/**
 * Wraps a numeric id as SqlLocalId.
 */
internal val Long.localId: LocalId
    get() {
        return SqlLocalId(this)
    }

/**
 * Wraps a string id as LevelLocalId.
 */
internal val String.localId: LocalId
    get() {
        return LevelLocalId(this)
    }

/**
 * A standard mirrors the payload shape. An array holds one element standard in its first slot. An
 * object without _key maps field names to child standards. An object with _key describes a stored
 * type with _idAttribute, an optional schema for its fields and, for decode, an optional _useExtra
 * flag. The same standard serves both directions.
 */
class JsonNormalizeFormat(
    private val localization: JsonObjectLocalization,
    private val standard: JsonObject
) {

    companion object {
        /**
         * Read in decodeObject and passed to select as withExtra, which defaults to false when
         * booleanNullable yields null.
         */
        private const val JSON_KEY_USE_EXTRA_FIELD = "_useExtra"

        /**
         * Names the type passed to localized and select; normalizeObject walks a standard object
         * without it as a plain map.
         */
        private const val JSON_KEY_TYPE = "_key"

        /**
         * Used only as the audit key; its JSON text is passed, so a string value keeps its quotes.
         */
        private const val JSON_KEY_UUID_FIELD = "_uuid"

        /**
         * Names the payload field that holds the remote id, e.g. "uid" makes {"uid":"7"} localize
         * with remoteId 7.
         */
        private const val JSON_KEY_ID_FIELD = "_idAttribute"

        /**
         * Child standards of a typed object, keyed by field name; when it is absent or JsonNull,
         * the object's fields are left as they are.
         */
        private const val JSON_KEY_CHILD_STANDARD = "schema"

        const val JSON_KEY_LOCAL_ID = "_localId"

        private const val TAG = "JsonNormalizeFormat"
    }

    /**
     * Works on a HashMap copy so child results can replace fields. Fields the standard does not
     * list are carried over unchanged, and standard keys missing from value are skipped rather
     * than added. For a typed object, the children are normalized before localized is called, so
     * nested wrappers are appended before this one.
     */
    private suspend fun normalizeObject(
        standard: JsonObject,
        value: JsonObject,
        handle: JsonElementHandle,
        wrappers: ArrayList<NormalizeMutableJsonWrapper>
    ): JsonElement {
        @Suppress("NAME_SHADOWING")
        if (standard.isEmpty()) {
            // An empty standard leaves the object as it is, including any typed objects nested
            // inside it.
            return value
        }
        //type
        val typeElement = standard[JSON_KEY_TYPE] ?: JsonNull
        val normalized = HashMap(value)
        if (typeElement == JsonNull) {
            //对应 model 仅作为 map 处理
            standard.keys.forEach { childKey ->
                val childValue = value[childKey] ?: return@forEach
                val childStandard = standard[childKey] ?: JsonNull
                val element = normalize(
                    standard = childStandard,
                    value = childValue,
                    handle = JsonObjectHandle(
                        parent = handle,
                        value = normalized,
                        key = childKey
                    ),
                    wrappers = wrappers
                )
                normalized[childKey] = element
            }
            return getJson(map = normalized)
        }
        // The standard must name a non-empty string type; otherwise normalization stops with code
        // 10015 and the handle path, e.g. root->posts->0.
        val type = typeElement.getStringNullable()
        if (type == null) {
            throw DataSourceException(
                code = 10015,
                message = "wrong type $typeElement for $JSON_KEY_TYPE in standard $standard, stack ${handle.stringFormat()}"
            )
        }
        if (type.isEmpty()) {
            throw DataSourceException(
                code = 10015,
                message = "empty type $typeElement for $JSON_KEY_TYPE in standard $standard, stack ${handle.stringFormat()}"
            )
        }
        //ID 字段
        val idFieldElement = standard[JSON_KEY_ID_FIELD]
        // _idAttribute is required for every typed object, even when schema is absent.
        val idField = idFieldElement?.getStringNullable()
        if (idField == null) {
            throw DataSourceException(
                code = 10015,
                message = "wrong id field $idFieldElement for $JSON_KEY_ID_FIELD in standard $standard, stack ${handle.stringFormat()}"
            )
        }
        if (idField.isEmpty()) {
            throw DataSourceException(
                code = 10015,
                message = "empty id field $idFieldElement for $JSON_KEY_ID_FIELD in standard $standard, stack ${handle.stringFormat()}"
            )
        }
        val idElement = value[idField]
        // The id field must exist in the value and yield a string via getStringNullable; a missing
        // field throws rather than skipping the object.
        val id = idElement?.getStringNullable()
        if (id == null) {
            throw DataSourceException(
                code = 10015,
                message = "wrong id field $idField in $value for standard $standard, stack ${handle.stringFormat()}"
            )
        }
        //child
        val schema = standard[JSON_KEY_CHILD_STANDARD] ?: JsonNull
        // Without schema, the object is still localized; only its fields are not walked.
        if (schema == JsonNull) {
            getLogger().info(
                TAG,
                "normalizeObject: null schema for standard $standard, ignored, stack ${handle.stringFormat()}"
            )
        } else {
            if (schema !is JsonObject) {
                throw DataSourceException(
                    code = 10015,
                    message = "wrong scheme json type $schema for standard $standard, stack ${handle.stringFormat()}"
                )
            }
            // This is the same child walk as the untyped case, but driven by schema, so _key and
            // _idAttribute are never treated as children.
            schema.keys.forEach { childKey ->
                val childValue = value[childKey] ?: return@forEach
                val childStandard = schema[childKey] ?: JsonNull
                val element = normalize(
                    standard = childStandard,
                    value = childValue,
                    handle = JsonObjectHandle(
                        parent = handle,
                        value = normalized,
                        key = childKey
                    ),
                    wrappers = wrappers
                )
                normalized[childKey] = element
            }
        }
        val normalizedJson = getJson(map = normalized)
        // localized receives the content with nested typed objects already replaced; its result
        // may carry a pending localizeJob that normalize awaits later.
        val result = localization.localized(
            type = type,
            remoteId = id,
            content = normalizedJson
        )
        // The wrapper keeps the mutable map and the handle, so a later reset can write a rebuilt
        // object back into this slot.
        val wrapper = NormalizeMutableJsonWrapper(
            origin = normalized,
            handle = handle,
            type = type,
            result = result,
            remoteId = id
        )
        // Appended after all nested wrappers, so a parent always follows its children in the list.
        wrappers.add(wrapper)
        // The slot receives setId's return value rather than normalizedJson; the reset pass in
        // normalize can later put a rebuilt object back.
        return wrapper.setId()
    }

    /**
     * Applies the single element standard to every element. Each handle's index equals the
     * element's position in result, because result.add runs in order, which lets reset later
     * replace result[index].
     */
    private suspend fun normalizeArray(
        standard: JsonArray,
        value: JsonArray,
        handle: JsonElementHandle,
        wrappers: ArrayList<NormalizeMutableJsonWrapper>
    ): JsonArray {
        val first = standard.firstOrNull()
        // An empty standard array is a schema error, even when the value array is also empty,
        // because this check comes first.
        if (first == null) {
            throw DataSourceException(
                code = 10015,
                message = "empty standard array $standard, stack ${handle.stringFormat()}"
            )
        }
        if (value.isEmpty()) {
            // Empty input returns a fresh empty array and adds no wrappers.
            return JsonArray(emptyList())
        }
        val result = ArrayList<JsonElement>(value.size)
        value.forEachIndexed { index, element ->
            val normalized = normalize(
                standard = first,
                value = element,
                handle = JsonArrayHandle(
                    parent = handle,
                    result = result,
                    index = index
                ),
                wrappers = wrappers
            )
            result.add(normalized)
        }
        return JsonArray(content = result)
    }

    //独立的 normalize 方法，不依赖类变量 standard
    private suspend fun normalize(
        standard: JsonElement,
        value: JsonElement,
        handle: JsonElementHandle,
        wrappers: ArrayList<NormalizeMutableJsonWrapper>
    ): JsonElement {
        // JsonNull on either side short-circuits before any type check, so a primitive standard
        // paired with a null value passes silently instead of throwing.
        if (standard == JsonNull) {
            getLogger().debug(
                TAG,
                "normalize: null standard, ignored, stack ${handle.stringFormat()}"
            )
            return value
        }
        if (value == JsonNull) {
            getLogger().debug(
                TAG,
                "normalize: null value for standard $standard, ignored, stack ${handle.stringFormat()}"
            )
            return value
        }
        // Arrays pair with arrays and objects with objects; a primitive standard always fails, and
        // a mismatched pair falls through to the value-type error below.
        if (standard is JsonArray) {
            if (value is JsonArray) {
                return normalizeArray(
                    standard = standard,
                    value = value,
                    handle = handle,
                    wrappers = wrappers
                )
            }
        } else if (standard is JsonObject) {
            if (value is JsonObject) {
                return normalizeObject(
                    standard = standard,
                    value = value,
                    handle = handle,
                    wrappers = wrappers
                )
            }
        } else {
            throw DataSourceException(
                code = 10015,
                message = "wrong standard json type $standard, stack ${handle.stringFormat()}"
            )
        }
        throw DataSourceException(
            code = 10015,
            message = "wrong value json type $value for standard $standard, stack ${handle.stringFormat()}"
        )
    }

    /**
     * Order matters: the whole tree is normalized first, then every pending localize job is
     * awaited, then handleModelChanged runs once, and only after that comes either decode or the
     * reset pass. With standard
     * {"_key":"user","_idAttribute":"uid","schema":{"posts":[{"_key":"post","_idAttribute":"pid"}]}}
     * and value {"uid":"7","posts":[{"pid":"a"},{"pid":"b"}]}, wrappers holds post a, post b, then
     * user 7, so the audit count is 3.
     */
    suspend fun normalize(value: JsonObject, decode: Boolean): JsonObject {
        getLogger().info(TAG, "normalize: start")
        val context = coroutineContext.getAuditContext()
        // Audit is optional; without a context, no event is begun and end is skipped.
        val eventId = context?.begin(
            stage = 6,
            key = standard[JSON_KEY_UUID_FIELD]?.toString() ?: "",
            param = value.toString()
        )
        val wrappers = ArrayList<NormalizeMutableJsonWrapper>()
        val handle = JsonRootHandle()
        val normalized = normalize(
            standard = standard,
            value = value,
            handle = handle,
            wrappers = wrappers
        )
        getLogger().info(TAG, "normalize: normalize id over, size:${wrappers.size}")
        //distinct
        val changed = HashMap<String, HashSet<DomainId>>()
        wrappers.forEach { wrapper ->
            val isChanged = wrapper.result.localizeJob?.await() ?: wrapper.result.isChanged
            if (isChanged) {
                changed.getOrPut(wrapper.type) { HashSet() }.add(
                    element = DomainId(
                        localId = wrapper.result.localId,
                        remoteId = wrapper.remoteId
                    )
                )
            }
        }
        // Called even when nothing changed, in which case it gets an empty map.
        localization.handleModelChanged(typeMap = changed)
        if (eventId != null) {
            context?.end(
                index = eventId,
                result = AuditResult(
                    count = wrappers.size,
                    code = 0
                )
            )
        }
        if (decode) {
            // decode receives the normalized tree and reverses it through select; .jsonObject
            // throws if the decoded root is not an object.
            val decoded = decode(normalized).jsonObject
            getLogger().info(TAG, "normalize: decode over")
            return decoded
        }
        // Wrappers are reset in list order, children first, so each child's slot inside its
        // parent's map is refilled before that parent is rebuilt.
        wrappers.forEach(NormalizeMutableJsonWrapper::reset)
        getLogger().info(TAG, "normalize: reset over")
        // resetJson is set only when the root slot itself was reset, as with a typed root;
        // otherwise the normalized tree must be an object or jsonObject throws.
        return handle.resetJson ?: normalized.jsonObject
    }

    suspend fun decode(value: JsonElement): JsonElement {
        val context = coroutineContext.getAuditContext()
        // The audit key falls back from _uuid to the _key text, then to empty.
        val eventId = context?.begin(
            stage = 7,
            key = standard[JSON_KEY_UUID_FIELD]?.toString() ?: standard[JSON_KEY_TYPE]?.toString() ?: "",
            param = value.toString()
        )
        // Atomic because array elements and object fields are decoded in concurrent child
        // coroutines that all increment it; the final value becomes the audit count.
        val selectCountRef = atomic(0)
        val decoded = decode(
            standard = standard,
            value = value,
            handle = JsonRootHandle(),
            selectCountRef = selectCountRef
        )
        if (eventId != null) {
            context?.end(
                index = eventId,
                result = AuditResult(
                    count = selectCountRef.value,
                    code = 0
                )
            )
        }
        return decoded
    }

    private suspend fun decode(
        standard: JsonElement,
        value: JsonElement,
        handle: JsonElementHandle,
        selectCountRef: AtomicInt
    ): JsonElement {
        // The null passthrough happens before any type check, as in normalize. An object standard
        // accepts any non-null value, because decodeObject tells references (primitives) apart
        // from embedded objects.
        if (standard == JsonNull) {
            getLogger().debug(
                TAG,
                "decode: null standard, ignored, stack ${handle.stringFormat()}"
            )
            return value
        }
        if (value == JsonNull) {
            getLogger().debug(
                TAG,
                "decode: null value for standard $standard, ignored, stack ${handle.stringFormat()}"
            )
            return value
        }
        return when (standard) {
            is JsonArray -> {
                if (value !is JsonArray) {
                    throw DataSourceException(
                        code = 10015,
                        message = "wrong value json type $value for standard $standard, stack ${handle.stringFormat()}"
                    )
                }
                decodeArray(
                    standard = standard,
                    value = value,
                    handle = handle,
                    selectCountRef = selectCountRef
                )
            }

            is JsonObject -> {
                decodeObject(
                    standard = standard,
                    value = value,
                    handle = handle,
                    selectCountRef = selectCountRef
                )
            }

            else -> {
                throw DataSourceException(
                    code = 10015,
                    message = "wrong standard json type $standard, stack ${handle.stringFormat()}"
                )
            }
        }
    }

    private suspend fun decodeArray(
        standard: JsonArray,
        value: JsonArray,
        handle: JsonElementHandle,
        selectCountRef: AtomicInt
    ): JsonArray {
        val first = standard.firstOrNull()
        if (first == null) {
            throw DataSourceException(
                code = 10015,
                message = "empty standard array $standard, stack ${handle.stringFormat()}"
            )
        }
        if (value.isEmpty()) {
            return JsonArray(emptyList())
        }
        val result = ArrayList<JsonElement>(value.size)
        val jobs = ArrayList<Deferred<JsonElement>>(value.size)
        value.forEachIndexed { index, element ->
            val job = localization.scope.async(coroutineContext) {
                decode(
                    standard = first,
                    value = element,
                    handle = JsonArrayHandle(
                        parent = handle,
                        result = result,
                        index = index
                    ),
                    selectCountRef = selectCountRef
                )
            }
            jobs.add(job)
        }
        // Results are awaited in launch order, so output order matches input order even though
        // elements decode concurrently; the handles use result only for paths.
        jobs.forEach { result.add(it.await()) }
        return JsonArray(content = result)
    }

    private suspend fun decodeObject(
        standard: JsonObject,
        value: JsonElement,
        handle: JsonElementHandle,
        selectCountRef: AtomicInt
    ): JsonElement {
        // There are three shapes: an embedded object is decoded field by field, a primitive is a
        // reference resolved through select, and anything else, such as an array, is an error.
        @Suppress("NAME_SHADOWING")
        if (standard.isEmpty()) {
            return value
        }
        if (value == JsonNull) {
            return JsonNull
        }
        if (value is JsonObject) {
            val normalized = HashMap(value)
            val map = LinkedHashMap<String, Deferred<JsonElement>>(standard.size)
            // One job is launched per standard key before any await, so fields decode
            // concurrently. Only this coroutine writes to normalized, after each await, and child
            // coroutines use their handle only for paths.
            standard.forEach entry@{ entry ->
                val key = entry.key
                val childStandard = entry.value
                val job = localization.scope.async(coroutineContext) {
                    // A standard key missing from value decodes to JsonNull and is still written,
                    // e.g. standard {"author":{...}} with value {} gives {"author":null}.
                    val childValue = value[key] ?: JsonNull
                    decode(
                        standard = childStandard,
                        value = childValue,
                        handle = JsonObjectHandle(
                            parent = handle,
                            value = normalized,
                            key = key
                        ),
                        selectCountRef = selectCountRef
                    )
                }
                map[key] = job
            }
            map.forEach entry@{ entry ->
                val key = entry.key
                normalized[key] = entry.value.await()
            }
            return getJson(map = normalized)
        } else if (value is JsonPrimitive) {
            // A primitive here is a reference id; unlike normalize, a missing _key is an error
            // rather than a plain-map walk.
            val typeElement = standard[JSON_KEY_TYPE] ?: JsonNull
            if (typeElement == JsonNull) {
                throw DataSourceException(
                    code = 10015,
                    message = "null type element $value for standard $standard, stack ${handle.stringFormat()}"
                )
            }
            val type = typeElement.getStringNullable()
            if (type == null) {
                throw DataSourceException(
                    code = 10015,
                    message = "wrong type $typeElement for $JSON_KEY_TYPE in standard $standard, stack ${handle.stringFormat()}"
                )
            }
            if (type.isEmpty()) {
                throw DataSourceException(
                    code = 10015,
                    message = "empty type $typeElement for $JSON_KEY_TYPE in standard $standard, stack ${handle.stringFormat()}"
                )
            }
            val useExtraField = standard[JSON_KEY_USE_EXTRA_FIELD]
            val useExtra = useExtraField.booleanNullable ?: false
            // Example: standard {"_key":"user","schema":{"posts":[{"_key":"post"}]}} with value
            // "7" selects user 7, then decodes its posts array, selecting post a and post b for
            // ids "a" and "b"; selectCountRef ends at 3.
            val selected = localization.select(
                type = type,
                value = value,
                withExtra = useExtra
            )
            // Counted after every select, including those that find nothing.
            selectCountRef.incrementAndGet()
            if (selected == null) {
                getLogger().info(
                    TAG,
                    "decodeObject: select no value $type $value in standard $standard, stack ${handle.stringFormat()}"
                )
                // A missing record becomes JsonNull rather than an error, so the field stays
                // present.
                return JsonNull
            }
            val child = standard[JSON_KEY_CHILD_STANDARD] ?: JsonNull
            return if (child == JsonNull) {
                getLogger().info(
                    TAG,
                    "decodeObject: null schema for standard $standard, ignored, stack ${handle.stringFormat()}"
                )
                selected
            } else {
                if (child !is JsonObject) {
                    throw DataSourceException(
                        code = 10015,
                        message = "wrong scheme json type $child for standard $standard, stack ${handle.stringFormat()}"
                    )
                }
                // The selected object is decoded again with schema as its standard and the same
                // handle, so nested references resolve and error paths still point at this slot.
                decodeObject(
                    standard = child,
                    value = selected,
                    handle = handle,
                    selectCountRef = selectCountRef
                )
            }
        } else {
            throw DataSourceException(
                code = 10015,
                message = "wrong value json type $value for standard $standard, stack ${handle.stringFormat()}"
            )
        }
    }
}
