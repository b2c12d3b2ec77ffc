/*
 * Reads the JSON string saved under "location_info" in the "preference_file_config" preferences
 * once, at construction, and answers the country from it. It falls back to MemoryUtils' default
 * country when StringUtil reports the country empty.
 */
package com.gallabex.android.boost.ads.internal.bean;

import android.content.Context;

import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.MemoryUtils;
import com.gallabex.android.boost.common.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationInfoBean implements Serializable {

	private JSONObject jsonData;
	
	public LocationInfoBean(Context context) {
		String temp = (String) AppUtils.getPreference(
				context.getApplicationContext(),
				"preference_file_config", "location_info", String.class, "");
		
		if(temp != null && temp.length() > 0){
			JSONObject json = null;
			
			try {
				json = new JSONObject(temp);
			} catch (Exception e) {
				// Unparseable JSON leaves jsonData null, so getCountry returns its placeholder.
				json = null;
			}
			
			jsonData = json;
		}
	}

	public String getCountryOrDefault(){
		String country = getCountry();
		
		if(StringUtil.isEmpty(country)){
			country = MemoryUtils.getDefaultCountry();
		}
		
		return country;
	}
	
	public String getCountry() {

		// Returned when there is no data or no "country" key; this is the text "null", not a null
		// reference.
		String ret = "null";

		try {
			if (jsonData != null && jsonData.has("country")) {
				ret = jsonData.getString("country");
			}
		} catch (Exception e) {
		}

		return ret;
	}

}
