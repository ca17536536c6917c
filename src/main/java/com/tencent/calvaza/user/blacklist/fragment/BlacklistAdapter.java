/*
 * Backs the blacklist ListView with one row per User, showing avatar, display name and an unblock
 * control. refreshData swaps in a new list and triggers a redraw. getView reuses recycled rows
 * through a ViewHolder kept as the row tag and routes button taps to the listener given to
 * setListener. showBlackListBtn switches a row between the unblock button and a gray "done" text,
 * creating that text in the row the first time it is needed, so the fragment can call it again
 * after a successful unblock.
 */
package com.tencent.calvaza.user.blacklist.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.a;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.tencent.calvaza.aidl.R;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.ui.imgloader.AvatarTarget;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.imgloader.WRImgLoader;

import java.util.List;

public class BlacklistAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null until refreshData is first called; getCount then reports zero rows.
     */
    private List<User> mData;
    private BlacklistListener mListener;
    /**
     * Default avatar loaded once here and handed to every row's AvatarTarget.
     */
    private Drawable mAvatarDefaultDrawable;

    public BlacklistAdapter(Context context) {
        mContext = context;
        mAvatarDefaultDrawable = a.c(context, R.drawable.avatar_default_medium);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public User getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever refreshData changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it and attach a holder; otherwise reuse the
        // holder stored in the recycled row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(com.tencent.calvaza.eink.R.layout.follow_list_calvaza_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final User user = getItem(position);
        WRImgLoader.getInstance().getAvatar(mContext, user).into(new AvatarTarget(holder.avatarView, mAvatarDefaultDrawable));
        holder.usernameView.setText(UserHelper.getUserNameShowForMySelf(user));

        // Runs on every bind, recycled rows included, so button and text state left by a previous
        // user is reset to this user's flag.
        showBlackListBtn(holder.blackListBtn, user.getIsBlackList(), (LinearLayout) convertView);
        // The flag is read when the tap happens, not at bind time, so an unblock that the fragment
        // records on the User is seen by later taps.
        holder.blackListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBlackListBtnClick(v, user.getIsBlackList(), user);
                }
            }
        });

        // Because the row takes its own clicks, a tap is forwarded by hand to the list's
        // OnItemClickListener with the bound position and id 0.
        final AbsListView listView = (AbsListView) parent;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null && listView.getOnItemClickListener() != null) {
                    listView.getOnItemClickListener().onItemClick(listView, v, position, 0);
                }
            }
        });
        // Returning false leaves long presses unhandled.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        return convertView;
    }

    public void refreshData(List<User> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setListener(BlacklistListener listener) {
        mListener = listener;
    }

    /**
     * 解除拉黑|已解除拉黑按钮显示
     *
     * @param isBlackList true 解除拉黑, false 已解除拉黑
     * @param parent      容器
     */
    public void showBlackListBtn(QMUIAlphaButton blackListBtn, boolean isBlackList, LinearLayout parent) {
        // Found only if the layout has it or the false branch below has already added it to this
        // row.
        TextView follow_function_text = parent.findViewById(com.tencent.calvaza.ui.R.id.follow_function_text);
        // true: show the button with the remove text and hide the done text; false: hide the
        // button and show the done text.
        if (isBlackList) {
            blackListBtn.setVisibility(View.VISIBLE);
            blackListBtn.setText(com.tencent.calvaza.eink.R.string.blacklist_list_btn_remove);
            if (follow_function_text != null) {
                follow_function_text.setVisibility(View.GONE);
            }
        } else {
            blackListBtn.setVisibility(View.GONE);
            if (follow_function_text != null) {
                follow_function_text.setVisibility(View.VISIBLE);
            } else {
                // 直接创建TextView加入到父容器中
                follow_function_text = new TextView(mContext);
                // With this id the lookup above finds the view next time, so a recycled row gets
                // at most one added text.
                follow_function_text.setId(com.tencent.calvaza.ui.R.id.follow_function_text);
                follow_function_text.setText(com.tencent.calvaza.eink.R.string.blacklist_list_btn_remove_done);
                follow_function_text.setTextColor(mContext.getResources().getColorStateList(com.tencent.calvaza.ui.R.color.config_color_gray_6));
                follow_function_text.setTextSize(13F);
                follow_function_text.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Placed at the right end of the row and centered vertically.
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                follow_function_text.setLayoutParams(params);
                parent.addView(follow_function_text);
            }
        }
    }

    /**
     * Caches the row's views so getView does not search for them on every bind.
     */
    static class ViewHolder {
        @BindView(com.tencent.calvaza.eink.R.id.follow_user_avatar)
        CircularImageView avatarView;
        @BindView(com.tencent.calvaza.eink.R.id.follow_user_remarks_name)
        EmojiconTextView usernameView;
        @BindView(com.tencent.calvaza.eink.R.id.follow_function_button)
        QMUIAlphaButton blackListBtn;

        public ViewHolder(View view) {
            // Fills the three annotated fields from the row view.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 解除拉黑监听器
     */
    public interface BlacklistListener {
        /**
         * @param view        当前点击的按钮
         * @param isBlackList 黑名单是否存在
         * @param user        当前点击的user
         */
        public void onBlackListBtnClick(View view, boolean isBlackList, User user);

    }
}
