/*
 * A list row showing a title and a check mark whose color and visibility follow the selected
 * state; its views are bound by ButterKnife after inflation.
 */
package com.tencent.calvaza.tts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.calvaza.eink.R;

public class SelectableListItemView extends LinearLayout {


    @BindView(R.id.name)
    TextView mTitleView;


    @BindView(R.id.check_mark)
    ImageView mCheckImageView;

    public SelectableListItemView(Context context) {
        super(context);
    }

    public SelectableListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, once the XML children exist, is what fills mTitleView and mCheckImageView;
        // calling render before inflation finishes would hit null fields.
        ButterKnife.bind(this);
    }

    /**
     * Sets the title and applies the selected or unselected look to both views.
     */
    void render(String title, boolean isSelected) {
        mTitleView.setText(title);
        updateTextViewTheme(mTitleView, isSelected);
        updateImageViewTheme(mCheckImageView, isSelected);
    }

    private void updateTextViewTheme(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.config_color_blue));
        } else {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.config_color_gray_1));
        }
    }

    /**
     * Unselected rows use GONE rather than INVISIBLE, so the hidden check mark takes no space in
     * the row.
     */
    protected void updateImageViewTheme(ImageView imageView, boolean isSelected) {
        if (isSelected) {
            imageView.setSelected(true);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setSelected(false);
            imageView.setVisibility(View.GONE);
        }
    }
}
