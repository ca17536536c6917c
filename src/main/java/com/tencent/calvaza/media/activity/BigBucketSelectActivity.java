/*
 * Shows images full-screen in a ViewPager and lets the user pick among them, in one of three modes
 * chosen by the MediaIntentType name passed in the launching Intent. The static factory methods
 * build that Intent. onCreate then sets the layout, loads the item list (built from explicit paths
 * for PREVIEW, otherwise looked up in the shared MediaData bucket map) and wires the views for the
 * mode. Selection state lives in two places kept in step: the shared MediaData.selectedInfos list
 * and the adapter's boolean array, which getSelectedImage seeds from that list. Confirming ends
 * with RESULT_OK and the original Intent, while backing out ends with RESULT_BACK and the pager
 * position.
 */
package com.tencent.calvaza.media.activity;

import static com.tencent.calvaza.media.AlbumManager.MediaIntentType.MediaIntentType_FEEDBACK;
import static com.tencent.calvaza.media.AlbumManager.MediaIntentType.MediaIntentType_PREVIEW;
import static com.tencent.calvaza.media.AlbumManager.MediaIntentType.MediaIntentType_SINGLE_SELECT;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.util.l;
import com.tencent.calvaza.BaseActivity;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.media.AlbumManager.MediaIntentType;
import com.tencent.calvaza.media.model.MediaData;
import com.tencent.calvaza.media.model.MediaItemInfo;
import com.tencent.calvaza.media.view.ImagePagerAdapter;
import com.tencent.calvaza.media.view.MediaBottom;
import com.tencent.calvaza.media.view.ToolbarAnimAction;
import com.tencent.calvaza.watcher.ImageViewClickWatcher;

import java.util.ArrayList;
import java.util.List;

import moai.core.watcher.Watchers;

/**
 * 用于展示大图，在大图页面选择图片
 */

public class BigBucketSelectActivity extends BaseActivity implements ToolbarAnimAction, ImageViewClickWatcher {
    public static final String TAG = "BigBucketSelectActivity";

    // 打开类型
    private static final String ARG_TYPE = "arg_big_bucket_select_type";
    // 媒体文件路径列表
    private static final String ARG_URL_LIST_STRING = "arg_url_list_string";
    /**
     * Set to 1 only by createIntentForChat. initDataSource treats any value other than the -1
     * default as a chat request and gives preview items imageType 3 instead of 2.
     */
    private static final String ARG_REQUEST_TYPE = "arg_big_bucket_request_type";
    // 传入桶名
    private static final String ARG_BUCKET_NAME = "arg_media_bucket_select_activity_bucket_name";
    // 初始位置
    private static final String ARG_BUCKET_SELECTED_POSITION = "arg_big_bucket_select_activity_selected_position";
    // 回去的坐标
    public static final String RESULT_CURRENT_POSITION = "result_big_bucket_select_activity_current_position";

    /**
     * Bucket-based launch that stores only the type, the bucket name and the start index. Unless
     * the type is PREVIEW, initDataSource later looks the items up in MediaData.buckets by that
     * name.
     */
    public static Intent createIntent(final MediaIntentType type,
                                      final String bucketName, int selectedPosition,
                                      final MediaBottom mediaBottom) {
        Context context = WRApplicationContext.sharedInstance();
        final Intent intent = new Intent(context, BigBucketSelectActivity.class);
        intent.putExtra(ARG_TYPE, type.toString());
        intent.putExtra(ARG_BUCKET_NAME, bucketName);
        intent.putExtra(ARG_BUCKET_SELECTED_POSITION, selectedPosition);
        return intent;
    }


    // 聊天界面的 createIntent
    public static Intent createIntentForChat(final MediaIntentType type, final ArrayList<String> arrayList, int selectedPosition) {
        // Same as the path-list createIntent below, but also sets ARG_REQUEST_TYPE, which switches
        // the preview items to imageType 3.
        Context context = WRApplicationContext.sharedInstance();
        final Intent intent = new Intent(context, BigBucketSelectActivity.class);
        intent.putExtra(ARG_TYPE, type.toString());
        intent.putExtra(ARG_REQUEST_TYPE, 1);
        intent.putExtra(ARG_BUCKET_SELECTED_POSITION, selectedPosition);
        intent.putStringArrayListExtra(ARG_URL_LIST_STRING, arrayList);
        return intent;
    }


    // 为了预览，直接传入的图片列表
    public static Intent createIntent(final MediaIntentType type, final ArrayList<String> picturePathArray, int selectedPosition) {
        // initDataSource reads the path list only when the type is PREVIEW. With any other type it
        // looks up a bucket by a name that this intent never sets.
        Context context = WRApplicationContext.sharedInstance();
        final Intent intent = new Intent(context, BigBucketSelectActivity.class);
        intent.putExtra(ARG_TYPE, type.toString());
        intent.putExtra(ARG_BUCKET_SELECTED_POSITION, selectedPosition);
        intent.putStringArrayListExtra(ARG_URL_LIST_STRING, picturePathArray);
        return intent;
    }

    // common
    private int RESULT_BACK = 2;
    private MediaIntentType intentType = MediaIntentType_FEEDBACK;

    private String bucketName;
    /**
     * Items shown by the pager, in page order: index i here matches page i and slot i of the
     * adapter's selected array. recycle sets it to null on back and on destroy.
     */
    private List<MediaItemInfo> mediaInfos;
    private ViewPager mImageViewPager;

    private Button mAddToFeedback = null;

    /**
     * Base label for the FEEDBACK send button, loaded from resources in onCreate; updateAddButton
     * appends the count to it.
     */
    private String sendTip;


    /**
     * 生成选定状态
     **/
    private boolean[] getSelectedImage() {
        // Builds a flag array parallel to mediaInfos by finding each shared selected item with
        // indexOf, which matches by equals. Selected items that are not in this list give -1 and
        // are skipped. Example: items [A,B,C] with selected [C,X] give [false,false,true]. When
        // the shared list is null, the array has length zero.
        List<MediaItemInfo> selectedLists = MediaData.selectedInfos;
        if (selectedLists != null) {
            boolean[] selectedArray = new boolean[this.mediaInfos.size()];

            int listSize = selectedLists.size();
            for (int i = 0; i < listSize; i++) {
                MediaItemInfo infoBuffer = selectedLists.get(i);
                int posInExit = mediaInfos.indexOf(infoBuffer);
                if (posInExit >= 0 && posInExit < mediaInfos.size()) {
                    selectedArray[posInExit] = true;
                }
            }
            return selectedArray;
        } else {
            return new boolean[0];
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendTip = getResources().getString(R.string.select_image_send);
        // The layout must be set before initDom calls findViewById. initDataSource must run before
        // initDom because initDom branches on intentType and reads mediaInfos.
        initUI();

        initDataSource();
        initDom();
    }

    protected void initUI() {
        setContentView(R.layout.activity_media_big_bucket);
    }


    protected void initDataSource() {
        // valueOf needs the exact enum name that the factories store through toString; a missing
        // or unknown name throws.
        intentType = MediaIntentType.valueOf(getIntent().getStringExtra(ARG_TYPE));
        if (intentType == MediaIntentType_PREVIEW) {
            ArrayList<String> paths = getIntent().getStringArrayListExtra(ARG_URL_LIST_STRING);
            mediaInfos = new ArrayList<MediaItemInfo>();
            if (paths != null && !paths.isEmpty()) {
                for (String s : paths) {
                    MediaItemInfo info = new MediaItemInfo();
                    info.dataPath = s;
                    // getIntExtra returns -1 only when the extra is absent, which holds for every
                    // factory except createIntentForChat.
                    if (getIntent().getIntExtra(ARG_REQUEST_TYPE, -1) != -1) {
                        // 聊天室过来的
                        info.imageType = 3;
                    } else {
                        info.imageType = 2;
                    }
                    mediaInfos.add(info);
                }
            }
        } else {
            bucketName = getIntent().getStringExtra(ARG_BUCKET_NAME);
            // This is null if no bucket has this name; initDom checks for null before it builds
            // the pager.
            mediaInfos = MediaData.buckets.get(bucketName);
        }
    }

    /**
     * 大图
     **/

    protected void initDom() {
        /*--------------------------------------返回按钮---------------------------------------*/
        if (intentType == MediaIntentType_FEEDBACK) {
            // FEEDBACK mode is multi-select, with a checkbox per page and a send button whose
            // label shows the pick count.
            Button backTag = (Button) findViewById(R.id.btn_back);
            backTag.setText(bucketName);
            backTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBackClick();
                }
            });

            /*--------------------------------------图片用于预览---------------------------------------*/
            if (mediaInfos != null && mediaInfos.size() > 0) {
                mImageViewPager = (ViewPager) findViewById(R.id.image_pager);
                // Keeps two pages on each side alive, where the other modes keep one.
                mImageViewPager.setOffscreenPageLimit(2);
                final ImagePagerAdapter imagePageAdapter = new ImagePagerAdapter(this, new ImagePagerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, boolean isCheck) {
                        MediaItemInfo infoBuffer = mediaInfos.get(position);
                        // Keeps the shared selection list in step with the adapter, then refreshes
                        // the button count and this page's checkbox.
                        MediaData.selectItem(infoBuffer, isCheck);

                        updateAddButton();
                        updateCheckbox(position);

                        setVisibilityOfBar();
                    }

                    @Override
                    public boolean onItemLongClick(int position, boolean isCheck, Bitmap bitmap) {
                        return false;
                    }
                }, this);
                mImageViewPager.setAdapter(imagePageAdapter);
                imagePageAdapter.change(mediaInfos, getSelectedImage());
                mAddToFeedback = (Button) findViewById(R.id.btn_add_to_feedback);
                mAddToFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean[] selectedArray = imagePageAdapter.getSelectedArray();
                        boolean hasSelectedBuffer = false;
                        for (boolean aSelectedArray : selectedArray) {
                            if (aSelectedArray) {
                                hasSelectedBuffer = true;
                            }
                        }
                        // 没有选中任何图片时，默认选中当前这张
                        if (!hasSelectedBuffer) {
                            int position = mImageViewPager.getCurrentItem();
                            MediaItemInfo info = mediaInfos.get(position);
                            MediaData.selectItem(info, true);
                        }
                        // Nothing is written into the returned intent; the selection itself stays
                        // in MediaData.
                        finishWithResult(RESULT_OK, getIntent());
                    }
                });
                // Only onPageSelected does work: it syncs the checkbox to the flag of the newly
                // shown page.
                mImageViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int i) {
                        super.onPageScrollStateChanged(i);
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        super.onPageScrolled(i, v, i1);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateCheckbox(position);
                    }
                });

                CheckBox checkBox = (CheckBox) findViewById(R.id.big_image_check);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int layoutIndex = mImageViewPager.getCurrentItem();

                        boolean[] selectedArray = imagePageAdapter.getSelectedArray();
                        // Flips the flag in the adapter's own array in place, then asks the
                        // adapter to apply the new state to that page.
                        selectedArray[layoutIndex] = !selectedArray[layoutIndex];
                        imagePageAdapter.performCheck(layoutIndex, selectedArray[layoutIndex]);
                    }
                });
                // The start index defaults to 0 when the extra is absent. updateCheckbox is called
                // directly so the checkbox matches the starting page from the first frame.
                int startIndex = getIntent().getIntExtra(ARG_BUCKET_SELECTED_POSITION, 0);
                mImageViewPager.setCurrentItem(startIndex);
                updateCheckbox(startIndex);
            }
        } else if (intentType == MediaIntentType_SINGLE_SELECT) {
            // SINGLE_SELECT mode has no checkbox; its confirm button marks the page being viewed
            // and returns.
            Button backTag = (Button) findViewById(R.id.btn_back);
            backTag.setText(bucketName);
            backTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonBackClick();
                }
            });
            if (mediaInfos != null && mediaInfos.size() > 0) {
                mImageViewPager = (ViewPager) findViewById(R.id.image_pager);
                mImageViewPager.setOffscreenPageLimit(1);
                final ImagePagerAdapter imagePageAdapter = new ImagePagerAdapter(this, new ImagePagerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, boolean isCheck) {
                        MediaItemInfo infoBuffer = mediaInfos.get(position);
                        // Only updates the shared selection, since this mode has no count label or
                        // checkbox to refresh.
                        MediaData.selectItem(infoBuffer, isCheck);
                    }

                    @Override
                    public boolean onItemLongClick(int position, boolean isCheck, Bitmap bitmap) {
                        return false;
                    }
                }, this);
                mImageViewPager.setAdapter(imagePageAdapter);
                imagePageAdapter.change(mediaInfos, getSelectedImage());
                CheckBox checkBox = (CheckBox) findViewById(R.id.big_image_check);
                checkBox.setVisibility(View.GONE);
                int startIndex = getIntent().getIntExtra(ARG_BUCKET_SELECTED_POSITION, 0);
                mImageViewPager.setCurrentItem(startIndex);

                mAddToFeedback = (Button) findViewById(R.id.btn_add_to_feedback);
                mAddToFeedback.setText("确定");
                mAddToFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = mImageViewPager.getCurrentItem();
                        // Marks the current page as checked through the adapter before returning
                        // RESULT_OK; earlier picks are not cleared here.
                        imagePageAdapter.performCheck(position, true);
                        finishWithResult(RESULT_OK, getIntent());
                    }
                });
            }
        } else if (intentType == MediaIntentType_PREVIEW) {
            // PREVIEW mode is view-only, with the footer and checkbox hidden; a single tap closes
            // the screen through singleClick.
            findViewById(R.id.media_bucket_footbar).setVisibility(View.GONE);
            findViewById(R.id.big_image_check).setVisibility(View.GONE);

            if (mediaInfos != null && mediaInfos.size() > 0) {
                mImageViewPager = (ViewPager) findViewById(R.id.image_pager);
                mImageViewPager.setOffscreenPageLimit(1);
                final ImagePagerAdapter imagePageAdapter = new ImagePagerAdapter(this, new ImagePagerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, boolean isCheck) {
                    }

                    @Override
                    public boolean onItemLongClick(int position, boolean isCheck, Bitmap bitmap) {
                        // Returning true reports the long press as handled, while item clicks do
                        // nothing in this mode.
                        return true;
                    }
                }, this);
                mImageViewPager.setAdapter(imagePageAdapter);

                imagePageAdapter.change(mediaInfos, getSelectedImage());

                mImageViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int i) {
                        super.onPageScrollStateChanged(i);
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        super.onPageScrolled(i, v, i1);
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }
                });
                int startIndex = getIntent().getIntExtra(ARG_BUCKET_SELECTED_POSITION, 0);
                mImageViewPager.setCurrentItem(startIndex);
            }
        }

    }


    private void finishWithResult(int result, Intent intent) {
        setResult(result, intent);
        finish();
    }

    private void updateAddButton() {
        // Counts the shared selection, not the adapter flags. In FEEDBACK the label becomes the
        // tip plus the count, so 3 picks give the tip followed by "(3)" and 0 picks give just the
        // tip. Other modes keep their label.
        int selectNum = MediaData.selectedInfos.size();

        // 设置按钮
        if (intentType == MediaIntentType_FEEDBACK) {
            if (selectNum > 0) {
                mAddToFeedback.setText(sendTip + "(" + selectNum + ")");
            } else {
                mAddToFeedback.setText(sendTip);
            }
        }
    }

    private void updateCheckbox(int position) {
        // Guards the empty-list case, where no pager was created; otherwise the checkbox shows the
        // adapter flag at the given position.
        if (mImageViewPager != null) {
            ImagePagerAdapter imageAdapter = (ImagePagerAdapter) (mImageViewPager.getAdapter());
            CheckBox checkBox = (CheckBox) findViewById(R.id.big_image_check);
            checkBox.setChecked(imageAdapter.getSelectedArray()[position]);
        }
    }

    /*--------------------------------------手机的返回键---------------------------------------*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) { // KEYCODE_BACK
            // Consumes the key so the default finish is skipped and the caller receives
            // RESULT_BACK with the position instead.
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*--------------------------------------返回键---------------------------------------*/
    protected void onButtonBackClick() {
        Button backTag = (Button) findViewById(R.id.btn_back);
        // Marks the button selected before leaving, then follows the same path as the hardware
        // back key.
        backTag.setSelected(true);
        handleBack();
    }

    private void handleBack() {
        // Only drops the item list, so the pager's current index can still be read for the result.
        recycle();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_CURRENT_POSITION, mImageViewPager != null ? mImageViewPager.getCurrentItem() : 0);
        // RESULT_BACK is 2, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
        // can tell a back exit from a confirm.
        finishWithResult(RESULT_BACK, resultIntent);
    }

    /*--------------------------------------回收---------------------------------------*/
    private void recycle() {
        mediaInfos = null;
    }


    /*--------------------------------------生命周期控制---------------------------------------*/
    @Override
    protected void onResume() {
        super.onResume();
        render();
    }

    protected void render() {
        // Runs on every resume: it refreshes the send label and binds this activity as a watcher,
        // and onRelease unbinds it.
        updateAddButton();
        Watchers.bind(BigBucketSelectActivity.this);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        onRelease();
    }

    protected void onRelease() {
        recycle();
        // Pairs with the bind in render.
        Watchers.unbind(this);
    }

    @Override
    protected void initStatusBarMode() {
        l.a(this);

    }

    @Override
    public void singleClick() {
        // A single tap closes the screen only in PREVIEW; the other modes ignore it.
        if (intentType == MediaIntentType_PREVIEW) {
            finish();
        } else if (intentType == MediaIntentType_FEEDBACK) {
        }
    }

    @Override
    public void setVisibilityOfBar() {
    }
}
