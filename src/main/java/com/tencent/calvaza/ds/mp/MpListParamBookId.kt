package com.tencent.calvaza.ds.mp

/**
 * The book id a list type stands under (see [paramBookId]), for callers that pass the type.
 */
fun getParamBookId(type: MpListType): String = type.paramBookId
