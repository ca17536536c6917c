/*
 * Holds echo, which always returns a fixed edition label string.
 */
package com.tencent.calvaza

object FlavorTest{
    fun echo():String{
        return "public edition"
    }

}
