/*
 * Fields shared by the sub-message types that extend it: vid, x and shouldSelectStoryTab.
 */
package com.tencent.calvaza.push.message;

public abstract class BaseSubMessage extends PushSubMessage {
    @SubMsg(itemKey = "v")
    public String vid;
    @SubMsg(itemKey = "x")
    public long x;
    @SubMsg(itemKey = "ssst")
    public int shouldSelectStoryTab;
}
