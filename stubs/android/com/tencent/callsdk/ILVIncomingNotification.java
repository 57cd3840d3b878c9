package com.tencent.callsdk;

/**
 * Stand-in for Tencent's call SDK incoming-call notification (com.tencent.callsdk.ILVIncomingNotification),
 * which no registry serves: who calls, and the tips and custom parameter the caller's options carry.
 */
public class ILVIncomingNotification {
    private final String sponsorId;
    private final String callTips;
    private final String customParam;

    public ILVIncomingNotification(String sponsorId, String callTips, String customParam) {
        this.sponsorId = sponsorId;
        this.callTips = callTips;
        this.customParam = customParam;
    }

    /** The caller's identity. */
    public String getSponsorId() {
        return sponsorId;
    }

    public String getCallTips() {
        return callTips;
    }

    public String getCustomParam() {
        return customParam;
    }
}
