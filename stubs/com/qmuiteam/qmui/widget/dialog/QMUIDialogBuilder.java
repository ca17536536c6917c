// Stand-in for QMUI's QMUIDialogBuilder (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.skin.QMUISkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a QMUIDialog: a QMUIDialogView holding the title, the content a subclass makes in onCreateContent,
 * and a bar with one button per action; a button calls its action back with the dialog and its index.
 */
@SuppressWarnings("unchecked")
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {
    private final Context mContext;
    protected QMUIDialog mDialog;
    protected String mTitle;
    protected List<QMUIDialogAction> mActions = new ArrayList<>();
    protected QMUIDialogView mDialogView;
    protected TextView mTitleView;
    protected LinearLayout mActionContainer;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mChangeAlphaForPressOrDisable = true;
    private QMUISkinManager mSkinManager;
    private int mActionDividerThickness = 0;
    private int mActionDividerColorRes = 0;
    private boolean mCheckKeyboardOverlay = false;
    private int mRadius = -1;

    public QMUIDialogBuilder(Context context) { mContext = context; }

    public Context getBaseContext() { return mContext; }

    public T setTitle(String title) {
        if (title != null && title.length() > 0) mTitle = title;
        return (T) this;
    }

    public T setTitle(int resId) { return setTitle(mContext.getResources().getString(resId)); }

    public T setCancelable(boolean cancelable) { mCancelable = cancelable; return (T) this; }
    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) { mCanceledOnTouchOutside = canceledOnTouchOutside; return (T) this; }
    public T setChangeAlphaForPressOrDisable(boolean changeAlphaForPressOrDisable) { mChangeAlphaForPressOrDisable = changeAlphaForPressOrDisable; return (T) this; }
    public T setSkinManager(QMUISkinManager skinManager) { mSkinManager = skinManager; return (T) this; }
    /**
     * In this stub the flag is only stored: create never reads it, so the keyboard is not watched
     * and onOverlayOccurredInMeasure is never called, whereas QMUI's builder hands the flag to the
     * dialog's root layout, which checks for the keyboard covering the dialog.
     */
    public T setCheckKeyboardOverlay(boolean checkKeyboardOverlay) { mCheckKeyboardOverlay = checkKeyboardOverlay; return (T) this; }
    public T setRadius(int radius) { mRadius = radius; return (T) this; }
    private QMUIDialogView.OnDecorationListener mOnDecorationListener;
    /** Draws under/over the dialog's view (handed to its QMUIDialogView when the dialog is built). */
    public T setOnDecorationListener(QMUIDialogView.OnDecorationListener listener) { mOnDecorationListener = listener; return (T) this; }

    /** A divider of [thickness] px in the colour [colorRes] between the action buttons. */
    public T setActionDivider(int thickness, int colorRes, int startInset, int endInset) {
        // startInset and endInset are ignored in this stub, so dividers run the full bar height;
        // QMUI's builder insets each divider by them.
        mActionDividerThickness = thickness;
        mActionDividerColorRes = colorRes;
        return (T) this;
    }

    public T addAction(QMUIDialogAction action) { if (action != null) mActions.add(action); return (T) this; }
    public T addAction(int strResId, QMUIDialogAction.ActionListener listener) { return addAction(0, strResId, listener); }
    public T addAction(CharSequence str, QMUIDialogAction.ActionListener listener) { return addAction(0, str, listener); }
    public T addAction(int iconResId, int strResId, QMUIDialogAction.ActionListener listener) {
        return addAction(iconResId, mContext.getResources().getString(strResId), listener);
    }
    public T addAction(int iconResId, CharSequence str, QMUIDialogAction.ActionListener listener) {
        return addAction(iconResId, str, QMUIDialogAction.ACTION_PROP_NEUTRAL, listener);
    }
    public T addAction(int iconResId, int strRes, int prop, QMUIDialogAction.ActionListener listener) {
        return addAction(iconResId, mContext.getResources().getString(strRes), prop, listener);
    }
    public T addAction(int iconResId, CharSequence str, int prop, QMUIDialogAction.ActionListener listener) {
        mActions.add(new QMUIDialogAction(str).iconRes(iconResId).prop(prop).onClick(listener));
        return (T) this;
    }

    public List<QMUIDialogAction> getPositiveAction() {
        List<QMUIDialogAction> out = new ArrayList<>();
        for (QMUIDialogAction a : mActions) if (a.getActionProp() == QMUIDialogAction.ACTION_PROP_POSITIVE) out.add(a);
        return out;
    }

    protected boolean hasTitle() { return mTitle != null && mTitle.length() != 0; }

    public QMUIDialog show() {
        QMUIDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /**
     * Style 0 makes create(int) use QMUIDialog's plain constructor, so in this stub the dialog
     * gets the context's default dialog theme; QMUI's create() passes its own dialog style
     * instead.
     */
    public QMUIDialog create() { return create(0); }

    public QMUIDialog create(int style) {
        mDialog = style == 0 ? new QMUIDialog(mContext) : new QMUIDialog(mContext, style);
        Context dialogContext = mDialog.getContext();
        mDialogView = new QMUIDialogView(dialogContext);
        mDialogView.setBackgroundColor(Color.WHITE);
        if (mRadius > 0) mDialogView.setRadius(mRadius);
        if (mOnDecorationListener != null) mDialogView.setOnDecorationListener(mOnDecorationListener);
        int pad = dp(dialogContext, 24);

        View title = onCreateTitle(mDialog, mDialogView, dialogContext);
        if (title != null) mDialogView.addView(title);
        View content = onCreateContent(mDialog, mDialogView, dialogContext);
        if (content == null) {
            // Builders of the older form add their content views to the dialog view themselves.
            onCreateContent(mDialog, (ViewGroup) mDialogView, dialogContext);
        }
        if (content != null) {
            if (content.getParent() == null) {
                mDialogView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
        }
        View bar = onCreateHandlerBar(mDialog, mDialogView, dialogContext);
        if (bar != null) mDialogView.addView(bar);

        mDialog.addContentView(mDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().getDecorView().setPadding(pad, 0, pad, 0);
        }
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        if (mSkinManager != null) mDialog.setSkinManager(mSkinManager);
        onAfter(mDialog, mDialogView, dialogContext);
        onAfterCreate(mDialog, mDialogView, dialogContext);
        return mDialog;
    }

    /** The older form of onAfterCreate: called once the dialog is built, with its root layout. */
    protected void onAfter(QMUIDialog dialog, LinearLayout rootLayout, Context context) {}

    protected void onAfterCreate(QMUIDialog dialog, QMUIDialogView dialogView, Context context) {}

    protected View onCreateTitle(QMUIDialog dialog, QMUIDialogView parent, Context context) {
        if (!hasTitle()) return null;
        mTitleView = new TextView(context);
        mTitleView.setText(mTitle);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(context, 24);
        mTitleView.setPadding(pad, pad, pad, 0);
        return mTitleView;
    }

    /** The dialog's content between title and actions; none by default. */
    protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) { return null; }

    /** The older form of the content hook: adds the content views to parent; nothing by default. */
    protected void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context) {}

    protected View onCreateHandlerBar(QMUIDialog dialog, QMUIDialogView parent, Context context) {
        if (mActions.isEmpty()) return null;
        mActionContainer = new LinearLayout(context);
        mActionContainer.setOrientation(LinearLayout.HORIZONTAL);
        mActionContainer.setGravity(Gravity.END);
        for (int i = 0; i < mActions.size(); i++) {
            if (i > 0 && mActionDividerThickness > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(mActionDividerColorRes != 0 ? context.getResources().getColor(mActionDividerColorRes, null) : Color.LTGRAY);
                mActionContainer.addView(divider, new LinearLayout.LayoutParams(mActionDividerThickness, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView button = mActions.get(i).buildActionView(dialog, i, mChangeAlphaForPressOrDisable);
            mActionContainer.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return mActionContainer;
    }

    /** Called when the keyboard covers part of the dialog while it measures. */
    protected void onOverlayOccurredInMeasure() {}

    public QMUIDialogView getDialogView() { return mDialogView; }
    public TextView getTitleView() { return mTitleView; }

    static int dp(Context context, int dp) { return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f); }
}
