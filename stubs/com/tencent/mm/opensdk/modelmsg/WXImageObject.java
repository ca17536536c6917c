// Stand-in for the WeChat open SDK's WXImageObject (the maker's SDK, not served): a picture carried by a shared
// message, given as a file the messenger reads; written from the project's callers.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /** The picture's file on the device. */
    public String imagePath;

    public WXImageObject() {
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public boolean checkArgs() {
        return imagePath != null && !imagePath.isEmpty() && new java.io.File(imagePath).exists();
    }
}
