/*
 * Decides whether to show a dialog that asks the user to turn on system notifications, and shows
 * it. Each entry point builds a PushGuideMsg, either fixed or parsed from a feature's JSON with a
 * fixed fallback, and passes it with a source name to showOpenGuide. That method requires
 * notifications to be off, drops calls within 700 ms of the last accepted one, and then shows only
 * if forced or if three days have passed since the stored guide time. Both dialog buttons store
 * the current time through updateSysPushOpenGuideTime unless the showing was forced, and
 * per-source exposure and click events are logged. The singleton holds lastOpenStamp, which every
 * caller shares.
 */
package com.tencent.calvaza.util.pushopen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.core.app.f_2;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.WRPageManager;
import com.tencent.calvaza.account.model.AccountSettingManager;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fragment.base.BaseFragment;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.preferences.ConditionDeviceStorage;
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage;
import com.tencent.calvaza.prefs.DevicePrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.brandutil.BrandUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OssSourceAction;
import com.tencent.calvaza.util.log.osslog.OssSourceFrom;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import d.c.b.a.m;

import java.util.HashMap;

import moai.feature.Features;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SysPushOpenGuide {
    /**
     * Debounce window in milliseconds. A call arriving within 700 ms of the last accepted call
     * does nothing.
     */
    private static final long AVOID_SHAKE_OPEN_GUIDE_STAMP = 700;
    /**
     * 259200000 ms / 86400000 ms per day = 3 days, the same value that showOpenGuide compares
     * against as a literal.
     */
    private static final int MIN_PUSH_GUIDE_MS = 259200000;
    /**
     * checkToOpenPushGuide compares its type argument with these two strings using equals.
     */
    public static String PUSH_TYPE_SEARIAL = "PUSH_TYPE_SEARIAL";
    public static String PUSH_TYPE_WELFARE = "PUSH_TYPE_WELFARE";
    private static final String TAG = "SysPushOpenGuide";
    /**
     * Volatile lets the double-checked locking in getGuide publish a fully constructed instance to
     * other threads.
     */
    private static volatile SysPushOpenGuide instance;
    /**
     * Time of the last call that passed the debounce. Starting at 0 lets the first call through.
     */
    private long lastOpenStamp = 0;

    /**
     * The public no-arg constructor and setters let fastjson fill an instance in parse. Title and
     * msg may be null after parsing.
     */
    public static class PushGuideMsg {
        private String msg;
        private String title;

        public PushGuideMsg() {
        }

        PushGuideMsg(String title, String msg) {
            this.title = title;
            this.msg = msg;
        }

        public String getMsg() {
            return this.msg;
        }

        public String getTitle() {
            return this.title;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static SysPushOpenGuide getGuide() {
        if (instance == null) {
            synchronized (SysPushOpenGuide.class) {
                if (instance == null) {
                    instance = new SysPushOpenGuide();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception while parsing is logged at level 6, and the caller's default message is
     * returned instead, so bad feature JSON falls back to built-in text.
     */
    private PushGuideMsg parse(String json, PushGuideMsg pushGuideMsg) {
        try {
            return (PushGuideMsg) JSON.parseObject(json, PushGuideMsg.class);
        } catch (Exception e) {
            WRLog.log(6, TAG, "Error parse: " + e.toString());
            return pushGuideMsg;
        }
    }

    /**
     * Shows nothing when the message is null, notifications are already on, the call is inside the
     * debounce window, or the three-day gap has not passed and nothing forces it.
     */
    private void showOpenGuide(Context context, PushGuideMsg pushGuideMsg, final String source, final boolean forceShow) {
        if (pushGuideMsg != null && !isNotificationEnable()) {
            // Ignore repeated calls in quick succession
            if (System.currentTimeMillis() - this.lastOpenStamp >= AVOID_SHAKE_OPEN_GUIDE_STAMP) {
                // The stamp is updated before the three-day check, so a call blocked by that check
                // still starts a new 700 ms window.
                this.lastOpenStamp = System.currentTimeMillis();
                // The feature switch is kept apart from force because the login flag below depends
                // on it alone.
                boolean booleanValue = ((Boolean) Features.get(FeatureForceOpen.class)).booleanValue();
                final boolean force = forceShow || booleanValue;
                // Example: the guide time was stored at T and now is T plus 2 days, so 172,800,000
                // < 259,200,000 and no dialog appears unless force is true.
                if (force || System.currentTimeMillis() - AccountSettingManager.Companion.getInstance().getSysPushOpenGuide() >= 259200000) {
                    QMUIDialog.e_2 builder = new QMUIDialog.e_2(context);
                    if (!m.a(pushGuideMsg.getTitle())) {
                        builder.setTitle(pushGuideMsg.getTitle());
                    }
                    // Unlike the title, the message has built-in fallback text, so a message
                    // argument is passed on both branches.
                    if (!m.a(pushGuideMsg.getMsg())) {
                        builder.a(pushGuideMsg.getMsg());
                    } else {
                        builder.a("开启推送通知后,你将第一时间收到微信读书给你发送的推送通知。");
                    }
                    // The open action logs a click, requests the permission, stores the guide time
                    // unless forced, logs a per-source open event and dismisses the dialog.
                    builder.addAction((int) R.string.open_push, new QMUIDialogAction.b_2() {
                        public void onClick(QMUIDialog dialog, int index) {
                            OsslogCollect.logSysPush(source, OssSourceAction.NewOssAction.NewOss_Open);
                            if (BrandUtil.isColorOS() && !BrandUtil.isColorOSV4()
                                    && !Preferences.of(DevicePrefs.class).isShowedPushGuide()
                                    && !m.a(com.coloros.mcssdk.a.d().c())) {
                                DeviceInfoDeviceStorage.INSTANCE.getShowedPushGuide().set(Boolean.valueOf(true));
                                // ColorOS push SDK permission request
                                if (com.coloros.mcssdk.a.d() == null) {
                                    throw null;
                                }
                                try {
                                    throw new IllegalArgumentException("please call the register first!");
                                } catch (Exception e) {
                                    Log.e("com.coloros.mcssdk---", e.toString());
                                }
                            } else {
                                // Devices that do not meet all of the brand conditions above open
                                // the system permission panel.
                                OpenSysPushPermission.getInstance().openPushPermissionPanel();
                            }
                            // Forced showings leave the three-day clock alone, so a forced guide
                            // does not delay the next regular one.
                            if (!force) {
                                SysPushOpenGuide.this.updateSysPushOpenGuideTime();
                            }
                            // The reader and comic-reader sources share one event, and so do the
                            // two detail sources. Sources with no branch here are logged only by
                            // the generic logSysPush call at the top of onClick.
                            if (source.equals(OssSourceFrom.Login.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_LogIn);
                            } else if (source.equals(OssSourceFrom.Shelf.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_BookToShelf_WIP);
                            } else if (source.equals(OssSourceFrom.Comic_Reader.source()) || source.equals(OssSourceFrom.Reader.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_ToBeContinued);
                            } else if (source.equals(OssSourceFrom.Welfare.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_Promo);
                            } else if (source.equals(OssSourceFrom.Notification.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_MsgList);
                            } else if (source.equals(OssSourceFrom.BookDetail.source()) || source.equals(OssSourceFrom.Comic_Detail.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_Subscription);
                            } else if (source.equals(OssSourceFrom.BookStore_Search.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_NewBook);
                            } else if (source.equals(OssSourceFrom.SendWinWin.source())) {
                                OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_ShareGetBook);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.addAction(com.tencent.calvaza.aidl.R.string.cancel, new QMUIDialogAction.b_2() {
                        public void onClick(QMUIDialog dialog, int index) {
                            // Cancelling also starts the three-day wait unless the showing was
                            // forced.
                            if (!force) {
                                SysPushOpenGuide.this.updateSysPushOpenGuideTime();
                            }
                            dialog.dismiss();
                        }
                    });
                    // Exposure is logged when the dialog is built, just before it is shown.
                    OsslogCollect.logSysPush(source, OssSourceAction.NewOssAction.NewOss_Exposure);
                    // This uses the feature switch only, so a caller passing forceShow true from
                    // the login source still sets the flag.
                    if (OssSourceFrom.Login.source().equals(source) && !booleanValue) {
                        ConditionDeviceStorage.INSTANCE.getHasShowPushGuideInLoginPage().set(Boolean.valueOf(true));
                    }
                    // Maps each source to its exposure event, mirroring the click mapping in the
                    // open action.
                    if (source.equals(OssSourceFrom.Login.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_LogIn_Expo);
                    } else if (source.equals(OssSourceFrom.Shelf.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_BookToShelf_WIP_Expo);
                    } else if (source.equals(OssSourceFrom.Comic_Reader.source()) || source.equals(OssSourceFrom.Reader.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_ToBeContinued_Expo);
                    } else if (source.equals(OssSourceFrom.Welfare.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_Promo_Expo);
                    } else if (source.equals(OssSourceFrom.Notification.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_MsgList_Expo);
                    } else if (source.equals(OssSourceFrom.BookDetail.source()) || source.equals(OssSourceFrom.Comic_Detail.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_Subscription_Expo);
                    } else if (source.equals(OssSourceFrom.BookStore_Search.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_NewBook_Expo);
                    } else if (source.equals(OssSourceFrom.SendWinWin.source())) {
                        OsslogCollect.logSystemPush(OsslogDefine.SystemPush.SystemPush_Fwd_ShareGetBook_Expo);
                    }
                    // Shown last, after both actions are attached and the exposure events are
                    // logged.
                    builder.show();
                }
            }
        }
    }

    /**
     * Runs showOpenGuide on the Android main thread with the given title and message, without any
     * JSON, and posts it there even when called from that thread. onErrorResumeNext turns an
     * upstream error into an empty completion.
     */
    public void checkToOpenH5(final Context context, final String title, final String msg, final String source, final boolean forceShow) {
        Observable.just(Boolean.valueOf(true)).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(Observable.empty()).subscribe(new Action1<Boolean>() {
            public void call(Boolean ignored) {
                SysPushOpenGuide.this.showOpenGuide(context, new PushGuideMsg(title, msg), source, forceShow);
            }
        });
    }

    /**
     * Shows nothing now. It only stores the request on fragment 2, and only if that is a
     * CalvaZaFragment. Otherwise the request is dropped.
     */
    public void checkToOpenH5WhenPopBack(BaseFragment baseFragment, String title, String msg, String from, boolean showWhenForce) {
        Fragment fragment = WRPageManager.shareInstance().getFragment(2);
        if (fragment instanceof CalvaZaFragment) {
            // The map carries the same four inputs that checkToOpenH5 takes, under these string
            // keys, with the force flag boxed as a Boolean.
            HashMap<String, Object> info = new HashMap<>();
            info.put("title", title);
            info.put("msg", msg);
            info.put("forceShow", Boolean.valueOf(showWhenForce));
            info.put("source", from);
            ((CalvaZaFragment) fragment).setShowPushGuide(true, info);
        }
    }

    /**
     * Any other type does nothing, and a null type throws NullPointerException at equals.
     */
    public void checkToOpenPushGuide(Activity activity, String type) {
        if (type.equals(PUSH_TYPE_SEARIAL)) {
            checkToOpenSerialBookPush(activity);
        } else if (type.equals(PUSH_TYPE_WELFARE)) {
            checkToWelfarePush(activity);
        }
    }

    /**
     * The null and finishing checks stop a dialog from being built for an activity that is
     * closing. This guide is never forced and logs under the Shelf source.
     */
    public void checkToOpenSerialBookPush(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            showOpenGuide(activity, new PushGuideMsg(WRApplicationContext.sharedInstance().getString(R.string.openpush_title), "开启推送通知，你将第一时间收到书籍更新提醒。"), OssSourceFrom.Shelf.source(), false);
        }
    }

    public void checkToOpenSubscriptionPush(Activity activity, String source) {
        if (activity != null && !activity.isFinishing()) {
            // The message comes from the feature's JSON and falls back to fixed text only when
            // parsing throws. The caller chooses the source.
            showOpenGuide(activity, parse((String) Features.get(FeatureOpenSubscriptionPush.class), new PushGuideMsg(WRApplicationContext.sharedInstance().getString(R.string.openpush_title), "开启推送通知，书籍上架后将第一时间提醒你。")), source, false);
        }
    }

    public void checkToOpenToBeContinuedPush(Activity activity, String source) {
        if (activity != null && !activity.isFinishing()) {
            // Same flow as the subscription guide, but with a different feature and fallback text.
            showOpenGuide(activity, parse((String) Features.get(FeatureOpenToBeContinuedPush.class), new PushGuideMsg(WRApplicationContext.sharedInstance().getString(R.string.openpush_title), "开启推送通知，书籍更新后将第一时间提醒你。")), source, false);
        }
    }

    /**
     * Shown when the notification list opens, so that new likes, comments and replies also come
     * as pushes.
     */
    public void checkToOpenMsgListPush(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            showOpenGuide(activity, new PushGuideMsg(WRApplicationContext.sharedInstance().getString(R.string.openpush_title), "开启推送通知，你将第一时间收到点赞、评论等消息提醒。"), OssSourceFrom.Notification.source(), false);
        }
    }

    /**
     * Offered after a win-win gift was shared, so that the sender hears when friends take the
     * book.
     */
    public void checkToOpenSendWinWinGiftPush(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            showOpenGuide(activity, new PushGuideMsg(WRApplicationContext.sharedInstance().getString(R.string.openpush_title), "开启推送通知，好友领取你赠送的书籍后将第一时间提醒你。"), OssSourceFrom.SendWinWin.source(), false);
        }
    }

    /**
     * Fixed text, the Welfare source, and never forced.
     */
    public void checkToWelfarePush(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            showOpenGuide(activity, new PushGuideMsg(WRApplicationContext.sharedInstance().getString(R.string.openpush_title), "开启推送通知，你将第一时间收到活动福利更新提醒。"), OssSourceFrom.Welfare.source(), false);
        }
    }

    public boolean isNotificationEnable() {
        return f_2.a(WRApplicationContext.sharedInstance()).a();
    }

    /**
     * Reports whether the guide could be shown while ignoring the three-day gap and the debounce.
     * It shows nothing itself.
     */
    public boolean showPushGuideViewIgnoreTime() {
        boolean booleanValue = ((Boolean) Features.get(FeatureForceOpen.class)).booleanValue();
        return !isNotificationEnable() || booleanValue;
    }

    /**
     * Stores the current time, which showOpenGuide compares against to enforce the three-day gap.
     * Both dialog buttons call this unless the showing was forced.
     */
    public void updateSysPushOpenGuideTime() {
        AccountSettingManager.Companion.getInstance().setSysPushOpenGuide(System.currentTimeMillis());
    }
}
