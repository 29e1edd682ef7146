// Stand-in for the Umeng push SDK's agent: keeps the enable state and added and removed aliases in memory, sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushAgent {

	private static PushAgent instance;

	public volatile boolean enabled;
	public volatile int appStarts;
	/** "alias/type" pairs passed to addAlias and removeAlias. */
	public final List<String> addedAliases = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> removedAliases = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
		appStarts++;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean addAlias(String alias, String type) throws k.e, JSONException {
		addedAliases.add(alias + "/" + type);
		return true;
	}

	public boolean removeAlias(String alias, String type) throws k.e, JSONException {
		removedAliases.add(alias + "/" + type);
		return true;
	}
}
