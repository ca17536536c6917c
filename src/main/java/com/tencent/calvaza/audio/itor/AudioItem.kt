/*
 * Holds the identity and metadata of one playable audio item and lets it cross Android process or
 * component boundaries as a Parcelable. Callers set the mutable fields directly or through one of
 * the two field constructors. desc, isSameAudio and isSameItem give a log label and identity
 * checks. Only seven string fields travel through a Parcel, so an unparceled copy holds defaults
 * for everything else.
 */
package com.tencent.calvaza.audio.itor

import android.os.Parcel
import android.os.Parcelable
import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.review.model.ReviewWithExtra

class AudioItem : Parcelable {
    var audioId: String = "";
    var albumId: String? = null;
    var trackId: String? = null;
    var duration: Long = 0;
    var type: AudioFileType = AudioFileType.Silk //默认是silk类型
    var reviewId: String? = null;
    var title: String = "";
    var subTitle: String = "";
    var userVid: String? = null;
    var bookId: String? = null;
    var isAudition: Boolean = false
    /**
     * -1 is the default when no character position has been set.
     */
    var chapterPosInChar: Int = -1
    /** The reader page the item was queued from (with chapterPosInChar, where a chapter resumes). */
    var page: Int = 0
    var waveFilter: Boolean = false;
    var chapter: Chapter? = null;
    var review: ReviewWithExtra? = null
    var relatedBookIds: List<String>? = null
    var artist: String = ""
    var album: String = ""
    /**
     * startTime and endTime both default to -1 when no time has been set.
     */
    var startTime: Long = -1
    var endTime: Long = -1
    var bookType: Int = -1
    var lectureTips: String = ""
    var finishLectureTips: Boolean = false

    /**
     * 当前章节列表的信息，需要防止乱序
     */
    @Volatile
    var mpListType: MpListType? = null

    /**
     * Volatile, like mpListType, so a write on one thread is seen by readers on other threads
     * without locking.
     */
    @Volatile
    var contentLength: Int = 0

    /**
     * Reads the strings in exactly the order writeToParcel writes them, so any change must be made
     * in both places. A null string becomes "" for the three non-null fields.
     */
    constructor(parcel: Parcel) {
        audioId = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        subTitle = parcel.readString() ?: ""
        userVid = parcel.readString()
        bookId = parcel.readString()
        trackId = parcel.readString()
        albumId = parcel.readString()
    }

    /**
     * Sets only the core fields; albumId, trackId and the rest keep their defaults.
     */
    constructor(audioId: String, duration: Long, type: AudioFileType, reviewId: String?) {
        this.audioId = audioId
        this.duration = duration
        this.type = type
        this.reviewId = reviewId
    }

    constructor(audioId: String, duration: Long, type: AudioFileType, reviewId: String, albumId: String, trackId: String, waveFilter: Boolean) {
        this.audioId = audioId
        this.duration = duration
        this.type = type
        this.reviewId = reviewId
        this.albumId = albumId
        this.trackId = trackId
        this.waveFilter = waveFilter
    }

    /**
     * Chooses the label by priority: a non-null trackId wins even when bookId is also set, so
     * album "a" and track "t" give "[album:a,track:t]"; otherwise bookId with the chapter's uid,
     * else the bare audioId.
     */
    fun desc(): String {
        return if (trackId != null) {
            "[album:${albumId},track:${trackId}]"
        } else if (bookId != null) {
            "[book:${bookId},chapter:${chapter?.chapterUid}]"
        } else {
            audioId
        }
    }

    fun isSameAudio(audioId: String?) = audioId == this.audioId

    /**
     * A null argument makes audioItem?.audioId null, which never equals the non-null audioId, so
     * && stops before audioItem.bookId is read. Two items with the same audioId but different
     * bookId are not the same item.
     */
    fun isSameItem(audioItem: AudioItem?): Boolean {
        return audioId == audioItem?.audioId && bookId == audioItem.bookId
    }

    /**
     * True only when both isAudition is set and audioId starts with the given prefix.
     */
    fun isXiMaLaYaAudition(): Boolean {
        if (isAudition) {
            if (this.audioId?.startsWith("1094_XMLY") == true) {
                return true
            }
        }
        return false
    }

    override fun toString(): String {
        return "AudioItem{" +
                "audioId='" + audioId + '\'' +
                ", albumId='" + albumId + '\'' +
                ", trackId='" + trackId + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", userVid='" + userVid + '\'' +
                ", bookId='" + bookId + '\'' +
                ", isAudition='" + isAudition + '\'' +
                ", chapterPosInChar='" + chapterPosInChar + '\'' +
                ", chapter='" + chapter + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", isAudition='" + isAudition + '\'' +
                ", startTime='" + startTime + '\'' +
                ", lectureTips='" + lectureTips + '\'' +
                ", finishLectureTips='" + finishLectureTips + '\'' +
                '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only these seven fields; duration, type, chapter, review and the rest are not
     * written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(audioId)
            writeString(title)
            writeString(subTitle)
            writeString(userVid)
            writeString(bookId)
            writeString(trackId)
            writeString(albumId)
        }
    }

    /**
     * Android finds this companion through the CREATOR name to rebuild items and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AudioItem> {
        override fun createFromParcel(parcel: Parcel): AudioItem {
            return AudioItem(parcel)
        }

        override fun newArray(size: Int): Array<AudioItem?> {
            return arrayOfNulls(size)
        }
    }
}
