/*
 * Lazily creates one shared instance holding five accusation categories, each typed by its array
 * index from 0 to 4. It turns a user's selected items into a list of those type codes for
 * AccountService.reportUserAccuse.
 */
package com.tencent.calvaza.feedback;

import com.tencent.calvaza.account.model.AccountService;
import com.tencent.calvaza.feedback.model.UserAccuseItem;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.network.WRKotlinService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class UserAccuseHelper {
    private List<UserAccuseItem> items = new ArrayList<>();
    /**
     * volatile, so the double-checked locking in getHelper publishes a fully built instance to
     * other threads.
     */
    private static volatile UserAccuseHelper helper = null;
    private static final String TAG = UserAccuseHelper.class.getSimpleName();

    private UserAccuseHelper() {
        // Each type equals the entry's position, e.g. "人身攻击" gets 1, so reordering this array
        // changes the codes sent.
        String[] typeDesc = new String[]{"垃圾营销", "人身攻击", "淫秽色情", "发布违法违规内容", "发布其他不适当内容"};
        for (int i = 0; i < typeDesc.length; i++) {
            UserAccuseItem item = new UserAccuseItem();
            item.setAccuseType(i);
            item.setAccuseTitle(typeDesc[i]);
            items.add(item);
        }
    }

    public static UserAccuseHelper getHelper() {
        if (helper == null) {
            synchronized (UserAccuseHelper.class) {
                if (helper == null) {
                    helper = new UserAccuseHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Returns the shared list itself, not a copy, so a caller's changes affect every user of the
     * helper.
     */
    public List<UserAccuseItem> getUserAccuseItems() {
        return items;
    }

    /**
     * Null items are skipped and duplicates are kept in their order; the request is made through
     * the Observable returned by the service.
     */
    public Observable<BooleanResult> reportUserAccuse(String userVid, List<UserAccuseItem> accuseItems) {
        List<Integer> accuseList = new ArrayList<>();
        for (UserAccuseItem item : accuseItems) {
            if (item != null) {
                accuseList.add(item.getAccuseType());
            }
        }
        return WRKotlinService.of(AccountService.class).reportUserAccuse(userVid, accuseList);
    }
}
