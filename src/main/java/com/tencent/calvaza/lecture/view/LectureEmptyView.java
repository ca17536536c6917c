/*
 * Empty-state view for lecture screens that fills the base EmptyView's custom slot with its own
 * content. Each constructor calls init, which inflates the content layout, installs it through
 * setCustomView and binds the icon, title and action fields against that content. The setters then
 * pass listeners and text to those bound views, so they depend on init having run.
 * showLectureEmptyView toggles the custom content.
 */
package com.tencent.calvaza.lecture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.p;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.emptyView.EmptyView;

public class LectureEmptyView extends EmptyView {
    /**
     * Bound fields are not private so that LectureEmptyView_ViewBinding can assign them directly.
     */
    @BindView(R.id.lecture_empty_action)
    TextView mLectureEmptyActionTV;
    private View mLectureEmptyContentView;
    @BindView(R.id.lecture_empty_icon)
    AppCompatImageView mLectureEmptyIconButton;
    @BindView(R.id.lecture_empty_title)
    TextView mLectureEmptyTitleTV;

    public LectureEmptyView(Context context) {
        super(context);
        init();
    }

    public LectureEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LectureEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without attaching to this view, because setCustomView places it.
        this.mLectureEmptyContentView = LayoutInflater.from(getContext()).inflate(R.layout.lecture_empty_content_view_layout, this, false);
        setCustomView(this.mLectureEmptyContentView);
        // Binding runs against the inflated content, where the bound ids live, and only after
        // inflation so the lookups can succeed.
        ButterKnife.bind(this, this.mLectureEmptyContentView);
        p.b();
    }

    public void setLectureEmptyActionClickListener(View.OnClickListener readBuyListener) {
        this.mLectureEmptyActionTV.setOnClickListener(readBuyListener);
    }

    public void setLectureEmptyActionText(CharSequence readBuyText) {
        this.mLectureEmptyActionTV.setText(readBuyText);
    }

    public void setLectureEmptyIconClickListener(View.OnClickListener listener) {
        this.mLectureEmptyIconButton.setOnClickListener(listener);
    }

    public void setLectureEmptyTitle(CharSequence title) {
        this.mLectureEmptyTitleTV.setText(title);
    }

    public void showLectureEmptyView(boolean visible) {
        showCustomView(visible);
    }
}
