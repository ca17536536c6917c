package com.tencent.calvaza.tts.wxtts

object WXPlayerUtils {
	private const val TAG = "WXPlayerUtils"

	/**
	 * Where a book's offline TTS audio lies: the book's folder under "tts" in the app's files,
	 * one entry per chapter named by its chapterUid.
	 */
	private fun ttsDir(bookId: String): java.io.File =
		java.io.File(java.io.File(com.tencent.calvaza.modulecontext.ModuleContext.app.context.filesDir, "tts"), bookId)

	/** Whether the chapter's TTS audio has been downloaded for offline listening. */
	fun hasDownload(bookId: String, chapterUid: Int): Boolean {
		val file = java.io.File(ttsDir(bookId), chapterUid.toString())
		return file.exists() && (file.isDirectory || file.length() > 0)
	}

	/** Deletes the book's downloaded TTS audio; true when nothing of it is left. */
	fun deleteFile(bookId: String): Boolean {
		val dir = ttsDir(bookId)
		return !dir.exists() || dir.deleteRecursively()
	}

	val simpleSeparatorCharSet: Set<Char> = ",.:;!?~…\"，。：；！？“——".toCharArray().toSet()

	val separatorCharSet: Set<Char> = "╯‵□′╯︵━┻￣△』『~`()（）*…￥《》<>【】[]{}·—@#\$^%&+*=_-/|\r\n.。?？!！…,，;；、:：\"“”\'‘’——".toCharArray().toSet()

	private fun isAllSeparator(s: CharSequence) = s.all { it.isWhitespace() || isSeparator(it) }

	private fun isSeparator(c: Char): Boolean =  c.isWhitespace() || separatorCharSet.contains(c)


	/**
	 * Returns true for an empty sequence.
	 */
	fun checkAllSeparator(c: CharSequence): Boolean = c.all { it.isWhitespace() || separatorCharSet.contains(it) }


	/**
	 * Whitespace also counts as a separator, so "a, b" gives 2.
	 */
	val CharSequence.notSeparatorCnt: Int
		get() = asSequence().filterNot { it.isWhitespace() || separatorCharSet.contains(it) }.count()

	// Private-use-area glyphs and full-width spaces are replaced by plain spaces
	fun replaceSpecialChar(text: String): String {
		// Trimming runs before the replacements, so " a\r\nb " becomes "a b". A \r becomes a
		// space, while a \n is dropped.
		val str = text.trim().replace("\r", " ").replace("\n", "")
		val ret = StringBuilder(str)
		for (i in 0 until ret.length) {
			val ch = ret[i]
			if ('\uE000' <= ch && ch < '\uF802' || ch == '　') {
				ret.setCharAt(i, ' ')
			}
		}
		return ret.toString()
	}
}
