package com.zoho.desk.asap.asap_tickets.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Values kept in memory for the current session, one map per process.
 */
public final class SessionCache extends HashMap<String, Object> {

	private static SessionCache instance;

	private SessionCache() {
	}

	/**
	 * The context is not used. All callers share one map, so clearing it empties it for everyone.
	 */
	public static SessionCache getInstance(Context context) {
		if (instance == null) {
			instance = new SessionCache();
		}
		return instance;
	}
}
