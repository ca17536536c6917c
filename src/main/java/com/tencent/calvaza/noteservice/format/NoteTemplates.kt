package com.tencent.calvaza.noteservice.format

import android.content.Context
import android.util.Log
import com.tencent.calvaza.util.WRLog
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The formatters of this package name the templates as plain Template.
 */
typealias Template = NoteFormat.Template

private const val TAG = "NoteTemplates"

// Each template asset is read once; a failed read is cached as "" and not retried.
private val templates = ConcurrentHashMap<NoteFormat.Template, String>()

/**
 * The html of a note template, read from the app's assets at template.path. The lines are trimmed
 * and joined without line breaks; a missing or unreadable asset gives "".
 */
fun Context.getTemplateHtml(template: NoteFormat.Template): String {
    templates[template]?.let { return it }
    val html = loadTemplate(this, template.path)
    templates[template] = html
    return html
}

private fun loadTemplate(context: Context, path: String): String {
    return try {
        context.assets.open(path).bufferedReader().use { reader ->
            val builder = StringBuilder()
            reader.forEachLine { builder.append(it.trim()) }
            builder.toString()
        }
    } catch (e: IOException) {
        WRLog.log(Log.ERROR, TAG, "Error on reading template's asset $path: $e")
        ""
    }
}
