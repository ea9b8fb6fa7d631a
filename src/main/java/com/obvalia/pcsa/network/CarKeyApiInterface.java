/*
 * Declares the five server operations shared by a single-server client and the failover wrapper,
 * so callers can hold either one; every call may throw IOException or JSONException.
 */
package com.obvalia.pcsa.network;

import com.obvalia.pcsa.network.models.CheatAttempt;

import java.io.IOException;

import org.json.JSONException;

public interface CarKeyApiInterface {
	
	public String getUserConfiguration(String phoneNumber)
			throws IOException, JSONException;

	public int requestExemption(String phoneNumber, String reasone)
			throws IOException, JSONException;

	public boolean sendMessage(String phoneNumber, String messagePhone,
			String message) throws JSONException, IOException;

	public boolean sendCheatAttempt(CheatAttempt cheatAttempt)
			throws JSONException, IOException;

	public boolean registerGCMId(String phoneNumber, String gcmId)
			throws IOException, JSONException;
}
