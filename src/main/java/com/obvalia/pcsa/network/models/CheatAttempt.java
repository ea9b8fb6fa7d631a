/*
 * Serializable record of one flagged event, built with its event name and then filled through
 * setters with the user's phone, a serial, a phone number, a time and an optional location. The
 * event name is fixed at construction, because there is no setter for it, and isLocationSet
 * reports whether both coordinates have moved off the unset marker.
 */
package com.obvalia.pcsa.network.models;

import java.io.Serializable;

public class CheatAttempt implements Serializable {
		
	/**
	 * Keeping this identifier unchanged lets instances serialized earlier still be read after
	 * compatible edits to the class.
	 */
	private static final long serialVersionUID = 2380953477110951868L;
	private String mUserPhone;
	private String mSerial;
	private String mPhoneNumber;
	private long mTime;
	/**
	 * Coordinates start at UNSET_LOCATION_COORDINATE, Double.MIN_VALUE, which is the smallest
	 * positive double, not a negative one. A real 0.0 reading therefore counts as set.
	 */
	private double mLatitude = UNSET_LOCATION_COORDINATE;
	private double mLongitude = UNSET_LOCATION_COORDINATE;
	private String mEvent;
	
	/**
	 * These are the event names meant for the constructor, but the constructor takes any string,
	 * so nothing limits mEvent to these two.
	 */
	public static final String EVENT_CHEAT_REMOVAL = "cheatRemoval"; 
	public static final String EVENT_CHEAT_911 = "cheat911";
	public static final double UNSET_LOCATION_COORDINATE = Double.MIN_VALUE;
	
	public CheatAttempt(String pEvent) {		
		super();
		this.mEvent = pEvent;
	}
	
	public String getUserPhone() {
		return mUserPhone;
	}

	public void setUserPhone(String mUserPhone) {
		this.mUserPhone = mUserPhone;
	}

	public String getSerial() {
		return mSerial;
	}

	public void setSerial(String mSerial) {
		this.mSerial = mSerial;
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long mTime) {
		this.mTime = mTime;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public boolean isLocationSet() {
		// Both coordinates must differ from the marker, so a latitude set to 0.0 with the
		// longitude never set still yields false.
		if(mLatitude != UNSET_LOCATION_COORDINATE && mLongitude != UNSET_LOCATION_COORDINATE){
			return true;
		} else {
			return false;
		}
	}
	
	public String getEvent() {
		return mEvent;
	}

	@Override
	public String toString() {
		// Prints only the phone number, time and coordinates, leaving out the event, serial and
		// user phone.
		return "CheatAttempt [mPhoneNumber=" + mPhoneNumber + ", mTime="
				+ mTime + ", mLatitude=" + mLatitude + ", mLongitude="
				+ mLongitude + "]";
	}
}
