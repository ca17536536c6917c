/*
 * Drives the device camera for live QR scanning. openCamera opens the camera, picks a preview
 * size, sets NV21 output and allocates the decode buffers in dataWrapper, and it must run before
 * startPreview and onPreviewFrame. startPreview starts two timers: one posts FOCUS messages that
 * uiHandler turns into autofocus calls, and the other submits the frame last stored by
 * onPreviewFrame to a one-thread executor for decoding. The found flag is shared by the timer
 * thread and uiHandler, and it blocks new decode jobs until a failed result or resetFound clears
 * it. stopCamera cancels the timers and releases the camera.
 */
package com.tencent.calvaza.qrcode;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.common.collect.ai;
import com.tencent.qbar.QbarNative;
import com.tencent.calvaza.util.WRLog;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRScanCameraManager {
    private static final String TAG = "QRScanCameraManager";
    static final int DECODE_RESULT = 1;
    private static final int FOCUS = 2;
    private static final int DETECT_DELAY = 1000;
    private static final int DETECT_INTERVAL = 200;
    private static final int FOCUS_TIMER_DELAY = 500;
    private static final int FOCUS_TIMER_PERIOD = 1500;
    static final double RECT_RATIO = 0.6;
    private Timer focusTimer;
    private Timer detectTimer;
    private TimerTask focusTask;
    private TimerTask detectTask;
    private Camera camera;

    QRHandler uiHandler;

    int previewWidth;
    int previewHeight;

    private Camera.AutoFocusCallback autoFocusCallback;
    Camera.PreviewCallback previewCallback;

    QbarNative qbarNative;
    ExecutorService processExecutor;

    boolean found = false;
    QRDataWrapper dataWrapper;
    private boolean destroyed = false;

    /**
     * Compares each supported size's short side with width and its long side with height, sums the
     * absolute differences and keeps the smallest; an exact match ends the search. E.g. a request
     * of 1080x1920 scores 1280x720 at 360+640=1000 and 1920x1080 at 0, giving {1920, 1080}. The
     * result is always {long side, short side}, and with no sizes it is the request in that order.
     */
    private int[] findBestPreviewSize(int width, int height, Camera camera) {
        List<Camera.Size> previewSizeList = camera.getParameters().getSupportedPreviewSizes();
        if (previewSizeList == null) {
            previewSizeList = ai.qY();
        }

        int bestX = width;
        int bestY = height;
        int diff = Integer.MAX_VALUE;

        for (Camera.Size s : previewSizeList) {
            int newX = Math.min(s.width, s.height);
            int newY = Math.max(s.width, s.height);
            int newDiff = Math.abs(newX - width) + Math.abs(newY - height);
            if (newDiff == 0) {
                bestX = newX;
                bestY = newY;
                break;
            } else if (newDiff < diff) {
                bestX = newX;
                bestY = newY;
                diff = newDiff;
            }
        }

        return new int[]{Math.max(bestX, bestY), Math.min(bestX, bestY)};
    }


    /**
     * Runs on the looper of the thread that built the manager. detectCounter counts misses since
     * the last success and is passed to onFail.
     */
    static class QRHandler extends Handler {
        private int detectCounter = 0;
        private QRScanCallback qrCallback;
        private QRScanCameraManager manager;

        QRHandler(QRScanCallback callback, QRScanCameraManager manager) {
            qrCallback = callback;
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DECODE_RESULT:
                    switch (msg.arg1) {
                        case 1: {
                            manager.found = true;
                            detectCounter = 0;
                            qrCallback.onSuccess(msg.getData().getString("dataType"),
                                    msg.getData().getString("dataInfo"),
                                    msg.getData().getLong("cost"));
                        }
                        break;
                        case -1: {
                            // 没识别到二维码
                            manager.found = false;
                            detectCounter++;
                            qrCallback.onFail(detectCounter);
                            // A one-shot preview callback fires only once, so it is rebound here
                            // to get a fresh frame; with found cleared above, the next detect tick
                            // can decode that frame.
                            manager.bindOneShotPreviewCallback(manager.previewCallback);
                        }
                        break;
                        default:
                            manager.found = false;
                            break;
                    }
                    break;
                case FOCUS:
                    manager.doAutoFocus(manager.autoFocusCallback);
                    break;
            }
        }
    }

    /**
     * uiHandler is created here, so this must run on a thread with a Looper. The one-thread
     * executor runs decode jobs one at a time, in order.
     */
    public QRScanCameraManager(
            Camera.AutoFocusCallback autoFocusCallback,
            Camera.PreviewCallback previewCallback,
            QRScanCallback callback,
            QbarNative qbarNative) {

        this.autoFocusCallback = autoFocusCallback;
        this.previewCallback = previewCallback;
        uiHandler = new QRHandler(callback, this);

        this.qbarNative = qbarNative;
        processExecutor = Executors.newFixedThreadPool(1);


    }

    /**
     * Example: a back camera mounted at 90 with the display at ROTATION_0 gives (90 - 0 + 360) %
     * 360 = 90. A front camera at 270 with ROTATION_90 gives (270 + 90) % 360 = 0, then (360 - 0)
     * % 360 = 0. The front branch negates the angle because the front preview is mirrored.
     */
    private void setCameraDisplayOrientation(Activity activity,int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        //获取当前设备的旋转方向
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        //不同类型的camera，操作方式不同
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Returns false without starting the timers if camera.startPreview throws, which includes the
     * case where camera is still null. The timers are non-daemon threads that run until
     * stopCamera.
     */
    public boolean startPreview() {
        try {
            camera.startPreview();
        } catch (Exception e) {
            WRLog.log(6, TAG, "Error on preview the camera");
            return false;
        }

        focusTimer = new Timer(false);
        focusTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = FOCUS;
                uiHandler.sendMessage(message);
            }
        };
        // The timer thread only posts a message, so autoFocus runs on uiHandler's thread: first
        // after 500 ms, then every 1500 ms.
        focusTimer.schedule(focusTask, FOCUS_TIMER_DELAY, FOCUS_TIMER_PERIOD);

        detectTimer = new Timer(false);
        detectTask = new TimerTask() {
            @Override
            public void run() {
                // found also acts as a busy flag: it is set before submitting, so later ticks
                // (every 200 ms after a 1000 ms start) skip until a result clears it.
                if (found) {
                    return;
                }
                found = true;
                processExecutor.execute(new CameraImgDecoderThread(uiHandler, dataWrapper.getPreviewData(),
                        dataWrapper.getOutData(), dataWrapper.getInData(),
                        previewWidth, previewHeight, qbarNative));
            }
        };
        detectTimer.schedule(detectTask, DETECT_DELAY, DETECT_INTERVAL);

        return true;
    }

    private void doAutoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        if (camera != null) {
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                WRLog.log(6, TAG, "Error on autoFocus the camera");
            }
        }
    }

    /**
     * Does nothing while a camera is open. Parameters are read, changed and written back in one
     * setParameters call, and the one-shot callback set here brings the first frame.
     */
    public void openCamera(int screenWidth, int screenHeight, Activity activity, Camera.PreviewCallback previewCallback, SurfaceHolder surfaceHolder) {
        if (camera == null) {
            found = false;
            camera = Camera.open();

            int screen[] = findBestPreviewSize(screenWidth, screenHeight, camera);
            previewWidth = screen[0];
            previewHeight = screen[1];

            Camera.Parameters cameraParams = camera.getParameters();

            setCameraDisplayOrientation(activity,
                    QRScanUtil.cameraIndex(QRScanUtil.BACK_CAMERA),  camera);

            cameraParams.setPreviewSize(previewWidth, previewHeight);
            cameraParams.setPreviewFormat(ImageFormat.NV21);
            if (QRScanUtil.isSupportAutoFocus(cameraParams)) {
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            camera.setParameters(cameraParams);

            camera.setOneShotPreviewCallback(previewCallback);

            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The decode square's side is 60% of the short preview side. E.g. previewHeight 1080
            // gives 648, an out buffer of 648*648*3/2 = 629856 bytes (the size of a 648x648 NV21
            // frame) and an in buffer of 648*648 = 419904 bytes.
            int size = (int) (getPreviewHeight() * RECT_RATIO);
            dataWrapper = new QRDataWrapper();
            dataWrapper.setOutData(new byte[size * size * 3 / 2]);
            dataWrapper.setInData(new byte[size * size]);
        }
    }

    final void bindOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * After 200 ms on uiHandler's thread, requests a new frame and clears found, so scanning
     * resumes after a success.
     */
    public void resetFound() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindOneShotPreviewCallback(previewCallback);
                found = false;
            }
        }, 200);
    }

    /**
     * synchronized and guarded by destroyed, so only the first call tears down; destroyed is never
     * cleared in this class. FOCUS messages still queued after this reach doAutoFocus, which skips
     * the null camera.
     */
    public synchronized void stopCamera() {
        if (!destroyed) {
            destroyed = true;
            stopTimer();
            if (camera != null) {
                camera.cancelAutoFocus();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private void stopTimer() {
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }

        if (focusTask != null) {
            focusTask.cancel();
            focusTask = null;
        }

        if (detectTimer != null) {
            detectTimer.cancel();
            detectTimer = null;
        }

        if (detectTask != null) {
            detectTask.cancel();
            detectTask = null;
        }
    }

    public void onPreviewFrame(byte[] data) {
        dataWrapper.setPreviewData(data);
    }

    private int getPreviewHeight() {
        return previewHeight;
    }
}
