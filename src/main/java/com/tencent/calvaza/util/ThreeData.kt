/*
 * Immutable holder for three values of independent types, with data-class equality and copy.
 */
package com.tencent.calvaza.util

data class ThreeData<A,B,C> (val data1: A, val data2: B, val data3: C)
