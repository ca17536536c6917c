/*
 * Shows a card of up to three recommended users, each as a fixed-width follow item inside a flex
 * layout, plus a reload control. doRender stores the row position and hands the user list to
 * renderItems, which fills a DataAdapter whose createView builds the FollowItemView children. Each
 * child reports profile taps and follow toggles to its own inner listener, which forwards them to
 * the outer listener held by this card with the card's stored row position. Reload clicks also
 * send that stored position, so it is -1 until doRender has run.
 */
package com.tencent.calvaza.home.LightReadFeed.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.google.common.base.Strings;
import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFlexAdapter;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData;
import com.tencent.calvaza.home.LightReadFeed.model.UserAndTips;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.AntiTrembleClickListener;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.Drawables;
import com.tencent.calvaza.ui.GuestOnClickWrapper;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;
import com.tencent.calvaza.user.follow.view.FriendFollowButtonUIDecorator;
import com.tencent.calvaza.util.imgloader.AvatarTarget;
import com.tencent.calvaza.util.imgloader.ImageFetcher;
import com.tencent.calvaza.imgloader.WRImgLoader;

import java.util.List;

import moai.proxy.Nullable;
import moai.proxy.Reflections;

public class TimelineUserRecommendItemView extends TimelineBaseItemView {
    @BindView(R.id.recommend_title)
    TextView mTitleView;

    @BindView(R.id.recommend_container)
    FlexboxLayout mFlexboxLayout;

    @BindView(R.id.recommend_reload)
    View mReloadButton;

    /**
     * Wrapped through Reflections.nullable; callers always go through get(), and setActionListener
     * replaces the wrapped listener.
     */
    Nullable<ActionListener> mActionListener = Reflections.nullable(ActionListener.class);

    /**
     * Created once per card and shared by every FollowItemView the adapter creates.
     */
    private FriendFollowButtonUIDecorator mFollowButtonUIDecorator;

    private DataAdapter mDataAdapter;

    /**
     * Row position of the current data, reported by the reload and follow callbacks.
     */
    int mPosition = -1;

    public TimelineUserRecommendItemView(Context context) {
        super(context, null);
        setBackgroundResource(R.color.config_color_white);
        int padding = getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal);
        setPadding(padding, QMUIDisplayHelper.dp2px(context, 13), padding,
                QMUIDisplayHelper.dp2px(context, 16));
        mFollowButtonUIDecorator = new FriendFollowButtonUIDecorator(context);
        LayoutInflater.from(context).inflate(R.layout.timeline_recommend_layout, this);
        // Binding must follow the inflate so the ids exist, and the adapter needs the bound
        // flexbox, hence this order.
        ButterKnife.bind(this);
        mDataAdapter = new DataAdapter(mFlexboxLayout);
    }

    @OnClick(R.id.recommend_reload)
    void onReloadClick() {
      mActionListener.get().reloadRecommendUser(mPosition);
    }

    @Override
    protected void doRender(LightLineData data, ImageFetcher imageFetcher, int position) {
        mPosition = position;
        renderItems(data.getUserAndTipses());
    }

    protected final void renderItems(List<UserAndTips> userAndTipses) {
        // clear() runs before the null or empty check, so it is called on every render, empty ones
        // included.
        mDataAdapter.clear();
        if(userAndTipses == null || userAndTipses.isEmpty()) {
            return;
        }

        // Caps the card at three users: a list of five adds items 0 to 2 only, and a list of two
        // adds both.
        int count = Math.min(userAndTipses.size(), 3);
        for (int i = 0; i < count; i++) {
            UserAndTips userAndTips = userAndTipses.get(i);
            mDataAdapter.addItem(userAndTips);
        }
        // setup runs once, after all items have been added.
        mDataAdapter.setup();
    }


    public void setActionListener(ActionListener listener) {
        mActionListener.set(listener);
    }



    public interface ActionListener {
        void gotoProfile(User user);

        void toggleFollow(User user, int position);

        void reloadRecommendUser(int position);
    }

    /**
     * Adapts UserAndTips entries to FollowItemView children of the flexbox; bind only renders the
     * entry into the view.
     */
    class DataAdapter extends QMUIFlexAdapter<UserAndTips, FollowItemView> {

        public DataAdapter(ViewGroup flexbox) {
            super(flexbox);
        }

        @Override
        protected FollowItemView createView(ViewGroup parent) {
            FollowItemView followItemView = new FollowItemView(parent.getContext(), mFollowButtonUIDecorator);
            // The inner listener reads the outer one at call time, so a later setActionListener
            // also reaches children created earlier.
            followItemView.setActionListener(new TimelineUserRecommendItemView.ActionListener() {
                @Override
                public void gotoProfile(User user) {
                    mActionListener.get().gotoProfile(user);
                }

                @Override
                public void toggleFollow(User user, int position) {
                    // The child always passes -1, so the card's stored row position is sent
                    // instead.
                    mActionListener.get().toggleFollow(user, mPosition);
                }

                @Override
                public void reloadRecommendUser(int position) {
                    //ignore
                }
            });
            return followItemView;
        }

        @Override
        protected void bind(UserAndTips userAndTips, FollowItemView followItemView, int i) {
            followItemView.render(userAndTips);
        }
    }

    /**
     * One recommended user: avatar, name, description and a follow button inside a container with
     * a top divider. It keeps the last rendered UserAndTips so its click handlers act on that
     * user.
     */
    static class FollowItemView extends QMUILinearLayout {
        @BindView(R.id.avatar)
        CircularImageView mAvatarView;

        @BindView(R.id.user_name)
        WRQQFaceView mUserNameTv;

        @BindView(R.id.user_desc)
        WRQQFaceView mDescTv;

        @BindView(R.id.follow_button)
        QMUIAlphaButton mFollowBtn;

        @BindView(R.id.follow_button_container)
        QMUILinearLayout mFollowBtnContainer;

        private FriendFollowButtonUIDecorator mFriendFollowButtonUIDecorator;

        ActionListener mActionListener;

        UserAndTips mUserAndTips;

        private int mItemWidth;

        public FollowItemView(Context context, FriendFollowButtonUIDecorator friendFollowButtonUIDecorator) {
            super(context);
            setOrientation(VERTICAL);
            LayoutInflater.from(getContext()).inflate(R.layout.timeline_recommend_user_item, this);
            ButterKnife.bind(this);
            setRadius(context.getResources().getDimensionPixelOffset(R.dimen.review_time_line_common_radius));
            setPadding(0, QMUIDisplayHelper.dp2px(context, 20), 0, 0);

            mFollowBtnContainer.onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.config_color_separator_lighten));
            mFollowBtnContainer.setChangeAlphaWhenDisable(true);
            mFollowBtn.setChangeAlphaWhenPress(true);
            setBackgroundResource(R.drawable.s_review_list_item_quote_bg);

            mFriendFollowButtonUIDecorator = friendFollowButtonUIDecorator;

            setOnClickListener(new AntiTrembleClickListener() {
                @Override
                public boolean onAntiTrembleClick(View t) {
                    // These checks ignore taps that come before setActionListener or render have
                    // run.
                    if(mActionListener != null && mUserAndTips != null) {
                        mActionListener.gotoProfile(mUserAndTips.getUser());
                    }
                    return false;
                }
            });

            // The same wrapped listener goes on both the button and its container, so a tap on
            // either toggles follow.
            View.OnClickListener onClickListener = GuestOnClickWrapper.wrap(new AntiTrembleClickListener() {

               @Override
               public boolean onAntiTrembleClick(View t) {
                   if(mActionListener != null && mUserAndTips != null) {
                       mActionListener.toggleFollow(mUserAndTips.getUser(), -1);
                   }
                   return false;
               }
           });
            mFollowBtn.setOnClickListener(onClickListener);
            mFollowBtnContainer.setOnClickListener(onClickListener);

            int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
            int maxWidth = QMUIDisplayHelper.dp2px(getContext(), 122);
            // A third of the screen minus 24dp, capped at 122dp. On a 1080px screen at density 2,
            // 1080/3 - 48 = 312 against a cap of 244, so 244px is used.
            mItemWidth = Math.min(maxWidth, screenWidth / 3 - QMUIDisplayHelper.dp2px(getContext(), 24));
        }

        public void setActionListener(ActionListener actionListener) {
            mActionListener = actionListener;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the measured width to mItemWidth whatever the parent offers, while the height
            // keeps the parent's spec.
            super.onMeasure(MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        public void render(UserAndTips userAndTips) {
            mUserAndTips = userAndTips;
            // The user must not be null here, because its avatar, name and follow flags are all
            // read.
            User user = mUserAndTips.getUser();
            WRImgLoader.getInstance().getAvatar(getContext(), user).into(new AvatarTarget(mAvatarView, Drawables.largeAvatar()));

            mUserNameTv.setText(user.getName());
            // A null or empty tip falls back to a fixed description text.
            if(Strings.isNullOrEmpty(mUserAndTips.getTips())) {
                mDescTv.setText("可能感兴趣的人");
            } else {
                mDescTv.setText(mUserAndTips.getTips());
            }

            // The shared decorator draws the follow state from the user's following and follower
            // flags.
            mFriendFollowButtonUIDecorator.updateButtonUI(mFollowBtn,
                    user.getIsFollowing(), user.getIsFollower(), true);
        }
    }
}
