/*
 * Talks to one API server over HTTP. Each operation builds a signed URL from the host, an optional
 * method segment, the phone number, the current Unix time in seconds and an HMAC-MD5 signature.
 * Operations that send data POST a JSON body. The response body is read into a string, then either
 * parsed or searched for "success". Every request uses a new HttpClient, and any status other than
 * 200 is turned into an UnknownHostException, which the failover wrapper treats as a reason to
 * move to the next server.
 */
package com.obvalia.pcsa.network;

import com.obvalia.pcsa.network.models.CheatAttempt;
import com.obvalia.pcsa.utils.LogCell;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CarKeyApiManager implements CarKeyApiInterface {

	private static final String LOG_TAG = CarKeyApiManager.class.getSimpleName();

	private final int HTTP_STATUS_CODE_SUCCESS = 200;
	/**
	 * Both values are in milliseconds, giving two minutes to connect and two minutes of socket
	 * read silence.
	 */
	private final int HTTP_CONNECTION_TIMEOUT = 120000;
	private final int HTTP_CONNECTION_SOTIMEOUT = 120000;

	/**
	 * URL prefix that every request path is appended to; the failover wrapper also logs it.
	 */
	private final String mHost;
	/**
	 * Read as bytes and used as the HMAC key for every request signature.
	 */
	private final String mKey;

	private static final String METHOD_REGISTER_GCM_ID_URL = "register";
	private static final String METHOD_REQUEST_EXEMPTION = "exemption";
	private static final String METHOD_AUTOREPLY = "autoreply";
	private static final String METHOD_ALERT = "alert";

	public CarKeyApiManager(String host, String key) {
		this.mHost = host;
		this.mKey = key;
	}

	/**
	 * Get user configuration
	 * 
	 * @param phoneNumber
	 *            - User's phone number
	 * @return Json configuration as string
	 * @throws IOException
	 * @throws JSONException
	 */
	@Override
	public String getUserConfiguration(String phoneNumber)
			throws IOException, JSONException, UnknownHostException {
		// Uses the URL form without a method segment: host/phone/time/signature.
		return executeHTTPGETForString(prepareRequestUrl(phoneNumber));
	}

	/**
	 * Send a request for exemption
	 * 
	 * @param phoneNumber
	 *            - User's phone number
	 * @param reasone
	 *            - Free-struct explanation reason of the request
	 * @return 0 - success; Throws JSONException
	 */
	@Override
	public int requestExemption(String phoneNumber, String reasone)
			throws IOException, JSONException, UnknownHostException {
		JSONObject jObject = new JSONObject();
		jObject.put("reason", reasone);
		// Date.getTime() is in milliseconds, so dividing by 1000 sends seconds.
		jObject.put("event_timestamp", new Date().getTime() / 1000L);

		String response = executeHTTPPOSTForString(
				prepareRequestUrl(METHOD_REQUEST_EXEMPTION, phoneNumber),
				jObject.toString());

		// A body that is not a JSON object throws JSONException here, which the failover wrapper
		// does not catch.
		JSONObject responseJSON = new JSONObject(response);
		int result;
		if (responseJSON.has("success")) {
			result = 0;
		} else {
			if (responseJSON.has("error")) {
				// The error value is read as a string and parsed again, so it must hold a JSON
				// object.
				JSONObject errorResponse = new JSONObject(
						responseJSON.getString("error"));
				// Result mapping: a "success" key gives 0, an error object with code 4 gives 1,
				// and every other reply gives -1.
				switch (errorResponse.getInt("code")) {
				case 4:
					return 1;
				}
			}
			result = -1;
		}
		return result;
	}

	/**
	 * Auto reply sending method
	 * 
	 * @param phoneNumber
	 *            - User's phone number
	 * @param messagePhone
	 *            - Phone number to send the message
	 * @param message
	 *            - Message to send
	 * @return True if success, false otherwise
	 * @throws JSONException
	 * @throws IOException
	 */
	@Override
	public boolean sendMessage(String phoneNumber, String messagePhone,
			String message) throws JSONException, IOException,
			UnknownHostException {
		JSONObject jObject = new JSONObject();
		jObject.put("phone_number", messagePhone);
		jObject.put("message", message);

		// Success is a plain substring test on the raw body, not a JSON parse, so any body
		// containing that text counts as true.
		return executeHTTPPOSTForString(
				prepareRequestUrl(METHOD_AUTOREPLY, phoneNumber),
				jObject.toString()).contains("success");
	}

	/**
	 * Send a cheat attempt to the api server
	 * 
	 * @param cheatAttempt
	 * @return True if succeeded, false otherwise
	 * @throws JSONException
	 * @throws IOException
	 */
	@Override
	public boolean sendCheatAttempt(CheatAttempt cheatAttempt)
			throws JSONException, IOException, UnknownHostException {
		JSONObject jObject = new JSONObject();
		jObject.put("event", cheatAttempt.getEvent());
		jObject.put("serial", cheatAttempt.getSerial());
		// Divided by 1000 like the requestExemption timestamp, so the server receives seconds.
		jObject.put("event_timestamp", cheatAttempt.getTime() / 1000L);
		jObject.put("destinationPhone", cheatAttempt.getPhoneNumber());

		// The location goes out as one "latitude/longitude" string and is left out when no
		// location was set.
		if (cheatAttempt.isLocationSet()) {
			jObject.put("location", cheatAttempt.getLatitude() + "/"
					+ cheatAttempt.getLongitude());
		}

		// The URL is built from the user's own phone, while destinationPhone in the body carries
		// the cheat attempt's phone number.
		return executeHTTPPOSTForString(
				prepareRequestUrl(METHOD_ALERT, cheatAttempt.getUserPhone()),
				jObject.toString()).contains("success");
	}

	/**
	 * Register gcm id to the api server
	 * 
	 * @param phoneNumber
	 *            - User's phone number
	 * @param gcmId
	 *            - gcm id
	 * @return True if succeeded, false otherwise
	 * @throws IOException
	 * @throws JSONException
	 */
	@Override
	public boolean registerGCMId(String phoneNumber, String gcmId)
			throws IOException, JSONException {
		JSONObject jObject = new JSONObject();
		jObject.put("registration_id", gcmId);
		return executeHTTPPOSTForString(
				prepareRequestUrl(METHOD_REGISTER_GCM_ID_URL, phoneNumber),
				jObject.toString()).contains("success");
	}
	
	public String getHost() {
		return mHost;
	}

	private String prepareRequestUrl(String method, String phoneNumber) {
		// Time is taken fresh for each request, so the timestamp in the path and the one inside
		// the signature always match.
		String timeStr = String.valueOf((int) (new Date().getTime() / 1000));
		return new StringBuilder(mHost).append("/").append(method).append("/")
				.append(phoneNumber).append("/").append(timeStr).append("/")
				.append(computeSignature(phoneNumber + timeStr, mKey))
				.toString();
	}

	private String prepareRequestUrl(String phoneNumber) {
		String timeStr = String.valueOf((int) (new Date().getTime() / 1000));
		return new StringBuilder(mHost).append("/").append(phoneNumber)
				.append("/").append(timeStr).append("/")
				.append(computeSignature(phoneNumber + timeStr, mKey))
				.toString();
	}

	private String computeSignature(String baseString, String keyString) {
		// getBytes() uses the platform default charset, for both the key here and the signed text
		// below.
		byte[] keyBytes = keyString.getBytes();
		SecretKey secretKey = new SecretKeySpec(keyBytes, "HmacMD5");

		Mac mac;
		try {
			mac = Mac.getInstance("HmacMD5");
			mac.init(secretKey);
		} catch (Exception e) {
			LogCell.e(LOG_TAG, "could not get request signature", e);
			// null reaches the StringBuilder in prepareRequestUrl, which appends it as the text
			// "null" for the last path segment.
			return null;
		}

		byte[] text = baseString.getBytes();

		byte[] hashBytes = mac.doFinal(text);

		// MD5 gives 16 bytes, so the signature is 32 lowercase hex characters.
		return new String(Hex.encodeHex(hashBytes));
	}

	/**
	 * Execute HTTP Get Request and get string in response
	 * 
	 * @param url
	 *            - URL to execute request for
	 * @return - String response
	 * @throws IOException
	 */
	public String executeHTTPGETForString(String url) throws IOException {
		HttpGet request = new HttpGet(url);
		return getStringFromResponse(executeHTTPRequest(request));
	}

	/**
	 * Execute HTTP Post Request and get string in response
	 * 
	 * @param url
	 *            - URL to execute request for
	 * @return - String response
	 * @throws IOException
	 * @throws NoInternetException
	 */
	public String executeHTTPPOSTForString(String url) throws IOException,
			CommunicationManager.NoInternetException {
		// Sends a POST with no body.
		HttpPost request = new HttpPost(url);
		return getStringFromResponse(executeHTTPRequest(request));
	}

	/**
	 * Execute HTTP Post Request and get string in response
	 * 
	 * @param url
	 *            - URL to execute request for
	 * @return - String response
	 * @throws IOException
	 */
	public String executeHTTPPOSTForString(String url, String content)
			throws IOException {
		HttpPost request = new HttpPost(url);
		// The body is encoded as UTF-8, independent of the platform charset.
		request.setEntity(new StringEntity(content, "UTF-8"));
		return getStringFromResponse(executeHTTPRequest(request));
	}

	/**
	 * Execute HTTP Request
	 * 
	 * @param request
	 * @return - HTTP response
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnknownHostException
	 *             - In case the response status is not a success
	 */
	private HttpResponse executeHTTPRequest(HttpRequestBase request)
			throws ClientProtocolException, IOException, UnknownHostException {
		// A new client, with its own timeouts, is built for every request; no connection state is
		// kept between calls.
		HttpClient client = createHTTPClient();

		LogCell.DebugMessage(LOG_TAG, "executing " + request.getMethod()
				+ " : " + request.getURI());
		HttpResponse response = client.execute(request);
		StatusLine statusLine = response.getStatusLine();
		LogCell.DebugMessage(LOG_TAG,
				"response code: " + statusLine.getStatusCode()
						+ "; reason phrase: " + statusLine.getReasonPhrase());
		if (statusLine.getStatusCode() != HTTP_STATUS_CODE_SUCCESS) {
			// The entity is consumed before throwing so the connection is released.
			EntityUtils.consume(response.getEntity());
			// Any non-200 status, including 4xx and 5xx, is reported as an UnknownHostException;
			// the failover wrapper passes over it and swallows it for the last server.
			throw new UnknownHostException();
		}

		return response;
	}

	private String getStringFromResponse(HttpResponse response)
			throws IOException {
		// Reads the whole entity; only 200 responses reach here, because executeHTTPRequest throws
		// for the rest.
		String responseString = streamToString(response.getEntity().getContent());

		LogCell.DebugMessage(LOG_TAG, "response string: " + responseString);

		return responseString;
	}

	private HttpClient createHTTPClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params,
				HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_CONNECTION_SOTIMEOUT);
		return httpClient;
	}

	/**
	 * convert InputStream to String
	 * 
	 * @param is
	 *            - InputStream to convert 
	 * @return string from the stream 
	 */
	public String streamToString(InputStream is) throws IOException {

		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader br = null;

		try {

			br = new BufferedReader(new InputStreamReader(is));

			// Read response until the end
			while ((line = br.readLine()) != null) {
				total.append(line);
			}

		} finally {
			// Runs even when reading fails, so both the stream and the reader are closed on every
			// path.
			safeClose(is);
			safeClose(br);
		}

		return total.toString();
	}

	/**
	 * Accepts null and only prints a close failure, so cleanup in a finally block never replaces
	 * an exception already in flight.
	 */
	private void safeClose(Closeable closable) {
		if (closable == null) {
			return;
		}
		try {
			closable.close();
		} catch (IOException e) {
			System.out.println("Can not close " + closable);
		}
	}
}
