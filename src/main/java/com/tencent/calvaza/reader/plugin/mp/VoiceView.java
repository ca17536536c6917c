/*
 * Shows one playable voice clip inside a reader page as a rounded white card with a play icon, a
 * title and a progress bar, and serves as the UI callback for the shared audio play context.
 * Callers set the source, name, duration and optional song ids. Tapping the icon either toggles
 * current playback or resolves a playable URL, builds an AudioItem from the reader cursor and
 * hands it to the play context, which then reports loading, start, pause and stop back into the
 * icon and progress bar. Touches go both to normal view dispatch and to a gesture detector that
 * claims taps on the icon and horizontal drags starting on the range bar.
 */
package com.tencent.calvaza.reader.plugin.mp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.a_2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.a.ai;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.audio.AudioFileType;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.audio.player.AudioPlayUi;
import com.tencent.calvaza.audio.view.LecturePlayIcon;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fm.view.FMAudioProgressView;
import com.tencent.calvaza.mpservice.MpService;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.reader.container.pagecontainer.PageAdapter;
import com.tencent.calvaza.reader.container.touch.TouchHandler;
import com.tencent.calvaza.reader.container.touch.TouchInterface;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.plugin.PluginLifecycle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class VoiceView extends QMUILinearLayout implements AudioPlayUi, TouchInterface {

    @BindView(R.id.readerMpVoice_playIcon)
    LecturePlayIcon mPlayIcon;

    @BindView(R.id.readerMpVoice_title)
    TextView mTitleView;

    @BindView(R.id.readerMpVoice_progress)
    FMAudioProgressView mProgressView;

    /**
     * Audio source id; replaced by the resolved URL once a play request runs, and used as the key
     * for seek and toggle.
     */
    String mSrc;

    /**
     * Song id and mid; both must be set for a source containing "qqmusic" to be resolved through
     * MpService.
     */
    String mSongId;

    String mMid;

    /**
     * Held as long but set from an int in setDuration; passed into each new AudioItem.
     */
    long mDuration;

    /**
     * Display title, also used as the AudioItem title.
     */
    String mName;

    public VoiceView(Context context) {
        super(context);

        int radius = getResources().getDimensionPixelSize(R.dimen.common_card_radius);
        int borderColor = a_2.o(context, R.color.config_color_separator);

        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Rounded corners with zero elevation and zero shadow alpha, so only the border outlines
        // the card.
        setRadiusAndShadow(radius, 0, 0);
        setBorderColor(borderColor);
        setShowBorderOnlyBeforeL(false);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflation must come before ButterKnife.bind, since binding looks up the three child ids
        // in the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.reader_mp_voice_layout, this, true);
        ButterKnife.bind(this);

        mProgressView.setActionListener(new FMAudioProgressView.ActionListener() {
            @Override
            public void onSelect(int start, int end) {
                // Dragging on the progress view seeks the current source to the selected start;
                // the end of the selection is ignored.
                PluginLifecycle.getAudioPlayContext().seek(mSrc, start);
            }
        });

        // Runs after binding because the gesture callbacks read mPlayIcon and mProgressView.
        initGesture();
    }

    private void initGesture() {

        ReaderGestureDetector detector = new ReaderGestureDetector(getContext(), "MPVideoView");
        detector.setReaderGesture(new ReaderGestureDetector.ReaderGesture() {

            // Scratch rectangle shared by all three callbacks and overwritten on each hit test.
            private Rect mRect = new Rect();

            @Override
            public boolean onClick(MotionEvent e) {
                // A tap on the visible play icon is consumed here; any other tap returns false and
                // is left for others to handle.
                View[] views = new View[]{mPlayIcon};
                int x = (int)e.getX();
                int y = (int)e.getY();
                for(int i = 0; i <= 0; i++){
                    View view = views[0];
                    if(view.getVisibility() == View.VISIBLE) {
                        // Converts the icon bounds into this view's coordinates by adding each
                        // ancestor's left and top until this view is reached, e.g. an icon at
                        // (10,5) inside a child at (20,30) gives a rect starting at (30,35).
                        mRect.set(0, 0,view.getWidth(),view.getHeight());
                        mRect.offset(view.getLeft(), view.getTop());
                        View parent = (View)view.getParent();
                        while( parent != null && parent != VoiceView.this){
                            mRect.offset(parent.getLeft(), parent.getTop());
                            parent = (View)parent.getParent();
                        }
                        if (mRect.contains(x, y))
                            return true;
                    }
                }
                return false;
            }

            @Override
            public boolean scrollLeft(MotionEvent e1, MotionEvent e2) {
                // A horizontal scroll whose first event lands on the visible range bar is consumed
                // so the bar drag wins; otherwise the detector's default handling applies.
                View[] views = new View[]{mProgressView.getRangeBar()};
                int x = (int)e1.getX();
                int y = (int)e1.getY();
                for(int i = 0; i <= 0; i++){
                    View view = views[0];
                    if(view.getVisibility() == View.VISIBLE) {
                        mRect.set(0, 0,view.getWidth(),view.getHeight());
                        mRect.offset(view.getLeft(), view.getTop());
                        View parent = (View)view.getParent();
                        while( parent != null && parent != VoiceView.this){
                            mRect.offset(parent.getLeft(), parent.getTop());
                            parent = (View)parent.getParent();
                        }
                        if (mRect.contains(x, y))
                            return true;
                    }
                }
                return super.scrollLeft(e1, e2);
            }

            @Override
            public boolean scrollRight(MotionEvent e1, MotionEvent e2) {
                // Same hit test as scrollLeft, for the opposite direction.
                View[] views = new View[]{mProgressView.getRangeBar()};
                int x = (int)e1.getX();
                int y = (int)e1.getY();
                for(int i = 0; i <= 0; i++){
                    View view = views[0];
                    if(view.getVisibility() == View.VISIBLE) {
                        mRect.set(0, 0,view.getWidth(),view.getHeight());
                        mRect.offset(view.getLeft(), view.getTop());
                        View parent = (View)view.getParent();
                        while( parent != null && parent != VoiceView.this){
                            mRect.offset(parent.getLeft(), parent.getTop());
                            parent = (View)parent.getParent();
                        }
                        if (mRect.contains(x, y))
                            return true;
                    }
                }
                return super.scrollRight(e1, e2);
            }
        });

        // The detector is the only touch candidate; interceptTouch and cancel are forwarded to
        // this handler.
        mTouchHandler = new TouchHandler();
        mTouchHandler.setCandidates(new TouchInterface[]{detector});

    }

    @OnClick(R.id.readerMpVoice_playIcon)
    void onPlayIconClick() {
        // While playing, a tap toggles the existing playback instead of building a new item.
        if (mProgressView.isPlaying()){
            PluginLifecycle.getAudioPlayContext().toggle(mSrc);
            return;
        }

        getMusicSrc(mSrc)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // A resolved value that fails the check falls back to the current mSrc.
                        return ai.isNullOrEmpty(s) ? mSrc : s;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Stores the resolved URL so later toggle, seek and getAudioId use the
                        // same key the play context received.
                        mSrc = s;
                        // Built as Silk; if the cursor or page adapter is absent, the item goes
                        // out without book, chapter or title data.
                        AudioItem item = new AudioItem(s, mDuration, AudioFileType.Silk, null);
                        WRReaderCursor cursor = PluginLifecycle.getCursor();
                        PageAdapter pageAdapter = PluginLifecycle.getPageAdapter();
                        if (cursor != null && pageAdapter != null) {
                            item.setBookId(cursor.getBookId());
                            item.setChapter(cursor.getChapter(cursor.currentChapterUid()));
                            // First element of the current page's interval, tying the item to the
                            // reading position.
                            item.setChapterPosInChar(cursor.pageInterval(pageAdapter.getMutablePageInfo().getPage())[0]);
                            item.setBookType(cursor.getBook().getType());
                            item.setTitle(mName);
                            item.setSubTitle(cursor.getBook().getTitle());
                        }
                        PluginLifecycle.getAudioPlayContext().play(item, VoiceView.this);
                    }
                });
    }

    /**
     * Emits a playable URL for src: a "qqmusic" source with both song ids set is fetched from
     * MpService, anything else passes through unchanged. Errors are printed and replaced by the
     * original src, so subscribers never receive an error.
     */
    private Observable<String> getMusicSrc(String src) {
        return Observable.just(src)
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        if (!ai.isNullOrEmpty(mSongId) && !ai.isNullOrEmpty(mMid) && s.contains("qqmusic")) {
                            return WRKotlinService.of(MpService.class).getQQMusicUrl(mSongId, mMid);
                        }
                        return Observable.just(s);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .onErrorResumeNext(Observable.just(src));
    }

    /** 逻辑层touch事件分发 */
    private TouchHandler mTouchHandler;

    @Override
    public boolean onLogicTouchEvent(MotionEvent event) {
        // Sends the event through normal child dispatch, so the icon click still fires, and also
        // to the gesture handler; returning false leaves it unconsumed at the logic layer.
        super.dispatchTouchEvent(event);
        mTouchHandler.onLogicTouchEvent(event);
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every real touch takes the logic path and is reported as handled to the parent.
        onLogicTouchEvent(event);
        return true;
    }

    @Override
    public boolean interceptTouch(MotionEvent event) {
        return mTouchHandler.interceptTouch(event);
    }

    @Override
    public void cancel() {
        mTouchHandler.cancel();
    }

    @Override
    public int getKey() {
        // Fixed key 0 for every instance.
        return 0;
    }

    @Override
    public void loading(int duration) {
        // Buffering state: the icon shows loading and the duration is forwarded to the progress
        // bar.
        mPlayIcon.setToLoading();
        mProgressView.loading(duration);
    }

    @Override
    public void start(int duration) {
        mPlayIcon.setToPlay();
        mProgressView.start(duration);
    }

    @Override
    public void onPaused(int duration) {
        mPlayIcon.setToPause();
        mProgressView.onPaused(duration);
    }

    @Override
    public void stop() {
        // Stop shares the paused icon, while the progress bar gets its own stop call.
        mPlayIcon.setToPause();
        mProgressView.stop();
    }

    @Override
    public String getAudioId() {
        return mSrc;
    }

    @Override
    public void setAudioId(String audioId) {
        // Lets the play context rebind which source this view represents.
        mSrc = audioId;
    }

    public void setName(String name) {
        mName = name;
        mTitleView.setText(name);
    }

    public void setDuration(int duration) {
        // Kept for the next AudioItem and shown by the progress bar.
        mDuration = duration;
        mProgressView.setDuration(duration);
    }

    public void updateView() {
        // Asks the play context to refresh this view's UI state through the callbacks above.
        PluginLifecycle.getAudioPlayContext().updateUiState(this);
    }

    public void setSongId(String songId) {
        mSongId = songId;
    }

    public void setMid(String mid) {
        mMid = mid;
    }
}
