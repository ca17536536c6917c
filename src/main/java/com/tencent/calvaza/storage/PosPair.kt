/*
 * Gives an Android Pair of two Int-to-Int RangeMaps its own named type.
 */
package com.tencent.calvaza.storage

import android.util.Pair
import com.google.common.collect.RangeMap

class PosPair(first: RangeMap<Int, Int>, second: RangeMap<Int, Int>) : Pair<RangeMap<Int, Int>, RangeMap<Int, Int>>(first, second)
