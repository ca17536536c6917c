/*
 * Gives typed, non-null access to the four child views of the annotation layout: the two arrow
 * images, the link text view and the container frame. Both inflate methods create the layout and
 * pass its root to bind, which must find every child before the private constructor runs, so no
 * field is ever null.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.ReaderAnnotationView;
import com.tencent.calvaza.reader.container.view.ReaderRotateVectorDrawableImageView;

public final class ReaderAnnotationBinding implements ViewBinding {
    /**
     * Holds the root cast to ReaderAnnotationView, which getRoot returns as that type.
     */
    @NonNull
    private final ReaderAnnotationView rootView;

    @NonNull
    public final AppCompatImageView annotationArrowDown;

    @NonNull
    public final ReaderRotateVectorDrawableImageView annotationArrowUp;

    @NonNull
    public final QMUILinkTextView annotationContent;

    @NonNull
    public final QMUIFrameLayout container;

    private ReaderAnnotationBinding(@NonNull ReaderAnnotationView rootView,
            @NonNull AppCompatImageView annotationArrowDown,
            @NonNull ReaderRotateVectorDrawableImageView annotationArrowUp, @NonNull QMUILinkTextView annotationContent,
            @NonNull QMUIFrameLayout container) {
        this.rootView = rootView;
        this.annotationArrowDown = annotationArrowDown;
        this.annotationArrowUp = annotationArrowUp;
        this.annotationContent = annotationContent;
        this.container = container;
    }

    @Override
    @NonNull
    public ReaderAnnotationView getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attaching, so the root gets no parent layout parameters.
     */
    @NonNull
    public static ReaderAnnotationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so parent only provides layout parameters; attachToParent true
     * then requires a non-null parent for the addView call.
     */
    @NonNull
    public static ReaderAnnotationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.reader_annotation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderAnnotationBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below, reporting its id.
        int id;
        // The id variable is overwritten before every lookup, which is what lets the error after
        // this block name the exact view that failed.
        missingId: {
            id = R.id.annotation_arrow_down;
            AppCompatImageView annotationArrowDown = ViewBindings.findChildViewById(rootView, id);
            if (annotationArrowDown == null) {
                break missingId;
            }

            id = R.id.annotation_arrow_up;
            ReaderRotateVectorDrawableImageView annotationArrowUp = ViewBindings.findChildViewById(rootView, id);
            if (annotationArrowUp == null) {
                break missingId;
            }

            id = R.id.annotation_content;
            QMUILinkTextView annotationContent = ViewBindings.findChildViewById(rootView, id);
            if (annotationContent == null) {
                break missingId;
            }

            id = R.id.container;
            QMUIFrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The cast expects the root passed to bind to be a ReaderAnnotationView; any other
            // view type fails with ClassCastException even when all four children exist.
            return new ReaderAnnotationBinding((ReaderAnnotationView) rootView, annotationArrowDown,
                    annotationArrowUp, annotationContent, container);
        }
        // Only the first absent child in lookup order is reported; with both annotation_arrow_up
        // and container missing, the message names annotation_arrow_up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
