// Stand-in for the WeChat open SDK's WXMediaMessage (the maker's SDK, not served): a message shared with the messenger.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public int sdkVer;
    public String title;
    public String description;
    public byte[] thumbData;
    public String mediaTagName;
    public String messageAction;
    public String messageExt;
    /** What the message carries: a web page link or a picture. */
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** A kind of content a message carries (WXWebpageObject, WXImageObject). */
    public interface IMediaObject {
        boolean checkArgs();
    }
}
