/*
 * Supplies the note service through a no-argument function, looking it up by class with
 * WRKotlinService.of and handing it back as NoteServiceInterface.
 */
package com.tencent.calvaza

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.noteservice.model.NoteServiceInterface
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder19 : Lambda<NoteServiceInterface>(0), Function0<NoteServiceInterface> {
    override fun invoke(): NoteServiceInterface {
        // A failed cast to NoteService throws instead of returning.
        return WRKotlinService.of<NoteService>(NoteService::class.java) as NoteService
    }
}
