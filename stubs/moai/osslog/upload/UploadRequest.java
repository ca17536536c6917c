// Stand-in for the moai framework's osslog UploadRequest (the maker's, not served): written from the project's callers.
package moai.osslog.upload;

import okhttp3.MultipartBody;

/** A report upload: who sends (BaseInfo) and, for file uploads, the file part. */
public class UploadRequest {

    /** The sender's identity and device, sent with every upload (JSON field names as here). */
    public static class BaseInfo {
        private int appid;
        private String appversion;
        private int platform;
        private String os;
        private String device;
        private String deviceid;
        private String imei;
        private String screenresolution;
        private String screenscale;
        private int authtype;
        private long clitime;
        private String sid;
        private long vid;
        private int channelid;
        private String nickname;

        public int getAppid() { return appid; }
        public void setAppid(int appid) { this.appid = appid; }
        public String getAppversion() { return appversion; }
        public void setAppversion(String appversion) { this.appversion = appversion; }
        public int getPlatform() { return platform; }
        public void setPlatform(int platform) { this.platform = platform; }
        public String getOs() { return os; }
        public void setOs(String os) { this.os = os; }
        public String getDevice() { return device; }
        public void setDevice(String device) { this.device = device; }
        public String getDeviceid() { return deviceid; }
        public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
        public String getImei() { return imei; }
        public void setImei(String imei) { this.imei = imei; }
        public String getScreenresolution() { return screenresolution; }
        public void setScreenresolution(String screenresolution) { this.screenresolution = screenresolution; }
        public String getScreenscale() { return screenscale; }
        public void setScreenscale(String screenscale) { this.screenscale = screenscale; }
        public int getAuthtype() { return authtype; }
        public void setAuthtype(int authtype) { this.authtype = authtype; }
        public long getClitime() { return clitime; }
        public void setClitime(long clitime) { this.clitime = clitime; }
        public String getSid() { return sid; }
        public void setSid(String sid) { this.sid = sid; }
        public long getVid() { return vid; }
        public void setVid(long vid) { this.vid = vid; }
        public int getChannelid() { return channelid; }
        public void setChannelid(int channelid) { this.channelid = channelid; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
    }

    private BaseInfo baseinfo;
    private transient MultipartBody.Part uploadFile;

    public BaseInfo getBaseinfo() {
        return baseinfo;
    }

    public void setBaseinfo(BaseInfo baseinfo) {
        this.baseinfo = baseinfo;
    }

    public MultipartBody.Part getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(MultipartBody.Part uploadFile) {
        this.uploadFile = uploadFile;
    }
}
