/*
 * Routes WeChat callbacks back into the app. When a message request or a mini-program launch
 * response carries a non-empty extra string, that string goes to an external-scheme handler;
 * otherwise the launcher activity is started. A lazily created singleton holds no other state, so
 * the two methods can be called in any order.
 */
package com.tencent.calvaza.share;

import android.content.Context;
import android.content.Intent;

import com.google.common.a.ai;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.calvaza.LaunchExternalSchema;
import com.tencent.calvaza.LauncherActivity;

public class MiniProgramShareCallback {

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static MiniProgramShareCallback instance;

    public static MiniProgramShareCallback getInstance() {
        if (instance == null) {
            synchronized (MiniProgramShareCallback.class) {
                if (instance == null) {
                    instance = new MiniProgramShareCallback();
                }
            }
        }
        return instance;
    }

    /**
     * Dereferences req and req.message without checks, so both must be non-null; only messageExt
     * is tested for null or empty.
     */
    public void gotoWxResqMessage(Context context, ShowMessageFromWX.Req req) {
        WXMediaMessage messages = req.message;
        if (!ai.isNullOrEmpty(messages.messageExt)) {
            String schemes = messages.messageExt;
            new LaunchExternalSchema.ExternalSchemaHandler(context).handleScheme(schemes);
        } else {
            Intent Intent = new Intent(context, LauncherActivity.class);
            context.startActivity(Intent);
        }
    }

    public void gotoWxRespMessage(Context context, WXLaunchMiniProgram.Resp resp) {
        // A null resp takes the launcher branch instead of throwing, as does an empty extMsg.
        if (resp != null && !ai.isNullOrEmpty(resp.extMsg)) {
            String schemes = resp.extMsg;
            new LaunchExternalSchema.ExternalSchemaHandler(context).handleScheme(schemes);
        }else {
            Intent Intent = new Intent(context, LauncherActivity.class);
            context.startActivity(Intent);
        }

    }

}
