/*
 * A profile-editing screen where the user changes their avatar, nickname, identity line and
 * signature. The avatar container opens a menu: take a photo, pick one from the album, or call
 * resumeWxAvatar when isWxAvatar is false. The photo and album paths both pass through
 * ClipImageActivity, then changeUserAvatar compresses and uploads the result off the main thread.
 * Text edits are only collected when leaving: onBackPressed calls save() and reports a fragment
 * result if the avatar or the text changed. While the loading view is shown, touches and back
 * presses are ignored.
 */
package com.tencent.calvaza.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.domain.UserSignatureInfo;
import com.tencent.calvaza.account.model.AccountService;
import com.tencent.calvaza.account.model.WxInfoResult;
import com.tencent.calvaza.chat.model.ChatService;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.media.AlbumManager;
import com.tencent.calvaza.media.activity.ClipImageActivity;
import com.tencent.calvaza.media.activity.MediaFolderSelectActivity;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.model.domain.UserInfo;
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.LengthInputFilter;
import com.tencent.calvaza.ui.WaitLoadingView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconEditText;
import com.tencent.calvaza.ui.imgloader.AvatarTarget;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.reader.util.BitmapUtils;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.imgloader.WRImgLoader;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.util.permission.PermissionActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AddSignatureFragment extends CalvaZaFragment {
    private static final String TAG = "AddSignatureFragment";

    /**
     * Caps passed to LengthInputFilter for the nickname, identity and signature inputs in
     * onCreateView.
     */
    private static final int MAX_NAME_INPUT_WORD_COUNT = 32;
    private static final int MAX_IDENTITY_INPUT_WORD_COUNT = 40;
    private static final int MAX_SIGNATURE_INPUT_WORD_COUNT = 60;
    /**
     * Compression targets passed to BitmapUtils.compressImageFile in changeUserAvatar before
     * upload.
     */
    private static final int AVATAR_DEST_COMPRESS_IMG_WIDTH = 1024;
    private static final int AVATAR_DEST_COMPRESS_IMG_SIZE = 200;
    private static final int AVATAR_DEST_COMPRESS_QUALITY = 30;
    /**
     * Key in the fragment result map; its Boolean value is isChangeAvatar at the moment of
     * leaving.
     */
    public static final String AVATAR_HAS_CHANGED = "avatar_has_changed";

    @BindView(R.id.scroller)
    QMUIObservableScrollView mObservableScrollView;

    @BindView(R.id.self_info_edit_avatar_container)
    ViewGroup mAvatarContainer;

    @BindView(R.id.self_info_edit_avatar_image)
    CircularImageView mAvatarImageView;

    @BindView(R.id.self_info_edit_nick_input)
    EmojiconEditText mNickEditText;

    @BindView(R.id.self_info_edit_identity_input)
    EmojiconEditText mIdentityEditText;

    @BindView(R.id.self_info_edit_signature_input)
    EmojiconEditText mSignatureEditText;

    @BindView(R.id.add_signature_loading)
    WaitLoadingView mWaitLoadingView;

    @BindView(R.id.topbar)
    TopBar mTopBar;

    private User mUser;

    private UserInfo mUserInfo;
    private UserSignatureInfo mUserSignatureInfo;

    private int mTopbarAlphaBeginOffset;
    private int mTopbarAlphaTargetOffset;
    /**
     * Set only after a custom avatar upload succeeds; onBackPressed reports it under
     * AVATAR_HAS_CHANGED.
     */
    private boolean isChangeAvatar = false;

    /**
     * Camera output path written by goTakePhoto and read back in onActivityResult when
     * TO_TAKE_PHOTO returns.
     */
    private static String mEditImagePath;
    private String mEditImageName;

    /**
     * Request codes that chain the avatar flow: the camera or album result leads to TO_CLIP_PHOTO,
     * and that result starts the upload.
     */
    private static class RequestCode {
        private static final int TO_EDIT_ALBUM_PHOTO_CROP = 1;
        private static final int TO_TAKE_PHOTO = 2;
        private static final int TO_CLIP_PHOTO = 3;
    }

    /**
     * Uses the locally stored UserInfo for this vid, or a fresh one with only the vid set, so
     * getSignature below never runs on null. The Prev fields record the starting name, signature
     * and vDesc; save() later fills the current fields and asks hasChange().
     */
    public AddSignatureFragment(User user) {
        mUserInfo = WRKotlinService.of(AccountService.class).getUserInfoLocal(user.getUserVid());
        mUser = user;
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
            mUserInfo.setUserVid(mUser.getUserVid());
        }
        mUserSignatureInfo = new UserSignatureInfo();
        mUserSignatureInfo.setUserPrevName(UserHelper.getUserNameShowForMySelf(user));
        mUserSignatureInfo.setUserPrevSignature(mUserInfo.getSignature());
        mUserSignatureInfo.setUserPrevVDesc(mUser.getVDesc());
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_signature_fragment, null, false);
        // mTopBar is looked up by hand before binding because initTopBar needs it;
        // ButterKnife.bind assigns the same view again afterwards.
        mTopBar = view.findViewById(R.id.topbar);
        initTopBar();
        ButterKnife.bind(this, view);
        TopBarShadowHelper.Companion.init(mTopBar, mObservableScrollView);
        WRImgLoader.getInstance().getAvatar(getActivity(), mUser, Covers.Size.AvatarLarge).into(new AvatarTarget(mAvatarImageView,
                com.tencent.calvaza.aidl.R.drawable.avatar_default_extralarge));
        // The menu has three items only when the avatar is not a Wx one. With two items, index 2
        // cannot be chosen, and case 2 checks the same condition again.
        mAvatarContainer.setOnClickListener(v -> {
            String[] items;
            if (isWxAvatar()) {
                items = new String[]{
                        getActivity().getResources().getString(R.string.take_photo),
                        getActivity().getResources().getString(R.string.select_photo_from_ablum)
                };
            } else {
                items = new String[]{
                        getActivity().getResources().getString(R.string.take_photo),
                        getActivity().getResources().getString(R.string.select_photo_from_ablum),
                        getActivity().getResources().getString(R.string.use_wechat_avatar)
                };
            }

            QMUIDialog.d_2 builder = new QMUIDialog.d_2(getActivity());
            builder.addItems(items, (dialog, which) -> {
                dialog.dismiss();
                switch (which) {
                    // 拍照
                    case 0:
                        // The camera starts only if the permission request emits true; a denial
                        // does nothing further here.
                        PermissionActivity.Companion.requestEssentialPermission(getActivity(),
                                getResources().getString(R.string.take_photo_camera_permission_denied),
                                Manifest.permission.CAMERA)
                                .subscribe(granted -> {
                                    if (granted) {
                                        goTakePhoto();
                                    }
                                });

                        break;

                    // 从相册选择
                    case 1:
                        /*
                            调用MediaFolderSelectActivity选择照片
                            在onActivityResult回调中，接收选择的文件路径
                            格式为ArrayList<String>
                         */
                        Intent intent = MediaFolderSelectActivity.createIntent(AlbumManager.MediaIntentType.MediaIntentType_SINGLE_SELECT);
                        startActivityForResult(intent, RequestCode.TO_EDIT_ALBUM_PHOTO_CROP);
                        break;

                    case 2:
                        // 从微信获取头像
                        if (!isWxAvatar()) {
                            showLoadingDialog(getResources().getString(R.string.self_info_synchronize_avatar));
                            // Runs on the background scheduler and delivers on the main thread. A
                            // success is reported inside doOnNext, before the result reaches the
                            // UI. On error the loading view is hidden and a toast is shown.
                            WRKotlinService.of(AccountService.class).resumeWxAvatar()
                                    .doOnNext(wxInfoResult -> {
                                        if (wxInfoResult.isSuccess()) {
                                            OsslogCollect.logReport(OsslogDefine.EditProFile.WECHAT_AVATAR);
                                        }
                                    })
                                    .subscribeOn(WRSchedulers.background())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<WxInfoResult>() {
                                        @Override
                                        public void onCompleted() {
                                            hideLoadingDialog();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Toasts.INSTANCE.s(R.string.self_info_synchronize_wx_avatar_fail);
                                            hideLoadingDialog();
                                            WRLog.log(Log.INFO, TAG, "performResume wx avatar fail", e);
                                        }

                                        @Override
                                        public void onNext(WxInfoResult wxInfoResult) {
                                            if (wxInfoResult.isSuccess()) {
                                                // Stores the returned avatar URL on the user and
                                                // writes it to the database before reloading the
                                                // image, so the loader picks up the new URL.
                                                mUser.setAvatar(wxInfoResult.getWxAvatarUrl());
                                                mUser.updateOrReplaceAll(WRBookSQLiteHelper.sharedInstance().getWritableDatabase());
                                                WRImgLoader.getInstance().getAvatar(getActivity(), mUser, Covers.Size.AvatarLarge).into(new AvatarTarget(mAvatarImageView,
                                                        com.tencent.calvaza.aidl.R.drawable.avatar_default_extralarge));
                                            }
                                        }
                                    });
                        }
                        break;
                }
            });
            QMUIDialog qmuiDialog = builder.create();
            qmuiDialog.show();
        });
        // The hint falls back to the account name when there is no nick; save() uses this hint as
        // the name when the field is left empty.
        mNickEditText.setHint(mUser.getNick() == null ? mUser.getName() : mUser.getNick());
        initInputArea(mNickEditText, mUserSignatureInfo.getUserPrevName());
        InputFilter[] filter = {new LengthInputFilter(MAX_NAME_INPUT_WORD_COUNT)};
        mNickEditText.setFilters(filter);
        initInputArea(mIdentityEditText, mUserSignatureInfo.getUserPrevVDesc());
        InputFilter[] filters_ = {new LengthInputFilter(MAX_IDENTITY_INPUT_WORD_COUNT)};
        mIdentityEditText.setFilters(filters_);
        initInputArea(mSignatureEditText, mUserSignatureInfo.getUserPrevSignature());
        InputFilter[] filters__ = {new LengthInputFilter(MAX_SIGNATURE_INPUT_WORD_COUNT)};
        mSignatureEditText.setFilters(filters__);
        // For users where getIsV() is true, the identity field is shown but can't be edited.
        if (mUser.getIsV()) {
            mIdentityEditText.setEnabled(false);
            mIdentityEditText.setFocusable(false);
        }
        return view;
    }

    @Override
    public boolean canDragBack() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the camera and album results go to ClipImageActivity through "clip_image_path". The
        // camera path uses the stored mEditImagePath; the album path uses the first entry of the
        // returned list and does nothing if the list is null or empty. Results other than
        // RESULT_OK are ignored.
        if (requestCode == RequestCode.TO_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), ClipImageActivity.class);
            intent.putExtra("clip_image_path", mEditImagePath);
            startActivityForResult(intent, RequestCode.TO_CLIP_PHOTO);
            getActivity().overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right,
                    com.tencent.calvaza.ui.R.anim.slide_out_left);
        } else if (requestCode == RequestCode.TO_EDIT_ALBUM_PHOTO_CROP && resultCode == Activity.RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("select_image_path");
            if (result != null && result.size() > 0) {
                Intent intent = new Intent(getActivity(), ClipImageActivity.class);
                intent.putExtra("clip_image_path", result.get(0));
                startActivityForResult(intent, RequestCode.TO_CLIP_PHOTO);
                getActivity().overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right,
                        com.tencent.calvaza.ui.R.anim.slide_out_left);
            }
        } else if (requestCode == RequestCode.TO_CLIP_PHOTO && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("clip_image_result ");
            // The loading view stays up until onCompleted or onError, and meanwhile
            // dispatchTouchEvent and onBackPressed block interaction.
            showLoadingDialog(getResources().getString(R.string.slef_info_wait_avatar_loading));
            Observable<Boolean> observable = changeUserAvatar(result);
            observable.subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {

                        @Override
                        public void onCompleted() {
                            hideLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toasts.INSTANCE.s(R.string.self_info_edit_avatar_fail);
                            hideLoadingDialog();
                            WRLog.log(Log.INFO, TAG, "change user avatar fail", e);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean) {
                                WRLog.log(Log.INFO, TAG, "change user avatar success");
                                // When the image view already has a drawable, it is reused as the
                                // placeholder, so the old avatar stays visible while the new one
                                // loads instead of switching to the default.
                                WRImgLoader.getInstance().getAvatar(getActivity(), mUser, Covers.Size.AvatarLarge).into(mAvatarImageView.getDrawable() == null ?
                                        new AvatarTarget(mAvatarImageView, com.tencent.calvaza.aidl.R.drawable.avatar_default_extralarge) :
                                        new AvatarTarget(mAvatarImageView, mAvatarImageView.getDrawable()));
                                isChangeAvatar = true;
                            }
                        }
                    });

        }
    }

    private void hideLoadingDialog() {
        mWaitLoadingView.hideLoadingDialog();
    }

    private void showLoadingDialog(String message) {
        mWaitLoadingView.showLoadingDialogForOpt(message);
    }

    /**
     * Pipeline: compress the file, upload it through ChatService with params type=avatar, store
     * the returned avatar on mUser and persist it, then emit true. Every upload result therefore
     * ends as true and is reported as a custom avatar. Errors from the upload or the database
     * write reach the subscriber's onError.
     */
    private Observable<Boolean> changeUserAvatar(String filePath) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "avatar");
        return Observable.just(filePath)
                .map(path -> {
                    File originImage = new File(path);
                    // Compressed copies go to an "avatar" folder under the app cache dir.
                    // System.nanoTime in the name keeps repeated uploads from overwriting each
                    // other.
                    File avatarCacheDir = new File(WRApplicationContext.sharedInstance().getCacheDir(), "avatar");
                    avatarCacheDir.mkdirs();
                    String destFileName = "avatar_" + System.nanoTime() + ".jpeg";
                    File destImage = new File(avatarCacheDir, destFileName);
                    try {
                        BitmapUtils.compressImageFile(originImage, destImage, AVATAR_DEST_COMPRESS_IMG_SIZE,
                                AVATAR_DEST_COMPRESS_IMG_WIDTH, AVATAR_DEST_COMPRESS_QUALITY);
                        return destImage.getAbsolutePath();
                    } catch (Exception e) {
                        WRLog.log(Log.INFO, TAG, "compress file failed and upload image size is " + originImage.length(), e);
                        destImage.delete();
                        return originImage.getAbsolutePath();
                    }
                }).flatMap(dest ->
                        WRKotlinService.of(ChatService.class).uploadImage(dest, params, 3, 100))
                .flatMap(avatar -> {
                    mUser.setAvatar(avatar);
                    mUser.updateOrReplaceAll(WRBookSQLiteHelper.sharedInstance().getWritableDatabase());
                    return Observable.just(true);
                }).doOnNext(aBoolean -> {
                    if (aBoolean) {
                        OsslogCollect.logReport(OsslogDefine.EditProFile.CUSTOM_AVATAR);
                    }
                });
    }

    /**
     * True when an avatar is set and its URL does not contain "calvaza.qq.com". A null avatar gives
     * false.
     */
    private boolean isWxAvatar() {
        return mUser.getAvatar() != null && !mUser.getAvatar().contains("calvaza.qq.com");
    }

    private void goTakePhoto() {
        // 拍摄照片
        mEditImageName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        mEditImageName += ".jpg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), mEditImageName);
        if (!file.getParentFile().exists()) {
            // If the directory is missing and can't be created, the method returns quietly and no
            // camera is launched.
            if (!file.getParentFile().mkdirs()) {
                return;
            }
        }
        Uri uri = FileProvider.getUriForFile(getContext(), "com.tencent.calvaza.eink.fileprovider", file);

        // The path must be saved before the capture activity starts, because onActivityResult
        // reads it to start clipping.
        mEditImagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RequestCode.TO_TAKE_PHOTO);
    }

    private void initTopBar() {
        mTopbarAlphaBeginOffset = getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset);
        mTopbarAlphaTargetOffset = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset);
        mTopBar.setTitle(R.string.self_info_edit_title);
        mTopBar.addLeftBackImageButton();
    }

    private void save() {
        // Each field is trimmed and has every CR and LF removed, so pasted multi-line text is
        // stored on one line.
        mUserSignatureInfo.setUserName(mNickEditText.getText().toString().trim().replaceAll("[\\n\\r]", ""));
        mUserSignatureInfo.setUserSignature(mSignatureEditText.getText().toString().trim().replaceAll("[\\n\\r]", ""));
        mUserSignatureInfo.setUserVDesc(mIdentityEditText.getText().toString().trim().replaceAll("[\\n\\r]", ""));
        // An empty nickname is replaced by the hint (nick, or name if there is no nick) and
        // reported as WECHAT_NAME; anything else is reported as CUSTOM_NAME.
        if (mUserSignatureInfo.getUserName().equals("")) {
            mUserSignatureInfo.setUserName(mNickEditText.getHint().toString());
            OsslogCollect.logReport(OsslogDefine.EditProFile.WECHAT_NAME);
        } else {
            OsslogCollect.logReport(OsslogDefine.EditProFile.CUSTOM_NAME);
        }

        // The local save and the upload happen only when hasChange() says the current values
        // differ from the recorded previous ones.
        if (mUserSignatureInfo.hasChange()) {
            WRKotlinService.of(AccountService.class).saveUserInfo(mUserSignatureInfo);
            WRKotlinService.of(AccountService.class).uploadSignature(mUserSignatureInfo);
        }
    }

    /**
     * Pre-fills the field when Info is non-null and puts the cursor at the end of the text.
     */
    private void initInputArea(EditText mInputArea, CharSequence Info) {
        if (Info != null) {
            mInputArea.setText(Info);
        }
        mInputArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for a key event with KEYCODE_ENTER, which marks that editor
                // action as handled. IME actions without a key event return false.
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        mInputArea.setSelection(mInputArea.getText().length());
    }

    /**
     * Shows half the remaining room only once 20 or less is left. Example: maxLength 60 and length
     * 44 leaves 16, which is 20 or less, so the view shows 8. With length 30 the remainder is 30
     * and the view is hidden.
     */
    private void setTextCount(TextView text, int length, int maxLength) {
        int count = (maxLength - length) / 2;
        if (maxLength - length <= 20) {
            text.setVisibility(View.VISIBLE);
            text.setText(Integer.toString(count));
        } else {
            text.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @OnClick(R.id.topbar_left_back_button)
    public void onBackPressed() {
        // Leaving is blocked while an upload or sync is in progress, so their main-thread
        // callbacks don't run against a closed screen.
        if (mWaitLoadingView != null && mWaitLoadingView.isLoading()) {
            return;
        }

        // save() must run first, because its hasChange() result decides below whether a result is
        // sent back.
        save();
        hideKeyBoard();
        // RESULT_OK with the avatar flag is set only if something changed; otherwise no result is
        // set here.
        if (isChangeAvatar || mUserSignatureInfo.hasChange()) {
            HashMap<String, Object> bundle = new HashMap<>();
            bundle.put(AVATAR_HAS_CHANGED, isChangeAvatar);
            setFragmentResult(Activity.RESULT_OK, bundle);
        }
        super.onBackPressed();
    }

    @Override
    public int refreshData() {
        return 0;
    }

    @Override
    public void render(int force) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true swallows every touch while loading, so the dialog and inputs can't be
        // used mid-request.
        if (mWaitLoadingView != null && mWaitLoadingView.isLoading()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
