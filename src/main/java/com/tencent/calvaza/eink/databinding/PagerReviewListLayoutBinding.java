/*
 * Adds the views of pager_review_list_layout directly into a caller-supplied parent and binds
 * against that parent. The class's only inflate overload adds the layout's views to the parent and
 * then binds against the parent itself. As a result, getRoot returns that parent rather than a
 * view defined by this layout. bind looks up chat_editor, main_container, review_list,
 * review_list_empty_view and review_opt_panel in that order. It wraps the last in
 * ReviewListOptPanelBinding and throws naming the first missing id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.chat.view.ChatEditor;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.ReviewAnimationListView;
import com.tencent.calvaza.ui.emptyView.EmptyView;

import java.util.Objects;

public final class PagerReviewListLayoutBinding implements ViewBinding {
    /**
     * Typed as plain View because it is whatever view was passed to bind, not a root type fixed by
     * this layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ChatEditor chatEditor;

    @NonNull
    public final FrameLayout mainContainer;

    @NonNull
    public final ReviewAnimationListView reviewList;

    @NonNull
    public final EmptyView reviewListEmptyView;

    @NonNull
    public final ReviewListOptPanelBinding reviewOptPanel;

    /**
     * Private, so instances come only from bind, after every lookup has succeeded.
     */
    private PagerReviewListLayoutBinding(@NonNull View rootView,
                                         @NonNull ChatEditor chatEditor, @NonNull FrameLayout mainContainer,
                                         @NonNull ReviewAnimationListView reviewList,
                                         @NonNull EmptyView reviewListEmptyView,
                                         @NonNull ReviewListOptPanelBinding reviewOptPanel) {
        this.rootView = rootView;
        this.chatEditor = chatEditor;
        this.mainContainer = mainContainer;
        this.reviewList = reviewList;
        this.reviewListEmptyView = reviewListEmptyView;
        this.reviewOptPanel = reviewOptPanel;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerReviewListLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                       @NonNull ViewGroup parent) {
        // Throws with the message parent before inflating, because the views must be added into an
        // existing container.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate with a non-null root attaches the inflated content to parent,
        // so the new children become findable under parent.
        inflater.inflate(R.layout.pager_review_list_layout, parent);
        // Binding parent rather than the inflated result means the lookups search everything under
        // parent, not only the views just added.
        return bind(parent);
    }

    @NonNull
    public static PagerReviewListLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first child view that is missing.
        int id;
        // Each failed lookup sets id and leaves the block; id must be assigned on every path that
        // reaches the code after it.
        missingId:
        {
            ChatEditor chatEditor = ViewBindings.findChildViewById(rootView, R.id.chat_editor);
            if (chatEditor == null) {
                id = R.id.chat_editor;
                break missingId;
            }

            FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, R.id.main_container);
            if (mainContainer == null) {
                id = R.id.main_container;
                break missingId;
            }

            ReviewAnimationListView reviewList = ViewBindings.findChildViewById(rootView, R.id.review_list);
            if (reviewList == null) {
                id = R.id.review_list;
                break missingId;
            }

            EmptyView reviewListEmptyView = ViewBindings.findChildViewById(rootView, R.id.review_list_empty_view);
            if (reviewListEmptyView == null) {
                id = R.id.review_list_empty_view;
                break missingId;
            }

            // The panel is found as a plain View and then wrapped. Its own children are then
            // checked by ReviewListOptPanelBinding.bind, which runs only after the four earlier
            // views exist.
            View review_opt_panel = ViewBindings.findChildViewById(rootView, R.id.review_opt_panel);
            if (review_opt_panel == null) {
                id = R.id.review_opt_panel;
                break missingId;
            }
            ReviewListOptPanelBinding binding_reviewOptPanel = ReviewListOptPanelBinding.bind(review_opt_panel);

            // No cast is needed, since the root field is a plain View.
            return new PagerReviewListLayoutBinding(rootView, chatEditor, mainContainer,
                    reviewList, reviewListEmptyView, binding_reviewOptPanel);
        }
        // Example: if only review_opt_panel is missing, all four earlier lookups pass, and the
        // message names review_opt_panel's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
