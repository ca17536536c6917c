package com.tencent.calvaza.media.view;

import com.tencent.calvaza.ui.imageview.GestureImageView;

/**
 * A pager adapter whose pages are zoomable images: it tells {@link ImageViewPager} which image is
 * on screen, so a zoomed picture can be panned instead of the pager turning the page.
 */
public interface ImagePagerAdapterInterface {
    /** The image of the page now shown; null when none is. */
    GestureImageView getGestureImageView();
}
