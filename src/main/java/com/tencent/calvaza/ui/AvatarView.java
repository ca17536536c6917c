/*
 * Circular image view tied to a User and an AvatarHandler, with rendering and click handling both
 * delegated to the handler. Clicks are throttled by a flag that checkClickTremble sets and a
 * delayed background task clears. Set the user and handler, or call renderAvatar(User,
 * AvatarHandler), before rendering. With no handler, rendering and clicks do nothing.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.calvaza.model.domain.User;

import moai.concurrent.Threads;

import rx.Subscription;

/**
 * 控制头像点击出现一定时间不允许二次点击
 * 增加了AvatarHandler用来直接控制头像的image
 */
public class AvatarView extends CircularImageView {
    User mUser;
    AvatarHandler mAvatarHandler;
    boolean clickTremble;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickTremble = false;
        // Every click passes through checkClickTremble first, so a second click while the flag is
        // set is dropped.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!checkClickTremble()) {
                    if(mAvatarHandler != null) {
                        mAvatarHandler.onAvatarClick(mUser);
                    }
                }
            }
        });
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public AvatarHandler getAvatarHandler() {
        return mAvatarHandler;
    }

    public void setAvatarHandler(AvatarHandler mAvatarHandler) {
        this.mAvatarHandler = mAvatarHandler;
    }

    /**
     * 在显示avatar，并且已经设置handler之后进行调用
     */
    public void renderAvatar() {
        if(mAvatarHandler != null) {
            mAvatarHandler.renderAvatar(this, mUser);
        }
    }

    /**
     * 设置用户， 并且进行渲染
     * @param user 待渲染的用户
     * @param handler 渲染的handler
     */
    public void renderAvatar(User user, AvatarHandler handler) {
        mUser = user;
        mAvatarHandler = handler;
        renderAvatar();
    }

    /**
     * 点击事件
     * @return true表示仍在防抖间隔内，点击事件不再执行； false表示执行点击事件
     */
    public boolean checkClickTremble() {
        // Returns false and arms the flag on the first click. Every click after that returns true
        // until the background task scheduled with delay 200 clears the flag.
        if(clickTremble) return true;
        clickTremble = true;
        Threads.runInBackground(new Runnable() {
            @Override
            public void run() {
                clickTremble = false;
            }
        }, 200);
        return false;
    }

    /**
     * 头像处理接口
     */
    public interface AvatarHandler {
        /**
         * 头像渲染
         * @param avatarImageView 待渲染的avatarImageView
         * @param user 带渲染的user
         * @return subscription 便于后续取消
         */
        Subscription renderAvatar(ImageView avatarImageView, User user);

        /**
         * 当点击头像时需要处理的事件
         * @param user 当前点击了头像的用户
         */
        void onAvatarClick(User user);
    }
}
