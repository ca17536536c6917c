/*
 * Shows the photos of one album bucket in a grid and lets the user pick them: in single-select
 * mode one tap picks a photo and finishes, and in other modes taps toggle photos while the bottom
 * bar shows the running count. The items come from MediaData.buckets, looked up by the bucket name
 * passed in the intent. The selection lives in the shared MediaData.selectedInfos, so this grid,
 * the large-image screen opened by long press and the folder screen all see the same picks. Send
 * copies the selected paths into MediaFolderSelectActivity's static list and returns RESULT_OK,
 * while back returns the custom RESULT_BACK code. A SharedPreferences counter decides whether the
 * long-press hint toast appears.
 */
package com.tencent.calvaza.media.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tencent.calvaza.BaseActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.media.AlbumManager;
import com.tencent.calvaza.media.model.MediaData;
import com.tencent.calvaza.media.model.MediaItemInfo;
import com.tencent.calvaza.media.view.MediaBottom;
import com.tencent.calvaza.media.view.MediaBucketGridAdapter;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.util.Toasts;

import java.util.ArrayList;
import java.util.List;

public class MediaBucketSelectActivity extends BaseActivity implements AbsListView.OnScrollListener{
    public static final String TAG = "MediaBucketSelect";
    private final static String ARG_TYPE = "arg_media_bucket_select_type";
    private final static String ARG_BUCKET_NAME = "arg_media_bucket_select_bucket_name";
    private final static String ARG_SEND_TIP_RES = "arg_media_bucket_select_send_tip";
    private final static int IMAGE_BIG_BUCKET_SELECT_CODE = 1;
    /**
     * Defaults to FEEDBACK until initDataSource replaces it with the parsed ARG_TYPE extra.
     * SINGLE_SELECT changes how item clicks behave and hides the bottom bar.
     */
    private AlbumManager.MediaIntentType intentType = AlbumManager.MediaIntentType.MediaIntentType_FEEDBACK;
    /**
     * Items of the bucket on screen. It is null after recycle(), and also when MediaData has no
     * entry for bucketName, in which case initDom builds no grid.
     */
    private List<MediaItemInfo> mediaInfos;
    private MediaBucketGridAdapter adapter;
    private GridView imageGridView;
    /**
     * The first-visible position and visible count from the last onScroll call. A change in either
     * sets isVisibleItemChanged, so the adapter is rebound once when scrolling settles.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private boolean isVisibleItemChanged;
    /**
     * Only triggers a warning toast in updateAddButton; nothing here stops a tenth pick.
     */
    private static final int maxPictureCount = 9;
    private String bucketName;
    private String sendTip;
    private int sendTipRes;
    private MediaBottom mMediaBottom = null;
    private TopBar mTopBar;
    private int mTopBarAlphaBeginOffset;
    private int mTopBarAlphaTargetOffset;

    private final static String LOCAL_CONF_FILE_NAME = "user_info";
    /**
     * The stored int: 0 means the hint is still due, 1 means it has been shown, and 2 means the
     * user has actually long-pressed a photo.
     */
    private static final String KEY_LONG_PRESS_TIPS = "bucket_long_press_tips";

    /**
     * A result code apart from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell back
     * navigation from completion or cancel.
     */
    private int RESULT_BACK = 2;

    /**
     * Builds the launch intent with the type's constant name, the bucket name and a string
     * resource for the send label; initDataSource reads these three extras back.
     */
    public static Intent createIntent(AlbumManager.MediaIntentType type, String bucketName, MediaBottom mediaBottom, int resId) {
        Intent intent = new Intent(WRApplicationContext.sharedInstance(), MediaBucketSelectActivity.class);
        intent.putExtra(ARG_TYPE, type.toString());
        intent.putExtra(ARG_BUCKET_NAME, bucketName);
        intent.putExtra(ARG_SEND_TIP_RES, resId);
        return intent;
    }

    /**
     * Re-arms the hint by resetting the counter to 0 unless it is 2. A user who has long-pressed
     * never sees the hint again, and one who has only seen it (1) gets it the next time the grid
     * is built.
     */
    public static void clearLongPressTips(){
        SharedPreferences sp = WRApplicationContext.sharedInstance().getSharedPreferences(LOCAL_CONF_FILE_NAME, Context.MODE_PRIVATE);
        int longPressTips = sp.getInt(KEY_LONG_PRESS_TIPS, 0);
        if (longPressTips != 2) {
            sp.edit().putInt(KEY_LONG_PRESS_TIPS, 0).apply();
        }
    }

    /**
     * Stores 1, so showLongPressTips returns false until clearLongPressTips resets the counter.
     */
    private void donotShowLongPressTips() {
        SharedPreferences sp = this.getSharedPreferences(LOCAL_CONF_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_LONG_PRESS_TIPS, 1).apply();
    }

    /**
     * Stores 2 after a real long press, a value clearLongPressTips leaves alone.
     */
    private void donotShowLongPressTipsForEvent() {
        SharedPreferences sp = this.getSharedPreferences(LOCAL_CONF_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_LONG_PRESS_TIPS, 2).apply();
    }

    /**
     * True only while the stored value is 0, which is also the default when the key is absent.
     */
    private boolean showLongPressTips() {
        SharedPreferences sp = this.getSharedPreferences(LOCAL_CONF_FILE_NAME, Context.MODE_PRIVATE);
        int longPressTips = sp.getInt(KEY_LONG_PRESS_TIPS, 0);
        return longPressTips == 0;
    }

    protected void initUI() {
        setContentView(R.layout.activity_media_bucket);
    }

    /**
     * The back button goes through handleBack, so the caller gets RESULT_BACK, and a tap on the
     * bar scrolls the grid to the top. The title reads bucketName, so initDataSource must already
     * have run.
     */
    private void initTopBar() {
        mTopBarAlphaBeginOffset = getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset);
        mTopBarAlphaTargetOffset = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset);
        mTopBar = (TopBar)findViewById(R.id.topbar);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        mTopBar.setTitle(bucketName);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop((AbsListView)findViewById(R.id.imageGrid));
            }
        });
    }

    // Position the list jumps to first when going back to the top from further down
    private final static int AUTO_SKIP_ROW_COUNT = 8;
    /**
     * For example, with the first visible position at 40 of 100 items it selects 8 and then 0;
     * with the first visible position at 5, only setSelection(0) runs.
     */
    private void scrollToTop(AbsListView view) {
        if (view == null) {
            return;
        }

        // If the first visible position is greater than AUTO_SKIP_ROW_COUNT, jump to AUTO_SKIP_ROW_COUNT first.
        if (view.getFirstVisiblePosition() > AUTO_SKIP_ROW_COUNT) {
            int count = view.getCount();
            // Clamps to the last index when the grid holds no more than AUTO_SKIP_ROW_COUNT items.
            view.setSelection(AUTO_SKIP_ROW_COUNT >= count ? (count - 1) : AUTO_SKIP_ROW_COUNT);
        }

        view.setSelection(0);
    }

    protected void initDataSource() {
        // valueOf throws NullPointerException when ARG_TYPE is missing and
        // IllegalArgumentException when it names no constant, so launches should go through
        // createIntent.
        intentType = AlbumManager.MediaIntentType.valueOf(getIntent().getStringExtra(ARG_TYPE));
        sendTipRes = getIntent().getIntExtra(ARG_SEND_TIP_RES, -1);

        // -1 marks an absent resource extra; the default send label is used then.
        if(sendTipRes != -1){
            sendTip = getResources().getString(sendTipRes);
        }else{
            sendTip = getResources().getString(R.string.select_image_send);
        }

        bucketName = getIntent().getStringExtra(ARG_BUCKET_NAME);
        mediaInfos = MediaData.buckets.get(bucketName);
    }

    /**
     * The grid, its listeners and the adapter are set up only when the bucket has items. Otherwise
     * adapter and imageGridView stay null, which updateAddButton and handleDone check for.
     */
    protected void initDom() {
        initTopBar();

        mMediaBottom = (MediaBottom) findViewById(R.id.media_bucket_bottom);
        mMediaBottom.init(this);
        mMediaBottom.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDone();
            }
        });

        if (mediaInfos != null && mediaInfos.size() > 0) {
            adapter = new MediaBucketGridAdapter(this, R.layout.media_bucket_item, mediaInfos);
            imageGridView = (GridView) findViewById(R.id.imageGrid);
            imageGridView.setAdapter(adapter);
            imageGridView.setOnScrollListener(this);
            imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single-select marks the tapped item and finishes at once. Otherwise the
                    // adapter flips the cell, and the returned flag is copied into MediaData so
                    // the other screens agree.
                    if(intentType == AlbumManager.MediaIntentType.MediaIntentType_SINGLE_SELECT){
                        MediaData.selectItem((MediaItemInfo) adapter.getItem(position), true);
                        handleDone();
                    }
                    else {
                        boolean selected = adapter.toggleItem(view, position);
                        MediaData.selectItem((MediaItemInfo) adapter.getItem(position), selected);
                        updateAddButton();
                    }
                }
            });

            imageGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // Opens the large-image view at the pressed position; its result comes back to
                    // onActivityResult under IMAGE_BIG_BUCKET_SELECT_CODE. Returning true consumes
                    // the press, so no item click follows.
                    Intent intent = BigBucketSelectActivity.createIntent(intentType, bucketName, position, null);
                    MediaBucketSelectActivity.this.startActivityForResult(intent,
                            IMAGE_BIG_BUCKET_SELECT_CODE);
                    overridePendingTransition(com.tencent.calvaza.ui.R.anim.scale_enter, com.tencent.calvaza.ui.R.anim.slide_still);
                    donotShowLongPressTipsForEvent();
                    return true;
                }
            });

            // Single-select has no send bar, so the grid's bottom margin is set to 0 to take that
            // space.
            if(intentType == AlbumManager.MediaIntentType.MediaIntentType_SINGLE_SELECT){
                mMediaBottom.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageGridView.getLayoutParams();
                params.bottomMargin = 0;
            }else{
                mMediaBottom.setVisibility(View.VISIBLE);
            }

            // The counter moves to 1 before the long-press hint toast, so reopening the screen
            // does not repeat the hint until clearLongPressTips resets it.
            if (showLongPressTips()) {
                donotShowLongPressTips();
                Toasts.INSTANCE.l("长按照片查看大图");
            }

            // Marks any picks already in MediaData on the new adapter.
            updateSelectedItem();
        }
    }

    /**
     * Called at setup and after returning from the large-image view with RESULT_BACK, where the
     * user may have changed the selection.
     */
    private void updateSelectedItem() {
        List<MediaItemInfo> selectedInfos = MediaData.selectedInfos;
        if (selectedInfos != null)
            adapter.setSelectedInfos(selectedInfos);

    }

    /**
     * The count is 0 while there is no adapter, which happens when the bucket had no items. For
     * example, with 10 photos selected the count exceeds 9, so the toast appears and the bar still
     * shows 10.
     */
    private void updateAddButton() {
        int count = adapter == null ? 0 : MediaData.selectedInfos.size();
        if (count > maxPictureCount) {
            Toasts.INSTANCE.l(getString(R.string.picture_num_exceeded_tips));
        }

        if (mMediaBottom != null)
            mMediaBottom.updateAddButton(intentType, sendTip, count);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super so the grid listener and adapter resources are released as the activity
        // goes away.
        onRelease();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the send button on every return to the foreground, since another screen may
        // have changed the selection.
        render();
    }

    protected void render() {
        updateAddButton();
    }

    /**
     * Removes this activity as scroll listener before the grid and adapter references are dropped,
     * so later scroll callbacks do not reach a released adapter.
     */
    protected void onRelease() {
        if (imageGridView != null) {
            imageGridView.setOnScrollListener(null);
        }

        recycle();
        adapter = null;
        imageGridView = null;
    }

    /**
     * Lets the adapter free its image resources and drops the bucket list. It is called from
     * handleBack and again from onRelease when the activity is destroyed.
     */
    private void recycle() {
        if (adapter != null) {
            adapter.recycle();
        }
        mediaInfos = null;
    }

    private boolean[] getSelectedImage() {
        List<MediaItemInfo> selecedInfos = MediaData.selectedInfos;
        if (selecedInfos != null) {
            boolean[] selected = new boolean[mediaInfos.size()];
            for (int i = 0; i < selecedInfos.size(); i++) {
                MediaItemInfo item = selecedInfos.get(i);
                int pos = mediaInfos.indexOf(item);
                if (pos >= 0 && pos < mediaInfos.size()) {
                    selected[pos] = true;
                }
            }
            return selected;
        } else {
            return new boolean[] {};
        }
    }

    private void finishWithResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Copies the selected paths into MediaFolderSelectActivity's static list, which that activity
     * reads when this RESULT_OK arrives. The launching intent is sent back as result data, and the
     * folder screen adds the path extra to it. With no adapter, the static list is left as it was.
     */
    private void handleDone() {
        if (adapter != null) {
            ArrayList<String> paths = new ArrayList<>();
            for (MediaItemInfo info : MediaData.selectedInfos) {
                paths.add(info.dataPath);
            }
            MediaFolderSelectActivity.setSelectedPicturePath(paths);
        }
        finishWithResult(Activity.RESULT_OK, getIntent());
    }

    /**
     * Frees images, then finishes with RESULT_BACK; MediaData.selectedInfos is not cleared here.
     */
    private void handleBack() {
        recycle();
        finishWithResult(RESULT_BACK, null);
    }

    private void handleCancelAll() {
        finishWithResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the large view sends the selection as if send were pressed here.
        // RESULT_CANCELED is passed up unchanged and ends this screen. RESULT_BACK only refreshes
        // the grid's marks from MediaData.
        if (requestCode == IMAGE_BIG_BUCKET_SELECT_CODE) {
            if (resultCode == RESULT_OK) {
                handleDone();
            } else if (resultCode == RESULT_CANCELED) {
                finishWithResult(resultCode, data);
            } else if (resultCode == RESULT_BACK) {
                updateSelectedItem();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images load while the grid is idle or being dragged and pause during a fling. When
        // scrolling settles, the grid is rebound only if onScroll saw the visible range move, so
        // cells passed during a fling get their images.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            adapter.setCanLoadImage(true);
            if (isVisibleItemChanged) {
                isVisibleItemChanged = false;
                adapter.notifyDataSetChanged();
            }
        }
        else {
            adapter.setCanLoadImage(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records the change; the rebind waits for onScrollStateChanged.
        if (this.firstVisibleItem != firstVisibleItem || this.visibleItemCount != visibleItemCount) {
            isVisibleItemChanged = true;
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
        }

        // Estimates the scroll distance for the top-bar divider alpha, assuming all rows are the
        // same height. For example, first visible position 9 in 3 columns is row 3; 200 px rows
        // plus 10 px top padding give 610, and a first-child top of -50 gives 660.
        final View firstChild = imageGridView.getChildAt(0);
        if (firstChild != null && imageGridView.getNumColumns() > 0) {
            int firstColumnTop = firstChild.getTop();
            int firstRow = imageGridView.getFirstVisiblePosition() / imageGridView.getNumColumns();
            int firstRowTopPos = firstRow * firstChild.getHeight() + imageGridView.getPaddingTop();
            int i = firstRowTopPos - firstColumnTop;
            mTopBar.computeAndSetDividerAlpha(i);
        }
    }
}
