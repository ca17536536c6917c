/*
 * Holds the asset paths and marker strings used to load the editor and article display pages from
 * the app's assets.
 */
package com.tencent.calvaza.ui.webview;

public class WebViewResources {
    /**
     * These two constants are HTML comment strings, not paths.
     */
    public static final String HTML_CONTENT = "<!--content-->";
    public static final String HTML_NAME = "editor_assets/html/editor_display.html";
    static final String HTML_PATH = "file:///android_asset/" + WebViewResources.HTML_NAME.replace("html/editor_display.html", "html/.");
    public static final String JS_CONTENT = "<!--this is replace for js in wrread-->";
    static final String JS_NAME_FOR_ARTICLE = "editor_assets/article_display.js";
    static final String JS_NAME_FOR_ARTICLE_DRAFT_CORRECT = "editor_assets/correctArticle.js";
    static final String JS_NAME_FOR_MP_ARTICLE = "editor_assets/mpForArticle.js";
}
