/*
 * Binds the avatar, follow button, description, follow info and name views of the
 * bookstore_lecture_speaker_item_view layout to typed fields. inflate requires a parent, inflates
 * the layout directly into it and binds the parent itself, so the binding's root is the container
 * the caller supplied. bind checks the five children in order and throws on the first absent one.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRButton;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

import java.util.Objects;

public final class BookstoreLectureSpeakerItemViewBinding implements ViewBinding {
    @NonNull
    public final CircularImageView bookstoreAuthorAvatar;
    @NonNull
    public final WRButton bookstoreAuthorFollow;
    @NonNull
    public final TextView lectureSpeakerDescription;
    @NonNull
    public final WRQQFaceView lectureSpeakerFollowInfo;
    @NonNull
    public final WRQQFaceView lectureSpeakerName;
    /**
     * Plain View, since it is either the inflate parent or any view handed to bind.
     */
    @NonNull
    private final View rootView;

    /**
     * Only bind calls this, after all five lookups have returned non-null.
     */
    private BookstoreLectureSpeakerItemViewBinding(@NonNull View rootView, @NonNull CircularImageView bookstoreAuthorAvatar, @NonNull WRButton bookstoreAuthorFollow, @NonNull TextView lectureSpeakerDescription, @NonNull WRQQFaceView lectureSpeakerFollowInfo, @NonNull WRQQFaceView lectureSpeakerName) {
        this.rootView = rootView;
        this.bookstoreAuthorAvatar = bookstoreAuthorAvatar;
        this.bookstoreAuthorFollow = bookstoreAuthorFollow;
        this.lectureSpeakerDescription = lectureSpeakerDescription;
        this.lectureSpeakerFollowInfo = lectureSpeakerFollowInfo;
        this.lectureSpeakerName = lectureSpeakerName;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookstoreLectureSpeakerItemViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Rejects null early. The parent is both the inflation target and the root that bind
        // searches.
        Objects.requireNonNull(parent, "parent");
        // With a non-null root and no attach flag, the inflater attaches the views to parent and
        // returns parent, so the return value is not needed.
        inflater.inflate(R.layout.bookstore_lecture_speaker_item_view, parent);
        return bind(parent);
    }

    @NonNull
    public static BookstoreLectureSpeakerItemViewBinding bind(@NonNull View rootView) {
        // Five nested lookups, with id set before each, so the exception names the first missing
        // view. For example, with avatar and follow found but lecture_speaker_description missing,
        // id is R.id.lecture_speaker_description and the last two views are never searched.
        int id = R.id.bookstore_author_avatar;
        CircularImageView bookstoreAuthorAvatar = (CircularImageView) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_avatar);
        if (bookstoreAuthorAvatar != null) {
            id = R.id.bookstore_author_follow;
            WRButton bookstoreAuthorFollow = (WRButton) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_follow);
            if (bookstoreAuthorFollow != null) {
                id = R.id.lecture_speaker_description;
                TextView lectureSpeakerDescription = (TextView) ViewBindings.findChildViewById(rootView, R.id.lecture_speaker_description);
                if (lectureSpeakerDescription != null) {
                    id = R.id.lecture_speaker_follow_info;
                    WRQQFaceView lectureSpeakerFollowInfo = (WRQQFaceView) ViewBindings.findChildViewById(rootView, R.id.lecture_speaker_follow_info);
                    if (lectureSpeakerFollowInfo != null) {
                        id = R.id.lecture_speaker_name;
                        WRQQFaceView lectureSpeakerName = (WRQQFaceView) ViewBindings.findChildViewById(rootView, R.id.lecture_speaker_name);
                        if (lectureSpeakerName != null) {
                            // No cast here: unlike bindings with a typed root, any View is
                            // accepted as the root.
                            return new BookstoreLectureSpeakerItemViewBinding(rootView, bookstoreAuthorAvatar, bookstoreAuthorFollow, lectureSpeakerDescription, lectureSpeakerFollowInfo, lectureSpeakerName);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
