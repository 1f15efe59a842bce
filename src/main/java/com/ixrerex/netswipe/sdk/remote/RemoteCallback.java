/*
 * Callbacks through which RemoteManager and its tasks report results. The first five are chosen by
 * handleError from the failure and the network state; the rest carry scan outcomes from
 * OcrScanTask.
 */
package com.ixrerex.netswipe.sdk.remote;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.BackofficeResult;

public interface RemoteCallback
{

    public abstract void onOffline();

    public abstract void onTimeout();

    public abstract void onConnectionRefused();

    public abstract void onBadCredentials();

    public abstract void onServerError();

    public abstract void onPollProgress(int nrOfProgressEvents, BackofficeResult result, NetswipeCardInformation netswipeCardInformation, String requestReference, boolean hasExpiryDetails);

    public abstract void onOcrSuccess(NetswipeCardInformation netswipeCardInformation, String requestRef, boolean hasExpiryDetails);

    /**
     * Called once per scan response, before its OCR status is checked.
     */
    public abstract void onRequestReference(String requestReference);

    public abstract void onEmptyStatus();
}
