/*
 * A recyclable list row that draws any item, loading its images through the given ImageFetcher.
 */
package com.tencent.calvaza.user.friend.view;

import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;

public interface FriendItemView extends Recyclable {
    void render(Object item, ImageFetcher imageFetcher);
}
