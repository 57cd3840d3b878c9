package com.tencent.callsdk;

/**
 * Stand-in for Tencent's call SDK call options (com.tencent.callsdk.ILVCallOption), which no
 * registry serves: the options of one side of a call, set in a chain, read back by the manager.
 */
public class ILVCallOption {
    private final String hostId;
    private String callTips;
    private String customParam;
    private ILVBCallMemberListener memberListener;
    private int callType;
    private boolean onlineCall;
    private int roomId;

    /** hostId is the identity of the side these options belong to. */
    public ILVCallOption(String hostId) {
        this.hostId = hostId;
    }

    /** Text sent to the other side with the call. */
    public ILVCallOption callTips(String tips) {
        this.callTips = tips;
        return this;
    }

    /** A free parameter sent to the other side with the call. */
    public ILVCallOption customParam(String param) {
        this.customParam = param;
        return this;
    }

    public ILVCallOption setMemberListener(ILVBCallMemberListener listener) {
        this.memberListener = listener;
        return this;
    }

    public ILVCallOption setCallType(int type) {
        this.callType = type;
        return this;
    }

    public ILVCallOption setOnlineCall(boolean online) {
        this.onlineCall = online;
        return this;
    }

    /** The room (and so call id) to use; 0 lets the manager pick one. */
    public ILVCallOption setRoomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public String getCallTips() {
        return callTips;
    }

    public String getCustomParam() {
        return customParam;
    }

    public ILVBCallMemberListener getMemberListener() {
        return memberListener;
    }

    public int getCallType() {
        return callType;
    }

    public int getRoomId() {
        return roomId;
    }
}
