/*
 * Mutable settings snapshot that UserConfigParser fills from a JSON object. Every getter and
 * setter, and also copy and toString, first writes a debug line through LogCell prefixed with TAG,
 * so even reading a flag produces log output. copy builds a new instance through the setters,
 * copying the scalar fields by value but sharing the two list objects with the original.
 */
package com.obvalia.pcsa.network.models;

import com.obvalia.pcsa.utils.LogCell;

import java.util.ArrayList;
import java.util.List;

public class UserConfiguration {
	
	/**
	 * Prefix put before each log message so the lines can be traced to this class.
	 */
	private final String TAG = "UserConfiguration";

	/**
	 * These are the defaults when an instance is built directly: removal is allowed, every other
	 * flag is off and both strings are null.
	 */
	private boolean mAllowRemoval = true;
	private boolean mAllowNavigetion = false;
	private boolean mAutoreplyEnabled = false;
	private String mAutoreplyMessage;
	private String mParentalPhone;
	private boolean mAllowHandsetCalls = false;
	private boolean mAllowRequestExemption = false;
	private boolean mSendCheatRemoval = false;

	/**
	 * The lists start empty rather than null, so a configuration parsed without a whitelist still
	 * returns an empty list from getWhiteListNumbers.
	 */
	private List<TCUSetting> mTCUSettingsList = new ArrayList<TCUSetting>();
	private List<WhiteNumber> mWhiteListNumbers = new ArrayList<WhiteNumber>();
	
	public UserConfiguration() {
		
	}

	public String getParentalPhone() {
		LogCell.DebugMessage(TAG + " getParentalPhone=" + mParentalPhone);
		return mParentalPhone;
	}

	public void setParentalPhone(String pPhone) {
		LogCell.DebugMessage(TAG + " setParentalPhone=" + pPhone);
		this.mParentalPhone = pPhone;
	}
	
	public boolean isAllowHandsetCalls() {
		LogCell.DebugMessage(TAG + " isAllowHandsetCalls=" + mAllowHandsetCalls);
		return mAllowHandsetCalls;
	}

	public void setAllowHandsetCalls(boolean mAllowHandsetCalls) {
		LogCell.DebugMessage(TAG + " setAllowHandsetCalls=" + mAllowHandsetCalls);
		this.mAllowHandsetCalls = mAllowHandsetCalls;
	}
	
	public boolean isAllowRequestExemption() {
		LogCell.DebugMessage(TAG + " isAllowRequestExemption=" + mAllowRequestExemption);
		return mAllowRequestExemption;
	}

	public void setAllowRequestExemption(boolean mAllowRequestExemption) {
		LogCell.DebugMessage(TAG + " setAllowRequestExemption=" + mAllowRequestExemption);
		this.mAllowRequestExemption = mAllowRequestExemption;
	}
	
	public boolean isSendCheatRemoval() {
		LogCell.DebugMessage(TAG + " isSendCheatRemoval=" + mSendCheatRemoval);
		return mSendCheatRemoval;
	}

	public void setSendCheatRemoval(boolean pSendCheatRemoval) {
		LogCell.DebugMessage(TAG + " setSendCheatRemoval=" +  pSendCheatRemoval);
		this.mSendCheatRemoval = pSendCheatRemoval;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries changes this configuration
	 * directly.
	 */
	public List<WhiteNumber> getWhiteListNumbers() {
		LogCell.DebugMessage(TAG + " getWhiteListNumbers");
		return mWhiteListNumbers;
	}

	/**
	 * Stores the given reference as it is, and the log line carries no value, unlike the scalar
	 * setters.
	 */
	public void setWhiteListNumbers(List<WhiteNumber> pWhiteListNumbers) {
		LogCell.DebugMessage(TAG + " setWhiteListNumbers=");
		this.mWhiteListNumbers = pWhiteListNumbers;
	}
	
	public boolean isAllowRemoval() {
		LogCell.DebugMessage(TAG + " isAllowRemoval=" + mAllowRemoval);
		return mAllowRemoval;
	}

	public void setAllowRemoval(boolean mAllowRemoval) {
		LogCell.DebugMessage(TAG + " setAllowRemoval=" + mAllowRemoval );
		this.mAllowRemoval = mAllowRemoval;
	}
	
	/**
	 * Also returns the stored list itself, with the TCUSetting entries in the order of the parsed
	 * units array.
	 */
	public List<TCUSetting> getTcuSettingsList() {
		LogCell.DebugMessage(TAG + " getTcuSettingsList");
		return mTCUSettingsList;
	}

	public void setTcuSettingsList(List<TCUSetting> pTcuSettingsList) {
		LogCell.DebugMessage(TAG + " setTcuSettingsList");
		this.mTCUSettingsList = pTcuSettingsList;
	}

	public boolean isAllowNavigetion() {
		LogCell.DebugMessage(TAG + " isAllowNavigetion=" + mAllowNavigetion);
		return mAllowNavigetion;
	}

	public void setAllowNavigetion(boolean mAllowNavigetion) {
		LogCell.DebugMessage(TAG + " setAllowNavigetion=" + mAllowNavigetion);
		this.mAllowNavigetion = mAllowNavigetion;
	}

	public boolean isAutoreplyEnabled() {
		LogCell.DebugMessage(TAG + " isAutoreplyEnabled=" + mAutoreplyEnabled);
		return mAutoreplyEnabled;
	}

	public void setAutoreplyEnabled(boolean mAutoreplyEnabled) {
		LogCell.DebugMessage(TAG + " setAutoreplyEnabled=" + mAutoreplyEnabled);
		this.mAutoreplyEnabled = mAutoreplyEnabled;
	}

	public String getAutoreplyMessage() {
		LogCell.DebugMessage(TAG + " getAutoreplyMessage=" + mAutoreplyMessage);
		return mAutoreplyMessage;
	}

	public void setAutoreplyMessage(String mAutoreplyMessage) {
		LogCell.DebugMessage(TAG + " setAutoreplyMessage=" + mAutoreplyMessage);
		this.mAutoreplyMessage = mAutoreplyMessage;
	}

	/**
	 * Scalars are copied by value, but the TCU and whitelist lists are passed by reference, so
	 * both instances share them and a change to either list shows in both. Each of the ten setter
	 * calls also logs, so one copy writes eleven debug lines.
	 */
	public UserConfiguration copy() {
		LogCell.DebugMessage(TAG + " copy");
		UserConfiguration userConfig = new UserConfiguration();
		userConfig.setAllowHandsetCalls(mAllowHandsetCalls);
		userConfig.setAllowNavigetion(mAllowNavigetion);
		userConfig.setAllowRemoval(mAllowRemoval);
		userConfig.setAllowRequestExemption(mAllowRequestExemption);
		userConfig.setSendCheatRemoval(mSendCheatRemoval);
		userConfig.setAutoreplyEnabled(mAutoreplyEnabled);
		userConfig.setAutoreplyMessage(mAutoreplyMessage);
		userConfig.setParentalPhone(mParentalPhone);
		userConfig.setTcuSettingsList(mTCUSettingsList);
		userConfig.setWhiteListNumbers(mWhiteListNumbers);
		return userConfig;
	}
	
	@Override
	public String toString() {
		// The nested lists are printed through each element's own toString.
		LogCell.DebugMessage(TAG + " toString");
		return "UserConfiguration [mAllowRemoval=" + mAllowRemoval
				+ ", mAllowNavigetion=" + mAllowNavigetion
				+ ", mAutoreplyEnabled=" + mAutoreplyEnabled
				+ ", mAutoreplyMessage=" + mAutoreplyMessage
				+ ", mParentalPhone=" + mParentalPhone
				+ ", mAllowHandsetCalls=" + mAllowHandsetCalls
				+ ", mAllowRequestExemption=" + mAllowRequestExemption
				+ ", mTCUSettingsList=" + mTCUSettingsList
				+ ", mSendCheatRemoval=" + mSendCheatRemoval
				+ ", mWhiteListNumbers=" + mWhiteListNumbers
				+ "]";
	}
	
	
}
