/*
 * Base class for reading org.json data into models. Subclasses map one JSONObject to a model, and
 * getList applies that mapping to each element of an array.
 */
package com.obvalia.pcsa.network.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericParser<MODEL> {

	public abstract MODEL getObject(JSONObject item) throws JSONException;

	public abstract JSONObject getJSONObject(MODEL item);

	/**
	 * Keeps the array's order, and an empty array gives an empty list. A non-object element or a
	 * failing getObject throws JSONException, and no partial list is returned.
	 */
	public List<MODEL> getList(JSONArray array) throws JSONException {
		List<MODEL> settingsList = new ArrayList<MODEL>();
		for (int i = 0; i < array.length(); i++) {
			settingsList.add(getObject(array.getJSONObject(i)));
		}
		return settingsList;
	}
}
