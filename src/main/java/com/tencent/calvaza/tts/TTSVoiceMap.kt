/*
 * Maps the four speaker labels to numeric voice types in both directions. It also picks which pair
 * of speakers a book offers: the AI pair when the book has wxtts set or BookHelper counts it as an
 * MP article, otherwise the offline pair. The current choice is read from and written to
 * TTSSetting's speaker.
 */
package com.tencent.calvaza.tts

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book

object TTSVoiceMap {
    const val FEMALE = "女声"
    const val FEMALE_TYPE = 11
    const val MALE = "男声"
    const val MALE_TYPE = 10
    const val AI_FEMALE = "AI女声"
    const val AI_FEMALE_TYPE = 9
    const val AI_MALE = "AI男声"
    const val AI_MALE_TYPE = 8

    val offlineSpeakers = listOf(MALE, FEMALE)
    val wxSpeakers = listOf(AI_MALE, AI_FEMALE)


    private val typeMap = hashMapOf<Int, String>()
    private val nameMap = hashMapOf<String, Int>()
    /**
     * Filling both maps through add keeps them mirror images; a repeated name or type would
     * overwrite the earlier entry.
     */
    init {
        add(AI_MALE, AI_MALE_TYPE)
        add(AI_FEMALE, AI_FEMALE_TYPE)
        add(MALE, MALE_TYPE)
        add(FEMALE, FEMALE_TYPE)
    }

    private fun add(name: String, type: Int) {
        typeMap[type] = name
        nameMap[name] = type
    }

    /**
     * An unknown type gives an empty name, and an unknown name in getType gives -1.
     */
    fun getName(type: Int): String {
        return typeMap[type] ?: ""
    }

    fun getType(name: String): Int {
        return nameMap[name] ?: -1
    }
    fun getVoiceType(): Int {
       return TTSSetting.getInstance().speaker
    }
    fun isMale(voiceType: Int): Boolean {
        return voiceType == getType(AI_MALE) ||  voiceType == getType(MALE)
    }

    fun getSpeakers(book: Book?): List<String> {
        return if (book?.wxtts == true || BookHelper.isMPArticleBook(book)) wxSpeakers else offlineSpeakers
    }

    fun getSpeakersAndSpeaker(book: Book?): Pair<List<String>, Int> {
        val voice = getVoiceType()
        val speakers = getSpeakers(book)
        val maleAlias = voice in listOf(AI_MALE_TYPE, MALE_TYPE)
        val femaleAlias = voice in listOf(AI_FEMALE_TYPE, FEMALE_TYPE)
        val isWXTTS = book?.wxtts == true || BookHelper.isMPArticleBook(book)
        // Keeps the gender of the stored voice but switches to the family the book uses. For
        // example, stored MALE_TYPE 10 on a wxtts book yields AI_MALE_TYPE 8. An unrecognised
        // voice falls back to the first listed speaker.
        val ttsSpeaker = when {
            maleAlias -> if (isWXTTS) AI_MALE_TYPE else MALE_TYPE
            femaleAlias -> if (isWXTTS) AI_FEMALE_TYPE else FEMALE_TYPE
            else -> getType(speakers.first())
        }
        return Pair(speakers, ttsSpeaker)
    }

    fun onlineProxyInitSpeaker():Int {
        // The AI_FEMALE label contains the FEMALE label, so both female types pass. Anything else
        // becomes the first wxSpeakers entry, AI_MALE. The result is saved to the setting before
        // being returned.
        if (getName(getVoiceType()).contains(FEMALE)) {
            TTSSetting.getInstance().speaker = getType(AI_FEMALE)
        } else {
            TTSSetting.getInstance().speaker = getType(wxSpeakers.first())
        }
        return TTSSetting.getInstance().speaker
    }
}
