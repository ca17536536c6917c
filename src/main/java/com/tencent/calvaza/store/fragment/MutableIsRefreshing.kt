/*
 * Holds one mutable refresh flag, false unless given otherwise.
 */
package com.tencent.calvaza.store.fragment

class MutableIsRefreshing(var value: Boolean = false)
