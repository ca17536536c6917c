/*
 * Wraps a WebView-based rich text editor so that Java callers can drive the page script through
 * exec calls on the RE object. Many setters and inserters check mLoad, which only setLoaded turns
 * on. While it is false, they pass a call to themselves to delayUntilLoad, which polls about every
 * 10 ms and runs that call on the main thread once loading is done. init wires up the JS API, a
 * web client that clears the editor whenever a page finishes, and a scheme handler that consumes
 * every link; clear schedules realClear to detach these 500 ms later. unlink and unlinkAfter
 * throttle repeated calls by time, and the static trim helpers strip whitespace and empty blocks
 * from text and HTML.
 */
package com.tencent.calvaza.ui.webview;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebView;

import com.google.common.base.Strings;
import com.tencent.richeditor.RichEditor;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.jsapi.JSApiHandler;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * write editor
 */

public class WRRichEditor extends RichEditor {
    private static final String TAG = "WRRichEditor";
    /**
     * Only setLoaded sets this, and nothing here resets it. While it is false, the gated methods
     * defer themselves through delayUntilLoad.
     */
    private boolean mLoad = false;
    /**
     * True when no clear is pending. clear sets it false so that the delayed realClear does its
     * work once and then sets it back.
     */
    private boolean mClear = true;
    /**
     * Times in ms of the previous unlink and unlinkAfter calls. Zero means no call yet, so the
     * next call always reaches super.
     */
    private long mLastUnlinkTime = 0;
    private long mLastUnlinkAfterTime = 0;
    /**
     * Title and text recorded when unlink last reached super, compared against new values in the
     * 100–300 ms window.
     */
    private String mLastTitle = "";
    private String mLastText = "";
    private String mHint;

    public WRRichEditor(Context context, JSApiHandler.JsApi jsApi) {
        this(context, jsApi, null);
    }

    public WRRichEditor(Context context, JSApiHandler.JsApi jsApi, String hint) {
        super(context);
        // A null or empty hint falls back to the string resource write_review_hint.
        if (Strings.isNullOrEmpty(hint)) {
            mHint = getResources().getString(com.tencent.calvaza.eink.R.string.write_review_hint);
        } else {
            mHint = hint;
        }
        init(jsApi);
        // Parses an empty document once on the background scheduler. The result is dropped, and
        // the constructor does not wait for it.
        Observable.just("")
                .observeOn(WRSchedulers.background())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Jsoup.parse("");
                    }
                });
    }

    /**
     * Runs actionOnLoaded on the main thread once mLoad is true. Each attempt waits 10 ms and then
     * checks the flag; a failed check throws NotLoadException, and retryWhen resubscribes, which
     * restarts the 10 ms delay. The chain therefore polls until the page is loaded, with no limit
     * on attempts.
     */
    private void delayUntilLoad(Action1<Void> actionOnLoaded) {
        Observable.just((Void) null)
                .delay(10, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, Void>() {
                    @Override
                    public Void call(Object o) {
                        if (!mLoad) {
                            throw new NotLoadException();
                        }
                        return null;
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                // Only NotLoadException triggers a retry; any other error ends the
                                // chain and reaches the logging handler below.
                                if (throwable instanceof NotLoadException) {
                                    return Observable.just((Void) null);
                                } else {
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(actionOnLoaded, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WRLog.log(Log.ERROR, TAG, "delayUntilLoad error", throwable);
                    }
                });
    }

    /**
     * Called from the constructor and again from both reInit methods, so every step here must
     * tolerate running more than once on the same view. setHint here defers itself if the page is
     * not loaded yet.
     */
    private void init(JSApiHandler.JsApi jsApi) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        JSApiHandler.installJsApi(this, jsApi.getClass());
        setHint(mHint);
        setWebViewClient(new WRWebViewClient(new WriteSchemeHandler(getContext()), jsApi) {
            @Override
            protected boolean needToInterceptResource(String url) {
                // Only URLs starting with this fixed prefix are fetched through the authenticated
                // path in WRWebViewClient; everything else uses the default loading.
                return !Strings.isNullOrEmpty(url)
                        && url.startsWith("https://res.books.example/publicfetch");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page load empties the editor, so any content inserted before a
                // reload is lost.
                clearEditor();
            }
        });
        setWebChromeClient(new WRWebChromeClient());
    }

    /**
     * Does anything only after clear has set mClear to false. It detaches both web clients and
     * both listeners, and zeroes the unlink timestamps so the next unlink and unlinkAfter calls go
     * straight through.
     */
    private void realClear() {
        if (!mClear) {
            setWebViewClient(null);
            setWebChromeClient(null);
            setOnClickListener(null);
            setOnFocusChangeListener(null);
            mClear = true;
            mLastUnlinkAfterTime = 0;
            mLastUnlinkTime = 0;
        }
    }

    public static String specialTrim(String texts) {
        String str = "";
        if (texts != null && texts.length() > 0) {
            String noSpaceText = texts;
            int i = 0;
            int i2 = noSpaceText.length() - 1;

            while(true) {
                // Scans forward for the first kept character. If i passes i2, every character was
                // whitespace and str stays empty.
                if (i > i2 || noSpaceText.charAt(i) > 32 && noSpaceText.charAt(i) != '\u00a0') {
                    if (i <= i2) {
                        // i2 is reused here as the start index of the kept text.
                        i2 = i;

                        int i3;
                        // Scans backward from the end, stopping at the first kept character; the
                        // loop body is empty.
                        for(i3 = noSpaceText.length() - 1; i3 >= i2 && (noSpaceText.charAt(i3) <= 32 || noSpaceText.charAt(i3) == '\u00a0'); --i3) {
                        }

                        // When nothing was trimmed, the input instance is returned as is.
                        if (i2 == 0 && i3 == noSpaceText.length() - 1) {
                            str = noSpaceText;
                        } else {
                            str = noSpaceText.substring(i2, i3 + 1);
                        }
                    }
                    break;
                }

                ++i;
            }
        }

        return str;
    }

    /**
     * Cleans editor HTML before it is checked or saved. It first normalizes entities and paragraph
     * padding, then removes one run of empty blocks at the start and one at the end, unwraps
     * leading div tags, and trims again. Example: "<p><br></p><p>hi</p><div></div>" becomes
     * "<p>hi</p>".
     */
    public static String specialTrimForHtml(String texts) {
        String str = "";
        if (texts != null && texts.length() > 0) {
            // Turns &nbsp; into a real no-break space so that specialTrim can remove it. It also
            // drops every lastSpacingLine paragraph and removes whitespace right after an opening
            // <p> at the start and right before a closing </p> at the end.
            texts = texts.replace("&nbsp;", "\u00a0").replace("<p class=\"lastSpacingLine\"><br></p>", "").replaceAll("^<p>\\s+", "<p>").replaceAll("\\s+</p>$", "</p>");
            texts = specialTrim(texts);
            // Thanks to the trailing +, adjacent empty div and p blocks match as one run.
            Matcher matcher = Pattern.compile("(<div>\\s*</div>|<div><br></div>|<p><br></p>|<p>\\s*</p>)+").matcher(texts);
            int start = -1;
            int end = -1;
            int start2 = -1;
            int end2 = -1;
            // Only a run starting at 0 or ending at the text's end is recorded; empty blocks in
            // the middle are kept. When one run covers the whole text, only the first branch
            // records it.
            while (matcher.find()) {
                if (matcher.start() == 0) {
                    start = matcher.start();
                    end = matcher.end();
                } else if (matcher.end() == texts.length()) {
                    start2 = matcher.start();
                    end2 = matcher.end();
                }
            }

            StringBuilder builder = new StringBuilder(texts);
            // Removing the leading run shifts the trailing run left by its length. In the example,
            // the leading run [0,11) is removed, so the trailing run moves from [20,31) to [9,20).
            if (start == 0) {
                builder.replace(start, end, "");
                start2 -= end;
                end2 -= end;
            }
            // end2 stays at or below 0 when no trailing run was found, so nothing more is removed.
            if (end2 > 0) {
                builder.replace(start2, end2, "");
            }
            str = builder.toString();
            // Each pass drops the first five characters and the first "</div>" anywhere after
            // them, so "<div>a</div><div>b</div>" becomes "a<div>b</div>" and the loop stops.
            while (str.startsWith("<div>")) {
                str = str.substring(5).replaceFirst("</div>", "");
            }
            str = specialTrim(str);
        }

        return str;
    }

    /**
     * Defers the teardown by 500 ms through realClear. Listeners and clients stay attached until
     * then.
     */
    public void clear() {
        mClear = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                realClear();
            }
        }, 500);
    }

    public void clearContent() {
        clearEditor();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A null base connection is passed through unchanged.
        if (super.onCreateInputConnection(outAttrs) == null) {
            return null;
        }
        // The wrapper is immutable (mutable false) and reroutes delete key events through
        // WebviewInputConnection.
        return new WebviewInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before loading, there is no page script to call, so layout changes only trigger the
        // height recalculation once loaded.
        if (mLoad) {
            scrollToPosition();
        }
    }

    /**
     * Rebuilds the clients and empties the editor, then focuses the page editor. reInitForArticle
     * below does the same but leaves focus alone.
     */
    public void reInit(JSApiHandler.JsApi jsApi) {
        realClear();
        init(jsApi);
        clearEditor();
        exec("javascript:RE.focus();");
    }

    public void reInitForArticle(JSApiHandler.JsApi jsApi) {
        realClear();
        init(jsApi);
        clearEditor();
    }

    /**
     * When loaded, this focuses, shows the title, sets title and content through removeQuotes, and
     * recalculates the caret height about 50 ms later. Otherwise it repeats the whole call after
     * loading.
     */
    public void refreshContent(final String title, final String content) {
        if (mLoad) {
            requestFocus();
            exec("javascript:RE.prepareInsert();");
            exec("javascript:RE.showArticleTitle('" + "true" + "');");
            exec("javascript:RE.setArticleContent('" + removeQuotes(title) + "','" + removeQuotes(content) + "');");
            Observable.just((Void) null).delay(50, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    scrollToPosition();
                }
            });
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    refreshContent(title, content);
                }
            });
        }
    }

    public void scrollToPosition() {
        exec("javascript:RE.calculateEditorHeightWithCaretPosition();");
    }

    /**
     * Before loading, the placeholder cannot be set in the page, so the same call is retried
     * through delayUntilLoad.
     */
    public void setHint(final String paramString) {
        if (mLoad) {
            setPlaceholder(paramString);
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    setHint(paramString);
                }
            });
        }
    }

    /**
     * Keeps the view GONE while waiting for the page and makes it VISIBLE only after the HTML has
     * been inserted.
     */
    public void setHtmlContent(final String html) {
        if (mLoad) {
            exec("javascript:RE.focus();");
            insertHtml(html);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    setHtmlContent(html);
                }
            });
        }
    }

    public void setLoaded() {
        mLoad = true;
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        // The view padding always applies at once; only the matching page padding, given in px,
        // waits for loading.
        super.setPadding(left, top, right, bottom);
        if (mLoad) {
            exec("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    exec("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
                }
            });
        }
    }

    /**
     * Shows the article title in the page, deferred until load when needed.
     */
    public void showTitle() {
        if (mLoad) {
            exec("javascript:RE.showArticleTitle('" + "true" + "');");
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    showTitle();
                }
            });
        }
    }

    /**
     * Passes through to super.unlink based on the time since the previous call. It always passes
     * on the first call or after more than 300 ms, and never within 100 ms. Between 100 and 300
     * ms, it skips the call when the title is unchanged and the new text is shorter and contained
     * in the last text. Example: last call "abc" at 1000 ms, then "ab" with the same title at 1200
     * ms, is skipped.
     */
    public void unlink(String currentTitle, String currentText) {
        long curTime = System.currentTimeMillis();

        if (mLastUnlinkTime != 0) {
            if (curTime - mLastUnlinkTime > 300) {
                mLastText = currentText;
                mLastTitle = currentTitle;
                super.unlink();
            } else if (curTime - mLastUnlinkTime <= 300 && (curTime - mLastUnlinkTime > 100)) {
                if (!mLastTitle.equals(currentTitle)
                        || currentText.length() >= mLastText.length()
                        || !mLastText.contains(currentText)) {
                    mLastText = currentText;
                    mLastTitle = currentTitle;
                    super.unlink();
                }
            }
        } else {
            mLastTitle = currentTitle;
            mLastText = currentText;
            super.unlink();
        }

        // Updated even when the call was skipped, so a steady stream of calls less than 100 ms
        // apart keeps being suppressed.
        mLastUnlinkTime = curTime;
    }

    /**
     * Skips super.unlinkAfter when called within 100 ms of the previous call; the timestamp is
     * updated either way.
     */
    @Override
    public void unlinkAfter() {
        long curTime = System.currentTimeMillis();
        if (mLastUnlinkAfterTime != 0) {
            if (curTime - mLastUnlinkAfterTime > 100) {
                super.unlinkAfter();
            }
        } else {
            super.unlinkAfter();
        }
        mLastUnlinkAfterTime = curTime;
    }

    /**
     * Input connection wrapper that takes delete key events away from the WebView input path.
     */
    private class WebviewInputConnection extends InputConnectionWrapper {
        WebviewInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The delete key down event posts the editor's delete onto the UI thread. Both down
            // and up return true, so neither reaches the wrapped connection.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            delete();
                        }
                    });
                }
                return true;
            }
            return super.sendKeyEvent(event);
        }
    }

    /**
     * Scheme handler for the editor page.
     */
    private class WriteSchemeHandler extends SchemeHandler.DefaultHandler {

        WriteSchemeHandler(Context context) {
            super(context);
        }

        @Override
        public boolean handleScheme(String uriString) {
            // Returns true for every URL, so any link not taken by the JS API is consumed and the
            // page never navigates away.
            return true;
        }
    }

    /**
     * Marker used only inside delayUntilLoad to signal that the page is not loaded yet and should
     * be retried.
     */
    private static class NotLoadException extends RuntimeException {
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                case '\'':
                case '"':
                    sb.append('\\').append(c);
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '<':
                case '>':
                case '%':
                case '\u2028':
                case '\u2029':
                    sb.append(String.format("\\u%04x", (int) c));
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public void insertAtUser(final String userId, String userName) {
        exec("javascript:RE.prepareInsert();");
        String userString = escapeJsString("@" + userName);
        exec("javascript:RE.insertLink('" + userString + "','at:" + escapeJsString(userId) + "','" + userString + "','user');");
        exec("javascript:RE.insertText('\u00a0');");
        exec("javascript:RE.triggerCursorScroll()");
    }

    /**
     * Inserts a book card at the caret, deferred until load when needed. The cover URL has every
     * "s_" replaced by "t6_" before escaping.
     */
    public void insertBook(final Book book) {
        if (mLoad) {
            exec("javascript:RE.prepareInsert();");
            exec("javascript:RE.insertBook('" + escapeJsString(book.getBookId()) + "','" + escapeJsString(book.getTitle()) + "','" + escapeJsString(book.getAuthor()) + "','" + escapeJsString(book.getCover().replace("s_", "t6_")) + "');");
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    insertBook(book);
                }
            });
        }
    }

    /**
     * Inserts the escaped name wrapped in square brackets as plain text, so "smile" becomes
     * [smile].
     */
    public void insertEmoji(String emojiString) {
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertText('[" + escapeJsString(emojiString) + "]');");
    }

    /**
     * Like insertBook, but it focuses the editor and empties it first, so the book becomes the
     * only content.
     */
    public void insertFirstBook(final Book book) {
        if (mLoad) {
            focusEditor();
            exec("javascript:RE.emptyContent();");
            exec("javascript:RE.insertBook('" + escapeJsString(book.getBookId()) + "','" + escapeJsString(book.getTitle()) + "','" + escapeJsString(book.getAuthor()) + "','" + escapeJsString(book.getCover().replace("s_", "t6_")) + "');");
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    insertFirstBook(book);
                }
            });
        }
    }

    public void insertImage(String url) {
        exec("javascript:RE.prepareInsert();");
        // The argument is placed into the call without added quotes, so it must already be a valid
        // JS argument expression.
        exec("javascript:RE.insertImage(" + url + ");");
    }

    /**
     * Inserts a #topic# link with href topic: plus the escaped topic, then a no-break space and a
     * caret scroll. It is deferred until load when needed.
     */
    public void insertTopic(final String topic) {
        if (mLoad) {
            exec("javascript:RE.prepareInsert();");
            String topicString = escapeJsString("#" + topic + "#");
            exec("javascript:RE.insertLink('" + topicString + "','topic:" + escapeJsString(topic) + "','" + topicString + "');");
            exec("javascript:RE.insertText('\u00a0');");
            exec("javascript:RE.triggerCursorScroll()");
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    insertTopic(topic);
                }
            });
        }
    }
}
