/*
 * A themed horizontal bar that switches between a placeholder search entry and an editable search
 * field with a cancel button. The constructors only build the child views and prepare a deferred
 * runnable; delayInit runs it once to pad the bar, add the children and apply the stored theme.
 * Until that happens, mIsInit keeps updateTheme from touching the children. Clicking the bar
 * enters search mode, the cancel button leaves it, and the keyboard search action passes the
 * trimmed keyword to SearchBarListener. Divider state is kept in fields so a theme change can
 * redraw the bottom divider the same way.
 */
package com.tencent.calvaza.reader.container.catalog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.util.e_2;
import com.qmuiteam.qmui.util.h;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.store.view.WRFakeSearchBar;
import com.tencent.calvaza.ui.WRSearchBar;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import d.a.a.a.a;
import d.c.b.a.m;

import java.util.concurrent.Callable;

import moai.core.utilities.string.StringExtention;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SearchBar extends ThemeLinearLayout {
    /**
     * Guards setSearchMode, so repeated requests for the current mode do nothing and do not notify
     * the listener again.
     */
    private boolean mIsInSearchMode = false;
    /**
     * Set only inside the deferred layout step; updateTheme skips the child views while this is
     * false.
     */
    private boolean mIsInit = false;
    private WRFakeSearchBar mFakeSearchBar;
    private WRSearchBar mSearchBar;
    /**
     * Zero-sized focusable view that takes focus away from the edit field after a search or on
     * leaving search mode.
     */
    private View mFocusThiefView;
    private TextView mCancelButton;

    private int mThemeResId = R.xml.default_white;
    private int dividerColor;
    /**
     * Colour index looked up in the current theme for the bottom divider; setDividerColorIndex
     * replaces it.
     */
    private int dividerColorIndex = 11;
    /**
     * Kept so setDividerColorIndex and updateTheme can redraw the divider with the last
     * toggleDivider settings.
     */
    private boolean showDivider = false;
    private boolean needInset = false;

    private SearchBarListener mSearchBarListener;
    private Runnable mDelayInitRunnable;

    public SearchBar(Context context) {
        super(context);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public int getThemeViewId() {
        return com.tencent.calvaza.ui.R.id.reader_empty_theme;
    }

    /**
     * Hides the soft keyboard for this view's window; the result of hideSoftInputFromWindow is
     * returned but the only caller ignores it.
     */
    private boolean hideKeyBoard() {
        return ((InputMethodManager) getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    /**
     * The four child views must exist before the deferred runnable runs, because it adds them in a
     * fixed order: placeholder, field, focus thief, cancel button.
     */
    private void init() {
        initFakeView();
        initCancelButton();
        initSearchBar();
        initFocusThiefView();
        // Initial divider colour, taken from the default theme at index 11 until a theme or index
        // is set.
        dividerColor = ThemeManager.getInstance().getColorInTheme(mThemeResId, dividerColorIndex);
        mDelayInitRunnable = new Runnable() {
            @Override
            public void run() {
                int searchBarPaddingTop = getResources().getDimensionPixelSize(R.dimen.reader_search_bar_topPadding);
                int searchBarPaddingBottom = getResources().getDimensionPixelSize(R.dimen.reader_search_bar_bottomPadding);
                setPadding(0, searchBarPaddingTop, 0, searchBarPaddingBottom);
                setOrientation(HORIZONTAL);
                // The click listener is on the whole bar, so a tap anywhere on it outside the
                // children enters search mode, but only from normal mode.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 仅在非搜索模式下进入搜索
                        if (!mIsInSearchMode) {
                            OsslogCollect.logReport(OsslogDefine.ContentSearch.CLICK_SEARCH_ENTRANCE);
                            setSearchMode(true);
                        }
                    }
                });

                Observable.fromCallable(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        LayoutParams lp;
                        // The placeholder spans the full width with equal horizontal margins.
                        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.wr_search_bar_height));
                        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.wr_search_bar_marginHorizontalToScreen_InReader);
                        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.wr_search_bar_marginHorizontalToScreen_InReader);
                        addView(mFakeSearchBar, lp);

                        // The real field gets width 0 and weight 1 with only a left margin, so it
                        // takes the width left over by the cancel button to its right.
                        lp = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.wr_search_bar_height));
                        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.wr_search_bar_marginHorizontalToScreen_InReader);
                        lp.weight = 1f;
                        addView(mSearchBar, lp);

                        addView(mFocusThiefView, 0, 0);

                        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.leftMargin = e_2.a(getContext(), 16);
                        lp.rightMargin = e_2.a(getContext(), 20);
                        addView(mCancelButton, lp);
                        mCancelButton.setVisibility(GONE);
                        // Set before updateTheme so that call actually themes the freshly added
                        // children with the theme recorded so far.
                        mIsInit = true;
                        updateTheme(mThemeResId);
                        return null;
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        return Observable.empty();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            }
        };
    }

    private void initCancelButton() {
        QMUIAlphaTextView textView = new QMUIAlphaTextView(getContext());
        textView.setText(R.string.cancel_without_space);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ColorStateList colorStateList = getResources().getColorStateList(com.tencent.calvaza.ui.R.color.config_color_reader_white_04);
        textView.setTextColor(colorStateList);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchMode(false);
            }
        });
        mCancelButton = textView;

    }

    private void initFakeView() {
        WRFakeSearchBar bar = new WRFakeSearchBar(getContext());
        bar.setHint(getResources().getString(R.string.reader_search_all));
        mFakeSearchBar = bar;
    }

    private void initFocusThiefView() {
        View thiefView = new View(getContext());
        thiefView.setFocusable(true);
        thiefView.setFocusableInTouchMode(true);
        mFocusThiefView = thiefView;
    }

    private void initSearchBar() {
        WRSearchBar searchBar = new WRSearchBar(getContext());
        searchBar.setVisibility(GONE);
        searchBar.setHint(getResources().getString(R.string.reader_search_all));
        // Only the clear action is forwarded to the listener; text changes are ignored here, and
        // searching happens only through the keyboard action below.
        searchBar.setCallback(new WRSearchBar.SearchBarCallback() {
            @Override
            public void onClearClick() {
                if (mSearchBarListener != null) {
                    mSearchBarListener.onClear();
                }
            }

            @Override
            public void beforeTextChanged(@NotNull CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(@NotNull CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(@NotNull Editable editable) {

            }
        });
        searchBar.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the search action the keyboard is hidden and focus moved to the thief view
                // before the keyword is read and passed on, and only when m.a returns false for
                // the trimmed text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyBoard();
                    mFocusThiefView.requestFocus();
                    String keyword = mSearchBar.getEditText().getText().toString().trim();
                    if (!m.a(keyword)) {
                        if (mSearchBarListener != null) {
                            mSearchBarListener.onSearch(keyword);
                        }
                    }
                }
                // Returning false for every action leaves the event unconsumed, so the editor's
                // default handling still runs.
                return false;
            }
        });
        mSearchBar = searchBar;
    }

    /**
     * Clearing the runnable after the first run makes later calls do nothing, so children are
     * never added twice.
     */
    public void delayInit() {
        if (mDelayInitRunnable != null) {
            mDelayInitRunnable.run();
            mDelayInitRunnable = null;
        }
    }

    /**
     * True only when the edit field holds at least one character; whitespace counts, unlike the
     * trimmed keyword used for searching.
     */
    public boolean hasSearchContent() {
        return mSearchBar != null && !StringExtention.isNullOrEmpty(mSearchBar.getEditText().getText());
    }

    /**
     * Re-reads the colour from the current theme and redraws the bottom divider with the stored
     * flags; inset applies only when the divider is shown and needInset is set, and thickness is 1
     * when shown, else 0.
     */
    public void setDividerColorIndex(int dividerColorIndex) {
        this.dividerColorIndex = dividerColorIndex;
        this.dividerColor = ThemeManager.getInstance().getColorInTheme(mThemeResId, dividerColorIndex);
        int inset = 0;
        if (showDivider && needInset) {
            inset = e_2.a(getContext(), 16);
        }
        onlyShowBottomDivider(inset, inset, showDivider ? 1 : 0, dividerColor);
    }

    public void setSearchBarListener(SearchBarListener searchBarListener) {
        mSearchBarListener = searchBarListener;
    }

    public void setSearchMode(boolean searchMode) {
        if (mIsInSearchMode == searchMode) {
            return;
        }
        mIsInSearchMode = searchMode;

        // Entering shows the field and cancel button; leaving clears focus, calls h.b, moves focus
        // to the thief view, then hides the field and empties its text so the next search starts
        // blank.
        if (searchMode) {
            mFakeSearchBar.setVisibility(GONE);
            mSearchBar.setVisibility(VISIBLE);
            mCancelButton.setVisibility(VISIBLE);
        } else {
            mFakeSearchBar.setVisibility(VISIBLE);
            mSearchBar.clearFocus();
            h.b(mSearchBar);
            mFocusThiefView.requestFocus(); //抢回焦点

            mSearchBar.setVisibility(GONE);
            mSearchBar.getEditText().setText(null);
            mCancelButton.setVisibility(GONE);
        }

        // The listener hears about the change after the views are switched, and before h.a is
        // called on the edit field when entering search mode.
        if (mSearchBarListener != null) {
            mSearchBarListener.onSearchModeChanged(searchMode);
        }

        if (searchMode) {
            h.a(mSearchBar.getEditText(), false);
        }
    }

    /**
     * Example: toggleDivider(true, false) draws a 1-thick divider with no inset;
     * toggleDivider(false, true) draws thickness 0 because the inset also requires the divider to
     * be on.
     */
    public void toggleDivider(boolean on, boolean needInset) {
        this.showDivider = on;
        this.needInset = needInset;
        int inset = 0;
        if (showDivider && needInset) {
            inset = e_2.a(getContext(), 16);
        }
        onlyShowBottomDivider(inset, inset, showDivider ? 1 : 0, dividerColor);
    }

    @Override
    public void updateTheme(int resId) {
        super.updateTheme(resId);
        // The id is stored even before initialisation so the deferred layout step can apply it
        // later.
        mThemeResId = resId;
        if (!mIsInit) {
            return;
        }
        // Recomputes the divider colour from the new theme before the children are themed.
        setDividerColorIndex(dividerColorIndex);
        mFakeSearchBar.updateTheme(resId);
        mSearchBar.updateTheme(resId);
        a.a(resId, 4, mCancelButton);
    }

    public interface SearchBarListener {
        void onSearch(String keyword);

        void onClear();

        void onSearchModeChanged(boolean searchMode);
    }

}
