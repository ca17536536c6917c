// Stand-in for the maker's image loader DataSource (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.resource;

/** Where a loaded image came from. */
public enum DataSource {
    MEMORY_CACHE,
    DISK_CACHE,
    LOCAL,
    REMOTE
}
