/*
 * Binds the book notes item layout, which is inflated straight into a parent that then serves as
 * the binding's root. inflate requires a non-null parent, adds the layout to it and binds the
 * parent. bind searches under that view for eight children: a checkbox, text views, an icon, an
 * image view and two containers. The private constructor runs only after all eight are found, so
 * every field is non-null, and the first missing one ends the call with an exception naming its
 * id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

import java.util.Objects;

public final class ReaderBookNotesItemViewBinding implements ViewBinding {
    /**
     * Holds the exact view passed to bind, so after inflate it is the caller's parent rather than
     * a view from this layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatCheckBox bookNotesItemCheckbox;

    @NonNull
    public final WRTextView bookNotesItemContent;

    @NonNull
    public final AppCompatImageView bookNotesItemIcon;

    @NonNull
    public final QMUIFrameLayout bookNotesItemNoteContainer;

    @NonNull
    public final ShapeableImageView bookNotesItemNoteView;

    @NonNull
    public final EmojiconTextView bookNotesItemQuote;

    @NonNull
    public final TextView bookNotesItemRatingTitle;

    @NonNull
    public final LinearLayout bookNotesNoteContainer;

    /**
     * Private so bind is the only way to build an instance, which is what guarantees none of the
     * eight fields is null.
     */
    private ReaderBookNotesItemViewBinding(@NonNull View rootView,
            @NonNull AppCompatCheckBox bookNotesItemCheckbox, @NonNull WRTextView bookNotesItemContent,
            @NonNull AppCompatImageView bookNotesItemIcon, @NonNull QMUIFrameLayout bookNotesItemNoteContainer,
            @NonNull ShapeableImageView bookNotesItemNoteView, @NonNull EmojiconTextView bookNotesItemQuote,
            @NonNull TextView bookNotesItemRatingTitle, @NonNull LinearLayout bookNotesNoteContainer) {
        this.rootView = rootView;
        this.bookNotesItemCheckbox = bookNotesItemCheckbox;
        this.bookNotesItemContent = bookNotesItemContent;
        this.bookNotesItemIcon = bookNotesItemIcon;
        this.bookNotesItemNoteContainer = bookNotesItemNoteContainer;
        this.bookNotesItemNoteView = bookNotesItemNoteView;
        this.bookNotesItemQuote = bookNotesItemQuote;
        this.bookNotesItemRatingTitle = bookNotesItemRatingTitle;
        this.bookNotesNoteContainer = bookNotesNoteContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ReaderBookNotesItemViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Makes a null parent fail immediately with the message parent, since the NonNull
        // annotation itself is not checked at runtime.
        Objects.requireNonNull(parent, "parent");
        // With a non-null root this inflate overload adds the layout to parent, so there is no
        // attach choice to make here.
        inflater.inflate(R.layout.reader_book_notes_item_view, parent);
        // bind receives parent, not the inflated view; its lookups therefore cover every view
        // beneath parent.
        return bind(parent);
    }

    @NonNull
    public static ReaderBookNotesItemViewBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below, reporting its id.
        int id;
        missingId: {
            // Each step stores its id before the lookup, so a break leaves id pointing at the
            // child that was missing.
            id = R.id.book_notes_item_checkbox;
            AppCompatCheckBox bookNotesItemCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesItemCheckbox == null) {
                break missingId;
            }

            id = R.id.book_notes_item_content;
            WRTextView bookNotesItemContent = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesItemContent == null) {
                break missingId;
            }

            id = R.id.book_notes_item_icon;
            AppCompatImageView bookNotesItemIcon = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesItemIcon == null) {
                break missingId;
            }

            id = R.id.book_notes_item_note_container;
            QMUIFrameLayout bookNotesItemNoteContainer = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesItemNoteContainer == null) {
                break missingId;
            }

            id = R.id.book_notes_item_note_view;
            ShapeableImageView bookNotesItemNoteView = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesItemNoteView == null) {
                break missingId;
            }

            id = R.id.book_notes_item_quote;
            EmojiconTextView bookNotesItemQuote = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesItemQuote == null) {
                break missingId;
            }

            id = R.id.book_notes_item_rating_title;
            TextView bookNotesItemRatingTitle = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesItemRatingTitle == null) {
                break missingId;
            }

            id = R.id.book_notes_note_container;
            LinearLayout bookNotesNoteContainer = ViewBindings.findChildViewById(rootView, id);
            if (bookNotesNoteContainer == null) {
                break missingId;
            }

            // The root is stored as a plain View with no cast, so any view holding all eight
            // children can be bound.
            return new ReaderBookNotesItemViewBinding(rootView, bookNotesItemCheckbox, bookNotesItemContent,
                    bookNotesItemIcon, bookNotesItemNoteContainer, bookNotesItemNoteView, bookNotesItemQuote,
                    bookNotesItemRatingTitle, bookNotesNoteContainer);
        }
        // Lookups stop at the first miss: if book_notes_item_icon and book_notes_note_container
        // are both missing, only book_notes_item_icon is named in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
