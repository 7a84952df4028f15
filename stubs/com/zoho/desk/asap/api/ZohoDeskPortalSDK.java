// Stand-in for the SDK's API core, which can't be had here: only what this module calls.
package com.zoho.desk.asap.api;

import android.util.Log;

public final class ZohoDeskPortalSDK {

	public static final class Logger {
		public static void checkAndLogMessage(String message) {
			Log.i("ZohoDeskPortalSDK", message);
		}
	}
}
