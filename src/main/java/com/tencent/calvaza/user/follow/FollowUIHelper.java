/*
 * Turns a follow-button tap into an Observable of one of the int codes declared below. A user not
 * yet followed maps straight to FOLLOW_USER. A followed user first gets a confirm dialog, whose
 * answer maps to UNFOLLOW_USER or CANCEL. Both paths check the network when the value arrives, and
 * if it is down they show a toast and emit CANCEL.
 */
package com.tencent.calvaza.user.follow;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.ui.DialogHelper;
import com.tencent.calvaza.util.Toasts;

import rx.Observable;
import rx.functions.Func1;

public class FollowUIHelper {
    public static final int CANCEL = 0;
    public static final int FOLLOW_CANCEL_BOTH = 4;
    public static final int FOLLOW_USER = 1;
    public static final int REMOVE_FOLLOW_USER = 3;
    public static final int UNFOLLOW_USER = 2;

    public static Observable<Integer> showFollowUser(User user, Context context) {
        if (user.getIsFollowing()) {
            return unFollowUser(context);
        }
        // The literal 1 is FOLLOW_USER. Because map runs at subscription, the network is checked
        // when the caller subscribes, not when this method is called.
        return Observable.just(1).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer num) {
                if (NetworkUtil.INSTANCE.isNetworkConnected()) {
                    return num;
                }
                Toasts.INSTANCE.s(R.string.network_invalid);
                return 0;
            }
        });
    }

    public static Observable<Integer> unFollowUser(Context context) {
        QMUIDialogAction closeAction = new QMUIDialogAction(context.getResources().getString(R.string.close), null);
        final QMUIDialogAction stopFollowAction = new QMUIDialogAction(context.getResources().getString(R.string.follow_cancel_dialog_stop_follow), null);
        return DialogHelper.INSTANCE.showMessageDialog(context, context.getResources().getString(R.string.follow_cancel_dialog_description), new QMUIDialogAction[]{closeAction, stopFollowAction}).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer num) {
                if (!NetworkUtil.INSTANCE.isNetworkConnected()) {
                    Toasts.INSTANCE.s(R.string.network_invalid);
                    return 0;
                }
                // The dialog's integer is compared with the stop-follow action's hashCode. A match
                // yields 2 (UNFOLLOW_USER); any other value, such as the close action, yields 0
                // (CANCEL).
                if (num.intValue() == stopFollowAction.hashCode()) {
                    return 2;
                }
                return 0;
            }
        });
    }
}
