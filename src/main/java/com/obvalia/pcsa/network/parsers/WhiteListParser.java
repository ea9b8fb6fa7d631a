/*
 * Reads one whitelist entry into a WhiteNumber from its phone and title keys. Both keys are
 * required, so a missing one throws JSONException and getList gives up on the whole whitelist.
 */
package com.obvalia.pcsa.network.parsers;

import com.obvalia.pcsa.network.models.WhiteNumber;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListParser extends GenericParser<WhiteNumber> {

	public WhiteNumber getObject(JSONObject jsonObject) throws JSONException {
		WhiteNumber whiteNumber = new WhiteNumber();
		whiteNumber.setPhoneNumber(jsonObject.getString("phone"));
		whiteNumber.setTitle(jsonObject.getString("title"));
		return whiteNumber;
	}

	public JSONObject getJSONObject(WhiteNumber item) {
		throw new UnsupportedOperationException();
	}
}
