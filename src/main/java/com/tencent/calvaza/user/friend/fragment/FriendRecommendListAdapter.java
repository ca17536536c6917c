/*
 * A ListView adapter that shows RecommendUserProfile rows, each drawn by a
 * FriendRecommendListItemView that shares one ImageFetcher. setData replaces the list and the
 * switch flag, then triggers a redraw. getView reuses or creates a row, renders the profile and
 * picks a card background from the row's place in the list. It also logs an exposure for profiles
 * that have a user vid.
 */
package com.tencent.calvaza.user.friend.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.a.ai;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.RecommendUserProfile;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.user.friend.view.FriendRecommendListItemView;
import com.tencent.calvaza.util.imgloader.ImageFetcher;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.util.List;

public class FriendRecommendListAdapter extends BaseAdapter {
    private ImageFetcher mImageFetcher;
    private List<RecommendUserProfile> mUserProfiles;
    private Context mContext;
    /**
     * Boxed Boolean that getView unboxes for the last row when there are two or more rows, so
     * passing null to setData for such a list throws NullPointerException.
     */
    private Boolean mShouldShowSwitch;

    public FriendRecommendListAdapter(final Context context) {
        super();
        mContext = context;
        mImageFetcher = new ImageFetcher(mContext);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return mUserProfiles != null ? mUserProfiles.size() : 0;
    }

    @Override
    public RecommendUserProfile getItem(int position) {
        // The position is not range-checked; an out-of-range index fails inside the list's get.
        return mUserProfiles != null ? mUserProfiles.get(position) : null;
    }

    public void setData(final List<RecommendUserProfile> users, Boolean shouldShowSwitch) {
        mUserProfiles = users;
        mShouldShowSwitch = shouldShowSwitch;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View resultView = convertView;
        if (null == resultView) {
            resultView = createView();
        }

        RecommendUserProfile recommendUserProfile = getItem(position);
        if (resultView instanceof FriendRecommendListItemView) {
            FriendRecommendListItemView itemView = (FriendRecommendListItemView) resultView;
            itemView.render(recommendUserProfile);
        }


        // Background choice: a single card for one row, a top card for the first row and middle
        // cards inside. The last row uses a middle card when the switch footer follows it and a
        // bottom card otherwise. For example, 3 rows with the switch give top, middle, middle.
        if (getCount() == 1) {
            resultView.setBackgroundResource(R.drawable.card_list_item_bg_single);
        } else if (position == (getCount() - 1)) {
            int res = mShouldShowSwitch ? R.drawable.card_list_item_bg_middle : R.drawable.card_list_item_bg_bottom;
            resultView.setBackgroundResource(res);
        } else if (position == 0) {
            resultView.setBackgroundResource(R.drawable.card_list_item_bg_top);
        } else {
            resultView.setBackgroundResource(R.drawable.card_list_item_bg_middle);
        }

        // Logged on every getView call for the row, so a row that scrolls back into view is logged
        // again.
        if (recommendUserProfile != null && !ai.isNullOrEmpty(recommendUserProfile.getUserVid())) {
            OsslogCollect.logProfileFromExposure(ProfileFragment.From.FRIENDRECOMENDLIST, "", recommendUserProfile.getUserVid());
        }
        return resultView;
    }

    private View createView() {
        FriendRecommendListItemView friendRecommendListItemView
                = new FriendRecommendListItemView(mContext, mImageFetcher);
        return friendRecommendListItemView;
    }
}
