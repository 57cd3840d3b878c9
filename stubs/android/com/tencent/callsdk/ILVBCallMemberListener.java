package com.tencent.callsdk;

/**
 * Stand-in for Tencent's call SDK member listener (com.tencent.callsdk.ILVBCallMemberListener),
 * which no registry serves: told, on the main thread, when the other side of a call turns its
 * camera or microphone on or off. id is the other side's identity.
 */
public interface ILVBCallMemberListener {
    void onCameraEvent(String id, boolean bEnable);

    void onMicEvent(String id, boolean bEnable);
}
