// Stand-in for the Weibo SDK's BaseMediaObject (not served): the shared fields of a shared item,
// passed between activities as a Parcelable.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject implements Parcelable {
    public String actionUrl;
    public String schema;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    protected BaseMediaObject() {
    }

    protected BaseMediaObject(Parcel in) {
        actionUrl = in.readString();
        schema = in.readString();
        identify = in.readString();
        title = in.readString();
        description = in.readString();
        thumbData = in.createByteArray();
    }

    /** The thumbnail, kept as JPEG bytes. */
    public final void setThumbImage(Bitmap bitmap) {
        thumbData = bitmap == null ? null : compress(bitmap, 85);
    }

    static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionUrl);
        dest.writeString(schema);
        dest.writeString(identify);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeByteArray(thumbData);
    }
}
