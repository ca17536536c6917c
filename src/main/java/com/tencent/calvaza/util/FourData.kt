/*
 * Holds four values of independent types together, with data-class equality and copy.
 */
package com.tencent.calvaza.util

data class FourData<A, B, C, D>(val data1: A, val data2: B, val data3: C, val data4: D)
