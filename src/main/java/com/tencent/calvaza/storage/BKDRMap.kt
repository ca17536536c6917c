package com.tencent.calvaza.storage

import java.util.concurrent.ConcurrentHashMap

/**
 * Book id by its positive BKDR hash, the number that ends a chapter table's name. Filled when a
 * book's chapter list is loaded, read when a chapter-table row changes to find the book. Rows
 * change on the database thread while lists load elsewhere, hence a concurrent map.
 */
val BKDRMap: MutableMap<Int, String> = ConcurrentHashMap()
