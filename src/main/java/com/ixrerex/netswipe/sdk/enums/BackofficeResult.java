/*
 * Five plain outcome constants that carry no data or behaviour of their own.
 */
package com.ixrerex.netswipe.sdk.enums;

/**
 * The back office's answer to a poll for an uploaded card image.
 */
public enum BackofficeResult {
    OK, PENDING, TIMEOUT, NOT_READABLE, UNKNOWN
}
