package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.common.base.Strings;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.book.fragment.BookFrom;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.home.fragment.HomeFragment;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moai.core.utilities.string.StringExtention;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public abstract class SchemeHandler {
    /**
     * Window in milliseconds during which a second request for the same URL is swallowed by
     * shouldBlockScheme; a different URL is not blocked by it.
     */
    private static final int ANTI_TREMBLE_INTERVAL = 1000;
    public static final String SCHEME_KEY_ALBUM_ID = "albumId";
    public static final String SCHEME_KEY_BOOK_CONTENT_INFO = "bookContentInfo";
    public static final String SCHEME_KEY_BOOK_ID = "bId";
    public static final String SCHEME_KEY_BOOK_ID_NEW = "bookId";
    public static final String SCHEME_KEY_CHAPTER_POS = "chapterPos";
    public static final String SCHEME_KEY_CHAPTER_UID = "chapterUid";
    public static final String SCHEME_KEY_FROM = "from";
    public static final String SCHEME_KEY_NAME = "name";
    /**
     * Same key text as SCHEME_KEY_BOOK_ID_NEW, so both constants read the same query parameter.
     */
    public static final String SCHEME_KEY_PLAYER_BOOK_ID = "bookId";
    public static final String SCHEME_KEY_PROMOTE_ID = "promoteId";
    public static final String SCHEME_KEY_REVIEW_ID = "reviewId";
    public static final String SCHEME_KEY_REVIEW_TYPE = "reviewType";
    private static final String SCHEME_KEY_SCHEME = "scheme";
    public static final String SCHEME_KEY_SEARCH_KEY = "key";
    public static final String SCHEME_KEY_SUBTYPE = "subtype";
    public static final String SCHEME_KEY_TAB = "tab";
    public static final String SCHEME_KEY_TO_PAGE = "toPage";
    public static final String SCHEME_KEY_TRANSITION_STYLE = "style";
    public static final String SCHEME_KEY_TTS = "tts";
    public static final String SCHEME_KEY_TYPE = "type";
    public static final String SCHEME_KEY_URL = "url";
    public static final String SCHEME_KEY_USERINFO = "userinfo";
    private static final String TAG = "SchemeHandler";
    /**
     * Sentinel for "no type given": the two-argument handleScheme passes it as the type, and
     * handleSearchBook uses it as the subtype default.
     */
    protected static final int UNDEFINE_TYPE = -1;
    protected Context mContext;
    /**
     * Time and URL of the last dispatch that reported success; together they drive the one-second
     * repeat filter and are written only inside handleScheme.
     */
    private long mLastHandledTime = 0;
    private String mLastHandledScheme;
    /**
     * Current CalvaZaFragment of the hosting activity at construction time, or null when the
     * context is not a CalvaZaFragmentActivity or its current fragment is another type;
     * DefaultHandler passes it to every scheme object it builds.
     */
    protected CalvaZaFragment mBaseFragment;

    /**
     * Where a request came from; in the shown code only FakeScreen changes behaviour, making
     * DefaultHandler pop the current fragment before opening the home page, and the other hooks
     * pass it through.
     */
    public enum From {
        Default,
        MobileSync,
        FakeScreen,
    }

    /**
     * Hook implementation behind defaultHandler(); each hook wraps its arguments in a scheme
     * object and runs handle() at once, keeping no state of its own between calls.
     */
    public static class DefaultHandler extends SchemeHandler {

        public DefaultHandler(Context context) {
            super(context);
        }

        @Override
        protected void gotoBrowse(String url, boolean isNeedUserInfo,
                                  TransitionType type, String promotionId, From from) {
            new BrowseScheme(mContext, mBaseFragment, type, url, isNeedUserInfo, promotionId,
                    from).handle();
        }

        @Override
        protected void gotoFeedback(TransitionType type, final String promotionId, From from) {
            new FeedBackScheme(mContext, mBaseFragment, type, promotionId,
                    from).handle();
        }

        @Override
        protected void gotoHomePage(int tab, From from) {
            new HomeScheme(mContext,mBaseFragment,tab,from).handle();
        }

        @Override
        protected void gotoReadBook(String bookId, final TransitionType type,
                                    From from, String promotionId,
                                    int chapterUid, int chapterPos, int toPage, int type1,
                                    String contentInfo) {
            // A missing bId (null when the link had no query, empty when the key was absent or
            // blank) falls back to the Discover home page instead of opening a reader.
            if (Strings.isNullOrEmpty(bookId)) {
                WRLog.log(Log.DEBUG, TAG, "gotoReadBook bookId:" + bookId);
                handleDefaultHomePage(from);
                return;
            }
            BookFrom bookFrom = BookFrom.Default;
            // toPage=1 redirects to the author-signature virtual page: the link's chapter UID is
            // replaced, the position is set to -1 and the entry is tagged AuthorReviewScheme; any
            // other toPage keeps the link's chapter values.
            if (toPage == 1) {
                chapterUid = VirtualPage.AUTHOR_SIGNATURE.chapterUid();
                chapterPos = -1;
                bookFrom = BookFrom.AuthorReviewScheme;
            }
            // The content info was already Uri-decoded by getQueryParameter and is URL-decoded
            // again here; any exception leaves it as the empty string so the reader still opens.
            String scheme = "";
            try {
                scheme = URLDecoder.decode(contentInfo, "utf-8");
            } catch (Exception ignore) {
            }

            // ReadBookScheme gets the decoded content info as its scheme argument, together with
            // the possibly overridden chapter values and origin.
            ReadBookScheme readBookScheme = new ReadBookScheme(mContext, mBaseFragment, bookId,
                    type1, scheme,
                    chapterUid, chapterPos,
                    bookFrom, promotionId);
            readBookScheme.handle();
        }

        @Override
        protected void runScheme(String scheme, TransitionType type) {
            new SchemeScheme(mContext, mBaseFragment, scheme, type).handle();
        }

        @Override
        protected void gotoSearchBook(String searchKey,
                                      TransitionType type,
                                      String promote,
                                      int subType,
                                      From from) {
            new SearchScheme(mContext, mBaseFragment, type, searchKey, promote, subType, from).handle();
        }

        @Override
        protected void handleDefaultHomePage(From from) {
            // For FakeScreen requests the current fragment is popped first, which relies on the
            // constructor having found a CalvaZaFragment.
            if (from == From.FakeScreen) {
                mBaseFragment.popBackStack();
            }
            // Opens the host activity on the Discover tab, passing the enum's ordinal as the home
            // type index.
            Intent intent = CalvaZaFragmentActivity.createIntentForHomeFragment(mContext, HomeFragment.HomeType.Discover.ordinal());
            mContext.startActivity(intent);
        }

        /**
         * Handles both non-calvaza URLs and unrecognised actions through FreeScheme, and always
         * reports success, so handleScheme records the URL for the repeat filter.
         */
        @Override
        protected boolean handleFreeUrl(String url, int type, From from) {
            new FreeScheme(mContext, mBaseFragment, url, type, from).handle();
            return true;
        }
    }

    public static SchemeHandler defaultHandler(Context context) {
        return new DefaultHandler(context);
    }

    /**
     * A null context leaves both mContext and mBaseFragment null; the fragment lookup happens only
     * here, so a handler created before a fragment switch still targets the earlier fragment.
     */
    public SchemeHandler(Context context) {
        if (context != null) {
            mContext = context;
            if (context instanceof CalvaZaFragmentActivity) {
                final Fragment fragment = ((QMUIFragmentActivity) context).getCurrentFragment();
                if (fragment instanceof CalvaZaFragment) {
                    mBaseFragment = (CalvaZaFragment) fragment;
                }
            }
        }
    }

    public CalvaZaFragment getBaseFragment() {
        return mBaseFragment;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Convenience form that passes UNDEFINE_TYPE, a value only handleFreeUrl receives.
     */
    public boolean handleScheme(String url, From from) {
        return handleScheme(url, UNDEFINE_TYPE, from);
    }

    /**
     * Blocks only when both time and URL match: with a success at t=5000 ms, the same URL at 5800
     * gives 800 < 1000 and is blocked, while at 6000 it gives 1000 and goes through. Subclasses
     * may override the rule.
     */
    protected boolean shouldBlockScheme(String schemeUrl, long current) {
        return current - mLastHandledTime < ANTI_TREMBLE_INTERVAL && StringExtention.equals(schemeUrl,
                mLastHandledScheme);
    }

    public boolean handleScheme(String url) {
        return handleScheme(url, From.Default);
    }

    /**
     * Returns false for an empty URL or when parsing or any hook throws, after logging the
     * message, and leaves the repeat state untouched in that case; a blocked repeat returns true
     * without dispatching.
     */
    public boolean handleScheme(final String schemeUrl, int type, From from) {
        try {
            if (Strings.isNullOrEmpty(schemeUrl)) {
                return false;
            }
            WRLog.log(Log.INFO, TAG, "handle Scheme:" + schemeUrl);
            boolean success = true;
            // One timestamp feeds both the block check and the later state update, so the two
            // agree.
            final long current = System.currentTimeMillis();
            // Blocked repeats report success but do not refresh mLastHandledTime, so the window
            // runs from the last real dispatch, not from the latest attempt.
            if (shouldBlockScheme(schemeUrl, current)) {
                return success;
            } else {
                WRScheme scheme = WRScheme.parse(schemeUrl);
                if (scheme == null) {
                    // 不是 calvaza:// 开头的链接, 交给 handleFreeUrl 处理
                    success = handleFreeUrl(schemeUrl, type, from);
                } else {
                    final String action = scheme.getAction();
                    // Transition style defaults to 0 when the style parameter is missing, empty or
                    // not an integer.
                    final TransitionType transitionType = TransitionType.from(scheme.getIntQueryParameter(SCHEME_KEY_TRANSITION_STYLE, 0));
                    switch (action) {
                        case WRScheme.ACTION_READING:
                            handleReadBook(scheme, transitionType, from);
                            break;
                        case WRScheme.ACTION_FEED_BACK:
                            handleFeedback(scheme, transitionType, from);
                            break;
                        case WRScheme.ACTION_SEARCH:
                            handleSearchBook(scheme, transitionType, from);
                            break;
                        case WRScheme.ACTION_SEARCH_AUTHOR:
                            handleSearchAuthor(scheme,transitionType);
                            break;
                        case WRScheme.ACTION_BROWSE:
                            handleBrowse(scheme, transitionType, from);
                            break;
                        case WRScheme.ACTION_IS_INSTALL:
                            handlePackageIsInstall(scheme);
                            break;
                        case WRScheme.ACTION_EMPTY:
                            handleDefaultHomePage(from);
                            break;
                        // These actions are accepted but trigger nothing in this handler; they
                        // still count as success and update the repeat state.
                        case WRScheme.ACTION_BOOK_DETAIL:
                        case WRScheme.ACTION_BOOK_MARKET:
                        case WRScheme.ACTION_REVIEW:
                        case WRScheme.ACTION_ACCOUNT:
                        case WRScheme.ACTION_BOOK_INVENTORY:
                        case WRScheme.ACTION_MEDIA_PLATFORM:
                        case WRScheme.ACTION_REVIEW_DETAIL:
                        case WRScheme.ACTION_EXCHANGE:
                        case WRScheme.ACTION_CHAT:
                        case WRScheme.ACTION_TO_APP_MARKET:
                        case WRScheme.RN_ACTION_STORE_ALL_CATEGOTIES:
                        case WRScheme.ACTION_STORE_CATEGOTY:
                        case WRScheme.ACTION_TO_MEMBER_CARD:
                        case WRScheme.ACTION_TO_WAKE_UP:
                        case WRScheme.ACTION_TO_SCHEME:
                        case WRScheme.ACTION_RANKLIST:
                            break;
                        case WRScheme.ACTION_HOME:
                            handleHomePage(scheme, from);
                            break;
                        // Unknown actions pass the full original URL to handleFreeUrl; its return
                        // value is not assigned, so success stays true.
                        default:
                            handleFreeUrl(schemeUrl, type, from);
                            break;
                    }
                }
                // Recording only on success lets a URL that handleFreeUrl rejected be retried at
                // once.
                if (success) {
                    mLastHandledTime = current;
                    mLastHandledScheme = schemeUrl;
                }

                return success;
            }

        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "scheme error:" + e.getMessage());
            return false;
        }
    }

    private void handleHomePage(WRScheme scheme, From from) {
        // Tab defaults to 1 when the parameter is absent or not numeric.
        int tab = scheme.getIntQueryParameter(SCHEME_KEY_TAB, 1);
        gotoHomePage(tab, from);
    }

    /**
     * Unpacks a reading link: bId, promoteId and bookContentInfo as strings, chapterUid and
     * chapterPos defaulting to -2147483646 when absent or invalid, and toPage and type defaulting
     * to 0.
     */
    private void handleReadBook(WRScheme scheme,
                                TransitionType type,
                                From from) {
        gotoReadBook(scheme.getQueryParameter(SCHEME_KEY_BOOK_ID),
                type,
                from,
                scheme.getQueryParameter(SCHEME_KEY_PROMOTE_ID),
                scheme.getIntQueryParameter(SCHEME_KEY_CHAPTER_UID, -2147483646),
                scheme.getIntQueryParameter(SCHEME_KEY_CHAPTER_POS, -2147483646),
                scheme.getIntQueryParameter(SCHEME_KEY_TO_PAGE, 0),
                scheme.getIntQueryParameter(SCHEME_KEY_TYPE, 0),
                scheme.getQueryParameter(SCHEME_KEY_BOOK_CONTENT_INFO));
    }

    protected abstract void handleDefaultHomePage(From from);

    protected abstract boolean handleFreeUrl(String url, int type, From from);

    protected abstract void runScheme(String scheme, TransitionType type);

    protected abstract void gotoSearchBook(String searchKey, TransitionType type, String promotion, int subType, From from);

    protected abstract void gotoReadBook(String bookId, TransitionType type, From from,
                                         String promotionId,
                                         int chapterUid, int chapterPos, int toPage, int type1,
                                         String contentInfo);

    protected abstract void gotoFeedback(TransitionType type, String promotionId, From from);

    protected abstract void gotoBrowse(String url, boolean userInfo,
                                       TransitionType type,
                                       String promotionId, From from);

    protected abstract void gotoHomePage(int tab, From from);

    private void handleFeedback(WRScheme scheme, TransitionType type, From from) {
        gotoFeedback(type, scheme.getQueryParameter(SCHEME_KEY_PROMOTE_ID), from);
    }

    private void handleSearchAuthor(WRScheme scheme,TransitionType type) {
        final String bookId = scheme.getQueryParameter(SCHEME_KEY_BOOK_ID_NEW);
        final String name = scheme.getQueryParameter("name");
    }

    /**
     * Search key and promoteId may be null (no query) or empty; subtype falls back to
     * UNDEFINE_TYPE.
     */
    private void handleSearchBook(WRScheme scheme,
                                  TransitionType type,
                                  From from) {
        gotoSearchBook(
                scheme.getQueryParameter(SCHEME_KEY_SEARCH_KEY),
                type,
                scheme.getQueryParameter(SCHEME_KEY_PROMOTE_ID),
                scheme.getIntQueryParameter(SCHEME_KEY_SUBTYPE, UNDEFINE_TYPE),
                from);
    }

    private void handleBrowse(WRScheme scheme,
                              TransitionType type,
                              From from) {
        final String url = scheme.getQueryParameter(SCHEME_KEY_URL);
        final String userInfoStr = scheme.getQueryParameter(SCHEME_KEY_USERINFO);
        final String promotionId = scheme.getQueryParameter(SCHEME_KEY_PROMOTE_ID);
        // Only the exact value "1" asks for user info; a missing, empty or any other value gives
        // false.
        boolean isNeedUserInfo = !Strings.isNullOrEmpty(userInfoStr) && userInfoStr.equals("1")?true:false;
        gotoBrowse(url,isNeedUserInfo, type,promotionId, from);
    }

    private void handleToRunScheme(WRScheme scheme, TransitionType type) {
        String runScheme = scheme.getQueryParameter(SCHEME_KEY_SCHEME, "");
        try {
            runScheme = URLDecoder.decode(runScheme, "utf-8");
        } catch (UnsupportedEncodingException e) {
            WRLog.log(Log.ERROR, TAG, "scheme decode failed" + runScheme);
        }
        runScheme(runScheme, type);
    }

    /**
     * Reports which requested packages are installed. The pkgs parameter holds entries shaped
     * pkg$name@ver$version!; e.g. "pkg$a.b@ver$2.0!pkg$c.d@ver$:" loses its trailing colon, gains
     * a closing '!', and yields the pairs (a.b, 2.0) and (c.d, ""). Each pair emits "name:1" when
     * a package of that name is installed with exactly that versionName, or with any version if
     * none was given, and otherwise "name:0".
     */
    private void handlePackageIsInstall(final WRScheme scheme) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Runs on the background scheduler, so handleScheme returns before the scan starts
                // and before any result is logged.
                String pkgsString = scheme.getQueryParameter("pkgs");
                if (Strings.isNullOrEmpty(pkgsString)) {
                    return;
                }
                // The reluctant groups stop at the first "@ver$" and "!", so several entries in
                // one string are matched one after another.
                String pkgPattern = "pkg\\$(.*?)@ver\\$(.*?)!";
                Pattern pattern = Pattern.compile(pkgPattern);
                // Normalises the tail: one trailing ':' is removed and a final '!' is ensured, so
                // the last entry still matches when its terminator was left off.
                if (pkgsString.endsWith(":")) {
                    pkgsString = pkgsString.substring(0, pkgsString.length() - 1);
                }

                if (!pkgsString.endsWith("!")) {
                    pkgsString += '!';
                }
                Matcher matcher = pattern.matcher(pkgsString);
                List<PackageInfo> packInfoList = mContext.getPackageManager().getInstalledPackages(0);
                if (packInfoList == null) {
                    return;
                }
                //即使publish多次没有匹配的，也不会有onNext事件。然后onComplete事件。
                while (matcher.find()) {
                    String pkg = matcher.group(1);
                    String ver = matcher.group(2);
                    boolean isInstalled = false;
                    // Linear scan of all installed packages for each entry; the first match with
                    // an acceptable version ends it.
                    for (int i = 0; i < packInfoList.size(); i++) {
                        if (pkg.equals(packInfoList.get(i).packageName)) {
                            if (Strings.isNullOrEmpty(ver) ||
                                    ver.equals(packInfoList.get(i).versionName)) {
                                isInstalled = true;
                                break;
                            }
                        }
                    }

                    if (isInstalled) {
                        subscriber.onNext(pkg + ":" + "1");
                    } else {
                        subscriber.onNext(pkg + ":" + "0");
                    }
                }

                subscriber.onCompleted();

            }
        }).subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.<String>empty())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String ret) {
                        // Each non-empty result is added to the oss log and an upload is requested
                        // with a 60-second interval.
                        if (!Strings.isNullOrEmpty(ret)) {
                            OsslogCollect.logPkgInstall(ret);
                            OsslogUtil.uploadWithInterval(TimeUnit.SECONDS.toMillis(60));
                        }
                    }
                });

    }
}
