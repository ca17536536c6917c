/*
 * Fetches collage membership cards through MemberCardService and turns them into saved red-dot
 * records, and also looks up and removes those records. One instance is created when the class
 * loads and is reached through getHelper. In syncCollageRedState the fetched card list goes to
 * saveRedDot, which splits cards by state into new-collage red dots and state-changed collage ids.
 * Each group is passed to the service in its own call.
 */
package com.tencent.calvaza.membership.utils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.tencent.calvaza.membership.fragment.MemberCardList;
import com.tencent.calvaza.membership.fragment.MemberCardService;
import com.tencent.calvaza.membership.fragment.MemberShipCard;
import com.tencent.calvaza.model.domain.CollageRedDot;
import com.tencent.calvaza.network.WRService;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class CollageRedDotHelper {
    private static CollageRedDotHelper instance;

    static {
        CollageRedDotHelper.instance = new CollageRedDotHelper();
    }

    public static CollageRedDotHelper getHelper() {
        return CollageRedDotHelper.instance;
    }

    /**
     * Emits true once a fetch succeeds, whether or not any card was saved, and a failed fetch
     * completes with no value instead of an error. The second onErrorResumeNext also turns an
     * exception thrown while saving inside map into an empty completion.
     */
    public Observable<Boolean> syncCollageRedState() {
        return WRService.of(MemberCardService.class).syncCollageRedDot()
                .onErrorResumeNext(Observable.empty())
                .map(new Func1<MemberCardList, Boolean>() {
                    @Override
                    public Boolean call(MemberCardList memberCardList) {
                        // A null list or an empty data list skips saving but still yields true.
                        if (memberCardList != null && !memberCardList.getData().isEmpty()) {
                            saveRedDot(memberCardList.getData());
                        }
                        return true;
                    }
                }).onErrorResumeNext(Observable.empty());
    }

    /**
     * Cards that are null or have no collage id are dropped before sorting. Example: ids "a" with
     * state 1, "b" with state 2, and a card with an empty id give newTips holding a's card and
     * stateChangedCollage ["b"], and the third card is ignored. Each service call runs only when
     * its list is non-empty.
     */
    final void saveRedDot(List<MemberShipCard> list) {
        List<String> stateChangedCollage = Lists.newArrayList();
        List<MemberShipCard> newTips = Lists.newArrayList();

        for (MemberShipCard card : list) {
            if (card == null || Strings.isNullOrEmpty(card.getCollageId())) {
                continue;
            }
            // state 1 marks a newly started collage; any other state counts as a state change
            if (card.getState() == 1) {
                newTips.add(card);
            } else {
                stateChangedCollage.add(card.getCollageId());
            }
        }
        if (!stateChangedCollage.isEmpty()) {
            WRService.of(MemberCardService.class).saveStateChangedCollage(stateChangedCollage);
        }
        if (!newTips.isEmpty()) {
            saveNewCollagingRedStates(newTips);
        }
    }

    public List<String> getCollageHasRedDot() {
        return WRService.of(MemberCardService.class).getCollageIdsHasRedDot();
    }

    public boolean hasCollageRedDot() {
        return WRService.of(MemberCardService.class).hasCollageCardStateChanged();
    }

    private void saveNewCollagingRedStates(List<MemberShipCard> list) {
        for (MemberShipCard card : list) {
            saveNewCollagingRedState(card);
        }
    }

    /**
     * State is always 1 here, and stateChange is 1 when stateChanged is true, otherwise 0.
     */
    public void saveNewCollagingRedState(String collageId, boolean stateChanged) {
        CollageRedDot collageRedDot = new CollageRedDot();
        collageRedDot.setCollageId(collageId);
        collageRedDot.setState(1);
        collageRedDot.setStateChange(stateChanged ? 1 : 0);
        WRService.of(MemberCardService.class).saveCollageRedDot(collageRedDot);
    }

    /**
     * Cards from a sync always get state 1 with stateChange 0.
     */
    private void saveNewCollagingRedState(MemberShipCard card) {
        CollageRedDot redDot = new CollageRedDot();
        redDot.setCollageId(card.getCollageId());
        redDot.setState(1);
        redDot.setStateChange(0);

        WRService.of(MemberCardService.class).saveCollageRedDot(redDot);
    }

    public void removeRedDot(String collageId) {
        WRService.of(MemberCardService.class).removeCollageRedDot(collageId);
    }

    /**
     * A null or empty list returns without calling the service.
     */
    public void removeRedDots(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        WRService.of(MemberCardService.class).removeCollageRedDots(list);
    }
}
