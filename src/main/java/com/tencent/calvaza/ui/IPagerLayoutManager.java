package com.tencent.calvaza.ui;

/**
 * Lets pager code ask for a fixed scroll position and a target position for a fling velocity.
 */
public interface IPagerLayoutManager {
    int getFixScrollPos();
    int getPositionForVelocity(int velocityX, int velocityY);
}
