/*
 * Shortcut that fetches the NoteService instance from WRKotlinService.of.
 */
@file:JvmName("NoteServiceKt")

package com.tencent.calvaza.noteservice.model

import com.tencent.calvaza.network.WRKotlinService

fun noteService() : NoteService = WRKotlinService.of(NoteService::class.java)
