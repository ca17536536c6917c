/*
 * Enumerates three move kinds: None, Begin and End.
 */
package com.tencent.calvaza.reader.container.touch.selection

enum class SelectMoveType {
    None,
    Begin,
    End
}
