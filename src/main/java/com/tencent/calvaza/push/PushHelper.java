/*
 * Routes a tapped push notification to in-app listeners. triggerPushWatcher switches on the
 * NotifyType and may clear the stored notice through PushManager or read typed fields from the
 * intent's "bundle" extra. It then notifies PushWatcher or AppVersionWatcher observers through
 * Watchers. For the SCHEME type, and for book updates whose bundle carries a scheme, the text is
 * URL-decoded before it reaches listeners. The helper is a lazily created process-wide singleton
 * with no mutable state of its own.
 */
package com.tencent.calvaza.push;

import com.google.common.base.Strings;
import com.tencent.calvaza.util.OptionalValue;

import com.google.common.primitives.Ints;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.calvaza.LaunchExternalSchema;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.commonwatcher.AppVersionWatcher;
import com.tencent.calvaza.push.notify.NotifyType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import moai.core.watcher.Watchers;

public class PushHelper {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile PushHelper instance;
    private static final String TAG = "PushHelper";

    /**
     * The outer null check skips locking once the instance exists; the inner check under the class
     * lock stops two racing threads from each creating one.
     */
    public static PushHelper getInstance(){
        if (instance==null) {
            synchronized (PushHelper.class) {
                if (instance == null) {
                    instance = new PushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Null input is dropped without notifying anyone. If UTF-8 decoding throws, the exception is
     * swallowed and the undecoded text is forwarded.
     */
    private void handlePushSchemeWatcher(String schemeData){
        Log.e(TAG,"handlePushSchemeWatcher: "+schemeData);
        if (schemeData == null) {
            return;
        }
        try {
            schemeData = URLDecoder.decode(schemeData, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        Watchers.of(PushWatcher.class).pushScheme(schemeData);
    }

    /**
     * Decodes the scheme, falling back to the raw text if decoding throws. From a push, it returns
     * an Intent for LaunchExternalSchema flagged as coming from push, so the caller decides when
     * to start it. Otherwise it handles the scheme at once and returns null. Null or empty input
     * also returns null.
     */
    private Intent handleScheme(final Context context, final String scheme, final boolean jumpFromPush) {
        if (Strings.isNullOrEmpty(scheme)) {
            return null;
        }
        String schemeData;
        try {
            schemeData = URLDecoder.decode(scheme, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
            schemeData = scheme;
        }
        if (jumpFromPush) {
            final Intent intent = new Intent(context, LaunchExternalSchema.class);
            intent.setData(Uri.parse(schemeData));
            intent.putExtra(LaunchExternalSchema.JUMP_FROM_PUSH, true);
            return intent;
        }
        new LaunchExternalSchema.ExternalSchemaHandler(context).handleScheme(schemeData);
        return null;
    }

    /**
     * Forwards the "unique_key" extra to PushWatcher without URL-decoding it, unlike the SCHEME
     * case; a missing extra is passed on as null.
     */
    private void triggerScheme(Intent intent){
        final String schemeData = intent.getStringExtra("unique_key");
        Watchers.of(PushWatcher.class).pushScheme(schemeData);

    }

    /**
     * A null type returns before the intent is read. Types not listed reach the default branch and
     * do nothing.
     */
    public void triggerPushWatcher(Intent intent, NotifyType type){
        if (type == null) {
            return;
        }
        final Bundle bundle = intent.getBundleExtra("bundle");
        switch (type) {
            case STRANGER_MSG:
            case MESSAGE: {
                final String produceKey = intent.getStringExtra("unique_key");
                // The stored message is cleared even when the bundle is absent, and in that case
                // no listener is told.
                PushManager.getInstance().clearMessage(produceKey);
                if (bundle != null) {
                    final String reviewId = bundle.getString("review_id");
                    // Numeric fields arrive as strings. A missing key yields "", which
                    // Ints.tryParse turns into null, so the default applies: an absent
                    // "review_type" gives 0, and "abc" for "message_type" gives -1.
                    final int reviewType = OptionalValue.ofNullable(Ints.tryParse(bundle.getString("review_type", ""))).orDefault(0);
                    final String bookId = bundle.getString("bookId");
                    final int bookType = OptionalValue.ofNullable(Ints.tryParse(bundle.getString("book_type", ""))).orDefault(0);
                    final String commentId = bundle.getString("comment_id");
                    final String progressReviewId = bundle.getString("progress_review_id");
                    final String bookInventoryId = bundle.getString("book_inventory_id");
                    final int messageType = OptionalValue.ofNullable(Ints.tryParse(bundle.getString("message_type", ""))).orDefault(-1);
                    final int likeType = OptionalValue.ofNullable(Ints.tryParse(bundle.getString("like_type", ""))).orDefault(-1);
                    // The stranger flag is what lets listeners tell the two merged cases apart.
                    Watchers.of(PushWatcher.class).pushMessage(reviewId, bookId, bookType, commentId, progressReviewId, bookInventoryId, reviewType, type == NotifyType.STRANGER_MSG, messageType, likeType);
                }
                break;
            }
            case APP_UPGRADE: {
                Watchers.of(AppVersionWatcher.class).pushAppUpgrade();
                break;
            }
            case NEW_BOOK:
            case REC_BOOK_FOR_SEND:
            case READ_TIME_EXCHANGE:
            case CHAT: {
                triggerScheme(intent);
                break;
            }
            case SCHEME: {
                final String schemeData = intent.getStringExtra("unique_key");
                handlePushSchemeWatcher(schemeData);
                break;
            }
            case UP_BOOK: {
                final String bookId = intent.getStringExtra("unique_key");
                PushManager.getInstance().clearBookUpdateMsg(bookId);
                AccountSettingManager.Companion.getInstance().setShelfUpdatedBook("");
                // A non-empty "scheme" in the bundle takes priority: it is decoded and sent as a
                // scheme push, and pushUpdateBook is skipped even though the update notice was
                // already cleared.
                if (intent.getBundleExtra("bundle") != null && !Strings.isNullOrEmpty(intent.getBundleExtra("bundle").getString("scheme", ""))) {
                    handlePushSchemeWatcher(intent.getBundleExtra("bundle").getString("scheme", ""));
                } else {
                    Watchers.of(PushWatcher.class).pushUpdateBook(bookId);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

}
