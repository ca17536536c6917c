/*
 * One key per page, built at construction: pageId home gives page#init#home.
 */
package com.tencent.calvaza.ds.kv

class PageInitLevelDBLocalDataKey(pageId: String): DataSourceLevelDBKey {
    override val value: String = "page#init#${pageId}"

    override fun toString(): String = "PageInitLevelDBLocalDataKey(value='$value')"
}
