// Stand-in for the moai framework's osslog Uploader (the maker's, not served): written from the project's callers.
package moai.osslog.utilities;

import java.io.File;
import java.util.List;

import moai.osslog.upload.UploadRequest;

/** Sends collected report files to the server. */
public final class Uploader {
    public interface IUploader {
        void upload(List<File> logFileList, UploadRequest.BaseInfo baseInfo);
    }

    private Uploader() {
    }
}
