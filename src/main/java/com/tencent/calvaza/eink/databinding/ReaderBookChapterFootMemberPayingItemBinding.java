/*
 * Binds a layout holding a paying container, an arrow image, a title and a subtitle, exposing each
 * as a typed, non-null field. Callers either inflate the layout, which then goes straight to bind,
 * or call bind on a view they already have. bind checks all four children before the private
 * constructor runs and throws if any is missing.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;

public final class ReaderBookChapterFootMemberPayingItemBinding implements ViewBinding {
    /**
     * The layout root, cast to LinearLayout in bind; it is distinct from chapterPayingContainer,
     * which is a LinearLayout found beneath it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout chapterPayingContainer;

    @NonNull
    public final AppCompatImageView chapterPayingMemberInfoArrow;

    @NonNull
    public final AppCompatTextView chapterPayingMemberSubTitle;

    @NonNull
    public final AppCompatTextView chapterPayingMemberTitle;

    private ReaderBookChapterFootMemberPayingItemBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout chapterPayingContainer, @NonNull AppCompatImageView chapterPayingMemberInfoArrow,
            @NonNull AppCompatTextView chapterPayingMemberSubTitle, @NonNull AppCompatTextView chapterPayingMemberTitle) {
        this.rootView = rootView;
        this.chapterPayingContainer = chapterPayingContainer;
        this.chapterPayingMemberInfoArrow = chapterPayingMemberInfoArrow;
        this.chapterPayingMemberSubTitle = chapterPayingMemberSubTitle;
        this.chapterPayingMemberTitle = chapterPayingMemberTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflating with no parent and no attaching, so the returned root carries no parent
     * layout parameters.
     */
    @NonNull
    public static ReaderBookChapterFootMemberPayingItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderBookChapterFootMemberPayingItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here; adding the root happens below, and only
        // when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.reader_book_chapter_foot_member_paying_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderBookChapterFootMemberPayingItemBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below, reporting its id.
        int id;
        missingId: {
            // Lookups proceed in this fixed order, and each writes id first so a failed search
            // leaves the right id for the error message.
            id = R.id.chapter_paying_container;
            LinearLayout chapterPayingContainer = ViewBindings.findChildViewById(rootView, id);
            if (chapterPayingContainer == null) {
                break missingId;
            }

            id = R.id.chapter_paying_member_info_arrow;
            AppCompatImageView chapterPayingMemberInfoArrow = ViewBindings.findChildViewById(rootView, id);
            if (chapterPayingMemberInfoArrow == null) {
                break missingId;
            }

            id = R.id.chapter_paying_member_sub_title;
            AppCompatTextView chapterPayingMemberSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (chapterPayingMemberSubTitle == null) {
                break missingId;
            }

            id = R.id.chapter_paying_member_title;
            AppCompatTextView chapterPayingMemberTitle = ViewBindings.findChildViewById(rootView, id);
            if (chapterPayingMemberTitle == null) {
                break missingId;
            }

            // All four children were found; the cast requires the bound root to be a LinearLayout,
            // otherwise ClassCastException is thrown here.
            return new ReaderBookChapterFootMemberPayingItemBinding((LinearLayout) rootView,
                    chapterPayingContainer, chapterPayingMemberInfoArrow, chapterPayingMemberSubTitle,
                    chapterPayingMemberTitle);
        }
        // Turns the recorded id into its resource name for the message; if
        // chapter_paying_container is missing, the later ids are never checked and only it is
        // reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
