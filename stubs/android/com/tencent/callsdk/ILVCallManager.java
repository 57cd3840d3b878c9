package com.tencent.callsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.ilivesdk.ILiveSDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Tencent's call SDK manager (com.tencent.callsdk.ILVCallManager), which no registry
 * serves. It places, accepts and ends the logged-in user's calls and keeps their state, turns the
 * camera on while a call runs, hands incoming calls to the listeners added with
 * addIncomingListener, and tells a call's member listener when the other side's camera or
 * microphone goes on or off. Listeners are told on the main thread.
 * <p>
 * There is no network: what the other side of a call does comes in through the farEnd* methods,
 * which a test (or any other code playing the far end) calls. One manager lives as long as the
 * SDK's AV context, so setting the SDK up for a new application starts with no calls.
 */
public class ILVCallManager {
    /** Call states. */
    public static final int STATE_CALLING = 1;
    public static final int STATE_INCOMING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_ENDED = 4;

    /** Error codes (negative, unlike call ids). */
    public static final int ERR_NOT_LOGGED_IN = -1;
    public static final int ERR_BAD_PARAM = -2;
    public static final int ERR_NO_SUCH_CALL = -3;
    public static final int ERR_BAD_STATE = -4;

    /** One call as this side sees it. */
    public static class CallInfo {
        private final String peerId;
        private final boolean outgoing;
        private int state;
        private ILVCallOption option;

        CallInfo(String peerId, boolean outgoing, int state, ILVCallOption option) {
            this.peerId = peerId;
            this.outgoing = outgoing;
            this.state = state;
            this.option = option;
        }

        /** The other side: the callee of an outgoing call, the caller of an incoming one. */
        public String getPeerId() {
            return peerId;
        }

        public boolean isOutgoing() {
            return outgoing;
        }

        public synchronized int getState() {
            return state;
        }

        /** This side's options: those of makeCall or acceptCall (null while an incoming call rings). */
        public synchronized ILVCallOption getOption() {
            return option;
        }

        boolean isLive() {
            return state != STATE_ENDED;
        }
    }

    private static ILVCallManager instance;

    private final AVContext avContext;
    private final Map<Integer, CallInfo> calls = new LinkedHashMap<>();
    private final List<ILVIncomingListener> incomingListeners = new ArrayList<>();
    private int nextCallId = 100000;

    private ILVCallManager(AVContext avContext) {
        this.avContext = avContext;
    }

    public static synchronized ILVCallManager getInstance() {
        AVContext current = ILiveSDK.getInstance().getAVContext();
        if (instance == null || instance.avContext != current) {
            instance = new ILVCallManager(current);
        }
        return instance;
    }

    /** Adds a listener for incoming calls; adding the same one again changes nothing. */
    public synchronized void addIncomingListener(ILVIncomingListener listener) {
        if (listener != null && !incomingListeners.contains(listener)) {
            incomingListeners.add(listener);
        }
    }

    /**
     * Calls toUserId. The call id is the option's room id when one is set, otherwise a new one.
     * Returns the call id, or a negative error code (not logged in, no callee, or a live call
     * already in that room). The call rings at the far end (STATE_CALLING) and the camera is on.
     */
    public int makeCall(String toUserId, ILVCallOption option) {
        synchronized (this) {
            if (ILiveSDK.getInstance().getMyUserId() == null) {
                return ERR_NOT_LOGGED_IN;
            }
            if (toUserId == null || toUserId.length() == 0 || option == null) {
                return ERR_BAD_PARAM;
            }
            int callId = newCallId(option.getRoomId());
            if (callId < 0) {
                return ERR_BAD_STATE;
            }
            calls.put(callId, new CallInfo(toUserId, true, STATE_CALLING, option));
            cameraOn();
            return callId;
        }
    }

    /** Answers a ringing incoming call with this side's options; returns 0 or an error code. */
    public int acceptCall(int callId, ILVCallOption option) {
        synchronized (this) {
            CallInfo call = calls.get(callId);
            if (call == null) {
                return ERR_NO_SUCH_CALL;
            }
            synchronized (call) {
                if (call.state != STATE_INCOMING) {
                    return ERR_BAD_STATE;
                }
                call.option = option;
                call.state = STATE_CONNECTED;
            }
            cameraOn();
            return 0;
        }
    }

    /** Ends a call in any state but ended; the camera goes off with the last live call. */
    public int endCall(int callId) {
        synchronized (this) {
            CallInfo call = calls.get(callId);
            if (call == null) {
                return ERR_NO_SUCH_CALL;
            }
            synchronized (call) {
                if (!call.isLive()) {
                    return ERR_BAD_STATE;
                }
                // Only this side's state changes here: nothing reaches the far end. In Tencent's
                // SDK, ending a call hangs it up for the other side as well.
                call.state = STATE_ENDED;
            }
            if (liveCalls() == 0) {
                cameraOff();
            }
            return 0;
        }
    }

    /** Releases what the calls hold when their screen goes: every live call ends, the camera goes off. */
    public void onDestory() {
        synchronized (this) {
            for (CallInfo call : calls.values()) {
                synchronized (call) {
                    call.state = STATE_ENDED;
                }
            }
            cameraOff();
        }
    }

    /** The call with this id, or null. */
    public synchronized CallInfo getCall(int callId) {
        return calls.get(callId);
    }

    // ---- the far end ----

    /**
     * The far end fromUserId calls the logged-in user with its own options (callTips and
     * customParam travel with the call; its room id, when set, becomes the call id). The call
     * rings here (STATE_INCOMING) and the incoming listeners are told. Returns the call id or a
     * negative error code.
     */
    public int farEndCall(String fromUserId, ILVCallOption callerOption) {
        final int callId;
        final List<ILVIncomingListener> listeners;
        final ILVIncomingNotification notification;
        final int callType;
        synchronized (this) {
            if (ILiveSDK.getInstance().getMyUserId() == null) {
                return ERR_NOT_LOGGED_IN;
            }
            if (fromUserId == null || fromUserId.length() == 0 || callerOption == null) {
                return ERR_BAD_PARAM;
            }
            callId = newCallId(callerOption.getRoomId());
            if (callId < 0) {
                return ERR_BAD_STATE;
            }
            calls.put(callId, new CallInfo(fromUserId, false, STATE_INCOMING, null));
            listeners = new ArrayList<>(incomingListeners);
            notification = new ILVIncomingNotification(fromUserId, callerOption.getCallTips(), callerOption.getCustomParam());
            callType = callerOption.getCallType();
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                for (ILVIncomingListener listener : listeners) {
                    listener.onNewIncomingCall(callId, callType, notification);
                }
            }
        });
        return callId;
    }

    /**
     * The far end of a running call turns its camera on or off. An outgoing call still ringing
     * counts as answered from then on. Returns false when the call is not running (unknown,
     * ringing here or ended).
     */
    public boolean farEndCamera(int callId, final boolean enable) {
        return farEndMedia(callId, true, enable);
    }

    /** As farEndCamera, for the far end's microphone. */
    public boolean farEndMic(int callId, final boolean enable) {
        return farEndMedia(callId, false, enable);
    }

    private boolean farEndMedia(int callId, final boolean camera, final boolean enable) {
        final ILVBCallMemberListener listener;
        final String peerId;
        synchronized (this) {
            CallInfo call = calls.get(callId);
            if (call == null) {
                return false;
            }
            synchronized (call) {
                if (call.state != STATE_CALLING && call.state != STATE_CONNECTED) {
                    return false;
                }
                call.state = STATE_CONNECTED;
                listener = call.option == null ? null : call.option.getMemberListener();
            }
            peerId = call.peerId;
        }
        if (listener != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (camera) {
                        listener.onCameraEvent(peerId, enable);
                    } else {
                        listener.onMicEvent(peerId, enable);
                    }
                }
            });
        }
        return true;
    }

    // ---- helpers ----

    /** roomId when it is set and no live call uses it (-1 if one does), else an unused id. */
    private int newCallId(int roomId) {
        if (roomId > 0) {
            CallInfo old = calls.get(roomId);
            return old != null && old.isLive() ? -1 : roomId;
        }
        while (calls.containsKey(nextCallId)) {
            nextCallId++;
        }
        return nextCallId++;
    }

    private int liveCalls() {
        int n = 0;
        for (CallInfo call : calls.values()) {
            if (call.isLive()) {
                n++;
            }
        }
        return n;
    }

    private void cameraOn() {
        if (avContext != null && avContext.getVideoCtrl().getCamera() == null) {
            avContext.getVideoCtrl().enableCamera(AVVideoCtrl.FRONT_CAMERA, true);
        }
    }

    private void cameraOff() {
        if (avContext != null) {
            avContext.getVideoCtrl().enableCamera(AVVideoCtrl.FRONT_CAMERA, false);
        }
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
