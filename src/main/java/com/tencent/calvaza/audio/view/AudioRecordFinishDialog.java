/*
 * Shows a bottom sheet after an audio recording ends: a title field, a play/stop control for the
 * recording, optional book info, and close and send buttons. The caller reports each outcome
 * through ActionListener. setDuration and setCanSendWithoutTitle may be called before the sheet is
 * shown, because onCreate reads the stored values once the views are bound. onStart attaches a
 * global layout listener, and dismiss removes it again. While attached, the listener resizes a
 * spacer view to match the soft keyboard's height, so the sheet's content sits above the keyboard.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.a.ai;
import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.c.h;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.moai.diamond.target.ImageViewTarget;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.LengthInputFilter;
import com.tencent.calvaza.ui.topbar.WRImageButton;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.WRImgLoader;

public class AudioRecordFinishDialog extends QMUIBottomSheet {
    /**
     * Passed to LengthInputFilter as the title field's length limit.
     */
    private static final int MAX_TITLE_INPUT_WORD_COUNT = 100;

    @BindView(R.id.title_input)
    EditText mTitleInput;

    @BindView(R.id.audio_play_layout)
    AudioRecordFinishPlayLayout mPlayLayout;

    @BindView(R.id.book_info_container)
    LinearLayout mBookInfoContainer;

    @BindView(R.id.book_info_cover)
    BookCoverView mBookCoverView;

    @BindView(R.id.book_info_title)
    TextView mBookTitleTv;

    @BindView(R.id.book_info_author)
    TextView mBookAuthorTv;

    @BindView(R.id.rate_close)
    WRImageButton mCloseBtn;

    @BindView(R.id.rate_send)
    WRImageButton mSendBtn;

    @BindView(R.id.anchor)
    Space mAnchorView;

    private View mRootView;
    /**
     * Held here because mPlayLayout is still null until onCreate binds the views.
     */
    private int mDuration;
    private Book mBook;

    /**
     * Current title text, or null once the field is emptied; it is what close and send report.
     */
    String mAudioTitle;
    ActionListener mActionListener;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;

    /**
     * Read once at construction and used as the baseline for measuring how much of the window the
     * keyboard covers.
     */
    int mScreenHeight;
    /**
     * Last height applied to mAnchorView. Starting at 0 means a layout pass with no keyboard
     * changes nothing.
     */
    int mAnchorHeight = 0;
    /**
     * Decides whether send is enabled while the title is empty. It must be set before onCreate to
     * affect the initial button state.
     */
    boolean mCanSendWithoutTitle;


    public AudioRecordFinishDialog(@NonNull Context context, String audioTitle, Book book, ActionListener actionListener) {
        super(context);

        mBook = book;
        mAudioTitle = audioTitle;
        mScreenHeight = f.getScreenHeight(context);
        mActionListener = actionListener;
    }


    /**
     * Before onCreate the play layout is not bound, so the value is only stored; onCreate applies
     * it later.
     */
    public void setDuration(int duration) {
        mDuration = duration;

        if (mPlayLayout != null) {
            mPlayLayout.setDuration(duration);
        }
    }

    public void setCanSendWithoutTitle(boolean canSendWithoutTitle) {
        mCanSendWithoutTitle = canSendWithoutTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the sheet do not dismiss it, so the sheet closes only through the close
        // or send buttons, or through dismiss.
        setCanceledOnTouchOutside(false);

        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.audio_record_finish_dialog, null);
        setContentView(mRootView);

        int sheetMaxHeight = f.getScreenHeight(getContext());     //根据内容撑开的高度和不要超过屏幕的高度
        // The root's height is the smaller of a size computed from 324 and the sheet's maximum
        // height.
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(f.t(getContext(), 324), sheetMaxHeight)));
        // Binding must come after setContentView, because the binding finds views through the
        // window's decor view.
        ButterKnife.bind(this);

        // Uses the flag directly because the prefilled title set below does not pass through the
        // watcher.
        mSendBtn.setEnabled(mCanSendWithoutTitle);

        if (mBook != null) {
            WRImgLoader.getInstance().getCover(getContext(), mBook.getCover(), Covers.Size.Small)
                    .into(new ImageViewTarget(mBookCoverView.getCoverView()));
            mBookAuthorTv.setText(mBook.getAuthor());
            mBookTitleTv.setText(mBook.getTitle());

            mBookInfoContainer.setVisibility(View.VISIBLE);
        } else {
            mBookInfoContainer.setVisibility(View.GONE);
        }


        mPlayLayout.setDuration(mDuration);

        mPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before toggling, so the listener receives true when this click
                // stops playback.
                boolean isPlaying = mPlayLayout.isPlaying();
                mActionListener.onPlayLayoutClick(isPlaying);
                if (isPlaying) {
                    mPlayLayout.stop();
                } else {
                    mPlayLayout.start();
                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback so that playback is stopped and reported first.
                // The title passed on may be null if the field was emptied.
                dismiss();

                mActionListener.onCloseClick(mAudioTitle);
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                mActionListener.onSendClick(mAudioTitle);
            }
        });

        // The text is set before the watcher is attached, so afterTextChanged does not run for the
        // initial title.
        mTitleInput.setText(mAudioTitle);

        mTitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s == null ? null : s.toString();
                // In the empty branch the title becomes null and send follows
                // mCanSendWithoutTitle. Any non-empty text is stored and always enables send.
                if (ai.isNullOrEmpty(text)) {
                    mAudioTitle = null;
                    mSendBtn.setEnabled(mCanSendWithoutTitle);
                } else {
                    mAudioTitle = text;
                    mSendBtn.setEnabled(true);
                }
            }
        });

        InputFilter[] inputFilters = new InputFilter[]{new LengthInputFilter(MAX_TITLE_INPUT_WORD_COUNT)};
        mTitleInput.setFilters(inputFilters);

        h.a(mTitleInput, true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new listener is created on each start. dismiss removes the same instance and clears
        // the reference.
        mKeyboardListener = createOnGlobalLayoutListener();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
    }

    @Override
    public void dismiss() {
        // removeOnGlobalLayoutListener exists only from Jelly Bean onward. Older platforms use the
        // deprecated removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
        } else {
            mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardListener);
        }
        mKeyboardListener = null;

        // Playback still running at dismissal is stopped and reported the same way as a stopping
        // click, with true.
        if (mPlayLayout.isPlaying()) {
            mPlayLayout.stop();
            mActionListener.onPlayLayoutClick(true);
        }

        super.dismiss();
    }

    private ViewTreeObserver.OnGlobalLayoutListener createOnGlobalLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Window window = getWindow();
                if (window == null) {
                    return;
                }

                View decorView = window.getDecorView();
                Rect r = new Rect();
                //获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(r);

                // Keyboard height is derived from the visible frame. For example, with a screen
                // height of 1920 and a visible bottom of 1200, the result is 720 and the spacer
                // grows to 720.
                int keyboardHeight = mScreenHeight - r.bottom;

                // The spacer is only updated when the height changes. setLayoutParams triggers
                // another layout pass, which calls this listener again, and the equality check
                // stops that repeat.
                if (keyboardHeight != mAnchorHeight) {
                    mAnchorHeight = keyboardHeight;

                    // The cast requires that the spacer's parent in the layout is a LinearLayout.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAnchorView.getLayoutParams();
                    lp.height = mAnchorHeight;
                    mAnchorView.setLayoutParams(lp);
                }

            }
        };
    }

    /**
     * Stops playback without notifying mActionListener, unlike dismiss.
     */
    public void interrupt() {
        mPlayLayout.stop();
    }

    public interface ActionListener {
        /**
         * Receives true when the click stopped playback, and false when it started playback.
         */
        void onPlayLayoutClick(boolean stopOnly);

        void onCloseClick(String title);

        void onSendClick(String title);
    }
}
