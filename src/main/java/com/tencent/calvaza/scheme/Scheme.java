package com.tencent.calvaza.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;

/**
 * Base of the actions a scheme url leads to. {@link #handle()} runs {@link #handleHasAccount()}
 * when an account is logged in; otherwise it starts the intent of {@link #intentWhenNoAccount()},
 * if there is one (null: nothing to open).
 */
public abstract class Scheme {
    protected Context mContext;
    protected CalvaZaFragment mBaseFragment;
    protected TransitionType transitionType;
    protected String mPromoteId = "";

    public Scheme(Context context, CalvaZaFragment baseFragment, TransitionType transitionType) {
        this.mContext = context;
        this.mBaseFragment = baseFragment;
        this.transitionType = transitionType;
    }

    /** Without a transition style: the default one (style 0 of a scheme url). */
    public Scheme(Context context, CalvaZaFragment baseFragment) {
        this(context, baseFragment, TransitionType.from(0));
    }

    abstract void handleHasAccount();

    abstract Intent intentWhenNoAccount();

    public void handle() {
        if (AccountManager.hasLoginAccount()) {
            handleHasAccount();
            return;
        }
        Intent intent = intentWhenNoAccount();
        if (intent != null) {
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
