/*
 * Hands out default drawables through a loader keyed by drawable resource id: avatars by a size
 * key, plus default covers. It also offers helpers that resolve a drawable with a fallback lookup
 * and can tint it.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.a_2;

import com.google.common.b.c_2;
import com.google.common.b.k;
import com.qmuiteam.qmui.d.g;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;

public class Drawables {
    /**
     * Maps the size keys used by avatar to default avatar resource ids; the four helpers below
     * pass exactly these keys.
     */
    private static final SparseIntArray avatarsResMap;

    static {
        avatarsResMap = new SparseIntArray();
        avatarsResMap.put(24, R.drawable.avatar_default_small);
        avatarsResMap.put(36, R.drawable.avatar_default_medium);
        avatarsResMap.put(56, R.drawable.avatar_default_large);
        avatarsResMap.put(90, R.drawable.avatar_default_extralarge);
    }


    /**
     * Its load method turns a resource id into a drawable through getDrawable with the application
     * context; avatar, cover and mpCover all fetch through ai on it.
     */
    private static k<Integer, Drawable> weakDrawables =
            c_2.pp().ps().a(new com.google.common.b.g<Integer, Drawable>() {
                @Override
                public final Drawable load(@NonNull Integer key) throws Exception {
                    return getDrawable(WRApplicationContext.sharedInstance(), key);
                }
            });

    /**
     * type must be 24, 36, 56 or 90 to reach a mapped avatar resource.
     */
    public static Drawable avatar(int type) {
        return weakDrawables.ai(avatarsResMap.get(type));
    }

    public static Drawable smallAvatar() {
        return avatar(24);
    }

    public static Drawable mediumAvatar() {
        return avatar(36);
    }

    public static Drawable largeAvatar() {
        return avatar(56);
    }

    public static Drawable extraLarge() {
        return avatar(90);
    }

    public static Drawable cover() {
        return weakDrawables.ai(R.drawable.bookcover_default_t9);
    }

    public static Drawable mpCover() {
        return weakDrawables.ai(R.drawable.wechat_mp_cover);
    }
    
    @Nullable
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        Drawable d;
        try {
            // If this lookup throws Resources.NotFoundException, g.w is tried with the same
            // context and id.
            d = a_2.getDrawable(context, id);
        } catch (Resources.NotFoundException drawableError) {
            d = g.w(context, id);
        }

        return d;
    }

    public static Drawable getDrawable(Context context, @DrawableRes int id, @ColorRes int tintColor) {
        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        Drawable drawable = getDrawable(context, id).mutate();
        // A tint colour id of 0 means the drawable is returned untinted.
        if (tintColor != 0) {
            g.c(drawable, a_2.o(context, tintColor));
        }
        return drawable;
    }
}
