/*
 * Bound service that exposes the app's account authenticator to the Android account system. It
 * also holds static helpers that build the sync Account from a vid and read or change auto-sync
 * settings for the logged-in user's account. When a user adds an account from system settings, the
 * authenticator either creates the sync account for the current login or returns an intent to the
 * login screen. Removal requests are logged unless SyncAdapterUtils reports that the app itself is
 * deleting the account.
 */
package com.tencent.calvaza.push.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class WRAuthenticatorService extends Service {
    private static final String TAG = "SyncAdapterAccount";

    private Authenticator mAuthenticator;

    public WRAuthenticatorService() {

    }


    /**
     * The account name is the vid and the type comes from a string resource, so equal vids give
     * equal Account values across calls.
     */
    public static Account getAccount(Context context, String vid) {
        final String accountType = context.getString(R.string.syncadapter_calvaza_account_type);
        return new Account(vid, accountType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onBind returns this authenticator's binder, and onCreate runs
        // before onBind.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    /**
     * Reads the auto-sync setting for the account of the current login vid on the sync provider
     * authority.
     */
    public static boolean isSyncAutomatically() {
        String authority = WRApplicationContext.sharedInstance().getString(R.string.syncadapter_content_provider_authorities);
        String vid = AccountManager.getInstance().getCurrentLoginAccountVid();
        return ContentResolver.getSyncAutomatically(getAccount(WRApplicationContext.sharedInstance(), vid), authority);
    }

    public static boolean isMasterSyncAutomatically() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void setMasterSync(boolean isSync) {
        ContentResolver.setMasterSyncAutomatically(isSync);
    }

    public static void setAutoSync(boolean isSync) {
        String vid = AccountManager.getInstance().getCurrentLoginAccountVid();
        String authority = WRApplicationContext.sharedInstance().getString(R.string.syncadapter_content_provider_authorities);
        ContentResolver.setSyncAutomatically(getAccount(WRApplicationContext.sharedInstance(), vid), authority, isSync);
    }


    public class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {

            // A logged-in user gets their sync account created at once. Otherwise the returned
            // bundle carries a login intent for the account system to start.
            com.tencent.calvaza.model.domain.Account account = AccountManager.getInstance().getCurrentLoginAccount();
            if (account != null) {
                final String vid = account.getVid();
                Observable.create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        WRApplicationContext context = WRApplicationContext.sharedInstance();
                        // createSyncAccount returns true when it added a new account, so the toast
                        // appears only when nothing new was added.
                        boolean fail = SyncAdapterUtils.createSyncAccount(context, vid);
                        if (!fail) {
                            Toasts.makeText(context, "已经添加了当前登陆的微信读书帐号", Toast.LENGTH_SHORT).show();
                        }
                        final Bundle result = new Bundle();
                        result.putString(android.accounts.AccountManager.KEY_ACCOUNT_NAME, vid);
                        result.putString(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, accountType);
                        response.onResult(result);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                // Returning null tells the account system the result will come later through
                // response.onResult, which the block above calls on the main thread.
                return null;
            } else {
                Intent intent = CalvaZaFragmentActivity.createIntentForLogin(WRAuthenticatorService.this);
                Bundle bundle = new Bundle();
                bundle.putParcelable(android.accounts.AccountManager.KEY_INTENT, intent);
                return bundle;
            }

        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }


        @Override
        public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
            WRLog.log(Log.DEBUG, TAG, "getAccountRemovalAllowed");
            // Only removals not started by removeSyncAccount are reported. The decision itself is
            // left to the base class.
            if (!SyncAdapterUtils.isIntentionalDeleting()) {
                OsslogCollect.logPushMonitor(OsslogDefine.PushMonitor.REMOVE_SYNC_ADAPTER_ACCOUNT);
            }
            return super.getAccountRemovalAllowed(response, account);
        }
    }

}
