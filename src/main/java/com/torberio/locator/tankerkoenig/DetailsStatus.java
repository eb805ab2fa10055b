/*
 * Holds the verdict getOpeningStatus builds for one station: a display text, empty until set, and
 * an open flag that stays false unless a branch sets it.
 */
package com.torberio.locator.tankerkoenig;

public class DetailsStatus {
	boolean open;
	private String text;
	/**
	 * Set once by the constructor to the TankerDetailsOverrides that created this status.
	 */
	final TankerDetailsOverrides owner;
	
	public DetailsStatus(TankerDetailsOverrides owner) {
		this.owner = owner;
		this.text = "";
		this.open = false;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
	
	public boolean isOpen() {
		return this.open;
	}
	
	
}
