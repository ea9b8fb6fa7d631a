/*
 * A plain mutable holder with no validation: either field may be null, and toString prints both
 * for logging.
 */
package com.obvalia.pcsa.network.models;

/**
 * One white list entry: a number that may be called while blocked, and its title.
 */
public class WhiteNumber {

	/**
	 * Stored exactly as given, so formatting such as dashes is kept.
	 */
	private String mPhoneNumber;
	private String mTitle;
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	@Override
	public String toString() {
		return "WhiteNumber [mPhoneNumber=" + mPhoneNumber + ", mTitle=" + mTitle + "]";
	}

}
