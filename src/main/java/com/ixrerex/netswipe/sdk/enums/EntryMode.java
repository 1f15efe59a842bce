/*
 * The scan session moves through these plain constants; none of them carries any data or
 * behaviour.
 */
package com.ixrerex.netswipe.sdk.enums;

/**
 * The step of a scan session: not started, scanning, a scanned card on the details screen, or a
 * card keyed in by hand.
 */
public enum EntryMode {
    NOT_STARTED, NOT_STARTED_STATUS_CHECKED, SCANNING, ENTER_CARD_DETAILS_SCANNED, ENTER_CARD_DETAILS_MANUALLY
}
