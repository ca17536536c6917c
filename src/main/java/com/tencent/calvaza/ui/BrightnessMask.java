/*
 * Dims the screen with a translucent black overlay window added straight to a WindowManager. A
 * brightness percentage from 0 to 100 sets the overlay alpha from 160 down to 0, so 100 means
 * fully transparent. attach() and detach() manage the window and the attached flag. up() and
 * down() adjust the percentage relative to its current value, and save() writes it to the reader
 * settings storage.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.qmuiteam.qmui.util.e_2;
import com.qmuiteam.qmui.util.i;
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.reader.storage.setting.ReaderSetting;
import com.tencent.calvaza.util.WRLog;

import java.lang.reflect.Field;

public class BrightnessMask extends View {
    private static final int BACKGROUND_COLOR = 160;
    private static final String TAG = "BrightnessMask";
    private static final int TRANSPARENT_PERCENTAGE = 100;
    private boolean attached;
    /**
     * Starts at -1 so the first setBrightness call always differs and applies the colour.
     */
    private int mPercentage = -1;

    public BrightnessMask(Context context) {
        this(context, null);
    }

    public BrightnessMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black at alpha 160, the same colour setBrightness(0) produces. The mask stays hidden
        // until a brightness other than 100 is set.
        setBackgroundColor(-1610612736);
        setVisibility(4);
    }

    /**
     * Does nothing if already attached. If addView throws, the failure is logged and attached
     * stays false.
     */
    public BrightnessMask attach(WindowManager windowManager) {
        if (isAttached()) {
            return this;
        }
        int[] screenSize = e_2.c(getContext());
        // Full-screen overlay sized from e_2.c. The window type depends on the SDK level, and the
        // pixel format is translucent.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(screenSize[0], screenSize[1], 0, 0, Build.VERSION.SDK_INT >= 26 ? 2038 : Build.VERSION.SDK_INT >= 25 ? 2002 : 2005, 1336, -2);
        wlp.gravity = 51;
        if (i.a()) {
            try {
                Field layoutInDisplayCutoutMode = wlp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                // Set by reflection to 1 (short-edges mode) so the overlay also covers display
                // cutout areas.
                layoutInDisplayCutoutMode.setInt(wlp, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            windowManager.addView(this, wlp);
            this.attached = true;
        } catch (Exception e2) {
            WRLog.log(6, TAG, "attach failed", e2);
            e2.printStackTrace();
        }
        return this;
    }

    public BrightnessMask detach(WindowManager windowManager) {
        isAttached();
        try {
            if (isAttached()) {
                windowManager.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if removeView throws, so the next attach() tries again.
        this.attached = false;
        return this;
    }

    public void down(int percentage) {
        setBrightness(this.mPercentage - percentage);
    }

    public boolean isAttached() {
        return this.attached;
    }

    public void save() {
        ReaderSQLiteStorage sql = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSetting setting = sql.getSetting();
        setting.setBrightnessPercentage(this.mPercentage);
        sql.saveSetting(setting);
    }

    public void setBrightness(int percentage) {
        percentage = Math.max(Math.min(percentage, TRANSPARENT_PERCENTAGE), 0);
        if (percentage != this.mPercentage) {
            // Alpha is (100 - percentage) * 160 / 100 in the top byte: 50 gives 80 << 24, and 100
            // gives 0.
            setBackgroundColor((((100 - percentage) * 160) / 100) << 24);
            this.mPercentage = percentage;
            // The mask is made visible here, but setBrightness never hides it again.
            if (percentage != TRANSPARENT_PERCENTAGE && getVisibility() != 0) {
                setVisibility(0);
            }
        }
    }

    public void up(int percentage) {
        setBrightness(this.mPercentage + percentage);
    }
}
