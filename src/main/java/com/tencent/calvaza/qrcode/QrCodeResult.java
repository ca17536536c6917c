/*
 * Plain mutable holder for three string values: vid, skey and redirect_uri. It has getters and
 * setters and no checks, and each field stays null until it is set.
 */
package com.tencent.calvaza.qrcode;

public class QrCodeResult {
    private String vid;
    private String skey;
    private String redirect_uri;

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }

    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }
}
