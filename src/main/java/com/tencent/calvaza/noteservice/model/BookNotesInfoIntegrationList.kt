/*
 * Gives BookList a concrete BookNotesInfoIntegration element type, declaring nullable data and
 * updated lists and adding no behaviour.
 */
package com.tencent.calvaza.noteservice.model

import com.tencent.calvaza.modelComponent.network.BookList
import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration

class BookNotesInfoIntegrationList : BookList<BookNotesInfoIntegration>() {
    override var data : List<BookNotesInfoIntegration> ?= null
    override var updated : List<BookNotesInfoIntegration>? = null
}
