/*
 * Colours a user mention in the link colour. It records how many characters the mention covers and
 * which user vid it points to.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.user.UserHelper;

import d.c.b.a.m;

public class AtUserSpan extends ForegroundColorSpan {
    private User mUser;
    private int mLength;

    public AtUserSpan(Context context, final User user) {
        super(ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_item_link_color_lighten));
        init(user);
    }

    private void init(final User user) {
        mUser = user;
        String nameShowForShare = UserHelper.getUserNameShowForShare(user);
        // The length is one leading character plus the display name's length, or just 1 when
        // m.a(name) is true.
        mLength = 1 + (m.a(nameShowForShare) ? 0 : nameShowForShare.length());
    }

    public int getLength() {
        return mLength;
    }

    public String getVid(){
        // Falls back to "0" when the span was built without a user.
        return mUser == null? "0": mUser.getUserVid();
    }
}
