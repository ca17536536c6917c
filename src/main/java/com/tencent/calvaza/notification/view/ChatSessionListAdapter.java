/*
 * Feeds a list of chat sessions to an AdapterView, building or reusing a ChatSessionItemView for
 * each row and rendering it with the ImageFetcher given at construction.
 */
package com.tencent.calvaza.notification.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.calvaza.chat.domain.ChatSession;
import com.tencent.calvaza.util.imgloader.ImageFetcher;

import java.util.List;

public class ChatSessionListAdapter extends BaseAdapter {

    private List<ChatSession> mSessionList;
    private ImageFetcher mImageFetcher;

    public ChatSessionListAdapter(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    /**
     * Keeps the caller's list by reference and tells observers to refresh; a null list makes the
     * adapter report zero rows.
     */
    public void setData(List<ChatSession> sessions) {
        mSessionList = sessions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSessionList != null ? mSessionList.size() : 0;
    }

    @Override
    public ChatSession getItem(int i) {
        return mSessionList != null ? mSessionList.get(i) : null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused and only a missing one is built; the instanceof check leaves
        // any other view type unrendered.
        if (view == null) {
            view = new ChatSessionItemView(viewGroup.getContext());
        }
        if (view instanceof ChatSessionItemView) {
            ChatSessionItemView chatSessionItemView = (ChatSessionItemView) view;
            chatSessionItemView.render(getItem(i), mImageFetcher);
        }
        return view;
    }
}
