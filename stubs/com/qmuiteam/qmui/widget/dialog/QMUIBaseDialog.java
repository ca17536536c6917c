// Stand-in for QMUI's QMUIBaseDialog (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.qmuiteam.qmui.skin.QMUISkinManager;

/** Dialog that keeps its cancelable flags and a skin manager, and can show without taking an immersive window out of it. */
public class QMUIBaseDialog extends Dialog {
    boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private QMUISkinManager mSkinManager;

    public QMUIBaseDialog(Context context) { super(context); init(); }
    public QMUIBaseDialog(Context context, int themeResId) { super(context, themeResId); init(); }

    private void init() {
        Window window = getWindow();
        if (window != null) window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override public void setCancelable(boolean flag) { super.setCancelable(flag); cancelable = flag; }

    @Override public void setCanceledOnTouchOutside(boolean cancel) {
        if (cancel && !cancelable) { cancelable = true; super.setCancelable(true); }
        canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    public boolean isCancelable() { return cancelable; }
    public boolean isCanceledOnTouchOutside() { return canceledOnTouchOutside; }

    /**
     * This stub registers the decor view straight away and never unregisters an earlier manager.
     * QMUI's dialog unregisters the previous manager and registers the new one only while the
     * dialog is showing.
     */
    public void setSkinManager(QMUISkinManager skinManager) {
        mSkinManager = skinManager;
        if (skinManager != null && getWindow() != null) skinManager.register(getWindow().getDecorView());
    }

    public QMUISkinManager getSkinManager() { return mSkinManager; }

    /** Shows the dialog; when the activity hides its system bars, the dialog window hides them too. */
    public void showWithImmersiveCheck(Activity activity) {
        Window window = getWindow();
        if (window == null || activity == null || activity.getWindow() == null) { show(); return; }
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        show();
        window.getDecorView().setSystemUiVisibility(flags);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void showWithImmersiveCheck() {
        Context c = getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        if (c instanceof Activity) showWithImmersiveCheck((Activity) c); else show();
    }
}
