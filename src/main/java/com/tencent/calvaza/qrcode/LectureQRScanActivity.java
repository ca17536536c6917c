/*
 * QR login screen for uploading lecture audio. It passes a fixed host to the base class, reads
 * book and column ids from the launching intent, and builds an upload URL from them once a code is
 * scanned. It also logs a success event and titles the top bar.
 */
package com.tencent.calvaza.qrcode;

import android.os.Bundle;

import androidx.core.content.a_2;

import com.google.common.a.ai;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.network.Https;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import moai.feature.Features;

public class LectureQRScanActivity extends BaseQRScanActivity{

    public static final String COLUMN_ID = "column_id";
    public static final String BOOK_ID = "book_id";
    private static final String BASE_URL = "upload.example";
    private static final String LECTURE_URL = "/audio/upload";
    private static final String FM_URL = "/fm/upload";
    private String mBookId;
    private String mColumnId;

    public LectureQRScanActivity() {
        // Android creates activities through the no-argument constructor, so the host is fixed
        // here.
        super(BASE_URL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids are read after super.onCreate; they are needed only when a scan calls generateUrl(),
        // which comes later.
        mBookId = getIntent().getStringExtra(BOOK_ID);
        mColumnId = getIntent().getStringExtra(COLUMN_ID);
    }

    @Override
    protected void onQrCodeLoginSuccess() {
        OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Scan_Success);
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        mTopBar.setTitle(R.string.lecture_upload_audio).setTextColor(a_2.o(this, R.color.qmui_config_color_white));
    }

    @Override
    protected String generateUrl() {
        StringBuilder linkUrl = new StringBuilder(Features.of(Https.class).schema() + "://" + URL);
        if(!ai.isNullOrEmpty(mColumnId)){
            linkUrl.append(FM_URL);
            linkUrl.append("?columnId=");
            linkUrl.append(mColumnId);
            if(!ai.isNullOrEmpty(mBookId)){
                linkUrl.append("&bookId=");
                linkUrl.append(mBookId);
            }
        }else{
            linkUrl.append(LECTURE_URL);
            if(!ai.isNullOrEmpty(mBookId)){
                linkUrl.append("?bookId=");
                linkUrl.append(mBookId);
            }
        }
        return linkUrl.toString();
    }


}
