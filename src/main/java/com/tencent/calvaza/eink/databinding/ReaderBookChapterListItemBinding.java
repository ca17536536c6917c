/*
 * Binds the chapter list item layout by inflating it directly into a caller-supplied parent, so
 * the parent itself becomes the binding's root. inflate adds the layout to parent and then runs
 * bind on parent, which searches beneath it for nine children in a fixed order. The private
 * constructor is reached only after every lookup succeeds, so each field is non-null. The first
 * missing child ends the bind with an exception naming its id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

import java.util.Objects;

public final class ReaderBookChapterListItemBinding implements ViewBinding {
    /**
     * Plain View rather than a specific layout type, because it holds whatever view bind was
     * given; after inflate that is the caller's parent, not a view created from the layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatImageView chapterFold;

    @NonNull
    public final FrameLayout chapterFoldContainer;

    @NonNull
    public final WRTextView chapterName;

    @NonNull
    public final QMUILinearLayout chapterNameLayout;

    @NonNull
    public final TextView chapterPageNumber;

    @NonNull
    public final FrameLayout chapterStatus;

    @NonNull
    public final AppCompatImageView chapterStatusIcon;

    @NonNull
    public final TextView chapterStatusText;

    @NonNull
    public final WRTextView chapterTranslateName;

    private ReaderBookChapterListItemBinding(@NonNull View rootView, @NonNull AppCompatImageView chapterFold,
            @NonNull FrameLayout chapterFoldContainer, @NonNull WRTextView chapterName,
            @NonNull QMUILinearLayout chapterNameLayout, @NonNull TextView chapterPageNumber,
            @NonNull FrameLayout chapterStatus, @NonNull AppCompatImageView chapterStatusIcon,
            @NonNull TextView chapterStatusText, @NonNull WRTextView chapterTranslateName) {
        this.rootView = rootView;
        this.chapterFold = chapterFold;
        this.chapterFoldContainer = chapterFoldContainer;
        this.chapterName = chapterName;
        this.chapterNameLayout = chapterNameLayout;
        this.chapterPageNumber = chapterPageNumber;
        this.chapterStatus = chapterStatus;
        this.chapterStatusIcon = chapterStatusIcon;
        this.chapterStatusText = chapterStatusText;
        this.chapterTranslateName = chapterTranslateName;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * There is no attach flag and no overload without a parent: the parent is mandatory and always
     * receives the inflated content.
     */
    @NonNull
    public static ReaderBookChapterListItemBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The NonNull annotation is not enforced at runtime, so this check turns a null parent
        // into a NullPointerException with the message parent before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        // The two-argument LayoutInflater.inflate attaches the result to parent because parent is
        // non-null; its return value is ignored since bind works on parent.
        inflater.inflate(R.layout.reader_book_chapter_list_item, parent);
        // Binding parent rather than the inflated view means lookups search everything under
        // parent, and getRoot later returns parent.
        return bind(parent);
    }

    @NonNull
    public static ReaderBookChapterListItemBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below, reporting its id.
        int id;
        missingId: {
            // id is rewritten before each lookup so that, on a break, it identifies the child that
            // was not found.
            id = R.id.chapter_fold;
            AppCompatImageView chapterFold = ViewBindings.findChildViewById(rootView, id);
            if (chapterFold == null) {
                break missingId;
            }

            id = R.id.chapter_fold_container;
            FrameLayout chapterFoldContainer = ViewBindings.findChildViewById(rootView, id);
            if (chapterFoldContainer == null) {
                break missingId;
            }

            id = R.id.chapter_name;
            WRTextView chapterName = ViewBindings.findChildViewById(rootView, id);
            if (chapterName == null) {
                break missingId;
            }

            id = R.id.chapter_name_layout;
            QMUILinearLayout chapterNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (chapterNameLayout == null) {
                break missingId;
            }

            id = R.id.chapter_page_number;
            TextView chapterPageNumber = ViewBindings.findChildViewById(rootView, id);
            if (chapterPageNumber == null) {
                break missingId;
            }

            id = R.id.chapter_status;
            FrameLayout chapterStatus = ViewBindings.findChildViewById(rootView, id);
            if (chapterStatus == null) {
                break missingId;
            }

            id = R.id.chapter_status_icon;
            AppCompatImageView chapterStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (chapterStatusIcon == null) {
                break missingId;
            }

            id = R.id.chapter_status_text;
            TextView chapterStatusText = ViewBindings.findChildViewById(rootView, id);
            if (chapterStatusText == null) {
                break missingId;
            }

            id = R.id.chapter_translate_name;
            WRTextView chapterTranslateName = ViewBindings.findChildViewById(rootView, id);
            if (chapterTranslateName == null) {
                break missingId;
            }

            // No cast is needed because the root field is a plain View; any view containing all
            // nine children can be bound.
            return new ReaderBookChapterListItemBinding(rootView, chapterFold, chapterFoldContainer,
                    chapterName, chapterNameLayout, chapterPageNumber, chapterStatus, chapterStatusIcon,
                    chapterStatusText, chapterTranslateName);
        }
        // Only the first missing id in lookup order is reported: if chapter_name and
        // chapter_status are both absent, the message names chapter_name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
