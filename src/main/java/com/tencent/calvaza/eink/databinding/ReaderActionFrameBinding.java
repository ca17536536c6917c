/*
 * Wraps the views of the reader action frame layout so callers reach each child through a typed,
 * non-null field instead of repeated id lookups. Either inflate method builds the layout and hands
 * its root to bind. bind looks up nine children by id, wraps the button container child in its own
 * nested binding, and only then calls the private constructor. Because bind is the only path to an
 * instance, every field is set once and is never null; a missing child instead aborts with an
 * exception naming the absent id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.view.MaskViewWithElevation;
import com.tencent.calvaza.reader.container.view.ReaderActionFrame;
import com.tencent.calvaza.reader.container.view.ReaderFootActionBar;
import com.tencent.calvaza.reader.container.view.ReaderPushBackFakeBgView;
import com.tencent.calvaza.reader.container.view.ReaderPushBackView;
import com.tencent.calvaza.reader.container.view.ReaderTopActionBar;
import com.tencent.calvaza.reader.container.view.ReaderTopBookmarkView;
import com.tencent.calvaza.reader.container.view.TranslateButton;

public final class ReaderActionFrameBinding implements ViewBinding {
    /**
     * Typed as ReaderActionFrame rather than View, so getRoot can hand back the custom frame
     * without a cast at the call site; bind sets it by casting the view it was given.
     */
    @NonNull
    private final ReaderActionFrame rootView;

    @NonNull
    public final RelativeLayout actionFrame;

    @NonNull
    public final ReaderPushBackFakeBgView fakeBackground;

    @NonNull
    public final MaskViewWithElevation readerActionframeMask;

    @NonNull
    public final ReaderFootActionBar readerBottomActionbar;

    @NonNull
    public final TranslateButton readerBottomTranslation;

    /**
     * Not a view but the binding for the button container child, created by passing that child to
     * ReaderActionButtonContainerBinding.bind, so its own views are reached through this object.
     */
    @NonNull
    public final ReaderActionButtonContainerBinding readerButtonContainer;

    @NonNull
    public final ReaderPushBackView readerPushBack;

    @NonNull
    public final ReaderTopActionBar readerTopActionbar;

    @NonNull
    public final ReaderTopBookmarkView readerTopBookmark;

    private ReaderActionFrameBinding(@NonNull ReaderActionFrame rootView, @NonNull RelativeLayout actionFrame,
            @NonNull ReaderPushBackFakeBgView fakeBackground, @NonNull MaskViewWithElevation readerActionframeMask,
            @NonNull ReaderFootActionBar readerBottomActionbar, @NonNull TranslateButton readerBottomTranslation,
            @NonNull ReaderActionButtonContainerBinding readerButtonContainer,
            @NonNull ReaderPushBackView readerPushBack, @NonNull ReaderTopActionBar readerTopActionbar,
            @NonNull ReaderTopBookmarkView readerTopBookmark) {
        this.rootView = rootView;
        this.actionFrame = actionFrame;
        this.fakeBackground = fakeBackground;
        this.readerActionframeMask = readerActionframeMask;
        this.readerBottomActionbar = readerBottomActionbar;
        this.readerBottomTranslation = readerBottomTranslation;
        this.readerButtonContainer = readerButtonContainer;
        this.readerPushBack = readerPushBack;
        this.readerTopActionbar = readerTopActionbar;
        this.readerTopBookmark = readerTopBookmark;
    }

    @Override
    @NonNull
    public ReaderActionFrame getRoot() {
        return rootView;
    }

    @NonNull
    public static ReaderActionFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderActionFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false still lets the parent supply layout parameters for
        // the root, while leaving the decision to add it to the check below.
        View root = inflater.inflate(R.layout.reader_action_frame, parent, false);
        // When true, parent must be non-null, since addView is called on it directly; the
        // one-argument inflate always passes null with false, so it never reaches this call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderActionFrameBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below, reporting its id.
        int id;
        // Each lookup stores its id before searching, so when a break leaves this block the id
        // still names the view that was not found.
        missingId: {
            id = R.id.action_frame;
            RelativeLayout actionFrame = ViewBindings.findChildViewById(rootView, id);
            if (actionFrame == null) {
                break missingId;
            }

            id = R.id.fake_background;
            ReaderPushBackFakeBgView fakeBackground = ViewBindings.findChildViewById(rootView, id);
            if (fakeBackground == null) {
                break missingId;
            }

            id = R.id.reader_actionframe_mask;
            MaskViewWithElevation readerActionframeMask = ViewBindings.findChildViewById(rootView, id);
            if (readerActionframeMask == null) {
                break missingId;
            }

            id = R.id.reader_bottom_actionbar;
            ReaderFootActionBar readerBottomActionbar = ViewBindings.findChildViewById(rootView, id);
            if (readerBottomActionbar == null) {
                break missingId;
            }

            id = R.id.reader_bottom_translation;
            TranslateButton readerBottomTranslation = ViewBindings.findChildViewById(rootView, id);
            if (readerBottomTranslation == null) {
                break missingId;
            }

            id = R.id.reader_button_container;
            View readerButtonContainer = ViewBindings.findChildViewById(rootView, id);
            if (readerButtonContainer == null) {
                break missingId;
            }
            // Built before the later lookups run, so if reader_push_back or a later child is
            // missing, this nested binding is discarded along with the rest.
            ReaderActionButtonContainerBinding binding_readerButtonContainer = ReaderActionButtonContainerBinding.bind(readerButtonContainer);

            id = R.id.reader_push_back;
            ReaderPushBackView readerPushBack = ViewBindings.findChildViewById(rootView, id);
            if (readerPushBack == null) {
                break missingId;
            }

            id = R.id.reader_top_actionbar;
            ReaderTopActionBar readerTopActionbar = ViewBindings.findChildViewById(rootView, id);
            if (readerTopActionbar == null) {
                break missingId;
            }

            id = R.id.reader_top_bookmark;
            ReaderTopBookmarkView readerTopBookmark = ViewBindings.findChildViewById(rootView, id);
            if (readerTopBookmark == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded; the cast requires the view passed to
            // bind to be a ReaderActionFrame and otherwise throws ClassCastException.
            return new ReaderActionFrameBinding((ReaderActionFrame) rootView, actionFrame, fakeBackground,
                    readerActionframeMask, readerBottomActionbar, readerBottomTranslation, binding_readerButtonContainer, readerPushBack,
                    readerTopActionbar, readerTopBookmark);
        }
        // Lookups run in a fixed order, so only the first missing child is reported: if both
        // fake_background and reader_top_bookmark are absent, the message ends with the resource
        // name of fake_background, in the form package:id/fake_background.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
