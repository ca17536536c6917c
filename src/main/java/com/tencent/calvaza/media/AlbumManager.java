/*
 * Holds the MediaIntentType enum, which chooses how the large-image viewer behaves and what it
 * does once the user has picked.
 */
package com.tencent.calvaza.media;

public class AlbumManager {
    /**
     * 用户选择后做的事情
     *
     */
    public enum MediaIntentType {
        MediaIntentType_FEEDBACK, // 用于意见反馈发图的场景
        MediaIntentType_PREVIEW,  // 用于预览大图的场景
        MediaIntentType_SINGLE_SELECT, // 单选
    }
}
