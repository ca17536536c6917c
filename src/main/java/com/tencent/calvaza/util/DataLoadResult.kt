package com.tencent.calvaza.util

/**
 * One step of loading something: the [state] it reached, the [data] so far (null while nothing is
 * there) and the [error] met on the way (the data then stays what was had before).
 */
data class DataLoadResult<T>(
    val state: LoadState,
    val data: T?,
    val error: Throwable? = null,
) {
    val isSuccess: Boolean
        get() = error == null && state != LoadState.Loading

    /** Whether this step met an error (the data then is what was had before it, if anything). */
    fun isError(): Boolean = error != null
}
