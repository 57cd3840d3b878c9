package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

/**
 * Stand-in for Tencent's iLiveSDK entry point (com.tencent.ilivesdk.ILiveSDK), which no registry
 * serves. It holds what the app's calls need on this device: the SDK set up for the application,
 * the logged-in identity, and the AV context whose video control owns the camera. It reaches no
 * server; the app id and account type, which name the app's account at Tencent, are only taken.
 */
public class ILiveSDK {
    /** Login error codes. */
    public static final int ERR_NOT_INIT = -1;
    public static final int ERR_BAD_PARAM = -2;

    private static final ILiveSDK instance = new ILiveSDK();

    private Context appContext;
    private AVContext avContext;
    private String myUserId;

    public static ILiveSDK getInstance() {
        return instance;
    }

    /**
     * Sets the SDK up for the application. Setting it up again for the same application keeps its
     * state; a new application (a new process) starts from a fresh AV context with nobody logged
     * in, and the old context's camera is released.
     */
    public synchronized void initSdk(Context context, int appId, int accountType) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext) {
            return;
        }
        if (avContext != null) {
            avContext.getVideoCtrl().enableCamera(AVVideoCtrl.FRONT_CAMERA, false);
        }
        appContext = app;
        avContext = new AVContext();
        myUserId = null;
    }

    /**
     * Logs in as userId with the signature the app's server issued for it. Both must be given and
     * the SDK must be set up; returns 0 on success or an error code.
     */
    public synchronized int iLiveLogin(String userId, String userSig) {
        if (avContext == null) {
            return ERR_NOT_INIT;
        }
        // The signature is only checked for being non-empty here and is never verified. In
        // Tencent's SDK the login service verifies it, so a signature this stub accepts may be
        // refused there.
        if (userId == null || userId.length() == 0 || userSig == null || userSig.length() == 0) {
            return ERR_BAD_PARAM;
        }
        myUserId = userId;
        return 0;
    }

    /** The logged-in identity, or null. */
    public synchronized String getMyUserId() {
        return myUserId;
    }

    /** The AV context of the current set-up, or null before initSdk. */
    public synchronized AVContext getAVContext() {
        return avContext;
    }

    /** The video control (camera) of the current AV context, or null before initSdk. */
    public synchronized AVVideoCtrl getAvVideoCtrl() {
        return avContext == null ? null : avContext.getVideoCtrl();
    }
}
