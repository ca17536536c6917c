package com.tencent.calvaza.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.calvaza.media.AlbumManager;

/**
 * The picker's bottom bar: a right-aligned "send" button showing how many pictures are picked.
 * The button is created by {@link #init(Context)}; the screen sets its click listener.
 */
public class MediaBottom extends LinearLayout {
    public Button addButton;

    public MediaBottom(Context context) {
        this(context, null);
    }

    public MediaBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    }

    /** Builds the bar's button once; later calls keep the existing one. */
    public void init(Context context) {
        if (addButton != null) return;
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        addButton = new Button(context);
        addButton.setEnabled(false);
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the send label with the picked count, e.g. "发送(3)"; with nothing picked the label
     * stands alone and the button is disabled. Single-select screens send at once and show no
     * count.
     */
    public void updateAddButton(AlbumManager.MediaIntentType type, String sendTip, int count) {
        if (addButton == null) return;
        String label = sendTip != null ? sendTip : "";
        if (count > 0 && type != AlbumManager.MediaIntentType.MediaIntentType_SINGLE_SELECT) {
            label = label + "(" + count + ")";
        }
        addButton.setText(label);
        addButton.setEnabled(count > 0);
    }
}
