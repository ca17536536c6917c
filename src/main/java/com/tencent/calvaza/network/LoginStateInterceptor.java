/*
 * Attaches the current account's identity to outgoing requests and aborts them when there is no
 * usable login. In the main process the account comes from AccountManager's current login; in
 * other processes it is read from the database. checkLoginStateOrThrow then rejects a missing
 * account. It also rejects a kicked-out account when the app is in the background or off the main
 * process.
 */
package com.tencent.calvaza.network;

import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.account.model.LoginService;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.prefs.DevicePrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.util.WRLog;

import java.io.IOException;
import java.util.Map;

import moai.core.utilities.appstate.AppStatuses;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoginStateInterceptor implements Interceptor {

    public static final String HEADER_ACCESS_TOKEN = "accessToken";
    public static final String HEADER_VID = "vid";

    /**
     * Fills the given map for callers that build headers themselves; unlike intercept, it always
     * adds both vid and accessToken.
     */
    public void addLoginStateHeader(Map<String, String> stringStringMap) {
        Account account;
        if (WRApplicationContext.isMainProcess()) {
            account = AccountManager.getInstance().getCurrentLoginAccount();
        } else {
            account = AccountManager.getInstance().getAccountFromDBForOtherProcess();
        }
        checkLoginStateOrThrow(account);
        stringStringMap.put(HEADER_VID, account.getVid());
        stringStringMap.put(HEADER_ACCESS_TOKEN, account.getAccessToken());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Account account;
        if (WRApplicationContext.isMainProcess()) {
            account = AccountManager.getInstance().getCurrentLoginAccount();
        } else {
            account = AccountManager.getInstance().getAccountFromDBForOtherProcess();
        }
        checkLoginStateOrThrow(account);

        Request request;

        // When login-state checking is off, only the vid is sent, as an encoded query parameter;
        // otherwise vid and accessToken go as headers.
        if (!LoginService.INSTANCE.isCheckLoginState()) {
            HttpUrl httpUrl = chain.request().url().newBuilder().addEncodedQueryParameter(HEADER_VID, account.getVid()).build();
            request = chain.request().newBuilder().url(httpUrl).build();
        } else {
            request = chain.request().newBuilder()
                    .addHeader(HEADER_ACCESS_TOKEN, account.getAccessToken())
                    .addHeader(HEADER_VID, account.getVid())
                    .build();
        }

        return chain.proceed(request);
    }

    private void checkLoginStateOrThrow(Account account) {
        if (account == null) {
            WRLog.log(Log.DEBUG, "LoginStateInterceptor", "request intercept no login account");
            throw new RuntimeException("no login account");
        } else if (AppStatuses.isAppOnBackGround() || !WRApplicationContext.isMainProcess()) {
            if (Preferences.of(DevicePrefs.class).isKickedOut()) {
                throw new RuntimeException("this account has been kicked out in background");
            }
        }
    }

}
