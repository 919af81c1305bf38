/*
 * Callbacks from the SDK, registered with SdkApi.setListener. An answer that arrives off the main
 * thread has to be moved there, for example with ThreadUtils.post, before it touches Android
 * views.
 */
package com.mivinex.sdk;

/**
 * The SDK's answers to the game. They may come on any thread.
 */
public interface SdkListener {
    void onReady();

    void onStatus(SdkStatus status);

    void onPayResult(int code, String message);

    void onAdFinished();

    void onDialogVisible(boolean visible);

    void onCoinsChanged();

    void onAdRewarded(int slotId, boolean rewarded);

    void onCashUpdate(long cash);

    void onCoinChanged(long total);

    /** The server time in milliseconds, 0 when the request failed. */
    void onServerTime(long time);
}
