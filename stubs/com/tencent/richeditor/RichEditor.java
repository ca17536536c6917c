// Stand-in for the maker's RichEditor (a WebView rich-text editor library, not served): a plain
// stand-in. It is a WebView whose editing commands are calls into the editor page's `RE` script
// object, run through exec(); it brings no editor page of its own.
package com.tencent.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RichEditor extends WebView {

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Runs a "javascript:..." command in the editor page. */
    protected void exec(String trigger) {
        String script = trigger.startsWith("javascript:") ? trigger.substring("javascript:".length()) : trigger;
        evaluateJavascript(script, null);
    }

    protected static String quote(String text) {
        if (text == null) {
            return "''";
        }
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    /**
     * Makes text safe to put between single quotes in an exec() command: backslashes, quotes and
     * line breaks are escaped, so none of them ends the script string. Null gives "".
     */
    protected static String removeQuotes(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void setPlaceholder(String placeholder) {
        exec("javascript:RE.setPlaceholder(" + quote(placeholder) + ");");
    }

    public void insertHtml(String html) {
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML(" + quote(html) + ");");
    }

    public void focusEditor() {
        requestFocus();
        exec("javascript:RE.focus();");
    }

    public void clearFocusEditor() {
        exec("javascript:RE.blurFocus();");
    }

    public void clearEditor() {
        exec("javascript:RE.setHtml('');");
    }

    public void delete() {
        exec("javascript:RE.delete();");
    }

    public void unlink() {
        exec("javascript:RE.unlink();");
    }

    public void unlinkAfter() {
        exec("javascript:RE.unlinkAfter();");
    }

    public void setBold() {
        exec("javascript:RE.setBold();");
    }

    /** heading is a tag name such as "h2". */
    public void setHeading(String heading) {
        exec("javascript:RE.setHeading(" + quote(heading) + ");");
    }

    public void setUnorderedList() {
        exec("javascript:RE.setBullets();");
    }

    public void setBlockquote() {
        exec("javascript:RE.setBlockquote();");
    }
}
