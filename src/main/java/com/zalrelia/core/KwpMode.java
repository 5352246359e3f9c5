/*
 * Two link settings: KWP2000S runs at 9600 baud with even parity and KWP framing, and BMW_FAST
 * runs at 115200 baud without parity and with BMW_FAST framing. Each value fixes its label, baud,
 * parity flag and LinkFraming in the constructor and exposes them through getters, and getEntries
 * returns the cached, ordered list.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * A KWP link setting: its label, baud rate, parity and framing.
 */
public enum KwpMode {
	KWP2000S("KWP2000*", 9600, true, LinkFraming.KWP),
	BMW_FAST("BMW-FAST", 115200, false, LinkFraming.BMW_FAST);
	private static final EnumEntries<KwpMode> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<KwpMode> getEntries() { return ENTRIES; }

	KwpMode(String label, int baud, boolean evenParity, LinkFraming framing) {
		this.label = label;
		this.baud = baud;
		this.evenParity = evenParity;
		this.framing = framing;
	}

	/** Shown to the user. */
	private final String label;
	private final int baud;
	private final boolean evenParity;
	private final LinkFraming framing;

	public int getBaud() { return baud; }

	public boolean getEvenParity() { return evenParity; }

	public LinkFraming getFraming() { return framing; }

	public String getLabel() { return label; }
}
