// Stand-in for QMUI's QMUIDialog and its builders (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A dialog built by one of its builders: title, content and action buttons. */
public class QMUIDialog extends QMUIBaseDialog {
    public QMUIDialog(Context context) { super(context); }
    public QMUIDialog(Context context, int themeResId) { super(context, themeResId); }

    // ------------------------------------------------------------------ message

    /** A dialog showing a message. */
    @SuppressWarnings("unchecked")
    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        protected CharSequence mMessage;
        protected TextView mMessageView;

        public MessageDialogBuilder(Context context) { super(context); }

        public MessageDialogBuilder setMessage(CharSequence message) { mMessage = message; return this; }
        public MessageDialogBuilder setMessage(int resId) { return setMessage(getBaseContext().getResources().getString(resId)); }

        public TextView getTextView() { return mMessageView; }

        @Override
        protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
            // Message styling is fixed in this stub (16sp dark gray text, 24dp padding, 12dp on
            // top under a title), where QMUI takes the message look from dialog theme attributes.
            if (mMessage == null || mMessage.length() == 0) return null;
            mMessageView = new TextView(context);
            mMessageView.setText(mMessage);
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mMessageView.setTextColor(Color.DKGRAY);
            int pad = dp(context, 24);
            mMessageView.setPadding(pad, hasTitle() ? dp(context, 12) : pad, pad, pad);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(mMessageView);
            return scroll;
        }
    }

    /** Message builder under the short name some callers use; a(message) sets the message. */
    public static class e_2 extends MessageDialogBuilder {
        public e_2(Context context) { super(context); }

        @Override public e_2 setTitle(String title) { super.setTitle(title); return this; }
        @Override public e_2 setTitle(int resId) { super.setTitle(resId); return this; }
        @Override public e_2 setChangeAlphaForPressOrDisable(boolean change) { super.setChangeAlphaForPressOrDisable(change); return this; }
        @Override public e_2 setCancelable(boolean cancelable) { super.setCancelable(cancelable); return this; }
        @Override public e_2 setCanceledOnTouchOutside(boolean cancel) { super.setCanceledOnTouchOutside(cancel); return this; }
        public e_2 a(CharSequence message) { setMessage(message); return this; }
        public e_2 a(int resId) { setMessage(resId); return this; }
    }

    /** Message builder under the short name some callers use; dU(res) sets the message. */
    public static class f extends MessageDialogBuilder {
        public f(Context context) { super(context); }

        @Override public f setTitle(String title) { super.setTitle(title); return this; }
        @Override public f setTitle(int resId) { super.setTitle(resId); return this; }
        @Override public f setChangeAlphaForPressOrDisable(boolean change) { super.setChangeAlphaForPressOrDisable(change); return this; }
        @Override public f setCancelable(boolean cancelable) { super.setCancelable(cancelable); return this; }
        @Override public f setCanceledOnTouchOutside(boolean cancel) { super.setCanceledOnTouchOutside(cancel); return this; }
        public f dU(int resId) { setMessage(resId); return this; }
        public f dU(CharSequence message) { setMessage(message); return this; }
        /** The same message setter under the other short names callers use (J, dW, L). */
        public f J(CharSequence message) { setMessage(message); return this; }
        public f J(int resId) { setMessage(resId); return this; }
        public f dW(int resId) { setMessage(resId); return this; }
        public f dW(CharSequence message) { setMessage(message); return this; }
        public f L(CharSequence message) { setMessage(message); return this; }
        public f L(int resId) { setMessage(resId); return this; }
    }

    // ------------------------------------------------------------------ menus

    /** Base of the dialogs that list items in rows. */
    @SuppressWarnings("unchecked")
    public static class MenuBaseDialogBuilder<T extends QMUIDialogBuilder> extends QMUIDialogBuilder<T> {
        protected ArrayList<QMUIDialogMenuItemView> mMenuItemViews = new ArrayList<>();
        protected LinearLayout mMenuItemContainer;
        protected ArrayList<ItemViewFactory> mMenuItemViewsFactoryList = new ArrayList<>();

        public interface ItemViewFactory {
            QMUIDialogMenuItemView createItemView(Context context);
        }

        public MenuBaseDialogBuilder(Context context) { super(context); }

        public void clear() { mMenuItemViewsFactoryList.clear(); }

        public T addItem(ItemViewFactory factory, final DialogInterface.OnClickListener listener) {
            final ItemViewFactory f = factory;
            mMenuItemViewsFactoryList.add(new ItemViewFactory() {
                @Override public QMUIDialogMenuItemView createItemView(Context context) {
                    QMUIDialogMenuItemView v = f.createItemView(context);
                    v.setTag(listener);
                    return v;
                }
            });
            return (T) this;
        }

        public T addItem(final QMUIDialogMenuItemView itemView, DialogInterface.OnClickListener listener) {
            return addItem(new ItemViewFactory() {
                @Override public QMUIDialogMenuItemView createItemView(Context context) { return itemView; }
            }, listener);
        }

        protected void onItemClick(int index) {}

        @Override
        protected View onCreateContent(final QMUIDialog dialog, QMUIDialogView parent, Context context) {
            mMenuItemContainer = new LinearLayout(context);
            mMenuItemContainer.setOrientation(LinearLayout.VERTICAL);
            mMenuItemViews.clear();
            for (int i = 0; i < mMenuItemViewsFactoryList.size(); i++) {
                final QMUIDialogMenuItemView v = mMenuItemViewsFactoryList.get(i).createItemView(context);
                final int index = i;
                v.setMenuIndex(i);
                v.setListener(new QMUIDialogMenuItemView.MenuItemViewListener() {
                    @Override public void onClick(int which) {
                        onItemClick(which);
                        Object l = v.getTag();
                        if (l instanceof DialogInterface.OnClickListener) ((DialogInterface.OnClickListener) l).onClick(dialog, index);
                    }
                });
                if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
                mMenuItemViews.add(v);
                mMenuItemContainer.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(mMenuItemContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return scroll;
        }
    }

    /** A dialog listing text items; a click calls the listener with the dialog and the item's index. */
    @SuppressWarnings("unchecked")
    public static class MenuDialogBuilder extends MenuBaseDialogBuilder<MenuDialogBuilder> {
        private int mActionContainerOrientation = LinearLayout.HORIZONTAL;

        public MenuDialogBuilder(Context context) { super(context); }

        public MenuDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            for (CharSequence item : items) addItem(item, listener);
            return this;
        }

        public MenuDialogBuilder addItems(List<? extends CharSequence> items, DialogInterface.OnClickListener listener) {
            for (CharSequence item : items) addItem(item, listener);
            return this;
        }

        public MenuDialogBuilder addItem(final CharSequence item, DialogInterface.OnClickListener listener) {
            return addItem(new ItemViewFactory() {
                @Override public QMUIDialogMenuItemView createItemView(Context context) {
                    return new QMUIDialogMenuItemView.TextItemView(context, item);
                }
            }, listener);
        }

        public MenuDialogBuilder setActionContainerOrientation(int orientation) { mActionContainerOrientation = orientation; return this; }
    }

    /** Menu builder under a short name some callers use; a(items, listener) adds the items, a(message) shows a message. */
    public static class e extends MenuDialogBuilder {
        private CharSequence mMessage;
        public e(Context context) { super(context); }

        @Override public e setTitle(String title) { super.setTitle(title); return this; }
        @Override public e setTitle(int resId) { super.setTitle(resId); return this; }
        @Override public e setChangeAlphaForPressOrDisable(boolean change) { super.setChangeAlphaForPressOrDisable(change); return this; }
        @Override public e setCancelable(boolean cancelable) { super.setCancelable(cancelable); return this; }
        @Override public e setCanceledOnTouchOutside(boolean cancel) { super.setCanceledOnTouchOutside(cancel); return this; }
        public e a(CharSequence[] items, DialogInterface.OnClickListener listener) { addItems(items, listener); return this; }
        public e a(List<? extends CharSequence> items, DialogInterface.OnClickListener listener) { addItems(items, listener); return this; }
        public e a(CharSequence message) { mMessage = message; return this; }
        /** One text item; a click calls the listener with the dialog and the item's index. */
        public e a(CharSequence item, DialogInterface.OnClickListener listener) { addItem(item, listener); return this; }
        public e a(int resId) { mMessage = getBaseContext().getResources().getString(resId); return this; }

        @Override
        protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
            if (mMessageOnly()) {
                TextView tv = new TextView(context);
                tv.setText(mMessage);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                int pad = dp(context, 24);
                tv.setPadding(pad, dp(context, 12), pad, pad);
                return tv;
            }
            return super.onCreateContent(dialog, parent, context);
        }

        private boolean mMessageOnly() { return mMessage != null && mMenuItemViewsFactoryList.isEmpty(); }
    }

    /** Menu builder under another short name some callers use. */
    public static class d_2 extends MenuDialogBuilder {
        public d_2(Context context) { super(context); }
    }

    /** A dialog listing items with one checked; a click checks the item and calls the listener. */
    public static class CheckableDialogBuilder extends MenuBaseDialogBuilder<CheckableDialogBuilder> {
        private int mCheckedIndex = -1;

        public CheckableDialogBuilder(Context context) { super(context); }

        public int getCheckedIndex() { return mCheckedIndex; }
        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) { mCheckedIndex = checkedIndex; return this; }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            for (final CharSequence item : items) {
                addItem(new ItemViewFactory() {
                    @Override public QMUIDialogMenuItemView createItemView(Context context) {
                        QMUIDialogMenuItemView.MarkItemView v = new QMUIDialogMenuItemView.MarkItemView(context);
                        v.setText(item);
                        return v;
                    }
                }, listener);
            }
            return this;
        }

        @Override
        protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
            View v = super.onCreateContent(dialog, parent, context);
            for (int i = 0; i < mMenuItemViews.size(); i++) mMenuItemViews.get(i).setChecked(i == mCheckedIndex);
            return v;
        }

        @Override
        protected void onItemClick(int index) {
            mCheckedIndex = index;
            for (int i = 0; i < mMenuItemViews.size(); i++) mMenuItemViews.get(i).setChecked(i == index);
        }
    }

    /** A dialog listing items that are checked and unchecked one by one. */
    public static class MultiCheckableDialogBuilder extends MenuBaseDialogBuilder<MultiCheckableDialogBuilder> {
        public MultiCheckableDialogBuilder(Context context) { super(context); }

        public MultiCheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            for (final CharSequence item : items) {
                addItem(new ItemViewFactory() {
                    @Override public QMUIDialogMenuItemView createItemView(Context context) {
                        QMUIDialogMenuItemView.CheckItemView v = new QMUIDialogMenuItemView.CheckItemView(context, true);
                        v.setText(item);
                        return v;
                    }
                }, listener);
            }
            return this;
        }

        private int[] mInitialChecked = new int[0];

        /** The items checked when the dialog opens (none when called with no index). */
        public MultiCheckableDialogBuilder setCheckedItems(int... checkedIndexes) {
            mInitialChecked = checkedIndexes == null ? new int[0] : checkedIndexes.clone();
            return this;
        }

        @Override
        protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
            View v = super.onCreateContent(dialog, parent, context);
            for (int i = 0; i < mMenuItemViews.size(); i++) mMenuItemViews.get(i).setChecked(false);
            for (int index : mInitialChecked) {
                if (index >= 0 && index < mMenuItemViews.size()) mMenuItemViews.get(index).setChecked(true);
            }
            return v;
        }

        /** Indexes of the checked items, in order. */
        public List<Integer> getCheckedItemRecord() {
            // This stub returns a list of indexes, where QMUI's method of this name returns an int
            // with one bit set for each checked item.
            List<Integer> out = new ArrayList<>();
            for (int i = 0; i < mMenuItemViews.size(); i++) if (mMenuItemViews.get(i).isChecked()) out.add(i);
            return out;
        }

        public int[] getCheckedItemIndexes() {
            List<Integer> r = getCheckedItemRecord();
            int[] out = new int[r.size()];
            for (int i = 0; i < out.length; i++) out[i] = r.get(i);
            return out;
        }

        @Override
        protected void onItemClick(int index) {
            QMUIDialogMenuItemView v = mMenuItemViews.get(index);
            v.setChecked(!v.isChecked());
        }
    }

    // ------------------------------------------------------------------ edit text

    /** A dialog with a text field. */
    public static class EditTextDialogBuilder extends QMUIDialogBuilder<EditTextDialogBuilder> {
        protected EditText mEditText;
        private CharSequence mPlaceholder;
        private CharSequence mDefaultText;
        private int mInputType = InputType.TYPE_CLASS_TEXT;

        public EditTextDialogBuilder(Context context) { super(context); }

        public EditTextDialogBuilder setPlaceholder(CharSequence placeholder) { mPlaceholder = placeholder; return this; }
        public EditTextDialogBuilder setPlaceholder(int resId) { return setPlaceholder(getBaseContext().getResources().getString(resId)); }
        public EditTextDialogBuilder setDefaultText(CharSequence defaultText) { mDefaultText = defaultText; return this; }
        public EditTextDialogBuilder setInputType(int inputType) { mInputType = inputType; return this; }
        public EditText getEditText() { return mEditText; }

        @Override
        protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
            mEditText = new EditText(context);
            mEditText.setHint(mPlaceholder);
            mEditText.setInputType(mInputType);
            if (mDefaultText != null) { mEditText.setText(mDefaultText); mEditText.setSelection(mDefaultText.length()); }
            int pad = dp(context, 24);
            FrameLayout box = new FrameLayout(context);
            box.setPadding(pad, dp(context, 12), pad, pad);
            box.addView(mEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return box;
        }
    }

    // ------------------------------------------------------------------ custom content

    /** A dialog whose content a subclass adds to the given parent in onCreateContent. */
    public abstract static class CustomDialogBuilder extends QMUIDialogBuilder<CustomDialogBuilder> {
        public CustomDialogBuilder(Context context) { super(context); }

        protected abstract void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context);

        @Override
        protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
            // The content comes only from a subclass filling this frame, whereas QMUI's
            // CustomDialogBuilder inflates the layout given to its setLayout.
            FrameLayout box = new FrameLayout(context);
            onCreateContent(dialog, (ViewGroup) box, context);
            return box;
        }
    }

    /** Custom-content builder under the short names some callers use. */
    public abstract static class b extends CustomDialogBuilder {
        public b(Context context) { super(context); }
    }

    public abstract static class b_2 extends CustomDialogBuilder {
        public b_2(Context context) { super(context); }
    }
}
