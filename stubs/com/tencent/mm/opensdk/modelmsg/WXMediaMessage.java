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
    /** The shared page (the link the message opens). */
    public WXWebpageObject webpageObject;
    /** The shared picture (when the message is a picture, not a link). */
    public WXImageObject imageObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(WXWebpageObject webpageObject) {
        this.webpageObject = webpageObject;
    }

    public WXMediaMessage(WXImageObject imageObject) {
        this.imageObject = imageObject;
    }
}
