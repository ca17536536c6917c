package com.tencent.calvaza.reader.feature;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class Slider {
    private final static String PREFIX_PHOTOLIST = "photolist://0==";  // photo list
    private final static String PREFIX_TT = "tt://";

    private static final Splitter photoListItemSplitter = Splitter.on(";;");
    private static final Splitter photoListTitleSplitter = Splitter.on("::");
    private static final Joiner photoListJoiner = Joiner.on(";;");

    public static boolean isPhotoList(String type) {
        // A null type is not a photo list rather than an error.
        return type != null && (type.startsWith(PREFIX_PHOTOLIST) || type.startsWith(PREFIX_TT));
    }

    public static String serialize(List<PhotoInfo> array) {
        StringBuilder builder = new StringBuilder();
        builder.append(PREFIX_PHOTOLIST);
        return photoListJoiner.appendTo(builder, Lists.transform(array, new Function<PhotoInfo, String>() {
            @Override
            public String apply(PhotoInfo data) {
                return data != null ? data.serialize() : "";
            }
        })).toString();
    }

    public static List<PhotoInfo> deserialize(String photolist) {
        // Input that is not a photo list, including null, yields an empty list instead of
        // throwing.
        if (!isPhotoList(photolist)) {
            return Collections.emptyList();
        }
        final ImmutableList.Builder<PhotoInfo> builder = new ImmutableList.Builder<>();
        if (photolist.startsWith(PREFIX_PHOTOLIST)) {
            photolist = photolist.substring(PREFIX_PHOTOLIST.length());
            // An empty segment, such as one written for a null entry, comes back as a PhotoInfo
            // with an empty image and title.
            for (String one : photoListItemSplitter.splitToList(photolist)) {
                builder.add(PhotoInfo.deserialize(one));
            }
            return builder.build();
        }
        builder.add(PhotoInfo.deserialize(photolist.substring(PREFIX_TT.length()))); // 只有一个
        return builder.build();
    }

    static Splitter getPhotoListTitleSplitter() {
        return photoListTitleSplitter;
    }

    public static class PhotoInfo implements Serializable {
        public String image = "";
        public String title = "";

        /**
         * Null arguments keep the empty-string defaults, so both fields start non-null.
         */
        public PhotoInfo(String image, String title) {
            if (image != null) this.image = image;
            if (title != null) this.title = title;
        }

        public String serialize() {
            String encodedTitle = title;
            if (encodedTitle == null) {
                return image;
            }
            // The title is URL-encoded, so any ':' or ';' in it turns into %3A or %3B and cannot
            // be mistaken for a separator. The image is written as is.
            encodedTitle = URLEncoder.encode(encodedTitle);
            return image + "::" + encodedTitle;
        }

        public static PhotoInfo deserialize(String oneBuffer) {
            List<String> ret = getPhotoListTitleSplitter().splitToList(oneBuffer);
            // Only the first two parts are used. An item without "::" is taken whole as the image,
            // with an empty title.
            if (ret.size() > 1) {
                return new PhotoInfo(ret.get(0), URLDecoder.decode(ret.get(1)));
            } else {
                return new PhotoInfo(oneBuffer, null);
            }
        }
    }
}
