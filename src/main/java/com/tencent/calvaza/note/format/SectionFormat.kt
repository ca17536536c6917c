package com.tencent.calvaza.note.format

import com.tencent.calvaza.noteservice.format.NoteFormat
import android.content.Context

/**
 * The format of section type of note, base of [BookMarkFormat],
 * [UnderlineFormat], [ReviewDigestFormat], [ReviewFormat].
 */
abstract class SectionFormat : NoteFormat {

    /**
     * The result of formatSection is ignored. The same buffer passed in is always returned.
     */
    override fun htmlFormat(context: Context, buffer: StringBuilder): StringBuilder {
        formatSection(context, buffer)
        return buffer
    }

    protected abstract fun formatSection(context: Context, buffer: StringBuilder): StringBuilder
}
