/*
 * Sends each server call through an ordered list of server clients, primary first, and returns the
 * first answer reached without an IOException. Each public method walks a fresh iterator over the
 * shared list and stops at the first success. On a failure it asks throwIfLast whether to end the
 * walk or to log the failure and go on. JSONException is never caught, so it leaves at once from
 * whichever server raised it.
 */
package com.obvalia.pcsa.network;

import com.obvalia.pcsa.network.models.CheatAttempt;
import com.obvalia.pcsa.utils.LogCell;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class CarKeyApiFailover implements CarKeyApiInterface {

	private static final String LOG_TAG = CarKeyApiFailover.class
			.getSimpleName();

	private CarKeyApiManager mPrimary;
	private List<CarKeyApiManager> mSlaves;

	/**
	 * Gives the order every call walks. It starts as a private empty list but is replaced by the
	 * slaves list when one is given.
	 */
	private List<CarKeyApiManager> mApiManagers = new ArrayList<CarKeyApiManager>();

	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully built
	 * object.
	 */
	private static volatile CarKeyApiFailover instance = null;

	private CarKeyApiFailover(CarKeyApiManager primary,
                              List<CarKeyApiManager> slaves) {
		this.mPrimary = primary;
		this.mSlaves = slaves;

		if (mSlaves != null) {
			// The caller's list object is used as is, so inserting the primary below also adds it
			// to the list the caller holds.
			mApiManagers = mSlaves;
		}
		mApiManagers.add(0, mPrimary);
	}

	public static CarKeyApiFailover getInstance(CarKeyApiManager primary,
                                                List<CarKeyApiManager> slaves) {
		// Only the first call's arguments take effect; later calls get the same instance whatever
		// servers they pass.
		if (instance == null) {
			synchronized (CarKeyApiFailover.class) {
				if (instance == null) {
					instance = new CarKeyApiFailover(primary, slaves);
				}
			}
		}
		return instance;
	}
	
	/**
	 * The last server's failure other than an unknown host reaches the caller; otherwise the next
	 * server is tried.
	 */
	private static void throwIfLast(Iterator<CarKeyApiManager> iter, IOException e) throws IOException {
		// Example with two servers: a timeout from the primary is logged and the second server is
		// tried. A timeout from the second is rethrown, while an UnknownHostException from it
		// falls through and the caller gets the method's default value.
		if (!iter.hasNext() && !(e instanceof UnknownHostException)) {
			throw e;
		}
	}

	@Override
	public String getUserConfiguration(String phoneNumber) throws IOException,
			JSONException {
		// Still empty if every server fails with UnknownHostException, which CarKeyApiManager also
		// throws for any non-200 reply.
		String response = "";
		
		Iterator<CarKeyApiManager> iter = mApiManagers.iterator();
		while (iter.hasNext()) {
			CarKeyApiManager apiManager = iter.next();
			try {
				response = apiManager.getUserConfiguration(phoneNumber);
				break;
			} catch (IOException e) {
				// Checked before logging, so a failure rethrown from the last server is not logged
				// here.
				throwIfLast(iter, e);
				LogCell.e(LOG_TAG, "API Server is unreachable "
						+ apiManager.getHost(), e);
			}
		}

		return response;
	}

	@Override
	public int requestExemption(String phoneNumber, String reasone)
			throws IOException, JSONException {
		// Returned when all servers fail with UnknownHostException, the same value
		// CarKeyApiManager gives for an unrecognised reply.
		int response = -1;
		
		Iterator<CarKeyApiManager> iter = mApiManagers.iterator();
		while (iter.hasNext()) {
			CarKeyApiManager apiManager = iter.next();
			try {
				response = apiManager.requestExemption(phoneNumber, reasone);
				break;
			} catch (IOException e) {
				throwIfLast(iter, e);
				LogCell.e(LOG_TAG, "API Server is unreachable "
						+ apiManager.getHost(), e);
			}
		}

		return response;
	}

	@Override
	public boolean sendMessage(String phoneNumber, String messagePhone,
			String message) throws JSONException, IOException {
		boolean response = false;
		
		Iterator<CarKeyApiManager> iter = mApiManagers.iterator();
		while (iter.hasNext()) {
			CarKeyApiManager apiManager = iter.next();
			try {
				response = apiManager.sendMessage(phoneNumber, messagePhone, message);
				break;
			} catch (IOException e) {
				throwIfLast(iter, e);
				LogCell.e(LOG_TAG, "API Server is unreachable "
						+ apiManager.getHost(), e);
			}
		}

		return response;
	}

	@Override
	public boolean sendCheatAttempt(CheatAttempt cheatAttempt)
			throws JSONException, IOException {
		boolean response = false;
		
		Iterator<CarKeyApiManager> iter = mApiManagers.iterator();
		while (iter.hasNext()) {
			CarKeyApiManager apiManager = iter.next();
			try {
				response = apiManager.sendCheatAttempt(cheatAttempt);
				break;
			} catch (IOException e) {
				throwIfLast(iter, e);
				LogCell.e(LOG_TAG, "API Server is unreachable "
						+ apiManager.getHost(), e);
			}
		}

		return response;
	}

	@Override
	public boolean registerGCMId(String phoneNumber, String gcmId)
			throws IOException, JSONException {
		boolean response = false;
		
		Iterator<CarKeyApiManager> iter = mApiManagers.iterator();
		while (iter.hasNext()) {
			CarKeyApiManager apiManager = iter.next();
			try {
				response = apiManager.registerGCMId(phoneNumber, gcmId);
				break;
			} catch (IOException e) {
				throwIfLast(iter, e);
				LogCell.e(LOG_TAG, "API Server is unreachable "
						+ apiManager.getHost(), e);
			}
		}

		return response;
	}
}
