/*
 * Base for records whose text a subclass builds in append and hands to the logging library.
 * initOsslog copies the login vid and device fields into the shared fields that subclasses write.
 * report and reportNoAuth pass the text to Osslog.log and return its result. reportImme sends the
 * text through OsslogUtil together with the caller's flag.
 */
package com.tencent.calvaza.util.log.osslog.base;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import d.c.b.a.m;

import moai.osslog.Osslog;

public abstract class OssLogItem {
    /**
     * These defaults are written when initOsslog has not run, or when it found no account vid to
     * copy.
     */
    protected String m_sVid = "0";
    protected String m_sPlatform = "-1";
    protected String m_sOS = "-1";
    protected String m_sVersion = "-1";

    protected OssLogItem() {
    }

    public boolean initOsslog() {
        final Account account = AccountManager.getInstance().getCurrentLoginAccount();
        // The vid is replaced only when the account is non-null and m.a(vid) is false; otherwise
        // the earlier value stays.
        if (null != account && !m.a(account.getVid())) {
            setVid(account.getVid());
        }
        setPlatform("1");
        setOS(OsslogCollect.OS_INFO);
        setVersion(OsslogCollect.APP_VERSION);
        return true;
    }


    /**
     * Must fill the given builder and return the builder to serialize, because the report methods
     * call toString on whatever it returns.
     */
    protected abstract StringBuilder append(StringBuilder builder);

    public int report() {
        final StringBuilder builder = new StringBuilder();
        String sOsslogText = append(builder).toString();

        final int result = Osslog.log(sOsslogText);
        return result;
    }
    
    public void reportImme(boolean bNoAuth) {
        final StringBuilder builder = new StringBuilder();
        String sOsslogText = append(builder).toString();
        OsslogUtil.ossLogReport(bNoAuth, sOsslogText);
    }
    public int reportNoAuth() {
        final StringBuilder builder = new StringBuilder();
        String sOsslogText = append(builder).toString();
        
        final int result = Osslog.log(sOsslogText);
        return result;
    }
    public void setOS(String OS) {
        m_sOS = OS.replace(',', '_');
    }

    public void setPlatform(String platform) {
        m_sPlatform = platform.replace(',', '_');
    }

    public void setVersion(String version) {
        m_sVersion = version.replace(',', '_');
    }
    
    public void setVid(String sVid) {
        m_sVid = sVid;
    }
}
