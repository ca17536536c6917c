/*
 * Base class for the per-item formats: htmlFormat delegates to the subclass's formatSection, then
 * returns the buffer it was given.
 */
package com.tencent.calvaza.noteservice.format

import android.content.Context

abstract class SectionFormat: NoteFormat {
  override fun htmlFormat(context: Context, buffer: StringBuilder): StringBuilder {
    formatSection(context, buffer)
    return buffer
  }

  abstract protected fun formatSection(context: Context, buffer: StringBuilder): StringBuilder

}
