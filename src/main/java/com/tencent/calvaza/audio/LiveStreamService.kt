package com.tencent.calvaza.audio

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * The live-audio server: where to stream an audio (lectures and album tracks, by quality) and where
 * to upload a recorded HLS audio.
 */
interface LiveStreamService {

    /** Where the audio streams from, with its loudness gain in dB. */
    class LiveResource {
        var url: String? = null

        /** 2 when the audio has no stream yet (the url is empty). */
        var type: Int = 0

        /** Loudness gain in dB; 1 means none measured. */
        var audioGain: Float = 1.0f

        override fun toString(): String = "LiveResource(url=$url, type=$type, audioGain=$audioGain)"
    }

    @GET("/audio/url")
    fun LoadUrl(
        @Query("audioId") audioId: String,
        @Query("reviewId") reviewId: String?,
        @Query("type") type: Int,
        @Query("quality") quality: Int,
    ): Observable<LiveResource>

    /** Asks for an upload slot for a recorded audio of the given md5/sha1 and length. */
    @GET("/audio/hls/apply")
    fun UploadHLS(
        @Query("md5") md5: String,
        @Query("sha") sha: String,
        @Query("length") length: Long,
        @Query("audioType") audioType: String?,
        @Query("offset") offset: Int,
    ): Observable<HLSApplyMSG>
}
