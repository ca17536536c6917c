/*
 * Looks up the locally stored read progress of a book through ReportService, as a function from
 * book id to progress.
 */
package com.tencent.calvaza

import com.tencent.calvaza.reader.plugin.PluginLifecycle

object ModuleInitializerInitShelfService5 : () -> String {
    override fun invoke(): String = PluginLifecycle.readingBookId
}
