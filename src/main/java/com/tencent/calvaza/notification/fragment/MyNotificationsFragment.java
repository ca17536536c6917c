/*
 * Shows the full notification list, either with read items folded into the default adapter or
 * unfolded in UnfoldNotifAdapter, chosen by the flag fixed at construction. Each render that has
 * unread items clears every pushed message from the system notification area on a background
 * scheduler. Watcher updates refresh the page, and the static helpers open or refresh the page
 * from a push message or a scheme.
 */
package com.tencent.calvaza.notification.fragment;

import android.content.Context;
import android.view.View;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.tencent.calvaza.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.book.ReaderManager;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.NotificationUIList;
import com.tencent.calvaza.notification.view.NotificationAdapter;
import com.tencent.calvaza.notification.view.UnfoldNotifAdapter;
import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.ui.renderkit.RenderObservable;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.pushopen.SysPushOpenGuide;
import com.tencent.calvaza.watcher.NotificationWatcher;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import com.tencent.calvaza.fragment.base.TransitionType;

public class MyNotificationsFragment extends NotificationFragment implements NotificationWatcher {

    /**
     * Decides both the query passed to getAllNotifications and the adapter built by
     * createNotificationAdapter; the no-argument constructor folds, while the tab constructor does
     * not.
     */
    private boolean mFoldReadItems;

    public MyNotificationsFragment() {
        this(true);
    }

    /**
     * Opening at a chosen tab always uses the unfolded list.
     */
    public MyNotificationsFragment(int tab) {
        this(false);
        setMDefaultTab(tab);
    }

    public MyNotificationsFragment(boolean foldReadItems) {
        this.mFoldReadItems = foldReadItems;
    }

    @Override
    protected RenderObservable<NotificationUIList> getDataObservable() {
        return ReaderManager.getInstance().getAllNotifications(mFoldReadItems);
    }

    @Override
    public void render(NotificationUIList data) {
        super.render(data);

        // 有未读消息时清除通知中心的消息
        if (data != null && data.getUnreadSize() > 0) {
            clearAllNotificationCenterItems();
        }
    }

    // 在后台清除手机通知栏中的推送消息
    private void clearAllNotificationCenterItems() {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                PushManager.getInstance().clearAllMessage();
                // Signals completion so the subscription can end once the clearing call returns.
                subscriber.onCompleted();
            }
        }).subscribeOn(WRSchedulers.background()).subscribe();
    }

    /**
     * Any update refreshes the page, whatever ids it carries.
     */
    public void updateNotification(List<String> noti) {
        onUpdate();
    }

    @Override
    public void updateReviewNotification(List<String> notifId) {
    }

    @Override
    protected View onCreateView() {
        final View rootView = super.onCreateView();
        rootView.setId(R.id.my_notifications_page);
        // Asks SysPushOpenGuide to run its message-list push check with the hosting activity each
        // time the view is created.
        SysPushOpenGuide.getGuide().checkToOpenMsgListPush(getActivity());
        return rootView;
    }

    @Override
    public NotificationAdapter createNotificationAdapter() {
        if (mFoldReadItems) {
            return super.createNotificationAdapter();
        } else {
            return new UnfoldNotifAdapter(getActivity());
        }
    }

    /**
     * If this page is already on top, it reloads in place instead of stacking a second copy;
     * otherwise a folded instance is started. top must be non-null.
     */
    public static void handlePushMessageJump(CalvaZaFragment top) {
        if (top instanceof MyNotificationsFragment) {
            MyNotificationsFragment mnf = (MyNotificationsFragment) top;
            mnf.onUpdate();
        } else {
            top.startFragment(new MyNotificationsFragment());
        }
    }

    /**
     * When there is no top fragment, or its activity is not a CalvaZaFragmentActivity, a new
     * activity is opened for the page. A top fragment whose activity is null takes the
     * startFragment path instead.
     */
    // top is a QMUIFragment: schemes hold the fragment.wereadfragment CalvaZaFragment, while this
    // page is a com.tencent.calvaza.CalvaZaFragment; both are QMUI fragments.
    public static void handleSchemeJump(Context context, QMUIFragment top, TransitionType transitionType, String scheme) {
        if (top == null || (top.getActivity() != null && !(top.getActivity() instanceof CalvaZaFragmentActivity))) {
            context.startActivity(CalvaZaFragmentActivity.createIntentForMyNotification(context));
            return;
        }
        // When top already is this page, nothing happens, not even a refresh, unlike
        // handlePushMessageJump. Otherwise a folded instance is started with the given transition
        // type.
        if (!(top instanceof MyNotificationsFragment)) {
            MyNotificationsFragment fragment = new MyNotificationsFragment();
            fragment.setTransitionType(transitionType);
            top.startFragment(fragment);
        }
    }

}
