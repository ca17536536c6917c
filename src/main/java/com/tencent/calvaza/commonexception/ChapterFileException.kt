/*
 * IOException subtype that carries only an optional message.
 */
package com.tencent.calvaza.commonexception

import java.io.IOException

class ChapterFileException(message: String?) : IOException(message)
