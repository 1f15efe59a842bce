/*
 * A one-method callback; the implementer decides what happens once the pie finishes.
 */
package com.ixrerex.netswipe.sdk.ui;

/**
 * Told by a PieButton when its progress pie has run to the end.
 */
public interface CardDetailsListener {
    void progressPieButtonFinished();
}
