/*
 * Reads one units entry into a TCUSetting. The serial, block_calls and block_messages keys are all
 * required, so a missing key throws JSONException and aborts the whole list in getList.
 */
package com.obvalia.pcsa.network.parsers;

import com.obvalia.pcsa.network.models.TCUSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class TCUParser extends GenericParser<TCUSetting> {
	
	public TCUSetting getObject(JSONObject jsonObject) throws JSONException {
		TCUSetting tcuSetting = new TCUSetting();
		tcuSetting.setSerial(jsonObject.getString("serial"));
		tcuSetting.setBlockCals(jsonObject.getBoolean("block_calls"));
		tcuSetting.setBlockMessage(jsonObject.getBoolean("block_messages"));
		return tcuSetting;
	}

	public JSONObject getJSONObject(TCUSetting item) {
		// Only the JSON-to-model direction is supported, so any call here throws.
		throw new UnsupportedOperationException();
	}
}
