/*
 * Tells which field, title or subtitle, a local search hit came from.
 */
package com.tencent.calvaza.search

enum class LocalSearchMatchType {
    TITLE, SUB_TITLE
}
