package com.tencent.callsdk;

/**
 * Stand-in for Tencent's call SDK incoming-call listener (com.tencent.callsdk.ILVIncomingListener),
 * which no registry serves: told on the main thread of a call coming in for the logged-in user.
 */
public interface ILVIncomingListener {
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
