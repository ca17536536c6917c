/*
 * Uploads a deposit log entry together with any earlier entries that failed to upload. Those
 * leftovers live in a file named after the recharge log path plus ".upload"; it is read, deleted,
 * and its lines appended after the new entry. The request runs on a background scheduler, and if
 * it errors the combined list is written back to that file for the next call to resend.
 */
package com.tencent.calvaza.util.log;

import android.app.Application;

import com.google.common.base.Joiner;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.deviceutil.DeviceId;
import com.tencent.calvaza.feedback.model.FeedbackUtils;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.WRLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import moai.core.utilities.deviceutil.Devices;
import moai.io.Files;

import rx.Subscriber;

public class DepositService {
    private static String TAG = "DepositService";

    private static void writeToFile(String str, List<String> list) throws IOException {
        // Joins the entries with no separator and overwrites the file using the platform default
        // charset.
        com.google.common.io.Files.write(Joiner.on("").join(list), new File(str), Charset.defaultCharset());
    }

    public static void reportDeposit(String depositLog) {
        Application context = WRApplicationContext.sharedContext();
        FeedbackUtils feedbackUtils = FeedbackUtils.INSTANCE;
        final String tmpFilePath = WRLog.getRechargeLogPath(
                WRLog.getWRLogDirPath(context, feedbackUtils.getLOG_DIR(),
                        feedbackUtils.getLOG_DIR_WLOG())) + ".upload";
        File tmpFile = new File(tmpFilePath);
        final ArrayList allLogList = new ArrayList();
        allLogList.add(depositLog);
        if (tmpFile.exists()) {
            allLogList.addAll(Files.readFileByLine(tmpFilePath));
            // Deleting before the upload means a successful report leaves no file behind; on
            // error, onError recreates it from allLogList.
            if (!tmpFile.delete()) {
                WRLog.log(3, TAG, "reportDeposit delete chargeLog fail:");
            }
        }
        StringBuilder s = new StringBuilder();
        int j = 0;
        // Entries are concatenated with nothing between them: the new entry first, then the saved
        // lines in file order.
        while (j < allLogList.size()) {
            s.append(allLogList.get(j));
            j++;
        }
        String uin = AccountManager.getInstance().getCurrentLoginAccountVid();
        // Sends device id, 0, the platform string, app version, combined text, account vid and
        // device model; subscribeOn moves the request off the calling thread, so this method
        // returns before any result.
        LogReportServiceKt.logReportService().report(
                DeviceId.INSTANCE.get(context),
                0,
                "android",
                WRRequestInterceptor.APP_VERSION,
                s.toString(),
                uin,
                Devices.getDeviceInfos(context).MODEL)
                .subscribeOn(WRSchedulers.background())
                .subscribe(new Subscriber<BooleanResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        WRLog.log(3, TAG, "reportDeposit err:" + e);
                        try {
                            // keep the logs so the next report retries them
                            writeToFile(tmpFilePath, allLogList);
                        } catch (IOException ex) {
                            WRLog.log(3, TAG, "reportDeposit write err:" + ex.toString());
                        }
                    }

                    @Override
                    public void onNext(BooleanResult booleanResult) {
                        // Only onError writes the logs back; a result whose succ flag is false is
                        // just logged.
                        WRLog.log(3, TAG, "reportDeposit result:" + booleanResult.getSucc());
                    }
                });
    }
}
