package com.tencent.av.sdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Tencent's AV SDK video control (com.tencent.av.sdk.AVVideoCtrl), which no registry
 * serves. It owns a real android.hardware.Camera while a call runs, and a thread of its own with
 * a Handler on which every camera operation runs, in order: opening, switching and releasing
 * here, and the parameter changes that the app posts to getCameraHandler().
 * Camera ids are the SDK's: FRONT_CAMERA or BACK_CAMERA.
 */
public class AVVideoCtrl {
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;
    /** Result codes. */
    public static final int AV_OK = 0;
    public static final int AV_ERR_FAILED = 1;

    private static final String TAG = "AVVideoCtrl";

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private volatile Camera camera;

    /** Answers a switchCamera request on the main thread; cameraId is the one asked for. */
    public static class SwitchCameraCompleteCallback {
        protected void onComplete(int cameraId, int result) {
        }
    }

    /** The open camera (an android.hardware.Camera), or null when none is on. */
    public Object getCamera() {
        return camera;
    }

    /** The Handler of the camera's thread while a camera is on, or null. */
    public synchronized Object getCameraHandler() {
        return camera == null ? null : cameraHandler;
    }

    /**
     * Turns the camera on (opening the given one, and closing another that was open) or off
     * (releasing it after the operations already posted to its handler). Returns AV_OK or
     * AV_ERR_FAILED when the camera cannot be opened.
     */
    public synchronized int enableCamera(final int id, boolean enable) {
        if (!enable) {
            final Camera old = camera;
            camera = null;
            if (old != null) {
                Runnable release = new Runnable() {
                    @Override
                    public void run() {
                        old.release();
                    }
                };
                if (cameraHandler == null || !cameraHandler.post(release)) {
                    release.run();
                }
            }
            if (cameraThread != null) {
                cameraThread.quitSafely();
                cameraThread = null;
                cameraHandler = null;
            }
            return AV_OK;
        }
        Boolean opened = onCameraThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                try {
                    Camera c = Camera.open(androidCameraId(id));
                    // The camera starts with the flash off, so the first torch toggle lights it.
                    Camera.Parameters p = c.getParameters();
                    List<String> modes = p.getSupportedFlashModes();
                    if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        c.setParameters(p);
                    }
                    camera = c;
                    return true;
                } catch (RuntimeException e) {
                    Log.w(TAG, "camera " + id + " cannot be opened", e);
                    return false;
                }
            }
        });
        return Boolean.TRUE.equals(opened) ? AV_OK : AV_ERR_FAILED;
    }

    /**
     * Switches the running camera to the given one. Returns AV_ERR_FAILED at once when no camera
     * is on; otherwise AV_OK, and the callback gets the outcome (AV_OK once the new camera is
     * open) on the main thread.
     */
    public int switchCamera(final int id, final SwitchCameraCompleteCallback callback) {
        if (camera == null) {
            return AV_ERR_FAILED;
        }
        final int result = enableCamera(id, true);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(id, result);
                }
            });
        }
        return AV_OK;
    }

    /** The Android camera facing the SDK's id asks for; the usual numbering when none reports it. */
    private static int androidCameraId(int id) {
        int facing = id == FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return facing;
    }

    /** Runs the task on the camera thread after what is already posted there, and waits for it. */
    private <T> T onCameraThread(Callable<T> task) {
        if (cameraThread != null && Looper.myLooper() == cameraThread.getLooper()) {
            try {
                return task.call();
            } catch (Exception e) {
                return null;
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        if (cameraThread == null || !cameraHandler.post(future)) {
            // No thread yet, or its looper has been quit: start a new one.
            cameraThread = new HandlerThread("AVCamera");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
            cameraHandler.post(future);
        }
        try {
            return future.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "camera thread did not answer", e);
            return null;
        }
    }
}
