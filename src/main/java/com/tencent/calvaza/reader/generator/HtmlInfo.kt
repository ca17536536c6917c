/*
 * Mutable holder for a title, an author and a date string.
 */
package com.tencent.calvaza.reader.generator

class HtmlInfo(var title: String, var author: String, var date: String)
