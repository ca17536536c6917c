// Stand-in for the raft framework's IRStorage (the maker's library, not served): a key-value store
// made by a factory for a storage id, as the config delivery reader uses it.
package com.tencent.raft.standard.storage

interface IRStorage {
    fun getString(key: String, defaultValue: String?): String?

    fun putString(key: String, value: String?)

    interface IRStorageFactory {
        fun createIRStorage(storageId: String): IRStorage
    }
}
