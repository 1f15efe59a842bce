/*
 * Describes a repeating payment as a unit and a count. It is serializable so that it can travel as
 * an Intent extra.
 */
package com.elnerio.android.lib.model;

import java.io.Serializable;

/**
 * A subscription: the payment repeats every interval units, which also sets when the
 * subscription ends. The host app passes it as the ZOOZ_SUBSCRIPTION extra.
 */
public final class Recurrence implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The units an interval is counted in. */
	public enum Unit {
		second, minute, hour, day, week, month, year
	}

	private final Unit unit;
	private final int interval;

	public Recurrence(Unit unit, int interval) {
		this.unit = unit;
		// The interval is stored as given, so month with 3 means the payment repeats every three
		// months.
		this.interval = interval;
	}

	public Unit getUnit() {
		return unit;
	}

	public int getInterval() {
		return interval;
	}
}
