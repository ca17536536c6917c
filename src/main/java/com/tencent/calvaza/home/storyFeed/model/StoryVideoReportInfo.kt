/*
 * Holds one video's playback statistics as mutable fields that callers set while the video plays
 * and later read back for reporting, and renders them as name = value pairs in toString. Times and
 * sizes are Long, counters are Int and flags are Boolean. Every field starts at zero, false or
 * empty text, except auto_play.
 */
package com.tencent.calvaza.home.storyFeed.model

class StoryVideoReportInfo {
    var vid = ""
    var url = ""
    var duration: Long = 0
    var start_play_time: Long = 0
    var end_play_time: Long = 0
    var last_play_ms: Long = 0
    var play_time: Long = 0
    var has_end = false
    var has_quick_play = false
    var has_full_screen = false
    var replay_cnt = 0
    var pause_cnt = 0
    /**
     * Starts at 1, the only numeric field that does not default to zero.
     */
    var auto_play = 1
    var hit_preload = false
    var first_load_time: Long = 0
    var title = ""
    var download_finish_time: Long = 0
    var has_play_ended = false
    var cdn_source_type = 0
    var channelid = 0
    var filesize: Long = 0

    /**
     * Writes only the fields from vid through download_finish_time, in declaration order, so
     * title, has_play_ended, cdn_source_type, channelid and filesize never appear. An untouched
     * instance yields, for example, duration = 0 and auto_play = 1.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("vid = ").append(vid).append("；")
        sb.append("url = ").append(url).append("; ")
        sb.append("duration = ").append(duration).append("; ")
        sb.append("start_play_time = ").append(start_play_time).append("; ")
        sb.append("end_play_time = ").append(end_play_time).append(';')
        sb.append("last_play_ms = ").append(last_play_ms).append("; ")
        sb.append("play_time = ").append(play_time).append("; ")
        sb.append("has_end = ").append(has_end).append("; ")
        sb.append("has_quick_play = ").append(has_quick_play).append("; ")
        sb.append("has_full_screen = ").append(has_full_screen).append(';')
        sb.append("replay_cnt = ").append(replay_cnt).append("; ")
        sb.append("pause_cnt = ").append(pause_cnt).append("; ")
        sb.append("auto_play = ").append(auto_play).append(';')
        sb.append("hit_preload = ").append(hit_preload).append("; ")
        sb.append("first_load_time = ").append(first_load_time).append("; ")
        sb.append("download_finish_time = ").append(download_finish_time)
        return sb.toString()
    }
}
