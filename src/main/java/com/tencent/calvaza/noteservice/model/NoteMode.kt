/*
 * Selects which per-book reset flag needResetTranslateSynckey reads and sets.
 */
package com.tencent.calvaza.noteservice.model

enum class NoteMode {
    BOOKMARK, MYREVIEW, FRIENDREVIEW, BESTMARK
}
