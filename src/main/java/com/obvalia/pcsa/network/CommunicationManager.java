/*
 * Answers whether Wi-Fi or mobile data is connected and forwards every server operation to the
 * failover client held by Container. It is a lazily created process-wide instance, and it keeps
 * only the Context from its first creation. The exemption request first makes sure the phone is
 * registered for GCM, so registration runs before the exemption call.
 */
package com.obvalia.pcsa.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.network.models.CheatAttempt;
import com.obvalia.pcsa.utils.LogCell;

import java.io.IOException;

import org.json.JSONException;

public class CommunicationManager {

	/**
	 * The container is fetched once, when this object is built, and reused for every server call.
	 */
	private final Container mContainer = Container.getInstance();
	
	private static final String LOG_TAG = CommunicationManager.class
			.getSimpleName();

	private final Context mContext;
	
	private static volatile CommunicationManager instance = null;

	private CommunicationManager(Context context) {
		mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the instance built from the first one.
	 */
	public static CommunicationManager getInstance(Context context) {
		if (instance == null) {
			synchronized (CommunicationManager.class) {
				if (instance == null) {
					instance = new CommunicationManager(context);
				}
			}
		}
		return instance;
	}
	
	public boolean isInternetAvailable() {
		// Wi-Fi is checked first; when it is connected, the mobile check is skipped.
		return (isWiFiAvailable() || isMobileInternetAvailable());
	}

	public boolean isWiFiAvailable() {
		try {
			NetworkInfo mWifi;
			ConnectivityManager conManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return (mWifi.isConnected());
		} catch (Exception e) {
			LogCell.LogException(LOG_TAG, e);
		}
		return false;
	}

	public boolean isMobileInternetAvailable() {
		boolean isMobileInternetAvailable = false;
		try {
			ConnectivityManager connectionManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = connectionManager.getAllNetworkInfo();
			for (NetworkInfo networkInfo : netInfo) {

				// Matches the network type name case-insensitively, and the first connected mobile
				// network ends the loop.
				if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
					if (networkInfo.isConnected()) {
						isMobileInternetAvailable = true;
						break;
					}
				}
			}

		} catch (Exception e) {
			LogCell.LogException(LOG_TAG, e);
		}
		return isMobileInternetAvailable;
	}

	/**
	 * Get user configuration
	 * @param phoneNumber - User's phone number
	 * @return Json configuration as string
	 * @throws IOException
	 * @throws NoInternetException
	 * @throws JSONException
	 */
	public String getUserConfiguration(String phoneNumber)
			throws IOException, NoInternetException, JSONException {
		return mContainer.getCarKeyApiFailover().getUserConfiguration(phoneNumber);
	}

	/**
	 * Send a request for exemption
	 * @param phoneNumber - User's phone number
	 * @param reasone - Free-struct explanation reason of the request
	 * @return 0 - success; Throws JSONException
	 * @throws JSONException
	 * @throws NoInternetException
	 * @throws IOException
	 */
	public int requestExemption(String phoneNumber, String reasone)
			throws IOException, NoInternetException, JSONException {
		
		// Runs before the exemption request; an exception from this step means the exemption is
		// never sent.
		mContainer.getGcmHelper().registerForGCMIfNeeded(phoneNumber);
		
		return mContainer.getCarKeyApiFailover().requestExemption(phoneNumber, reasone);
	}

	/**
	 * Auto reply sending method
	 * @param phoneNumber - User's phone number
	 * @param messagePhone - Phone number to send the message
	 * @param message - Message to send
	 * @return True if success, false otherwise
	 * @throws JSONException
	 * @throws IOException
	 * @throws NoInternetException
	 */
	public boolean sendMessage(String phoneNumber, String messagePhone,
			String message) throws JSONException, IOException,
			NoInternetException {
		return mContainer.getCarKeyApiFailover().sendMessage(phoneNumber, messagePhone,
				message);
	}

	/**
	 * Send a cheat attempt to the api server
	 * @param cheatAttempt
	 * @return True if succeeded, false otherwise
	 * @throws JSONException
	 * @throws IOException
	 * @throws NoInternetException
	 */
	public boolean sendCheatAttempt(CheatAttempt cheatAttempt)
			throws JSONException, IOException, NoInternetException {
		return mContainer.getCarKeyApiFailover().sendCheatAttempt(cheatAttempt);
	}

	/**
	 * Register gcm id to the api server
	 * @param phoneNumber - User's phone number
	 * @param gcmId - gcm id
	 * @return True if succeeded, false otherwise
	 * @throws IOException
	 * @throws JSONException
	 * @throws NoInternetException
	 */
	public boolean registerGCMId(String phoneNumber, String gcmId)
			throws IOException, NoInternetException, JSONException {
		return mContainer.getCarKeyApiFailover().registerGCMId(phoneNumber, gcmId);
	}

	/**
	 * Checked exception with no fields; it appears in the throws clauses of the server methods.
	 */
	public static class NoInternetException extends Exception {

		private static final long serialVersionUID = -7206498319247234555L;
	}
}
