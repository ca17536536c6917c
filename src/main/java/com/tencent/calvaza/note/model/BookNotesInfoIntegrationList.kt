/*
 * A BookList of BookNotesInfoIntegration items whose data and updated lists start as null, with no
 * storage logic of its own.
 */
package com.tencent.calvaza.note.model

import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration
import com.tencent.calvaza.modelComponent.networkDomain.BookList

class BookNotesInfoIntegrationList : BookList<BookNotesInfoIntegration>() {
    override var data: List<BookNotesInfoIntegration>? = null
    override var updated: List<BookNotesInfoIntegration>? = null
}
