package com.tencent.calvaza.ds.normalize

/**
 * A kind of JSON record kept in the LevelDB; [name] goes into its keys, so it must stay stable.
 */
interface JsonType {
    val name: String
}
