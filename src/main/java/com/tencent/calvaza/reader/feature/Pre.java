package com.tencent.calvaza.reader.feature;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class Pre {
    private final static String PREFIX_FOOTNOTE = "footnote://";

    public static boolean isPre(String type) {
        return type.startsWith(PREFIX_FOOTNOTE);
    }

    public static String serialize(String content) {
        return PREFIX_FOOTNOTE + URLEncoder.encode(content);
    }

    public static String deserialize(String pre) {
        return URLDecoder.decode(pre.substring(PREFIX_FOOTNOTE.length()));
    }

}
