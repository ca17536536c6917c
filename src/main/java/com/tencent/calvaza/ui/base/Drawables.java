/*
 * Supplies shared default drawables, and tinted or state-aware copies of drawable resources. Fixed
 * images such as default avatars and covers come from a Guava cache keyed by resource id that
 * holds its values weakly. Callers therefore share one instance while any of them keeps it, and
 * the image is reloaded from the app context after it is collected. The tint helpers instead build
 * a mutated drawable on each call, loading it through getDrawable, which falls back to the QMUI
 * vector loader.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.ui.R;

public class Drawables {
    /**
     * Maps an avatar size in pixels to its default avatar resource. Only 24, 36, 56 and 90 have
     * entries; any other size reads SparseIntArray's default of 0.
     */
    private static final SparseIntArray avatarsResMap = new SparseIntArray();

    static {
        avatarsResMap.put(24, R.drawable.avatar_default_small);
        avatarsResMap.put(36, R.drawable.avatar_default_medium);
        avatarsResMap
                .put(56, R.drawable.avatar_default_large);
        avatarsResMap.put(90,
                R.drawable.avatar_default_extralarge);
    }

    private static LoadingCache<Integer, Drawable> weakDrawables = CacheBuilder.newBuilder()
            .weakValues()
            .build(new CacheLoader<Integer, Drawable>() {
                @Override
                public Drawable load(@NonNull final Integer key) throws Exception {
                    // getUnchecked calls this on a miss, or after the weakly held value was
                    // collected.
                    return getDrawable(ModuleContext.INSTANCE.getApp().getContext(), key.intValue());
                }
            });

    public static Drawable avatar(int pixesSize) {
        return weakDrawables.getUnchecked(avatarsResMap.get(pixesSize));
    }

    public static Drawable cover() {
        return weakDrawables.getUnchecked(R.drawable.bookcover_default_t9);
    }

    public static Drawable extraLarge() {
        return avatar(90);
    }

    @Nullable
    public static Drawable getDrawable(Context context, @DrawableRes int drawableResId) {
        try {
            return ContextCompat.getDrawable(context, drawableResId);
        } catch (Resources.NotFoundException e) {
            return QMUIDrawableHelper.getVectorDrawable(context, drawableResId);
        }
    }

    /**
     * The icon for a button that follows its state: as it is normally, white while pressed, and
     * at half opacity while disabled (the reader's tool buttons on their dark pressed background).
     */
    public static Drawable getColorStateDrawableFromIcon(android.view.View view, @DrawableRes int iconResId) {
        Context context = view.getContext();
        Drawable normal = getDrawable(context, iconResId);
        Drawable pressed = getDrawable(context, iconResId, android.R.color.white);
        // mutate gives this copy its own state, so the half alpha does not change other drawables
        // loaded from the same resource; 255 * 0.5 rounds to 128.
        Drawable disabled = getDrawable(context, iconResId).mutate();
        disabled.setAlpha(Math.round(255 * 0.5f));
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        // StateListDrawable uses the first matching entry, so disabled is checked before pressed,
        // and the empty set, which matches every state, goes last.
        states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    public static Drawable getDrawable(Context context, @DrawableRes int drawableResId, @ColorRes int colorId) {
        // Mutated so the tint stays on this drawable and does not reach others that share the
        // resource's state.
        Drawable mutate = getDrawable(context, drawableResId).mutate();
        if (colorId != 0) {
            QMUIDrawableHelper.setDrawableTintColor(mutate, ContextCompat.getColor(context, colorId));
        }
        return mutate;
    }

    /**
     * Like getDrawable(context, id, colorId), but the color resource is read as a color state
     * list, so a selector color changes the drawable with its view's state (pressed, disabled...);
     * a plain color tints it in every state. A colorId of 0 means no tint.
     */
    public static Drawable getDrawableWithState(Context context, @DrawableRes int drawableResId, @ColorRes int colorId) {
        // Wrapped so that DrawableCompat can apply the color state list as a tint.
        Drawable drawable = DrawableCompat.wrap(getDrawable(context, drawableResId).mutate());
        if (colorId != 0) {
            DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorId));
        }
        return drawable;
    }

    public static Drawable largeAvatar() {
        return avatar(56);
    }

    public static Drawable mediumAvatar() {
        return avatar(36);
    }

    public static Drawable mpCover() {
        return weakDrawables.getUnchecked(R.drawable.wechat_mp_cover);
    }

    public static Drawable smallAvatar() {
        return avatar(24);
    }
}
