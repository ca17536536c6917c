/*
 * Shows one article URL inside a pooled web view. initDataSource acquires the web view and its
 * holder, and onCreateView then adds that view to the layout and calls loadArticle. loadArticle
 * zips the article body with a media-platform script and stylesheet (cached in static fields
 * shared by every instance), renders through the holder, and passes the body to readArticle, which
 * saves it and reports the read on a background scheduler. A successful read that returns a review
 * id replaces this page with a review detail page; otherwise the close and chapter buttons are
 * made visible. Scrolling sets the top bar's divider alpha and hides or shows the bar, and
 * onDestroy detaches the web view and returns it to the pool.
 */
package com.tencent.calvaza.officialarticle.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.d_2;
import com.qmuiteam.qmui.util.p;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;
import com.tencent.calvaza.WRPageManager;
import com.tencent.calvaza.WRWebViewPool;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.book.BookService;
import com.tencent.calvaza.bookshelf.model.ShelfService;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.OfficialArticle;
import com.tencent.calvaza.network.Networks;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.officialarticle.model.OfficialArticleService;
import com.tencent.calvaza.officialarticle.model.ReadOfficialArticleResult;
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.ui.topbar.WRImageButton;
import com.tencent.calvaza.util.jsapi.JSApiHandler;
import com.tencent.calvaza.ui.webview.WRWebView;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import d.c.b.a.m;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;

public class OfficialArticleDetailFragment extends CalvaZaFragment {
    private static final int ANIMATION_DURATION = 250;
    private static final String TAG = "OfficialArticleDetailFragment";
    private String mArticleUrl;
    @BindView(R.id.topbar)
    TopBar mTopBar;
    @BindView(R.id.official_article_webview_wrapper)
    ViewGroup mOfficialArticleWebViewWrapper;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    private WRImageButton mBacktoWechatBtn;
    private WRImageButton mChapterBtn;
    private OfficialWebViewHolder mWebViewHolder;
    private WRWebView mWebView;
    /**
     * Set only by the two-argument constructor. It chooses the top bar layout, where back presses
     * go, and whether drag-back is allowed.
     */
    private boolean backToWechat = false;
    private Animation mTopBarAnimator;
    /**
     * Static cache shared across instances: it stays null until a load where the zip callback
     * takes its else branch, and after that later loads skip the script request.
     */
    private static String MP_JS;
    private static final String MEDIA_PLATFORM_JS = "https://static.example/script/MediaPlatform.js";
    private static String MP_CSS;
    private static final String MEDIA_PLATFORM_CSS = "https://static.example/script/E_Paper_MediaPlatform.css";

    /**
     * Each construction logs an enter count, including construction through the two-argument
     * constructor, which delegates here.
     */
    OfficialArticleDetailFragment(String articleUrl) {
        this.mArticleUrl = articleUrl;
        OsslogCollect.logReport(OsslogDefine.OfficialArticle.official_article_enter_count);

    }

    public OfficialArticleDetailFragment(String openUrl, boolean backToWechat) {
        this(openUrl);
        this.backToWechat = backToWechat;
    }

    @Override
    public boolean canDragBack() {
        // In backToWechat mode, drag-back is turned off so that leaving the page always goes
        // through onBackPressed and backToWeChat.
        return !backToWechat && super.canDragBack();
    }

    @Override
    public void initDataSource() {
        super.initDataSource();

        // Runs before onCreateView, which assumes mWebView and mWebViewHolder already exist when
        // it registers the scroll listener and adds the view.
        mWebView = WRWebViewPool.getInstance().acquireWebView(getContext(), null);
        mWebViewHolder = new OfficialWebViewHolder(mWebView);
        // The JS API handler is how the page ends the loading state; only its callbacks call
        // hideLoading.
        mWebViewHolder.init(new OfficialArticleDetailJsApi());
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.official_article_detail_fragment, null);
        ButterKnife.bind(this, view);
        initTopBar();
        initArticleReadWebView();
        return view;
    }

    private void initArticleReadWebView() {
        // Registered here and removed in onDestroy, so the pooled web view does not keep calling
        // into this fragment.
        mWebView.addCustomOnScrollChangeListener(mOnScrollChangeListener);
        mOfficialArticleWebViewWrapper.addView(mWebView);
        loadArticle(mArticleUrl);
    }

    private void initTopBar() {
        // In backToWechat mode, back leaves the app through backToWeChat. The close and chapter
        // buttons start hidden; readArticle shows them when no review page replaces this one.
        if (backToWechat) {
            mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToWeChat();
                }
            });
            mBacktoWechatBtn = mTopBar.addLeftCloseImageButton();
            mBacktoWechatBtn.setVisibility(View.GONE);
            mBacktoWechatBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    backToCalvaZa();
                }
            });
            mChapterBtn = mTopBar.addRightImageButton(R.drawable.icon_topbar_chapter, com.tencent.calvaza.ui.R.id.topbar_official_article_read_record);
            mChapterBtn.setVisibility(View.GONE);
            mChapterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Book book = WRKotlinService.of(BookService.class).getBookInfoFromDB("mpbook");
                    // Converts milliseconds to seconds: an update time of 5000 ms gives 5. A
                    // missing book or a null update time gives 0.
                    long bookUpdateTime = (book == null || book.getUpdateTime() == null)? 0: book.getUpdateTime().getTime()/1000;
                    startFragment(new OfficialArticleListFragment(bookUpdateTime));
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.enter_official_article_list_from_read);
                }
            });
        } else {
            mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popBackStack();
                }
            });
            mTopBar.setTitle(R.string.official_article_detail_title);
        }
    }

    /**
     * When the caller lives in a CalvaZaFragmentActivity, the page is pushed onto its stack;
     * otherwise a new activity opens. Both paths use backToWechat mode.
     */
    public static void handleSchemeJump(Context context, CalvaZaFragment fragment, TransitionType transitionType, String articleUrl, String wvVersion) {
        // A null fragment, or one hosted by a different activity type, falls through to starting a
        // new activity from context.
        if (fragment != null && fragment.getActivity() instanceof CalvaZaFragmentActivity) {
            final OfficialArticleDetailFragment officialArticleDetailFragment = new OfficialArticleDetailFragment(articleUrl, true);
            fragment.setTransitionType(transitionType);
            fragment.startFragment(officialArticleDetailFragment);
        } else {
            context.startActivity(CalvaZaFragmentActivity.createIntentForOfficialArticle(context, articleUrl, true));
        }
    }

    @Override
    public int refreshData() {
        return 0;
    }

    @Override
    public void render(int action) {

    }

    private void loadArticle(final String articleUrl) {
        // The web view stays invisible until a JS API callback or the error view takes over.
        showLoading();
        Observable<String> readArticleObservable = Networks.Companion.requestUrl(articleUrl, false, false, true, false)
                .observeOn(AndroidSchedulers.mainThread());

        // A failed script or stylesheet request is turned into an empty string, so the zip still
        // emits and the article renders with local script. Only a failure of the article request
        // reaches doOnError.
        Observable<String> mpJsObservable = MP_JS == null
        ? Networks.Companion.requestUrl(MEDIA_PLATFORM_JS, false, true, true, false)
                .onErrorResumeNext(Observable.just(""))
                .observeOn(AndroidSchedulers.mainThread())
        : Observable.just(MP_JS);
        Observable<String> mpCssObservable = MP_CSS == null
                ? Networks.Companion.requestUrl(MEDIA_PLATFORM_CSS, false, true, true, false)
                .onErrorResumeNext(Observable.just(""))
                .observeOn(AndroidSchedulers.mainThread())
                : Observable.just(MP_CSS);
        // zip waits for all three sources and emits once. The Boolean result only completes the
        // chain and is otherwise unused.
        Observable.zip(readArticleObservable, mpJsObservable, mpCssObservable, new Func3<String, String, String, Boolean>() {
            @Override
            public Boolean call(String content, String js, String css) {
                // The read report starts as soon as the body arrives, in parallel with rendering.
                readArticle(articleUrl, content);
                // When the check holds for either the script or the stylesheet, the holder renders
                // with its local script and nothing is cached. Otherwise both strings are stored
                // for reuse before the network versions are injected.
                if (m.a(js) || m.a(css)) {
                    mWebViewHolder.loadArticleWithLocalJs(articleUrl, content, true);
                } else {
                    MP_JS = js;
                    MP_CSS = css;
                    mWebViewHolder.loadArticleWithNetworkJs(articleUrl, content, js, css, true);
                }
                return true;
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WRLog.log(Log.ERROR, TAG, "can not get the official article " + articleUrl, throwable);
                // The error view's retry button calls loadArticle again with the same URL.
                showErrorView();
            }
        }).subscribe();
    }

    /**
     * Called from the zip callback on the main thread. subscribeOn moves the save, the read
     * request and the id update onto the background scheduler.
     */
    private void readArticle(final String articleUrl, String articleContent) {
        final String fArticleContent = articleContent;
        Observable.just(articleUrl)
                .map(new Func1<String, OfficialArticle>() {
                    @Override
                    public OfficialArticle call(String articleUrl) {
                        // The saved article supplies the title, thumbnail and account that the
                        // read request sends.
                        return WRKotlinService.of(OfficialArticleService.class)
                                .saveOfficialArticle(articleUrl, fArticleContent);
                    }
                })
                .flatMap(new Func1<OfficialArticle, Observable<ReadOfficialArticleResult>>() {
                    @Override
                    public Observable<ReadOfficialArticleResult> call(OfficialArticle article) {
                        return WRKotlinService.of(OfficialArticleService.class)
                                .read("", articleUrl, article.getTitle(), article.getThumbUrl(), article.getAccount(), 0);
                    }
                })
                .map(new Func1<ReadOfficialArticleResult, Pair<Boolean, String>>() {
                    @Override
                    public Pair<Boolean, String> call(ReadOfficialArticleResult readOfficialArticleResult) {
                        // A null result counts as failure. The review id is stored locally only on
                        // success and only when the check on the id does not hold.
                        boolean isSuccess = readOfficialArticleResult != null && readOfficialArticleResult.isSuccess();
                        if (isSuccess && !m.a(readOfficialArticleResult.getReviewId())) {
                            WRKotlinService.of(OfficialArticleService.class)
                                    .updateOfficialArticleReviewId(articleUrl, readOfficialArticleResult.getReviewId());
                        }
                        // A null result yields an empty id, so the later check has a string to
                        // test.
                        String reviewId = readOfficialArticleResult == null ? "" : readOfficialArticleResult.getReviewId();
                        return new Pair<>(isSuccess, reviewId);
                    }
                })
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Boolean, String>>() {
                    @Override
                    public void call(Pair<Boolean, String> pair) {
                        ((ShelfService)WRKotlinService.of(ShelfService.class)).refreshOfficialArticleInShelf();
                        // A successful read with an id that passes the check leaves this page for
                        // the review page. Every other case reveals the top-bar buttons.
                        if (pair.first && !m.a(pair.second)) {
                            toMPReviewDetailFragment(pair.second);
                        } else {
                            mBacktoWechatBtn.setVisibility(View.VISIBLE);
                            mChapterBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WRLog.log(Log.ERROR, TAG, "read the official article " + articleUrl + " failed", throwable);
                    }
                });
    }

    private void toMPReviewDetailFragment(String reviewId) {
        // The review detail page replaces this fragment rather than stacking on top of it.
        startFragmentAndDestroyCurrent(new StoryDetailMpFragment(new MPReviewDetailConstructorData(reviewId, 16)), true);
    }

    /**
     * Builds a fresh launcher intent that copies only the component of the fixed package's launch
     * intent, with the new-task flag set. Nothing is started when there is no launch intent.
     */
    private void backToWeChat() {
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            Intent openIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            if (openIntent != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cmp = openIntent.getComponent();
                intent.setComponent(cmp);
                startActivity(intent);
            }
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "back to wechat failed", e);
        } finally {
            // The finally block runs whether the launch succeeded, was skipped or threw. After 200
            // ms this page is closed either way. If the timer errors, the current time is emitted
            // instead so the exit still happens.
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Observable.just(System.currentTimeMillis()))
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long o) {
                            // When this is the only page, the whole activity finishes; otherwise
                            // only this fragment is popped.
                            if (WRPageManager.shareInstance().getPageSize() == 1) {
                                getActivity().finish();
                            } else {
                                popBackStack();
                            }
                        }
                    });

            OsslogCollect.logReport(OsslogDefine.OfficialArticle.back_to_wechat_from_read);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the external app in backToWechat mode and stays inside the app otherwise.
        if (backToWechat) {
            backToWeChat();
        } else {
            backToCalvaZa();
        }
    }

    private void backToCalvaZa() {
        // When this is the only page, the home story activity is started before finishing, so
        // leaving does not close the app.
        if (WRPageManager.shareInstance().getPageSize() == 1) {
            startActivity(CalvaZaFragmentActivity.createIntentForHomeStory(getActivity()));
            getActivity().finish();
        } else {
            popBackStack();
        }
    }

    /**
     * Passed to mWebViewHolder.init, and each of its methods ends the loading state. lastImg hides
     * it directly, while initFinish posts the hide to the main thread with a 100 ms delay.
     */
    private class OfficialArticleDetailJsApi implements JSApiHandler.JsApi {

        public void lastImg(String url) {
            hideLoading();
        }

        public void initFinish(String type) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is removed from the wrapper before it is recycled, so the pool gets back a
        // view with no parent.
        if (mOfficialArticleWebViewWrapper != null) {
            mOfficialArticleWebViewWrapper.removeAllViews();
        }

        if(mWebView != null) {
            mWebView.removeAllViews();
            mWebView.removeOnScrollChangeListener(mOnScrollChangeListener);

            // The holder's add-ons are cleared before the view goes back to the pool.
            mWebViewHolder.clearAddon();
            WRWebViewPool.getInstance().recycleOrDestroy(mWebView);
        }
    }

    private void showLoading() {
        mEmptyView.show(true);
        // The view is made INVISIBLE rather than GONE, so it keeps its layout size while loading.
        mWebView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        mEmptyView.hide();
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        mEmptyView.show(false, getString(R.string.load_error),
                null, getString(R.string.discover_store_load_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadArticle(mArticleUrl);
                    }
                });
        // Clearing the background lets the area behind the error view show through. The web view
        // stays hidden until a retry succeeds.
        mEmptyView.setBackgroundDrawable(null);
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Records the last requested state, so repeated scroll events asking for the same state do not
     * restart the animation.
     */
    private boolean mIsFullScreen = false;

    private void toggleFullScreen(boolean fullScreen) {
        if (mIsFullScreen == fullScreen) {
            return;
        }
        if (fullScreen) {
            // The animation runs on the top bar's message queue. A running animator is cancelled
            // first, so the hide and show animations never overlap.
            mTopBar.post(new Runnable() {
                             @Override
                             public void run() {
                                 if (mTopBarAnimator != null && mTopBarAnimator.hasStarted()) {
                                     mTopBarAnimator.cancel();
                                 }
                                 // 收起顶部操作栏动画
                                 mTopBarAnimator = p.b(mTopBar,
                                         ANIMATION_DURATION, null, true, d_2.BOTTOM_TO_TOP);
                             }
                         });
        } else {
            mTopBar.post(new Runnable() {
                             @Override
                             public void run() {
                                 if (mTopBarAnimator != null && mTopBarAnimator.hasStarted()) {
                                     mTopBarAnimator.cancel();
                                 }
                                 // 显示顶部操作栏动画
                                 mTopBarAnimator = p.a(mTopBar,
                                         ANIMATION_DURATION, null, true, d_2.TOP_TO_BOTTOM);
                             }
                         });
        }
        // The state is set right away, before the posted animation runs, so later calls in the
        // same frame return early.
        mIsFullScreen = fullScreen;
    }

    private QMUIWebView.b_2 mOnScrollChangeListener = new QMUIWebView.b_2() {
        @Override
        public void onScrollChange(WebView view, int l, int t, int oldl, int oldt) {
            // The offset is measured from the content start: t = 120 with a top padding of 40
            // gives pt = 80.
            int pt = t - mWebView.getPaddingTop();
            // 根据滚动距离设置topbar分隔线的透明度
            mTopBar.computeAndSetDividerAlpha(pt);
            // 根据滚动切换topbar的显示隐藏
            if (!isNeedToScrollHideBars()) {
                return;
            }
            // The helper is fed every offset, so its far-enough checks reflect the latest scroll
            // direction and distance.
            mScrollHideBarsHelpers.scroll(pt);
            boolean isTop = pt <= 0;
            // The bottom test compares against the scaled content height minus 10 px of slack.
            // With a content height of 1000 at scale 2, the limit is 1990, so pt 1500 plus a
            // height of 500 (2000) counts as the bottom.
            boolean isBottom = pt + mWebView.getHeight() >= mWebView.getContentHeight() * mWebView.getScale() - 10;
            // At either end the top bar is always shown, whatever the helper says.
            if (isTop || isBottom) {
                // 当到达顶部或者底部的时候，立即显示出顶部栏
                toggleFullScreen(false);
                return;
            }
            // 上一次向上滚动足够远则进入全屏，向下滚动足够远则退出全屏
            if (mScrollHideBarsHelpers.isLastScrollUpFarEnough()) {
                toggleFullScreen(true);
            } else if (mScrollHideBarsHelpers.isLastScrollDownFarEnough()) {
                toggleFullScreen(false);
            }
        }

        private ScrollHideBarsHelper mScrollHideBarsHelpers = new ScrollHideBarsHelper();
        private int mTopbarAlphaBeginOffset = getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset);
        private int mTopbarAlphaTargetOffset = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset);

        private boolean isNeedToScrollHideBars() {
            return true;
        }
    };
}
