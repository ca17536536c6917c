/*
 * Decides whether to offer an app update, shows the update dialog and carries the update out.
 * Every setting comes from Features values, picked by the screen type that
 * DeviceInformationHelper.getDeviceScreenType returns (1 e-ink, 2 standard). canShowUpdateDialog
 * and canShowUpdateRedDot combine isNeedUpdate with a per-screen notice interval, measured from
 * timestamps kept in AppSettingManager. showAlertDialog reads the title, text and notice level and
 * hands them to createUpdateDialog, whose update button calls update. update chooses a route by
 * channel and URL type and usually ends by wiping the stored update values through
 * clearUpdateInfo, while the static isShowingDialog flag stops a second dialog opening over the
 * first.
 */
package com.tencent.calvaza.upgrader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.account.AppSettingManager;
import com.tencent.calvaza.config.ChannelConfig;
import com.tencent.calvaza.downloader.DefaultNotificationDownloadListener;
import com.tencent.calvaza.downloader.DownloadTaskManager;
import com.tencent.calvaza.downloader.DummyDownloadListener;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.FeatureAppUpgradeBeta;
import com.tencent.calvaza.feature.FeatureAppUpgradeNoticeInterval;
import com.tencent.calvaza.feature.FeatureAppUpgradeNoticeTitle;
import com.tencent.calvaza.feature.FeatureAppUpgradeNoticeWord;
import com.tencent.calvaza.feature.FeatureAppUpgradeOutNotice;
import com.tencent.calvaza.feature.FeatureAppUpgradeUpdateUrl;
import com.tencent.calvaza.feature.FeatureAppUpgradeUrlType;
import com.tencent.calvaza.feature.FeatureEinkExcludeList;
import com.tencent.calvaza.feature.FeatureEinkManufacturerList;
import com.tencent.calvaza.feature.FeatureMobileExcludeList;
import com.tencent.calvaza.feature.FeatureMobileManufacturerList;
import com.tencent.calvaza.feature.FeatureOtherDeviceOutNotice;
import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateMessage;
import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateTitle;
import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateUrl;
import com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeNoticeInterval;
import com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeUrlType;
import com.tencent.calvaza.feature.hotfix.FeatureNoPatchOs;
import com.tencent.calvaza.feature.hotfix.FeatureNotPatchBrand;
import com.tencent.calvaza.feature.hotfix.FeatureNotPatchChannels;
import com.tencent.calvaza.feature.hotfix.FeaturePatchUrl;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.dialog.QMUIDialogFixKt;
import com.tencent.calvaza.parseutil.IntentUtil;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;

import d.c.b.a.m;

import java.io.File;

import moai.feature.Features;

import rx.android.schedulers.AndroidSchedulers;

/**
 * desc: App版本更新工具类
 */
public class AppVersionUpdateHelper {

    private static final String ALERT_DIALOG_NEUTRAL_BUTTON_TEXT = "稍后安装";
    private static final String ALERT_DIALOG_POSITIVE_BUTTON_TEXT = "立即安装";
    private static final String ALERT_DIALOG_NEUTRAL_BUTTON_UPDATE_TEXT = "暂不更新";
    private static final String ALERT_DIALOG_POSITIVE_BUTTON_UPDATE_TEXT = "立即更新";
    /**
     * Set when createUpdateDialog shows a dialog and reset only by the level-2 dialog's dismiss
     * listener, so after a forced level-3 dialog it stays true and showAlertDialog returns early
     * for the rest of the process.
     */
    private static boolean isShowingDialog = false;

    // 更新途径 0表示apk下载，1表示App内webview，2表示外部浏览器
    private static final int UPDATE_URL_TYPE_APK = 0;
    private static final int UPDATE_URL_TYPE_APP_WEBVIEW = 1;
    private static final int UPDATE_URL_TYPE_BROWSER = 2;

    // 屏幕类型 1：墨水屏，2：标准屏
    private static final int EinkScreen_EinkApp = 1;
    private static final int NormalScreen_EinkApp = 2;

    // 版本通知级别 0:不通知，1:仅亮一个小红点 2：弹窗提示 3：弹窗强制更新
    private static final int NOTICE_TYPE_UPDATE_SHOW_TIPS = 1;
    private static final int NOTICE_TYPE_UPDATE_SHOW_DIALOG= 2;
    private static final int NOTICE_TYPE_UPDATE_FORCE = 3;

    static String TAG = "AppVersionUpdateHelper";

    /**
     * True once more than the screen type's notice interval, in seconds, has passed since the
     * stored update click time. Example: an interval of 3600 gives 3,600,000 ms, so a click
     * 1,000,000 ms ago returns false. The long cast before multiplying keeps large intervals from
     * overflowing int. After clearUpdateInfo the interval is -1, so any non-negative elapsed time
     * passes.
     */
    private static boolean dialogTimeSpan() {
        long dialogInterval = System.currentTimeMillis() - AppSettingManager.Companion.getInstance().getAppUpdateClickTime();
        int screenType = DeviceInformationHelper.getDeviceScreenType();
        int timeSpan = 36000;
        if (EinkScreen_EinkApp == screenType) {
            timeSpan = Features.get(FeatureAppUpgradeNoticeInterval.class);
        } else if (NormalScreen_EinkApp == screenType) {
            timeSpan = Features.get(FeatureOtherDeviceUpgradeNoticeInterval.class);
        }
        return dialogInterval > (long) timeSpan * 1000;
    }

    /**
     * Same interval test as dialogTimeSpan, but measured from the about-check time that
     * setUpdateAboutCheckTime stores, so the red dot and the dialog keep separate clocks.
     */
    private static boolean aboutTimeSpan() {
        long aboutInterval = System.currentTimeMillis() -AppSettingManager.Companion.getInstance().getUpdateAboutCheckTime();
        int screenType = DeviceInformationHelper.getDeviceScreenType();
        int timeSpan = 36000;
        if (EinkScreen_EinkApp == screenType) {
            timeSpan = Features.get(FeatureAppUpgradeNoticeInterval.class);

        } else if (NormalScreen_EinkApp == screenType) {
            timeSpan = Features.get(FeatureOtherDeviceUpgradeNoticeInterval.class);
        }
        return aboutInterval > (long) timeSpan * 1000;
    }

    /**
     * Gate for the update dialog. When the value read below equals 3, the result depends only on
     * Wi-Fi and skips the interval and isNeedUpdate checks. Otherwise the interval must have
     * elapsed, an update must be pending, and the build must not be a beta on the Google Play
     * channel.
     */
    public static boolean canShowUpdateDialog() {

        int screenType = DeviceInformationHelper.getDeviceScreenType();
        if (EinkScreen_EinkApp == screenType) {
            int outNotice = Features.get(FeatureAppUpgradeOutNotice.class);
            if (outNotice == 3) {
                return NetworkUtil.INSTANCE.isWifiConnected();
            }
        } else if (NormalScreen_EinkApp == screenType) {
            int outNotice = Features.get(FeatureOtherDeviceUpgradeUrlType.class);
            if (outNotice == 3) {
                return NetworkUtil.INSTANCE.isWifiConnected();
            }
        }

        return dialogTimeSpan()
                && isNeedUpdate()
                && !(isBeta() && ChannelConfig.isGooglePlayChannel());
    }

    /**
     * The red dot shows when the about-check interval has elapsed and isNeedUpdate holds; unlike
     * the dialog gate, it has no Wi-Fi or level-3 shortcut.
     */
    public static boolean canShowUpdateRedDot() {
        return aboutTimeSpan()
                && isNeedUpdate();
    }

    public static boolean isBeta() {
        return (boolean) Features.get(FeatureAppUpgradeBeta.class);
    }

    public static void setUpdateAboutCheckTime() {
        AppSettingManager.Companion.getInstance().setUpdateAboutCheckTime(System.currentTimeMillis());
    }

    private static void setUpdateClickTime() {
        AppSettingManager.Companion.getInstance().setAppUpdateClickTime(System.currentTimeMillis());
    }

    /**
     * Reports a pending update from the stored feature values. On e-ink it needs a notice level of
     * at least 1 and an update URL for which m.a returns false; on standard screens only the URL
     * is tested. Beta builds on the Google Play channel always get false.
     */
    public static boolean isNeedUpdate() {
        boolean needUpdate = false;
        int screenType = DeviceInformationHelper.getDeviceScreenType();
        boolean o = false;
        int oStatus = 0;
        if (EinkScreen_EinkApp == screenType) {
            oStatus = Features.get(FeatureAppUpgradeOutNotice.class);
            o = oStatus >= NOTICE_TYPE_UPDATE_SHOW_TIPS ? true : false;
            String updateUrl = Features.get(FeatureAppUpgradeUpdateUrl.class);
            boolean s = !m.a(updateUrl);
            needUpdate = o && s;
        } else if (NormalScreen_EinkApp == screenType) {
            boolean u = false;
            String updateUrl = Features.get(FeatureOtherDeviceUpdateUrl.class);
            u = !m.a(updateUrl);
            needUpdate = !u ? false : true;
        }

        return needUpdate && !(isBeta() && ChannelConfig.isGooglePlayChannel());
    }

    /**
     * Builds and shows the dialog for notice levels 2 and 3. Levels below 2 return before anything
     * is built, and levels above 3 build nothing and leave isShowingDialog unchanged. E-ink
     * screens get the update wording on the buttons; any other screen type gets the install
     * wording.
     */
    public static void createUpdateDialog(int screenType, final int noticeType, String noticeTitle, String noticeWord, final FragmentActivity activity) {

        String positiveText, neutralText;

        if (EinkScreen_EinkApp == screenType) {
            positiveText = ALERT_DIALOG_POSITIVE_BUTTON_UPDATE_TEXT;
            neutralText = ALERT_DIALOG_NEUTRAL_BUTTON_UPDATE_TEXT;
        } else { // NormalScreen_EinkApp
            positiveText = ALERT_DIALOG_POSITIVE_BUTTON_TEXT;
            neutralText = ALERT_DIALOG_NEUTRAL_BUTTON_TEXT;
        }
        if (noticeType < NOTICE_TYPE_UPDATE_SHOW_DIALOG) {
            return;
        }
        QMUIDialog.e dialogBuilder = new QMUIDialog.e(activity);
        dialogBuilder.setTitle(noticeTitle);
        dialogBuilder.a(noticeWord);

        QMUIDialog dialog = null;
        // Level 2 is a dismissible dialog with a postpone button and an update button.
        if (noticeType == NOTICE_TYPE_UPDATE_SHOW_DIALOG) {
            dialog = dialogBuilder.addAction(neutralText, new QMUIDialogAction.b() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                }
            }).addAction(positiveText, new QMUIDialogAction.b() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    // Recording the click time restarts the dialogTimeSpan interval before update
                    // runs.
                    setUpdateClickTime();
                    update(activity);
                    dialog.dismiss();
                }
            }).create(R.style.WRVersionUpdateDialog);

            // Every dismissal, whichever button caused it, records the click time again and frees
            // isShowingDialog for the next showAlertDialog call.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setUpdateClickTime();
                    isShowingDialog = false;
                }
            });
            QMUIDialogFixKt.showForEPaper(dialog, true);
        } else if (noticeType == NOTICE_TYPE_UPDATE_FORCE) {
            // Level 3 has a single update button that never calls dismiss, so the dialog stays
            // open after update starts.
            dialog = dialogBuilder.addAction(positiveText, new QMUIDialogAction.b() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    setUpdateClickTime();
                    update(activity);
                }
            }).create(R.style.WRVersionUpdateDialog);
            // With both cancel paths turned off, the only way forward is the update button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            QMUIDialogFixKt.showForEPaper(dialog, true);
        }
        if (dialog!= null) {
            isShowingDialog = true;
            WRLog.log(3, TAG, "app update showAlertDialog noticeType:" + "不匹配当前App，强制更新" + ",noticeWord:" + noticeWord);
        }
    }

    /**
     * Reads the notice level, text and title for the current screen type and forwards them to
     * createUpdateDialog. It does not consult canShowUpdateDialog, so the interval and Wi-Fi gates
     * apply only where the caller checks them.
     */
    public static void showAlertDialog(FragmentActivity context) {
        if (isShowingDialog) {
            return;
        }
        int screenType = DeviceInformationHelper.getDeviceScreenType();

        int noticeType = 0;
        String noticeWord = null;
        String noticeTitle = null;

        if (EinkScreen_EinkApp == screenType) {
            noticeType = Features.get(FeatureAppUpgradeOutNotice.class);
            noticeWord = Features.get(FeatureAppUpgradeNoticeWord.class);
            if (noticeWord != null) {
                // Turns the two-character sequence backslash-n stored in the config text into a
                // real line break.
                noticeWord = noticeWord.replace("\\n", "\n");
            }
            noticeTitle= Features.get(FeatureAppUpgradeNoticeTitle.class);
        } else if (NormalScreen_EinkApp == screenType) {
            noticeType = Features.get(FeatureOtherDeviceOutNotice.class);
            noticeWord = Features.get(FeatureOtherDeviceUpdateMessage.class);
            if (noticeWord != null) {
                noticeWord = noticeWord.replace("\\n", "\n");
            }
            noticeTitle= Features.get(FeatureOtherDeviceUpdateTitle.class);
        }
        // A missing or empty title suppresses the dialog whatever the notice level.
        if (noticeTitle == null || noticeTitle.isEmpty()){
            return;
        }

        createUpdateDialog(screenType, noticeType, noticeTitle, noticeWord, context);

    }

    /**
     * Performs the update by channel: Google Play, a fixed app-store activity, or otherwise the
     * per-screen URL and URL type. noNotifyName turns false only when the URL type is unknown or
     * the URL branch throws, and only then are the stored values kept. In every other case
     * clearUpdateInfo wipes them, even after a failed app-store launch, whose error is only
     * logged.
     */
    public static void update(final FragmentActivity activity) {
        boolean noNotifyName = true;
        if (ChannelConfig.isGooglePlayChannel()) {
            updateGooglePlay();
        } else if (ChannelConfig.isMOAAN()) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.moan.appstore", "com.moan.appstore.view.main.MainActivity");
                activity.startActivity(intent);
            } catch (Exception e) {
                WRLog.log(5, TAG, "jump to com.moan.appstore failed:"+ e);
            }
        } else {
            int updateUrlType = 0;
            String updateUrl = null;
            int screenType = DeviceInformationHelper.getDeviceScreenType();
            if (EinkScreen_EinkApp == screenType) {
                updateUrl = Features.get(FeatureAppUpgradeUpdateUrl.class);
                updateUrlType = Features.get(FeatureAppUpgradeUrlType.class);
            } else if (NormalScreen_EinkApp == screenType) {
                updateUrl = Features.get(FeatureOtherDeviceUpdateUrl.class);
                updateUrlType = Features.get(FeatureOtherDeviceUpgradeUrlType.class);
            }

            try {
                if (updateUrlType == UPDATE_URL_TYPE_APP_WEBVIEW) {
                    Intent intent = CalvaZaFragmentActivity.createIntentForWebView(activity, updateUrl, "App更新", false);
                    activity.startActivity(intent);
                } else if (updateUrlType == UPDATE_URL_TYPE_APK) {
                    final Context context = WRApplicationContext.sharedInstance();

                    // The local path is derived from the URL by DownloadTaskManager, so an APK
                    // already fetched by handleDownloadNewApk is installed straight away without a
                    // second download.
                    File apkFile = new File(DownloadTaskManager.getInstance().getDownloadFileAbsolutePath(updateUrl));
                    if (apkFile.exists()) {
                        String apkPath = DownloadTaskManager.getInstance().getDownloadFileAbsolutePath(updateUrl);
                        WRLog.log(3, TAG, "install apk from local:" + apkPath);
                        IntentUtil.installApp(context, apkPath);
                    } else {
                        // On success the notification is cancelled and the file is installed from
                        // the path the listener receives.
                        DefaultNotificationDownloadListener notificationDownloadListener = new DefaultNotificationDownloadListener(context) {
                            @Override
                            public void onSuccess(long assignId, String url, String path) {
                                super.onSuccess(assignId, url, path);
                                cancel();
                                IntentUtil.installApp(context, path);
                            }
                        };
                        // Callbacks arrive on the Android main thread. The method returns right
                        // after starting the download, so clearUpdateInfo runs before the download
                        // finishes.
                        new DownloadTaskManager.Builder().setUrl(updateUrl)
                                .setDownloadListener(notificationDownloadListener)
                                .setCallBackScheduler(AndroidSchedulers.mainThread())
                                .build().start();
                        Toasts.INSTANCE.s("开始下载...");
                    }
                } else if (updateUrlType == UPDATE_URL_TYPE_BROWSER) {
                    Uri uri = Uri.parse(updateUrl);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    // Example: after clearUpdateInfo the stored URL type is -1, which lands here,
                    // so the error toast shows and clearUpdateInfo is skipped.
                    updateFail("invalid updateUrlType:" + updateUrlType);
                    noNotifyName = false;
                }
            } catch (Exception e) {
                updateFail(e.toString());
                noNotifyName = false;
            }
        }
        if (noNotifyName) {
            clearUpdateInfo();
        }
    }

    private static void updateGooglePlay() {
        Context context = WRApplicationContext.sharedInstance();
        // Opens the market listing for a fixed package name through IntentUtil.
        IntentUtil.intentToMarket(context, "com.tencent.weread.eink");
    }

    /**
     * Logs the reason and shows a generic retry toast; callers in update then skip
     * clearUpdateInfo.
     */
    private static void updateFail(String msg) {
        WRLog.log(3, TAG, "update app fail:" + msg);
        Toasts.INSTANCE.s("更新出错，请稍后重试");
    }

    /**
     * Prefetches the update APK on a background scheduler so that update can install it from disk
     * later. It runs only on Wi-Fi and only when canShowUpdateDialog holds, and it reads the e-ink
     * URL feature whatever the screen type. Nothing starts if that URL is already downloading or
     * its target file exists, and the listener only logs.
     */
    public static void handleDownloadNewApk(Context context) {
        // 仅在 wifi 下预先下载新版本 apk
        WRSchedulers.back(() -> {
            if (!NetworkUtil.INSTANCE.isWifiConnected()) {
                return null;
            }
            if (canShowUpdateDialog()) {
                String updateUrl = Features.get(FeatureAppUpgradeUpdateUrl.class);
                if (!m.a(updateUrl) && !DownloadTaskManager.getInstance().isDownLoading(updateUrl)) {
                    String apkPath = DownloadTaskManager.getInstance().getDownloadFileAbsolutePath(updateUrl);
                    if (!new File(apkPath).exists()) {
                        new DownloadTaskManager.Builder().setUrl(updateUrl).setDownloadListener(new DummyDownloadListener() {
                            @Override
                            public void onFail(long assignId, String url, String errorMsg) {
                                WRLog.log(3, TAG, "download new apk error:" + errorMsg + ",url:" + url);
                            }

                            @Override
                            public void onStart(long assignId, String url) {
                                WRLog.log(3, TAG, "download new apk start:" + url);
                            }

                            @Override
                            public void onSuccess(long assignId, String url, String path) {
                                WRLog.log(3, TAG, "download new apk finish:" + path + ",url:" + url);
                            }
                        }).build().start();
                    } else {
                        WRLog.log(3, TAG, "download new apk file exist:" + apkPath);
                    }
                }
            }
            return null;
        });
    }

    /**
     * Resets the stored update values once an update has been started. Level 0 makes isNeedUpdate
     * false on e-ink, empty URLs make it false on both screen types, and -1 intervals make both
     * time checks pass at once. Emptying the four manufacturer and exclude lists also makes
     * getDeviceScreenType fall back to e-ink (1).
     */
    public static void clearUpdateInfo() {
        Features.set(FeatureAppUpgradeOutNotice.class, 0);
        Features.set(FeatureAppUpgradeNoticeWord.class, "");
        Features.set(FeatureAppUpgradeUpdateUrl.class, "");
        Features.set(FeatureAppUpgradeUrlType.class, -1);
        Features.set(FeatureAppUpgradeNoticeInterval.class, -1);
        Features.set(FeatureOtherDeviceUpdateTitle.class, "");
        Features.set(FeatureOtherDeviceUpdateMessage.class, "");
        Features.set(FeatureOtherDeviceUpdateUrl.class, "");
        Features.set(FeatureEinkManufacturerList.class, "");
        Features.set(FeatureEinkExcludeList.class, "");
        Features.set(FeatureMobileManufacturerList.class, "");
        Features.set(FeatureMobileExcludeList.class, "");
        Features.set(FeatureOtherDeviceUpgradeNoticeInterval.class,-1);
    }

    /**
     * Empties the hotfix patch URL together with its channel, OS and brand exclusion values.
     */
    public static void clearPatchUrl() {
        Features.set(FeaturePatchUrl.class, "");
        Features.set(FeatureNotPatchChannels.class, "");
        Features.set(FeatureNoPatchOs.class, "");
        Features.set(FeatureNotPatchBrand.class, "");
    }

}
