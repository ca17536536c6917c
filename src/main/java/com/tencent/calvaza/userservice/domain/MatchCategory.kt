/*
 * Match categories, each carrying a fixed integer value from 0 to 3.
 */
package com.tencent.calvaza.userservice.domain

enum class MatchCategory constructor(val value: Int) {
    None(0),
    Name(1),
    Remark(2),
    Nick(3)
}
