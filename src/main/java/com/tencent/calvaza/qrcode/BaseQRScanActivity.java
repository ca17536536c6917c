/*
 * Drives a camera-based QR login: the surface callbacks ask for camera permission, open the camera
 * and start preview, and each frame goes to the camera manager, which decodes it and reports
 * through qrCallback. A decoded QR_CODE payload has its uid taken out by qrcodePattern and sent
 * with generateUrl() to the login service. Camera opening (surfaceCreated, after an asynchronous
 * permission request) and surfaceChanged can arrive in either order, so two flags defer the start
 * of preview until both have happened. Subclasses set the host via the constructor and customise
 * the title bar, the URL and the success hooks.
 */
package com.tencent.calvaza.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.a_2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.c.g;
import com.qmuiteam.qmui.c.p;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.qbar.QbarNative;
import com.tencent.calvaza.account.qrlogin.model.BaseQrCodeService;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.network.Https;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.callback.OnSuccess;
import com.tencent.calvaza.util.permission.PermissionActivity;
import com.tencent.calvaza.util.permission.PermissionUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moai.core.utilities.string.StringExtention;
import moai.feature.Features;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class BaseQRScanActivity extends Activity implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback{
    protected final String TAG = getClass().getSimpleName();
    protected static final String QR_CODE = "QR_CODE";
    /**
     * Host part shown in mUrlAddressTv and used by generateUrl(); set once by the constructor.
     */
    protected String URL = "";

    @BindView(R.id.preview_view) protected SurfaceView mSurfaceView;
    @BindView(R.id.topbar) protected TopBar mTopBar;
    @BindView(R.id.url_address) protected TextView mUrlAddressTv;
    @BindView(R.id.more_tip) protected TextView mMoreInfoTv;

    protected QbarNative qbarNative = new QbarNative();
    /**
     * Group 2 is greedy, so it takes everything after "uid=" up to the end of the line: for
     * "a?uid=42&x=1" it yields "42&x=1".
     */
    protected static final Pattern qrcodePattern = Pattern.compile("(\\?|&)?uid=(.*)&?");

    /**
     * Subclasses must supply their own no-argument constructor that calls this one with their
     * host, as LectureQRScanActivity does.
     */
    public BaseQRScanActivity(String url) {
        super();
        URL = url;
    }

    /**
     * On a successful decode, the subclass hook runs first and then the payload is checked; failed
     * decodes are ignored here.
     */
    protected QRScanCallback qrCallback = new QRScanCallback() {

        @Override
        public void onSuccess(String dataType, String dataInfo, long timeCost) {
            qrCallbackOnSuccess(timeCost);
            showResult(dataType, dataInfo);
        }

        @Override
        public void onFail(int qbarDecodeResult) {
        }

    };

    /**
     * Field initializers run in textual order, so qrCallback and qbarNative must stay declared
     * above this line, or the manager would receive null.
     */
    protected QRScanCameraManager cameraManager = new QRScanCameraManager(this, this, qrCallback, qbarNative);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan_login_activity);
        ButterKnife.bind(this);
        p.a(this, a_2.o(this, R.color.qmui_config_color_transparent));

        initTopBar();

        mUrlAddressTv.setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Regular));
        mUrlAddressTv.setText(URL);

        // Registering this activity as surface callback makes the surface lifecycle, not onCreate,
        // drive camera opening and preview.
        SurfaceHolder sfh = mSurfaceView.getHolder();
        sfh.addCallback(this);
        sfh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    protected void initTopBar(){
        mTopBar.setBackgroundColor(a_2.o(this, R.color.config_color_transparent));
        ImageButton mCloseBtn = mTopBar.addLeftImageButton(R.drawable.icon_topbar_back, R.id.topbar_left_close_button);
        mCloseBtn.getDrawable().mutate();
        g.d(mCloseBtn.getDrawable(), a_2.o(this, R.color.qmui_config_color_white));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {}

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        cameraManager.onPreviewFrame(bytes);
    }

    boolean startPreviewAfterOpenCamera = false;
    boolean isCameraOpened = false;

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Runs on every surface change, so the decoder is re-initialised each time the surface
        // size or format changes.
        int init_status = qbarNative.init(0, 0, "ANY", "UTF-8");
        String qbarVersion = QbarNative.getVersion();
        WRLog.log(Log.DEBUG, TAG, "surfaceChanged qbar init result:" + init_status + ",qbar version:" + qbarVersion);

        int[] symbol_opt = new int[]{2,1};
        qbarNative.setReaders(symbol_opt , symbol_opt.length);

        // If the permission request in surfaceCreated has not yet opened the camera, record that
        // preview is wanted; the open path then starts it.
        if(!isCameraOpened){
            startPreviewAfterOpenCamera = true;
            return;
        }

        if (!cameraManager.startPreview()) {
            WRLog.log(Log.DEBUG, TAG, "surfaceChanged start preview fail");
            return;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The request is asynchronous: an error toasts and closes the screen, and on completion
        // the grant is checked again before the camera is touched.
        PermissionActivity.Companion.requestEssentialPermission(BaseQRScanActivity.this, getString(R.string.write_article_camera_permission_denied), Manifest.permission.CAMERA)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toasts.s("获取相机权限失败");
                        finish();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        if (PermissionActivity.isGranted(BaseQRScanActivity.this, Manifest.permission.CAMERA)) {
                            try {
                                cameraManager.openCamera(
                                        QRScanUtil.getScreenWidth(BaseQRScanActivity.this),
                                        QRScanUtil.getScreenHeight(BaseQRScanActivity.this),
                                        BaseQRScanActivity.this, BaseQRScanActivity.this, surfaceHolder
                                );
                                // Set only after openCamera returns without throwing, so a failed
                                // open never lets surfaceChanged start preview.
                                isCameraOpened = true;
                                if(startPreviewAfterOpenCamera){
                                    if (!cameraManager.startPreview()) {
                                        WRLog.log(Log.DEBUG, TAG, "surfaceChanged start preview fail");
                                    }
                                }
                            } catch (Exception e) {
                                // An open failure shows a dialog that cannot be dismissed by back
                                // or outside taps; both buttons close the screen, and the settings
                                // button also opens the app detail page.
                                QMUIDialog dialog = new QMUIDialog.f(BaseQRScanActivity.this)
                                        .setTitle("权限申请")
                                        .dW(R.string.write_article_camera_permission_denied)
                                        .addAction(R.string.cancel, new QMUIDialogAction.a_2() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .addAction(R.string.setting_with_space, new QMUIDialogAction.a_2() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                                finish();
                                                PermissionUtil.INSTANCE.launchAppDetailPageForResult(BaseQRScanActivity.this);
                                            }
                                        }).create();
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        } else {
                            finish();
                        }
                    }
                })
                .subscribe();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is stopped both here and in onDestroy; the decoder is released only in
        // onDestroy.
        cameraManager.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraManager.stopCamera();
        qbarNative.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every rejection path (missing type or text, a type other than QR_CODE, no uid match) calls
     * resetFound() on the camera manager before returning.
     */
    public void showResult(String dataType, String dataInfo) {
        if(StringExtention.isNullOrEmpty(dataType) || StringExtention.isNullOrEmpty(dataInfo)){
            cameraManager.resetFound();
            return;
        }

        if (!dataType.equals(QR_CODE)) {
            cameraManager.resetFound();
            return;
        }

        Matcher matcher = qrcodePattern.matcher(dataInfo);
        if(!matcher.find()){
            cameraManager.resetFound();
            return;
        }

        String uid = matcher.group(2);
        String qrUrl = generateUrl();
        // The login request runs on a background scheduler, and its result is delivered on the
        // main thread to the subscriber from getQrCodeLoginSub().
        WRKotlinService.of(BaseQrCodeService.class).qrCodeLogin(uid, qrUrl)
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getQrCodeLoginSub());
    }

    protected Subscriber<QrCodeResult> getQrCodeLoginSub() {
        return new Subscriber<QrCodeResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed login toasts, logs, and calls resetFound() so the scan flow goes on.
                Toasts.makeText(BaseQRScanActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                WRLog.assertLog(TAG, "Error on qrcode login", e);
                cameraManager.resetFound();
            }

            @Override
            public void onNext(QrCodeResult qrCodeResult) {
                Toasts.makeText(BaseQRScanActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // finish() does not destroy the activity at once, so onQrCodeLoginSuccess() still
                // runs on this instance after the result is set.
                setResult(Activity.RESULT_OK);
                finish();
                onQrCodeLoginSuccess();
            }
        };
    }

    /**
     * Hook called after a successful login; empty by default.
     */
    protected void onQrCodeLoginSuccess(){

    }

    /**
     * Hook called with the decode time before the payload is checked; empty by default.
     */
    protected void qrCallbackOnSuccess(long timeCost){

    }

    protected String generateUrl(){
        StringBuilder linkUrl = new StringBuilder(Features.of(Https.class).schema() + "://" + URL + "/");
        return linkUrl.toString();
    }

    /**
     * Static helper that runs success only when the permission request emits true; a false result
     * does nothing.
     */
    public static void checkCameraPermission(Context context, final OnSuccess<Void> success) {
        PermissionActivity.Companion.requestEssentialPermission(context,
                context.getResources().getString(R.string.write_article_camera_permission_denied), Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public final void call(Boolean aBoolean) {
                        if (aBoolean) {
                            success.call((Void) null);
                        }
                    }
                }
        );
    }
}
