package com.tencent.av.sdk;

/**
 * Stand-in for Tencent's AV SDK context (com.tencent.av.sdk.AVContext), which no registry serves:
 * one per SDK set-up, holding its video control.
 */
public class AVContext {
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
