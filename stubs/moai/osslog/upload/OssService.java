// Stand-in for the moai framework's osslog OssService (the maker's, not served): written from the project's callers.
package moai.osslog.upload;

import retrofit2.http.JSONEncoded;
import retrofit2.http.JSONField;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** The report upload interface of the log server. */
public interface OssService {
    @JSONEncoded
    @POST("/cgi-bin/oss_log")
    Observable<UploadResponse> OssLog(@Query("inputf") String inputf, @Query("func") String func,
                                      @JSONField("baseinfo") UploadRequest.BaseInfo baseInfo,
                                      @JSONField("length") int length, @JSONField("content") String content);
}
