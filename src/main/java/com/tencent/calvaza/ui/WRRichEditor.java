/*
 * Wraps a WebView rich-text editor and drives its page-side `RE` JavaScript object by passing
 * `javascript:` strings to `exec`. Most public operations first check `mLoad`. Until `setLoaded`
 * sets it, they hand themselves to `delayUntilLoad`, which polls and then re-invokes the same call
 * on the main thread. Text that goes into JavaScript string literals passes through
 * `escapeJsString`. `clear`, `realClear` and the `reInit` methods share the `mClear` flag to
 * detach and reattach the web clients. Static helpers trim whitespace and empty blocks from editor
 * HTML.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebView;

import com.qmuiteam.qmui.arch.h;
import com.tencent.richeditor.RichEditor;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.util.jsapi.JSApiHandler;
import com.tencent.calvaza.ui.webview.WRWebChromeClient;
import com.tencent.calvaza.ui.webview.WRWebViewClient;
import com.tencent.calvaza.util.WRLog;

import d.c.b.a.m;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class WRRichEditor extends RichEditor {
    private static final String TAG = "WRRichEditor";
    /**
     * Becomes true only through `setLoaded`. Every method that checks it keeps deferring its work
     * until then.
     */
    private boolean mLoad = false;
    /**
     * True when no detach is pending. `clear` sets it false and `realClear` sets it back, so a
     * scheduled `realClear` runs at most once.
     */
    private boolean mClear = true;
    /**
     * Timestamps of the previous `unlink`/`unlinkAfter` calls, used for throttling. A value of 0
     * means no earlier call, and `realClear` resets both to 0.
     */
    private long mLastUnlinkTime = 0, mLastUnlinkAfterTime = 0;
    /**
     * Arguments of the last `unlink` call that reached the superclass, compared against by later
     * calls arriving 100–300 ms after the previous one.
     */
    private String mLastTitle = "", mLastText = "";
    private String mHint;

    /**
     * Thrown only inside `delayUntilLoad` as a "not loaded yet" signal, which `retryWhen` turns
     * into a retry.
     */
    private static class NotLoadException extends RuntimeException {
    }

    public WRRichEditor(Context context, JSApiHandler.JsApi jsApi) {
        this(context, jsApi, null);
    }

    /**
     * Falls back to the `write_review_hint` string resource when `m.a(hint)` is true. `mHint` must
     * be set before `init`, because `init` passes it to `setHint`. Separately, `h.b("")` is
     * scheduled on the background scheduler.
     */
    public WRRichEditor(Context context, JSApiHandler.JsApi jsApi, String hint) {
        super(context);
        if (m.a(hint)) {
            mHint = getResources().getString(com.tencent.calvaza.eink.R.string.write_review_hint);
        } else {
            mHint = hint;
        }
        init(jsApi);
        Observable.just("").observeOn(WRSchedulers.background()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                h.b("");
            }
        });
    }

    /**
     * Polls for page load without blocking. Each attempt waits 10 ms, and the `map` step throws
     * `NotLoadException` while `mLoad` is false. `retryWhen` resubscribes on that exception,
     * restarting the delay. So polling continues every ~10 ms for as long as `mLoad` stays false.
     * Once it is true, `action` runs on the main thread. Any other error ends the chain and is
     * logged.
     */
    private void delayUntilLoad(final Action1<Void> action) {
        Observable.just(null)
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
                                // Emitting a value from the notification observable makes
                                // `retryWhen` resubscribe. Returning an error instead passes that
                                // error to the subscriber's error callback.
                                if (throwable instanceof NotLoadException) {
                                    return Observable.just(null);
                                }
                                return Observable.error(throwable);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WRLog.log(Log.ERROR, TAG, "delayUntilLoad error", throwable);
                    }
                });
    }

    /**
     * Renders in software, installs the JS API bridge for `jsApi`'s class, and applies the hint
     * (deferred if not loaded). It then attaches fresh web clients. `reInit` calls this again
     * after `realClear` has detached the previous clients.
     */
    private void init(JSApiHandler.JsApi jsApi) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        JSApiHandler.installJsApi(this, jsApi.getClass());
        setHint(mHint);
        // The scheme handler reports every URL as handled. After each page finish the editor
        // content is cleared through `clearEditor`.
        setWebViewClient(new WRWebViewClient(new WriteSchemeHandler(getContext()), jsApi) {
            @Override
            protected boolean needToInterceptResource(String url) {
                // Only resource URLs starting with the fixed fetch prefix are intercepted. The
                // result is false whenever `m.a(url)` is true.
                return !m.a(url) &&
                        url.startsWith("https://res.books.example/publicfetch");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                clearEditor();
            }
        });
        setWebChromeClient(new WRWebChromeClient());
    }

    /**
     * Routes hardware/IME delete key events to the editor's own `delete()` instead of the wrapped
     * connection.
     */
    private class WebviewInputConnection extends InputConnectionWrapper {

        WebviewInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Both DEL down and up return true, so the wrapped connection never receives a DEL
            // event. Only the down event posts `delete()`, giving one deletion per key press, run
            // later on the view's message queue.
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
            } else {
                return super.sendKeyEvent(event);
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass is asked twice. The first result only decides whether to return null, and
        // the second is the connection that gets wrapped.
        if (super.onCreateInputConnection(outAttrs) == null) {
            return null;
        }
        return new WebviewInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

    /**
     * After every layout pass of a loaded editor, the page recomputes its height from the caret
     * position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mLoad) {
            scrollToPosition();
        }
    }

    public void scrollToPosition() {
        exec("javascript:RE.calculateEditorHeightWithCaretPosition();");
    }

    private static String escapeJsString(String s) {
        // Null yields the bare word `null`. Because callers wrap the result in quotes, the page
        // receives the four-letter string `'null'`, not a null value.
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Inserts a book card at the caret via `prepareInsert` then `insertBook`, with id, title,
     * author and cover all escaped. In the cover URL, every `s_` is replaced by `t6_` first. If
     * the page isn't loaded, the same call is retried after load.
     */
    public void insertBook(final Book book) {
        if (mLoad) {
            exec("javascript:RE.prepareInsert();");
            exec(new StringBuilder()
                    .append("javascript:RE.insertBook('")
                    .append(escapeJsString(book.getBookId()))
                    .append("','")
                    .append(escapeJsString(book.getTitle()))
                    .append("','")
                    .append(escapeJsString(book.getAuthor()))
                    .append("','")
                    .append(escapeJsString(book.getCover().replace("s_", "t6_")))
                    .append("');")
                    .toString());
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
     * Unlike `insertBook`, this focuses the editor and empties all existing content first, so the
     * book becomes the only content.
     */
    public void insertFirstBook(final Book book) {
        if (mLoad) {
            focusEditor();
            exec("javascript:RE.emptyContent();");
            exec(new StringBuilder()
                    .append("javascript:RE.insertBook('")
                    .append(escapeJsString(book.getBookId()))
                    .append("','")
                    .append(escapeJsString(book.getTitle()))
                    .append("','")
                    .append(escapeJsString(book.getAuthor()))
                    .append("','")
                    .append(escapeJsString(book.getCover().replace("s_", "t6_")))
                    .append("');")
                    .toString());
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    insertFirstBook(book);
                }
            });
        }
    }

    /**
     * Inserts `#topic#` as a link whose target is `topic:` plus the escaped topic. Example:
     * `fiction` gives `insertLink('#fiction#','topic:fiction','#fiction#')`. A non-breaking space
     * follows so typing continues outside the link, and then the page scrolls to the cursor.
     */
    public void insertTopic(final String topic) {
        if (mLoad) {
            exec("javascript:RE.prepareInsert();");
            String topicStr = escapeJsString(topic);
            exec("javascript:RE.insertLink('#" + topicStr + "#','topic:" + topicStr + "','#" + topicStr + "#');");
            exec("javascript:RE.insertText('\u00A0');");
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

    /**
     * Runs immediately without checking `mLoad`. `url` is concatenated without quotes or escaping,
     * so the caller must pass it already formed as a JavaScript argument.
     */
    public void insertImage(String url) {
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertImage(" + url + ");");
    }

    /**
     * Runs immediately without checking `mLoad`. The escaped emoji name is inserted as plain text
     * in brackets, e.g. `smile` becomes `[smile]`.
     */
    public void insertEmoji(String emoji) {
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertText('[" + escapeJsString(emoji) + "]');");
    }

    public void insertAtUser(String userVid, String name) {
        exec("javascript:RE.prepareInsert();");
        String nameStr = escapeJsString('@' + name);
        exec("javascript:RE.insertLink('" + nameStr + "','at:" + escapeJsString(userVid) + "','" + nameStr + "','user');");
        exec("javascript:RE.insertText('\u00A0');");
        exec("javascript:RE.triggerCursorScroll()");
    }

    /**
     * Replaces the article title and body after showing the title area. Both values pass through
     * `removeQuotes` rather than `escapeJsString`.
     */
    public void refreshContent(final String title, final String content) {
        if (mLoad) {
            requestFocus();
            exec("javascript:RE.prepareInsert();");
            exec("javascript:RE.showArticleTitle('" + Boolean.toString(true) + "');");
            exec(new StringBuilder()
                    .append("javascript:RE.setArticleContent('")
                    .append(removeQuotes(title))
                    .append("','")
                    .append(removeQuotes(content))
                    .append("');")
                    .toString());
            // The caret scroll is issued 50 ms after the content is set, not synchronously with
            // it.
            Observable
                    .just(null)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                                   @Override
                                   public void call(Object o) {
                                       scrollToPosition();
                                   }
                               }
                    );
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    refreshContent(title, content);
                }
            });
        }
    }

    /**
     * Maps to the page placeholder through `setPlaceholder` once loaded, deferring otherwise.
     */
    public void setHint(final String hint) {
        if (mLoad) {
            setPlaceholder(hint);
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    setHint(hint);
                }
            });
        }
    }

    public void showTitle() {
        if (mLoad) {
            exec("javascript:RE.showArticleTitle('" + Boolean.toString(true) + "');");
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
     * Detaching is postponed by 500 ms. A `reInit` or `reInitForArticle` within that window runs
     * `realClear` itself and resets `mClear`, so the delayed call then does nothing and the new
     * clients stay attached.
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

    /**
     * Acts only after `clear` has set `mClear` to false. It drops both web clients and both
     * listeners and resets the unlink throttles.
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

    /**
     * While the page is not loaded the view is hidden. It is shown only after the focused HTML
     * insert runs, so the pre-load state is never visible.
     */
    public void setHtmlContent(final String htmlContent) {
        if (mLoad) {
            exec("javascript:RE.focus();");
            insertHtml(htmlContent);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    setHtmlContent(htmlContent);
                }
            });
        }
    }

    /**
     * Detaches old clients only if a `clear` is pending, then attaches new ones for `jsApi`,
     * empties the content and focuses the page. `reInitForArticle` does the same without the
     * focus.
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
     * Throttles `unlink` by the time since the previous call, whether or not that call went
     * through. The first call, or one more than 300 ms later, always unlinks. Between 100 and 300
     * ms it unlinks only if the title changed or `text` is not a shorter substring of the last
     * text. At 100 ms or less it is ignored. Example: last text `hello`, then `hell` with the same
     * title 200 ms later, is skipped.
     */
    public void unlink(String title, String text) {
        long curret = System.currentTimeMillis();
        if (mLastUnlinkTime != 0) {
            if (curret - mLastUnlinkTime > 300) {
                mLastTitle = title;
                mLastText = text;
                super.unlink();
            } else if (curret - mLastUnlinkTime <= 300 && curret - mLastUnlinkTime > 100) {
                if (!mLastTitle.equals(title) ||
                        text.length() >= mLastText.length() ||
                        !mLastText.contains(text)) {
                    mLastTitle = title;
                    mLastText = text;
                    super.unlink();
                }
            }
        } else {
            mLastTitle = title;
            mLastText = text;
            super.unlink();
        }
        // Updated even for skipped calls, so a steady stream of calls 100 ms apart or less keeps
        // being suppressed.
        mLastUnlinkTime = curret;
    }

    /**
     * Ignores any call within 100 ms of the previous call. The timestamp is refreshed on every
     * call, including ignored ones.
     */
    @Override
    public void unlinkAfter() {
        long curret = System.currentTimeMillis();
        if (mLastUnlinkAfterTime != 0) {
            if (curret - mLastUnlinkAfterTime > 100) {
                super.unlinkAfter();
            }
        } else {
            super.unlinkAfter();
        }
        mLastUnlinkAfterTime = curret;
    }

    /**
     * Claims every URL without acting on it, which keeps the default scheme handling from running
     * for pages in this editor.
     */
    private class WriteSchemeHandler extends SchemeHandler.DefaultHandler {
        WriteSchemeHandler(final Context context) {
            super(context);
        }

        @Override
        public boolean handleScheme(String url) {
            return true;
        }
    }

    public void clearContent() {
        clearEditor();
    }

    /**
     * Applies the padding to the view and mirrors the same values into the page as pixel strings.
     * Example: (16, 0, 16, 0) sends `RE.setPadding('16px', '0px', '16px', '0px')`.
     */
    public void setPadding(final int paddingLeft, final int paddingTop, final int paddingRight, final int paddingBottom) {
        super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (mLoad) {
            exec("javascript:RE.setPadding('" + paddingLeft + "px', '" + paddingTop + "px', '" + paddingRight + "px', '" + paddingBottom + "px');");
        } else {
            delayUntilLoad(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    exec("javascript:RE.setPadding('" + paddingLeft + "px', '" + paddingTop + "px', '" + paddingRight + "px', '" + paddingBottom + "px');");
                }
            });
        }
    }

    /**
     * The only place `mLoad` becomes true. Every deferred operation waits on this call.
     */
    public void setLoaded() {
        mLoad = true;
    }

    public static String specialTrim(String s) {
        if (s != null && s.length() > 0) {
            //处理文章开头结尾的 已经转义的空格
            int st = 0;
            int off = s.length() - 1;
            while (st <= off && (s.charAt(st) <= ' ' || s.charAt(st) == '\u00A0')) {
                st++;
            }

            if (st > off) {
                return "";
            }

            while (off >= st && (s.charAt(off) <= ' ' || s.charAt(off) == '\u00A0')) {
                off--;
            }

            // When nothing was trimmed, the same instance is returned instead of a copy.
            return (st == 0 && off == s.length() - 1) ? s : s.substring(st, off + 1);
        } else {
            return "";
        }
    }

    /**
     * Cleans editor HTML before it is used elsewhere. It turns `&nbsp;` into U+00A0, removes the
     * `lastSpacingLine` spacer paragraph, strips whitespace inside a leading `<p>` and a trailing
     * `</p>`, and trims. It then removes runs of empty blocks at the very start and end, unwraps
     * leading `<div>` elements, and trims again. Null or empty input gives `""`.
     */
    public static String specialTrimForHtml(String shareContent) {
        if (shareContent != null && shareContent.length() > 0) {
            shareContent = shareContent.replace("&nbsp;", "\u00A0");
            shareContent = shareContent.replace("<p class=\"lastSpacingLine\"><br></p>", "");
            shareContent = shareContent.replaceAll("^<p>\\s+", "<p>");
            shareContent = shareContent.replaceAll("\\s+</p>$", "</p>");
            shareContent = specialTrim(shareContent);

            // Matches one or more consecutive empty `div`/`p` blocks, empty or holding only
            // whitespace or a single `<br>`.
            String removeEmptyListHeaderTail = "(<div>\\s*</div>|<div><br></div>|<p><br></p>|<p>\\s*</p>)+";
            Pattern p = Pattern.compile(removeEmptyListHeaderTail);
            Matcher m = p.matcher(shareContent);
            int startFirstLine = -1, endFirstLine = -1;
            int startLastLine = -1, endLastLine = -1;
            while (m.find()) {
                // Only a run starting at index 0 and a run ending at the string's end are
                // recorded. If one run covers the whole string, the `else if` records it only as
                // the leading run.
                if (m.start() == 0) {
                    startFirstLine = m.start();
                    endFirstLine = m.end();
                } else if (m.end() == shareContent.length()) {
                    startLastLine = m.start();
                    endLastLine = m.end();
                }
            }
            StringBuilder shareContentText = new StringBuilder(shareContent);
            // Removing the leading run shifts the trailing run left by its length. Example:
            // `<p><br></p><p>hi</p><div></div>` has a leading run at 0–11 and a trailing run at
            // 20–31. The trailing run shifts to 9–20 and the result is `<p>hi</p>`. With no
            // trailing run, `endLastLine` stays negative and the second removal is skipped.
            if (startFirstLine == 0) {
                shareContentText.replace(startFirstLine, endFirstLine, "");
                startLastLine -= endFirstLine;
                endLastLine -= endFirstLine;
            }
            if (endLastLine > 0) {
                shareContentText.replace(startLastLine, endLastLine, "");
            }
            shareContent = shareContentText.toString();
            // Each pass drops a leading `<div>` and the first `</div>` anywhere in the string.
            // Example: `<div>a</div><div>b</div>` becomes `a<div>b</div>`, which stops the loop.
            while (shareContent.startsWith("<div>")) {
                shareContent = shareContent.substring(5);
                shareContent = shareContent.replaceFirst("</div>", "");
            }
            shareContent = specialTrim(shareContent);
        } else {
            shareContent = "";
        }
        return shareContent;
    }
}
