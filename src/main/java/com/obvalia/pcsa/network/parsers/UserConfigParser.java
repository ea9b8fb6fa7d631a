/*
 * Builds a UserConfiguration from one JSON object, using TCUParser for the units array and
 * WhiteListParser for the optional whitelist.
 */
package com.obvalia.pcsa.network.parsers;

import com.obvalia.pcsa.network.models.UserConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigParser extends GenericParser<UserConfiguration> {
	
	public UserConfiguration getObject(JSONObject jsonObject) throws JSONException {
	    UserConfiguration userConfiguration = new UserConfiguration();
		
	    // allow_pcsa_removal, cheat_removal and units are required and throw JSONException when
	    // absent, while the opt calls below fall back to false.
	    userConfiguration.setAllowRemoval(jsonObject.getBoolean("allow_pcsa_removal"));
	    userConfiguration.setSendCheatRemoval(jsonObject.getBoolean("cheat_removal"));
	    userConfiguration.setAllowHandsetCalls(jsonObject.optBoolean("allow_headset_calls"));
	    userConfiguration.setAllowNavigetion(jsonObject.optBoolean("allow_navigation"));
	    userConfiguration.setAllowRequestExemption(jsonObject.optBoolean("allow_request_exemption"));

	    userConfiguration.setAutoreplyEnabled(jsonObject.optBoolean("autoreply_enabled"));
	    // The null fallback keeps an absent key as null instead of an empty string.
	    userConfiguration.setParentalPhone(jsonObject.optString("parental_phone", null));
	    userConfiguration.setAutoreplyMessage(jsonObject.optString("autoreply_message", null));
	    
	    userConfiguration.setTcuSettingsList(new TCUParser().getList(jsonObject.getJSONArray("units")));

    	// When whitelist is missing the setter is skipped and the instance keeps its empty list.
    	// For example, {"allow_pcsa_removal":true,"cheat_removal":false,"units":[]} yields removal
    	// allowed, every other flag off, both strings null and two empty lists.
    	final JSONArray whiteListJA = jsonObject.optJSONArray("whitelist");
    	
    	if( whiteListJA != null ) {
    		userConfiguration.setWhiteListNumbers(new WhiteListParser().getList(whiteListJA));
    	}
    	
		return userConfiguration;
	}

	public JSONObject getJSONObject(UserConfiguration item) {
		throw new UnsupportedOperationException();
	}

}
