/*
 * Read-tips reply whose JSON field succmsg is mapped to text.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.alibaba.fastjson.annotation.JSONField

class StoryFeedReadTips {
    @JSONField(name = "succmsg")
    var text: String = ""
}
