package com.tencent.calvaza.audio;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import rx.Observable;

/**
 * The resource server that holds recorded voice files (silk) by audio id; the player fetches a
 * file once and keeps it in the audio pool.
 */
public interface AudioResService {
    @Streaming
    @GET("/{audioId}")
    Observable<ResponseBody> download(@Path("audioId") String audioId);
}
