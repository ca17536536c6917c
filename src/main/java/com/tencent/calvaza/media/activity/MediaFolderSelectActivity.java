/*
 * Lists photo albums as a grid of covers, opens the chosen album in MediaBucketSelectActivity, and
 * returns the picked file paths to its caller under SELECT_IMAGE_PATH. onCreate runs initUI,
 * initDataSource and initDom in that order. initDataSource starts a background reload of MediaData
 * that clears earlier albums and selection, and updateViews fills the grid on the main thread when
 * the reload ends. The picks live in MediaData.selectedInfos, shared with the bucket screen, and
 * the paths sit in a static list that both screens set. A bucket result of RESULT_OK or
 * RESULT_CANCELED ends this screen too, while any other code leaves it open.
 */
package com.tencent.calvaza.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.core.content.a;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.tencent.calvaza.BaseActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.media.AlbumManager;
import com.tencent.calvaza.media.model.MediaData;
import com.tencent.calvaza.media.model.MediaItemInfo;
import com.tencent.calvaza.media.view.MediaBottom;
import com.tencent.calvaza.media.view.MediaGridAdapter;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.util.imageextention.ImageLoader;

import d.c.b.a.m;

import java.util.ArrayList;
import java.util.List;

import moai.concurrent.Threads;

public class MediaFolderSelectActivity extends BaseActivity implements
        AbsListView.OnScrollListener {
    public static final String TAG = "MediaFolderSelectActivity";
    /**
     * Extras carrying the type's constant name and the send-label resource, read back in
     * initDataSource.
     */
    private final static String ARG_TYPE = "arg_media_folder_select_type";
    private final static String ARG_SEND_TIP_RES = "arg_media_folder_select_tip";
    private AlbumManager.MediaIntentType intentType = AlbumManager.MediaIntentType.MediaIntentType_FEEDBACK;
    private GridView imageGridView;
    private MediaGridAdapter adapter;
    /**
     * The visible range from the last onScroll call. A change sets isVisibleItemChanged so the
     * grid is rebound once scrolling stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private boolean isVisibleItemChanged;

    private String sendTip;
    private int sendTipRes;
    /**
     * Static so MediaBucketSelectActivity.handleDone can fill it before this activity receives
     * RESULT_OK. It outlives any single instance and is set to null after a cancel from a bucket.
     */
    private static List<String> selectedPicturePath;
    private MediaBottom mMediaBottom = null;
    private TopBar mTopBar;
    private int mTopBarAlphaBeginOffset;
    private int mTopBarAlphaTargetOffset;

    /**
     * 路径
     */
    public static final String SELECT_IMAGE_PATH = "select_image_path";

    private QMUILoadingView mLoadView;

    /**
     * Request code for the bucket screen; onActivityResult ignores results under any other code.
     */
    public static final int SELECT_BUCKET_REQUEST_CODE = 1;

    /**
     * Uses the default send label.
     */
    public static Intent createIntent(AlbumManager.MediaIntentType type) {
        return createIntent(type, R.string.select_image_send);
    }

    /**
     * Stores the type by name. The resource id is later passed on to every bucket opened from
     * here.
     */
    public static Intent createIntent(AlbumManager.MediaIntentType type, int resId) {
        Intent intent = new Intent(WRApplicationContext.sharedInstance(), MediaFolderSelectActivity.class);
        intent.putExtra(ARG_TYPE, type.toString());
        intent.putExtra(ARG_SEND_TIP_RES, resId);
        return intent;
    }

    /**
     * Must run before initDataSource, which shows the loading view built here and later fills
     * imageGridView through updateViews.
     */
    protected void initUI() {
        setContentView(R.layout.activity_media);
        mLoadView = new QMUILoadingView(getApplicationContext(), getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.loading_size_large), a.a(this, R.color.loading_color));
        ((RelativeLayout) findViewById(R.id.loadProgressBar)).addView(mLoadView);
        imageGridView = (GridView) findViewById(R.id.imageGrid);
    }

    /**
     * Back only finishes without setting a result, so the caller sees RESULT_CANCELED. A tap on
     * the bar scrolls the grid to the top.
     */
    private void initTopBar() {
        mTopBarAlphaBeginOffset = getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset);
        mTopBarAlphaTargetOffset = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset);
        mTopBar = (TopBar)findViewById(R.id.topbar);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCancel();
            }
        });
        mTopBar.setTitle(getString(R.string.feed_back_picture_select_title));
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop((AbsListView)findViewById(R.id.imageGrid));
            }
        });
    }

    /**
     * Starts the reload first, then reads the extras; -1 for the send label means that extra was
     * absent.
     */
    protected void initDataSource() {
        loadDataOnBackground();

        String typeString = getIntent().getStringExtra(ARG_TYPE);
        sendTipRes = getIntent().getIntExtra(ARG_SEND_TIP_RES, -1);
        if (sendTipRes != -1) {
            sendTip = getResources().getString(sendTipRes);
        } else {
            sendTip = getResources().getString(R.string.select_image_send);
        }

        // When m.a(typeString) is true, FEEDBACK is kept. Otherwise valueOf parses the name and
        // throws for one that is not a constant.
        if (m.a(typeString))
            intentType = AlbumManager.MediaIntentType.MediaIntentType_FEEDBACK;
        else
            intentType = AlbumManager.MediaIntentType.valueOf(typeString);
    }

    /**
     * In single-select mode initAddButton sets up no bottom bar, so the grid's bottom margin is
     * removed.
     */
    protected void initDom() {
        initAddButton();
        initTopBar();

        if (intentType == AlbumManager.MediaIntentType.MediaIntentType_SINGLE_SELECT) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageGridView
                    .getLayoutParams();
            params.bottomMargin = 0;
            imageGridView.setLayoutParams(params);
        }
    }

    /**
     * Only modes other than single-select get the send bar; otherwise mMediaBottom stays null,
     * which updateAddButton checks.
     */
    private void initAddButton() {
        if (intentType != AlbumManager.MediaIntentType.MediaIntentType_SINGLE_SELECT) {
            mMediaBottom = (MediaBottom) findViewById(R.id.media_bottom);
            mMediaBottom.init(this);
            mMediaBottom.setVisibility(View.VISIBLE);
            mMediaBottom.addButton.setOnClickListener(addButtonClickListener);
        }

    }

    /**
     * Shows the progress container, then on a worker thread clears MediaData's albums and
     * selection and reloads them, so each opening of this screen starts with no picks. View
     * updates go back to the main thread through updateViews.
     */
    private void loadDataOnBackground(){
        findViewById(R.id.loadProgressBar).setVisibility(View.VISIBLE);
        mLoadView.a();
        Threads.runInBackground(new Runnable() {
            @Override
            public void run() {
                MediaData.clear();
                MediaData.clearSelectedInfos();
                MediaData.loadData(MediaFolderSelectActivity.this, true);
                Threads.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                });
            }
        });
    }

    // Position the list jumps to first when going back to the top from further down
    private final static int AUTO_SKIP_ROW_COUNT = 8;
    /**
     * Same two-step jump as the bucket grid: with the first visible position at 30, it selects 8
     * and then 0.
     */
    private void scrollToTop(AbsListView view) {
        if (view == null) {
            return;
        }

        // If the first visible position is greater than AUTO_SKIP_ROW_COUNT, jump to AUTO_SKIP_ROW_COUNT first.
        if (view.getFirstVisiblePosition() > AUTO_SKIP_ROW_COUNT) {
            int count = view.getCount();
            view.setSelection(AUTO_SKIP_ROW_COUNT >= count ? (count - 1) : AUTO_SKIP_ROW_COUNT);
        }

        view.setSelection(0);
    }

    /**
     * With no covers no adapter is made, so the grid stays empty, the send count is 0 and only the
     * progress view is hidden. With covers, the adapter gets the cover list and the array from
     * MediaData.getCoverCounts().
     */
    private void updateViews(){

        List<MediaItemInfo> mediaInfos = MediaData.covers;
        int size = mediaInfos.size();
        int[] coverCounts = null;

        if (size > 0) {
            coverCounts = MediaData.getCoverCounts();
            adapter = new MediaGridAdapter(this, R.layout.media_item,
                    mediaInfos, coverCounts);
            // Returns without touching the views once onRelease has set the grid to null, for
            // example when the load ends after the activity was destroyed.
            if(imageGridView == null){
                return;
            }
            imageGridView.setAdapter(adapter);
            imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectCover(position);
                }
            });
            imageGridView.setOnScrollListener(this);
        }
        updateAddButton();

        findViewById(R.id.loadProgressBar).setVisibility(View.GONE);
        mLoadView.b();

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initUI();
        initDataSource();
        initDom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the send count on each return, for example after a bucket closes with its back
        // code and leaves this screen open.
        render();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onRelease();
    }

    /**
     * Detaches the grid's scroll listener and adapter, drops both references, and calls recycle on
     * the shared ImageLoader instance.
     */
    protected void onRelease() {
        imageGridView.setOnScrollListener(null);
        imageGridView.setAdapter(null);
        imageGridView = null;
        adapter = null;
        ImageLoader.getInstance().recycle();
    }

    /**
     * Maps the tapped cover to its bucket through bucketName; if MediaData has no list under that
     * name, nothing opens. The send-label resource is passed on so the bucket screen shows the
     * same label.
     */
    private void selectCover(int position) {
        MediaItemInfo coverInfo = MediaData.covers.get(position);
        List<MediaItemInfo> bucketList = MediaData.buckets.get(coverInfo.bucketName);

        if (bucketList == null) {
            return;
        }

        Intent intent = MediaBucketSelectActivity.createIntent(intentType,
                coverInfo.bucketName, null, sendTipRes);
        startActivityForResult(intent, SELECT_BUCKET_REQUEST_CODE);
    }

    private final View.OnClickListener addButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleDone();
        }
    };

    private void handleCancel() {
        finish();
    }

    /**
     * Rebuilds the static path list from MediaData.selectedInfos when the grid has an adapter,
     * then returns it under SELECT_IMAGE_PATH with RESULT_OK. If the list is null, the result
     * carries no path extra.
     */
    private void handleDone() {
        if (adapter != null) {
            ArrayList<String> paths = new ArrayList<>();
            for (MediaItemInfo info : MediaData.selectedInfos) {
                paths.add(info.dataPath);
            }
            setSelectedPicturePath(paths);
        }
        Intent intent = new Intent();
        if (selectedPicturePath != null) {
            intent.putStringArrayListExtra(SELECT_IMAGE_PATH,
                    (ArrayList<String>) getSelectedPicPath());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_BUCKET_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (selectedPicturePath != null) {
                    data.putStringArrayListExtra(
                            SELECT_IMAGE_PATH,
                            (ArrayList<String>) selectedPicturePath);
                }
                setResult(resultCode, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                selectedPicturePath = null;
                finish();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses only during a fling. When scrolling stops, the grid is rebound once
        // if the visible range moved.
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
        if (this.firstVisibleItem != firstVisibleItem || this.visibleItemCount != visibleItemCount) {
            isVisibleItemChanged = true;
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
        }

        // Same offset estimate as the bucket grid: the row index times the child height, plus top
        // padding, minus the first child's top gives the distance passed to the divider alpha.
        final View firstChild = imageGridView.getChildAt(0);
        if (firstChild != null && imageGridView.getNumColumns() > 0) {
            int firstColumnTop = firstChild.getTop();
            int firstRow = imageGridView.getFirstVisiblePosition() / imageGridView.getNumColumns();
            int firstRowTopPos = firstRow * firstChild.getHeight() + imageGridView.getPaddingTop();
            int i = firstRowTopPos - firstColumnTop;
            mTopBar.computeAndSetDividerAlpha(i);
        }
    }


    protected void render() {
        updateAddButton();
    }

    private void updateAddButton() {
        // The count is 0 until covers exist and the adapter is built.
        int count = (adapter == null ? 0 : MediaData.selectedInfos.size());
        if (mMediaBottom != null) {
            mMediaBottom.updateAddButton(intentType, sendTip, count);
        }
    }

    /**
     * Also called from MediaBucketSelectActivity.handleDone; the list reference is stored as
     * given.
     */
    public static void setSelectedPicturePath(List<String> paths) {
        selectedPicturePath = paths;
    }

    /**
     * Returns the shared list itself, which may be null. handleDone casts it to ArrayList, which
     * holds for the lists both handleDone methods build.
     */
    public static List<String> getSelectedPicPath() {
        return selectedPicturePath;
    }
}
