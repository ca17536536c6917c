/*
 * Shows a book's photos full screen in a swipeable pager: onCreate reads the photo list and book
 * id from the intent built by createIntent and hands the list to an inner adapter that recycles
 * four inflated page layouts and loads each bitmap by book id and image. The adapter tracks the
 * primary page's image and caption, hiding the caption while that image is zoomed and showing it
 * again at normal width, and a tap on an image closes the screen. After a friend is picked on the
 * select-friend screen, the stored image path is sent to that friend as a chat message and the
 * chat opens.
 */
package com.tencent.calvaza.media.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.google.common.a.ai;
import com.tencent.calvaza.BaseActivity;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.chat.model.ChatService;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.media.view.ImagePagerAdapterInterface;
import com.tencent.calvaza.media.view.ImageViewPager;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.reader.feature.Slider;
import com.tencent.calvaza.reader.feature.Slider.PhotoInfo;
import com.tencent.calvaza.reader.util.BitmapUtils;
import com.tencent.calvaza.ui.imageview.GestureImageView;
import com.tencent.calvaza.ui.imageview.GestureImageViewListener;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SlideFragmentActivity extends BaseActivity {
    /**
     * Extra keys shared by createIntent and onCreate; onCreate reads only the photo list and the
     * book id.
     */
    public static final String EXTRA_PHOTO_INFO = "PhotoInfo";
    public static final String EXTRA_FROM_BOOK_TITLE = "FromBookTitle";
    public static final String EXTRA_FROM_BOOK_AUTHOR = "FromBookAuthor";
    public static final String EXTRA_FROM_BOOK_ID = "FromBookId";
    /**
     * Request code that onActivityResult matches to recognize the friend picker's result.
     */
    public static final int REQUEST_CODE_SELECT_FRIEND_TO_SHARE_IMG = 1;

    /**
     * Kept across the friend picker round trip so onActivityResult knows which file to send.
     */
    private String mImageFilePathToShare;
    /**
     * Shared with the adapter, which writes the page counter into it.
     */
    private TextView mPageTextView;

    /**
     * Passed with each image reference when the adapter loads a bitmap.
     */
    private String mBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the photos use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        Intent intent = getIntent();

        // Unchecked cast of the serialized list; a missing extra gives null, which the adapter
        // reports as zero pages.
        List<PhotoInfo> photoInfos = (List<PhotoInfo>) intent.getSerializableExtra(EXTRA_PHOTO_INFO);
        mBookId = intent.getStringExtra(EXTRA_FROM_BOOK_ID);

        View view = layoutInflater.inflate(R.layout.reader_slide_fragment_layout, null, false);
        ImageViewPager mViewPager = view.findViewById(R.id.reader_slide_viewpager);
        SlideImagePagerAdapter pagerAdapter = new SlideImagePagerAdapter(layoutInflater, photoInfos);
        mViewPager.setAdapter(pagerAdapter);
        mPageTextView = view.findViewById(R.id.reader_slide_page_count);

        // The counter appears only for two or more photos; for one photo or a null list it stays
        // hidden, and instantiateItem then skips updating it.
        if (photoInfos !=null && photoInfos.size() > 1) {
            mPageTextView.setVisibility(View.VISIBLE);
        } else {
            mPageTextView.setVisibility(View.GONE);
        }

        setContentView(view);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Pages are backed by four pre-inflated layouts chosen by position modulo four, each set up
     * once in initImageView with a close-on-tap handler and caption toggling.
     */
    public class SlideImagePagerAdapter extends PagerAdapter implements ImagePagerAdapterInterface {
        List<PhotoInfo> mPhotoInfo;
        private static final int listLenght = 4;
        private ArrayList<RelativeLayout> mRelativeLayoutList;
        /**
         * Caption and image of the current primary page, null until setPrimaryItem first runs; the
         * touch and scale listeners of every slot read these rather than their own views.
         */
        TextView curTextView;
        View curView = null;

        public SlideImagePagerAdapter(LayoutInflater inflater, List<PhotoInfo> photoInfos) {
            super();
            mPhotoInfo = photoInfos;
            mRelativeLayoutList = new ArrayList<>();
            for (int i = 0; i < listLenght; i++) {
                RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.reader_slide_layout, null);
                initImageView(relativeLayout);
                mRelativeLayoutList.add(relativeLayout);
            }
        }

        @Override
        public int getCount() {
            if (mPhotoInfo == null) {
                return 0;
            }
            return mPhotoInfo.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the slot layout so it has no parent when a later position that reuses the
            // same slot calls addView.
            container.removeView(mRelativeLayoutList.get(position % listLenght));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Positions four apart share one layout, e.g. positions 1 and 5 both use slot 1; the
            // slot's image and caption text are refilled here when present.
            RelativeLayout v = mRelativeLayoutList.get(position % listLenght);
            GestureImageView gestureImageView = v.findViewById(R.id.reader_slide_image);
            Bitmap bitmap = (Bitmap) BitmapUtils.getBitmap(mBookId, mPhotoInfo.get(position).image).oO();
            if (bitmap != null) {
                gestureImageView.setImageBitmap(bitmap);
            }

            String title = mPhotoInfo.get(position).title;
            TextView textView = v.findViewById(R.id.reader_slide_image_text);
            // Titled pages keep the title as the text view's tag, which the other handlers treat
            // as the sign that a caption exists and may be shown again.
            if (!ai.isNullOrEmpty(title)) {
                textView.setTag(title);
                textView.setText(title);
            } else {
                textView.setVisibility(View.GONE);
            }
            container.addView(v);
            // 页码显示为：当前页 / 总页数
            if (mPageTextView.getVisibility() == View.VISIBLE) {
                // For example, position 0 of three photos shows "1 / 3".
                mPageTextView.setText((position+1) + " / " + getCount());
            }
            return v;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // A null primary object skips both the reset and the update of the current views.
            if (object == null) {
                return;
            }
            // Every non-primary child gets its zoom reset with a minimum scale of 1 and, if
            // titled, its caption shown, so a page swiped back to starts unzoomed with its
            // caption.
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) != object) {
                    ((GestureImageView) container.getChildAt(i).findViewById(R.id.reader_slide_image)).reset();
                    ((GestureImageView) container.getChildAt(i).findViewById(R.id.reader_slide_image)).setMinScale(1f);

                    TextView textView = container.getChildAt(i).findViewById(R.id.reader_slide_image_text);
                    if (textView.getTag() != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The primary object is the slot layout returned by instantiateItem, which is why it
            // can be cast to ViewGroup.
            ViewGroup viewGroup = (ViewGroup) object;
            curTextView = viewGroup.findViewById(R.id.reader_slide_image_text);
            curView = viewGroup.findViewById(R.id.reader_slide_image);
        }

        @Override
        public GestureImageView getGestureImageView() {
            // Returns the primary page's image view, or null before any primary page is set.
            return (GestureImageView) curView;
        }

        private void initImageView(RelativeLayout relativeLayout) {
            GestureImageView gestureImageView = relativeLayout.findViewById(R.id.reader_slide_image);
            gestureImageView.setMinScale(1.0f);
            gestureImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            gestureImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any tap on an image closes the viewer.
                    finish();
                }
            });
            gestureImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // During a drag and when it ends, a scaled width that differs from the view
                    // width counts as zoomed and hides a titled caption; equal widths show it
                    // again.
                    if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                        if (curTextView != null && curTextView.getTag() != null) {
                            if (((GestureImageView) v).getScaledWidth() != v.getWidth()) {
                                curTextView.setVisibility(View.GONE);
                            } else {
                                curTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Returning false leaves the event to the image view's own handling, so
                    // dragging, zooming and the click listener still work.
                    return false;
                }
            });

            gestureImageView.setGestureImageViewListener(new GestureImageViewListener() {
                @Override
                public void onTouch(float x, float y) {

                }

                @Override
                public void onPosition(float x, float y) {

                }

                @Override
                public void onScale(float scale, float fromX, float fromY) {
                    // Checks the current primary image, not the slot this listener was set on, and
                    // shows its caption once the scaled width matches the view width again.
                    if (((GestureImageView) curView).getScaledWidth() == curView.getWidth()) {
                        if (curTextView != null && curTextView.getTag() != null) {
                            // The visibility change is delivered on the main thread through
                            // observeOn.
                            Observable.just(curTextView)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<TextView>() {
                                        @Override
                                        public void call(TextView textView) {
                                            textView.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onFling() {

                }
            });
        }

    }

    private void shareImageToChat(String path) {
        mImageFilePathToShare = path;

        // 启动选择好友界面
        startActivityForResult(CalvaZaFragmentActivity.createIntentForSelectFriend(this), REQUEST_CODE_SELECT_FRIEND_TO_SHARE_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful friend pick with this request code leads to sending; a cancelled pick
        // does nothing.
        if (requestCode == REQUEST_CODE_SELECT_FRIEND_TO_SHARE_IMG && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen user under the RESULT_USER_VID key.
            String userVid = data.getStringExtra("RESULT_USER_VID");

            ChatService chatService = WRKotlinService.of(ChatService.class);

            // The send of the stored path is composed for that user and subscribed on a background
            // scheduler.
            chatService.sendImage(mImageFilePathToShare)
                    .compose(WRKotlinService.of(ChatService.class).toUser(userVid))
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Toasts.makeText(SlideFragmentActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }).subscribe();
            // The chat opens right away, without waiting for the send to finish.
            startActivity(CalvaZaFragmentActivity.createIntentForChat(this, userVid));
        }
    }

    public static Intent createIntent(Context context, List<? extends Slider.PhotoInfo> photoInfo, String title, String author, String book_id) {
        Intent intent = new Intent(context, SlideFragmentActivity.class);
        // The cast requires the list implementation to be Serializable; a list that is not fails
        // here with ClassCastException.
        intent.putExtra(EXTRA_PHOTO_INFO, (Serializable) photoInfo);
        intent.putExtra(EXTRA_FROM_BOOK_TITLE, title);
        intent.putExtra(EXTRA_FROM_BOOK_AUTHOR, author);
        intent.putExtra(EXTRA_FROM_BOOK_ID, book_id);
        return intent;
    }
}
