/*
 * Opens a chat with the sender named by the scheme when an account exists; with no account it
 * yields no Intent, so nothing is launched.
 */
package com.tencent.calvaza.scheme;

import com.google.common.base.Strings;

import android.content.Context;
import android.content.Intent;

import androidx.activity.b_2;

import com.tencent.calvaza.chat.fragment.ChatFragment;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;

public class ChatScheme extends Scheme {
    private String senderVid;

    public ChatScheme(Context context, CalvaZaFragment baseFragment, TransitionType transitionType,
                      String vid, String promoteId) {
        super(context, baseFragment, transitionType);
        this.senderVid = vid;
        this.mPromoteId = promoteId;
    }

    @Override
    void handleHasAccount() {
        // A null or empty sender id skips the jump entirely; otherwise the chat is opened with an
        // id string built from the sender id, plus the raw id.
        if (!Strings.isNullOrEmpty(senderVid)) {
            ChatFragment.handleSchemeJump(mContext, mBaseFragment, b_2.a("v_").append(senderVid).toString(), senderVid, SchemeHandler.From.Default);
        }
    }

    @Override
    Intent intentWhenNoAccount() {
        return null;
    }
}
