/*
 * Holds the column names of a chapter table and exposes each private constant through a read-only
 * getter of the same meaning.
 */
package com.tencent.calvaza.storage

object ChapterTable {
    val fieldId: String
        get() = FieldId

    val fieldSequence: String
        get() = FieldSequence

    val fieldTitle: String
        get() = FieldTitle

    val fieldLength: String
        get() = FieldLength

    val fieldWordCount: String
        get() = FieldWordCount

    val fieldConfig: String
        get() = FieldConfig

    val fieldLines: String
        get() = FieldLines

    val fieldPages: String
        get() = FieldPages

    val fieldPagesInChar: String
        get() = FieldPagesInChar

    val fieldPagesInIndex: String
        get() = FieldPagesInIndex

    val fieldSalt: String
        get() = FieldSalt

    val fieldStyle: String
        get() = FieldStyle

    val fieldTranslateTitle: String
        get() = FieldTranslateTitle

    /**
     * The getters above read these values at call time, so declaring them after the getters is
     * fine; nothing in the object calls a getter during initialization.
     */
    private val FieldId = "id"
    private val FieldSequence = "sequence"
    private val FieldTitle = "title"
    private val FieldLength = "length"
    private val FieldWordCount = "wordCount"
    private val FieldConfig = "config"
    private val FieldLines = "lines"
    private val FieldPages = "pages"
    private val FieldPagesInChar = "pagesInChar"
    private val FieldPagesInIndex = "pagesInIndex"
    private val FieldSalt = "salt"
    private val FieldStyle = "style"
    private val FieldTranslateTitle = "translateTitle"
}
