/*
 * The remote call chain moves through these steps in their declared order. Each call has a pending
 * and a finished step, and the OCR upload adds a polling step between those two.
 */
package com.ixrerex.netswipe.sdk.enums;

/**
 * The step RemoteManager's call chain (load balancer, login, OCR upload and poll) has reached.
 */
public enum ConnectionState {
    DISCONNECTED,
    LOAD_BALANCER_CALL_PENDING,
    LOAD_BALANCER_CALL_FINISHED,
    CLIENT_LOGIN_CALL_PENDING,
    CLIENT_LOGIN_CALL_FINISHED,
    INITIATE_OCR_SCAN_CALL_PENDING,
    INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING,
    INITIATE_OCR_SCAN_CALL_FINISHED
}
