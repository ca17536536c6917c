package com.tencent.calvaza.ds.mp

/**
 * The article lists that can be played as one list: the latest updates, the collection
 * (MP_LIST_TYPE_COLLECTION) and the floating list (MP_LIST_TYPE_FLOATING). The name goes into
 * paramBookId and into the per-list TTS keys, so it must not change.
 */
enum class MpListType {
    update,
    collection,
    floating
}
