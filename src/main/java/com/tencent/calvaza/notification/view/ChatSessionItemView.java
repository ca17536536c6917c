/*
 * Renders one chat session as a list row: the peer's avatar, session name, unread badge,
 * last-update time, last message and a send-status icon. Every constructor runs init, which pads
 * the row, inflates the row layout into this view and caches its child views. render then fills
 * those children from a ChatSession and may be called again on the same instance when a list
 * reuses it. The sending and error icons are created lazily inside the status container and kept
 * in fields, so later renders only toggle their visibility.
 */
package com.tencent.calvaza.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.chat.domain.ChatSession;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.imgloader.AvatarTarget;
import com.tencent.calvaza.util.imgloader.ImageFetcher;

public class ChatSessionItemView extends RelativeLayout implements Recyclable {
    private CircularImageView mAvatarView;
    private TextView mUnreadTextView;
    private EmojiconTextView mUsernameTextView;
    private TextView mTimeTextView;
    private EmojiconTextView mContentTextView;
    private ViewGroup mStatusContainer;
    private ImageView mSendingView;
    private ImageView mErrorView;

    public ChatSessionItemView(Context context) {
        super(context);
        init();
    }

    public ChatSessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatSessionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Pads first, then sets the background with the UIUtil helper, then inflates with attachToRoot
     * true so the layout's children become children of this RelativeLayout; the findViewById
     * lookups must follow the inflate or they return null.
     */
    private void init() {
        setPadding(getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal), 0,
                getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal),
                UIUtil.dpToPx(12));
        UIUtil.setBackgroundKeepingPadding(this, R.drawable.list_item_bg);

        LayoutInflater.from(getContext()).inflate(R.layout.chat_session_list_item, this, true);
        mAvatarView = (CircularImageView) findViewById(R.id.chat_session_item_avatar);
        mUnreadTextView = (TextView) findViewById(R.id.chat_session_item_unread);
        mUsernameTextView = (EmojiconTextView) findViewById(R.id.chat_session_item_name);
        mTimeTextView = (TextView) findViewById(R.id.chat_session_item_time);
        mContentTextView = (EmojiconTextView) findViewById(R.id.chat_session_item_content);
        mStatusContainer = (ViewGroup) findViewById(R.id.chant_session_item_status_container);
    }

    /**
     * Each call overwrites the name, unread badge, time, message and status from the given
     * session, so a reused row keeps none of those from its previous session; the avatar is
     * reloaded only when a peer user exists.
     */
    public void render(ChatSession chatSession, ImageFetcher imageFetcher) {
        // A null session returns at once and leaves whatever the row last showed.
        if (chatSession == null) {
            return;
        }
        User toWho = (User) chatSession.getToWho();
        if (toWho != null) {
            imageFetcher.getAvatar(toWho, new AvatarTarget(mAvatarView, R.drawable.avatar_default_medium));
        }
        CharSequence name = chatSession.getSessionName(getContext());
        // For verified users the name goes through the verify-icon helper, and the CharSequence it
        // returns is shown in place of the plain name.
        if (toWho != null && toWho.getIsV()) {
            name = WRCommonDrawableIcon.generateVerifyMedium(getContext(), name, false);
        }
        mUsernameTextView.setText(name);
        // Example: a count of 3 shows the text 3; a count of 0 or less hides the badge with GONE,
        // so it takes no space.
        if (chatSession.getUnreadCount() > 0) {
            mUnreadTextView.setText(String.valueOf(chatSession.getUnreadCount()));
            mUnreadTextView.setVisibility(VISIBLE);
        } else {
            mUnreadTextView.setVisibility(GONE);
        }
        mTimeTextView.setText(BookHelper.formatUpdateTime(chatSession.getLastUpdate()));
        mContentTextView.setText(chatSession.getLastMessage());

        // status 1: sending; status 3 or 4: failed
        boolean isSending = chatSession.getLastStatus() == 1;
        boolean hasError = chatSession.getLastStatus() == 3
                || chatSession.getLastStatus() == 4;

        // Status 1 and statuses 3 or 4 cannot hold at once, so at most one icon is visible; any
        // other status hides the whole container.
        if (!isSending && !hasError) {
            mStatusContainer.setVisibility(GONE);
        } else {
            mStatusContainer.setVisibility(VISIBLE);
            if (isSending) {
                // Created once per row on first need and added to the container; afterwards only
                // its visibility changes, so repeated renders never add duplicate icons.
                if (mSendingView == null) {
                    mSendingView = new AppCompatImageView(getContext());
                    mSendingView.setImageResource(R.drawable.icon_sending_small);
                    mStatusContainer.addView(mSendingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                mSendingView.setVisibility(VISIBLE);
            } else if (mSendingView != null){
                mSendingView.setVisibility(GONE);
            }
            if (hasError) {
                if (mErrorView == null) {
                    mErrorView = new AppCompatImageView(getContext());
                    mErrorView.setImageResource(R.drawable.icon_alarm_small);
                    mStatusContainer.addView(mErrorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                mErrorView.setVisibility(VISIBLE);
            } else if (mErrorView != null) {
                mErrorView.setVisibility(GONE);
            }
        }
    }

    /**
     * Does nothing; the row keeps its content until the next render.
     */
    @Override
    public void recycle() {

    }
}
