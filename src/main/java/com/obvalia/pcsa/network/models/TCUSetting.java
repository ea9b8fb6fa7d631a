/*
 * Mutable holder for one unit's settings: its serial and whether calls and messages are blocked.
 * TCUParser fills one per entry of the units array, and toString prints all three fields.
 */
package com.obvalia.pcsa.network.models;

public class TCUSetting {

	private String mSerial;
	private boolean mBlockCals;
	private boolean mBlockMessage;
	public String getSerial() {
		return mSerial;
	}
	public void setSerial(String mSerial) {
		this.mSerial = mSerial;
	}
	public boolean isBlockCals() {
		return mBlockCals;
	}
	public void setBlockCals(boolean mBlockCals) {
		this.mBlockCals = mBlockCals;
	}
	public boolean isBlockMessage() {
		return mBlockMessage;
	}
	public void setBlockMessage(boolean mBlockMessage) {
		this.mBlockMessage = mBlockMessage;
	}
	@Override
	public String toString() {
		return "TCUSetting [mSerial=" + mSerial + ", mBlockCals=" + mBlockCals
				+ ", mBlockMessage=" + mBlockMessage + "]";
	}
		
}
