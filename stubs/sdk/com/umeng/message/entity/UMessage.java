// Stand-in for the Umeng push SDK's message: holds the JSON body it was made from.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

	public final JSONObject raw;

	public UMessage(JSONObject raw) {
		this.raw = raw;
	}
}
