/*
 * An emoji-capable edit text that passes text changes and focus changes to one optional listener.
 * Unless turned off with setNeedHandleSeparator, it swaps its background between a focused and an
 * unfocused drawable 150 ms after focus changes, keeping the padding. Only one delayed swap is
 * pending at a time (mAddPost). Focus changes inside that window just update mIsFocus, and the
 * pending run applies the latest state, or nothing if that drawable is already shown.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.calvaza.ui.R;
import com.tencent.calvaza.ui.emojicon.EmojiconEditText;
import com.tencent.calvaza.util.UIUtil;

public class WRInputView extends EmojiconEditText{

    /**
     * A single listener: setting a new one replaces the old one, and null is allowed because every
     * use checks for it.
     */
    private WRInputViewListener mInputViewListener;

    public interface WRInputViewListener {
        void afterTextChanged(Editable s);

        void onFocusChange(View v, boolean hasFocus);
    }

    public void setInputViewListener(WRInputViewListener listener){
        mInputViewListener = listener;
    }

    public WRInputView(Context context) {
        super(context);
        init();
    }

    private boolean mNeedHandleSeparator = true;

    /**
     * Only afterTextChanged is passed on; the other two callbacks do nothing.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(mInputViewListener != null){
                mInputViewListener.afterTextChanged(s);
            }
        }
    };

    private void init(){
        addTextChangedListener(mTextWatcher);
        // A View holds a single focus listener, so a caller setting its own would replace this one
        // and stop both the listener forwarding and the background swap; focus events should come
        // through setInputViewListener.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mInputViewListener != null){
                    mInputViewListener.onFocusChange(v, hasFocus);
                }
                if(mNeedHandleSeparator){
                    // Recorded even while a swap is pending, so the delayed run sees the newest
                    // focus state.
                    mIsFocus = hasFocus;
                    if(mAddPost){
                        return;
                    }
                    mAddPost = true;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAddPost = false;
                            // mUseFocusBg starts false, so losing focus before ever having it
                            // changes nothing. Example: focus at 0 ms posts a run, and a blur at
                            // 50 ms only sets mIsFocus to false; at 150 ms the run finds false
                            // equal to false and returns.
                            if(mUseFocusBg == mIsFocus){
                                return;
                            }
                            if(mIsFocus){
                                mUseFocusBg = true;
                                UIUtil.setBackgroundKeepingPadding(WRInputView.this, R.drawable.add_signature_divider_dp);
                            }else{
                                mUseFocusBg = false;
                                UIUtil.setBackgroundKeepingPadding(WRInputView.this, R.drawable.divider_bitmap);
                            }
                        }
                    }, 150);
                }
            }
        });
    }

    /**
     * Checked only when focus changes; a swap already posted still runs after this is set to
     * false.
     */
    public void setNeedHandleSeparator(boolean need){
        mNeedHandleSeparator = need;
    }

    /**
     * mAddPost marks a pending delayed swap, mUseFocusBg tracks which drawable is shown, and
     * mIsFocus holds the latest focus state.
     */
    private boolean mAddPost = false;
    private boolean mUseFocusBg = false;
    private boolean mIsFocus = false;

    public WRInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WRInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
