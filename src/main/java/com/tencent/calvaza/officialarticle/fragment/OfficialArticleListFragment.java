/*
 * Shows the official articles tied to one book-update time in a list, with a back and paging
 * bottom bar, and lets the user open or delete each item. ButterKnife.bind must run first because
 * initListView and initBottomBar use the bound views. subscribe starts loadOfficialArticle, which
 * feeds a RenderObservable of the local list plus a remote load into
 * OfficialArticleRenderSubscribe. The results land in the shared mData list, which render, delete
 * and the empty or error views all read to choose what to show. Deleting the last item shows the
 * empty view and resets the shelf time.
 */
package com.tencent.calvaza.officialarticle.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.bookshelf.model.ShelfService;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment;
import com.tencent.calvaza.model.domain.OfficialArticle;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.officialarticle.model.OfficialArticleService;
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.bottombar.BottomBarButton;
import com.tencent.calvaza.ui.dialog.QMUIDialogFixKt;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.renderkit.RenderListener;
import com.tencent.calvaza.ui.renderkit.RenderObservable;
import com.tencent.calvaza.ui.renderkit.RenderSubscriber;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import d.c.b.a.m;

import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import moai.rx.ObservableResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as its own RenderListener, so the render, renderEmptyView and renderErrorView callbacks
 * below receive the results of the load started in loadOfficialArticle.
 */
public class OfficialArticleListFragment extends CalvaZaFragment implements RenderListener<List<OfficialArticle>> {
    private static final String TAG = "OfficialArticleListFragment";
    /**
     * Filled in by OfficialArticleListFragment_ViewBinding during ButterKnife.bind in
     * onCreateView, and set back to null by unbind.
     */
    @BindView(R.id.official_article_listView)
    RecyclerView mListView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    private OfficialArticleListAdapter mAdapter;
    /**
     * Set once in the constructor and passed to each getLocalOfficialArticleList call, so every
     * local load uses the same time.
     */
    private long mBookUpdateTime;
    /**
     * Holds the list currently shown; null or empty is what switches the loading, empty and error
     * views on. It is replaced by the subscriber, initDataSource and render, and
     * delOfficialArticle changes it in place.
     */
    private List<OfficialArticle> mData;
    /**
     * Bound by a numeric resource id rather than a named R.id constant; the binding class uses the
     * same number.
     */
    @BindView(2131296507)
    BottomBar mBottomBar;

    /**
     * Connects the render pipeline to this fragment: its checks read mData, so the loading and
     * empty decisions follow the latest received list.
     */
    private class OfficialArticleRenderSubscribe extends RenderSubscriber<List<OfficialArticle>> {
        public OfficialArticleRenderSubscribe(RenderListener<List<OfficialArticle>> renderListener) {
            setRenderListener(renderListener);
        }

        public boolean isNeedLoading() {
            return OfficialArticleListFragment.this.mData == null || OfficialArticleListFragment.this.mData.size() == 0;
        }

        /**
         * Stores the result before any render decision, so isNeedRenderEmpty then judges the new
         * list rather than the old one.
         */
        public void onDataReceive(ObservableResult<List<OfficialArticle>> observableResult) {
            OfficialArticleListFragment.this.mData = observableResult.getResult();
        }

        public boolean isNeedRenderEmpty() {
            return OfficialArticleListFragment.this.mData == null || OfficialArticleListFragment.this.mData.size() == 0;
        }
    }

    public OfficialArticleListFragment(long bookUpdateTime) {
        this.mBookUpdateTime = bookUpdateTime;
    }

    protected View onCreateView() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.official_article_list_fragment, null);
        ButterKnife.bind( this, inflate);
        initListView();
        initBottomBar();
        // Calls updateShelfMpTime(null) on a background scheduler. On success it stores the
        // current wall-clock millis as SHELF_UPDATE_TIME; on failure it logs at priority 6 and the
        // screen carries on.
        WRKotlinService.of(OfficialArticleService.class)
                .updateShelfMpTime(null)
                .subscribeOn(WRSchedulers.background())
                .subscribe(new Action1<Boolean>() {
                    public void call(Boolean bool) {
                        ModuleContext.INSTANCE.setSHELF_UPDATE_TIME(System.currentTimeMillis());
                    }
                }, new Action1<Throwable>() {
                    public void call(Throwable th) {
                        WRLog.log(6, "OfficialArticleListFragment", "error updateMyShelfMpReadTime()", th);
                    }
                });
        return inflate;
    }

    private void initBottomBar() {
        this.mBottomBar.addButton(BottomBarButton.Companion.generateBackButton(getContext(), new Function1<BottomBarButton, Unit>() {
            public Unit invoke(BottomBarButton bottomBarButton) {
                OfficialArticleListFragment.this.popBackStack();
                return null;
            }
        }), BottomBar.BottomBarButtonPosition.Left);
        // Runs after initListView, because the paging button attaches to mListView.
        this.mBottomBar.addPagingButtonToScrollView(this.mListView);
    }

    private void initListView() {
        this.mListView.setLayoutManager(new MatchParentLinearLayoutManager(getContext()));
        this.mAdapter = new OfficialArticleListAdapter();
        this.mAdapter.setOnItemClick(new Function1<OfficialArticle, Unit>() {
            public Unit invoke(OfficialArticle officialArticle) {
                // When m.a returns false for the review id, opens the MP review detail; otherwise
                // opens the article by its URL. Either branch then logs the same report event.
                if (!m.a(officialArticle.getReviewId())) {
                    OfficialArticleListFragment.this.toMPReviewDetailFragment(officialArticle.getReviewId());
                } else {
                    OfficialArticleListFragment.this.startFragment(new OfficialArticleDetailFragment(officialArticle.getUrl()));
                }
                OsslogCollect.logReport(OsslogDefine.OfficialArticle.enter_read_from_official_article_list);
                return null;
            }
        });
        // A long press opens a dialog with cancel and delete actions; only the delete action calls
        // delOfficialArticle, and both actions dismiss the dialog.
        this.mAdapter.setOnItemLongClick(new Function1<OfficialArticle, Unit>() {
            public Unit invoke(final OfficialArticle officialArticle) {
                QMUIDialog.e_2 builder = (QMUIDialog.e_2) new QMUIDialog.e_2(OfficialArticleListFragment.this.getActivity()).setTitle(R.string.official_article_list_item_delete).addAction(com.tencent.calvaza.aidl.R.string.cancel, new QMUIDialogAction.b_2() {
                    public void onClick(QMUIDialog qMUIDialog, int i) {
                        qMUIDialog.dismiss();
                    }
                }).addAction(R.string.delete_with_space, new QMUIDialogAction.b_2() {
                    public void onClick(QMUIDialog qMUIDialog, int i) {
                        OfficialArticleListFragment.this.delOfficialArticle(officialArticle);
                        qMUIDialog.dismiss();
                    }
                });
                builder.setChangeAlphaForPressOrDisable(false);
                QMUIDialogFixKt.showForEPaper(builder.create(), false);
                return null;
            }
        });
        this.mListView.setAdapter(this.mAdapter);
    }

    /**
     * Loads only the local list, with no remote fetch, and hands it to the adapter. The empty view
     * is hidden only when the list has items and is left as it was otherwise.
     */
    public void initDataSource() {
        bindObservable(WRKotlinService.of(OfficialArticleService.class).getLocalOfficialArticleList(this.mBookUpdateTime), new Action1<List<OfficialArticle>>() {
            public void call(List<OfficialArticle> list) {
                OfficialArticleListFragment.this.mData = list;
                OfficialArticleListFragment.this.mAdapter.setData(OfficialArticleListFragment.this.mData);
                if (OfficialArticleListFragment.this.mData != null && OfficialArticleListFragment.this.mData.size() > 0) {
                    OfficialArticleListFragment.this.hideEmptyView();
                }
            }
        });
    }

    public void hideEmptyView() {
        this.mEmptyView.hide();
    }

    /**
     * Left empty: the loading indicator is driven directly by mEmptyView in loadOfficialArticle,
     * and isLoading reports its state.
     */
    public void showLoading() {
    }

    public void cancelLoading() {
    }

    public boolean isLoading() {
        return this.mEmptyView.isLoading();
    }

    public void render(int i) {
    }

    /**
     * Only when items are shown, requests updateShelfBookReadTime("mpbook", false), with errors
     * turned into an empty stream, and passes it to d.a.a.a.a.a. It returns 0 in every case.
     */
    public int refreshData() {
        if (this.mData != null && this.mData.size() > 0) {
            d.a.a.a.a.a(WRKotlinService.of(ShelfService.class).updateShelfBookReadTime("mpbook", false).onErrorResumeNext(Observable.empty()));
        }
        return 0;
    }

    /**
     * Replaces the shown list and redraws the whole adapter with no item diffing.
     */
    public void render(List<OfficialArticle> list) {
        this.mData = list;
        this.mAdapter.setData(this.mData);
        this.mAdapter.notifyDataSetChanged();
    }

    public void renderEmptyView() {
        this.mEmptyView.show(getResources().getString(R.string.official_article_list_empty), null);
    }

    /**
     * Starts loading first, then checks mData. If a list is already present, it updates the record
     * read time on the retrofit scheduler and discards any error.
     */
    protected void subscribe(CompositeSubscription compositeSubscription) {
        loadOfficialArticle();
        if (this.mData != null && this.mData.size() > 0) {
            WRKotlinService.of(OfficialArticleService.class).updateRecordReadTime()
                    .onErrorResumeNext(Observable.empty())
                    .subscribeOn(WRSchedulers.retrofit())
                    .subscribe();
        }
    }

    private void loadOfficialArticle() {
        // Shows the loading state only when nothing is displayed yet, so a reload over existing
        // items does not blank the list.
        if (this.mData == null || this.mData.size() == 0) {
            this.mEmptyView.show(true);
        }
        // Combines the local list for mBookUpdateTime with the remote loadOfficialArticleList;
        // whatever fetch emits is handled by OfficialArticleRenderSubscribe, which calls back into
        // this fragment.
        bindObservable(new RenderObservable<>(WRKotlinService.of(OfficialArticleService.class)
                .getLocalOfficialArticleList(this.mBookUpdateTime),
                WRKotlinService.of(OfficialArticleService.class).loadOfficialArticleList())
                .fetch(), new OfficialArticleRenderSubscribe(this));
    }

    /**
     * A failed load shows the error view only when there is nothing to show; existing items stay
     * visible.
     */
    public void renderErrorView(Throwable th) {
        if (this.mData == null || this.mData.size() == 0) {
            renderErrorInfo();
        }
    }

    private void renderErrorInfo() {
        this.mListView.setVisibility(View.GONE);
        // The retry button calls loadOfficialArticle again, which shows the loading state once
        // more if mData is still empty.
        this.mEmptyView.show(false, getString(R.string.load_error), null, getString(R.string.discover_store_load_retry), new View.OnClickListener() {
            public void onClick(View view) {
                OfficialArticleListFragment.this.loadOfficialArticle();
            }
        });
        this.mEmptyView.setBackgroundDrawable(null);
    }

    private void toMPReviewDetailFragment(String reviewId) {
        startFragment(new StoryDetailMpFragment(new MPReviewDetailConstructorData(reviewId, 16)));
    }

    private void delOfficialArticle(final OfficialArticle officialArticle) {
        // A null review id is replaced by an empty string before the call, so the service gets a
        // non-null id along with the URL. The report event is logged on the background thread, and
        // only when the result is true.
        WRKotlinService.of(OfficialArticleService.class).delOfficialArticle(officialArticle.getReviewId() != null ? officialArticle.getReviewId() : "", officialArticle.getUrl()).subscribeOn(WRSchedulers.background()).doOnNext(new Action1<Boolean>() {
            public void call(Boolean bool) {
                if (bool.booleanValue()) {
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.delete_article_in_official_article_list);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            public void onCompleted() {
            }

            public void onError(Throwable th) {
                WRLog.log(6, OfficialArticleListFragment.TAG, "deleteOfficialArticle onError", th);
                Toasts.INSTANCE.s("删除阅读记录失败,请稍后重试");
            }

            // A false result leaves the list as it was. A true result removes the item using
            // equals, refreshes the list, and when it was the last item shows the empty view and
            // resets the shelf time.
            public void onNext(Boolean bool) {
                if (bool.booleanValue()) {
                    OfficialArticleListFragment.this.mData.remove(officialArticle);
                    OfficialArticleListFragment.this.mAdapter.notifyDataSetChanged();
                    if (OfficialArticleListFragment.this.mData.size() == 0) {
                        OfficialArticleListFragment.this.renderEmptyView();
                        OfficialArticleListFragment.this.updateMyShelfMpReadTime();
                    }
                }
            }
        });
    }

    /**
     * Unlike onCreateView, this passes new Date(0), the epoch, instead of null. On success it
     * stores the current millis as SHELF_UPDATE_TIME; on failure it logs the error text.
     */
    private void updateMyShelfMpReadTime() {
        WRKotlinService.of(OfficialArticleService.class)
                .updateShelfMpTime(new Date(0))
                .subscribeOn(WRSchedulers.background())
                .subscribe(new Action1<Boolean>() {
                    public void call(Boolean bool) {
                        ModuleContext.INSTANCE.setSHELF_UPDATE_TIME(System.currentTimeMillis());
                    }
                }, new Action1<Throwable>() {
                    public void call(Throwable th) {
                        WRLog.log(6, OfficialArticleListFragment.TAG, new StringBuilder("error updateMyShelfMpReadTime():").append(th.toString()).toString());
                    }
                });
    }
}
