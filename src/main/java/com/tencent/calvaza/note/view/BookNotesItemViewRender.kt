/*
 * Contract for item views that can show or hide a selection check box and set its state.
 */
package com.tencent.calvaza.note.view

interface BookNotesItemViewRender {
    fun renderCheckBox(show: Boolean, checked: Boolean)
}
