// Stand-in for the SDK's API core, which can't be had here: init(Context) starts it, and its
// PrefUtil keeps the department id in the app's SharedPreferences.
package com.zoho.desk.asap.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class ZohoDeskAPIImpl {

	private static ZohoDeskAPIImpl instance;
	private final PrefUtil prefUtil;

	private ZohoDeskAPIImpl(Context context) {
		prefUtil = new PrefUtil(context.getSharedPreferences("ZohoDeskPortalSDK", Context.MODE_PRIVATE));
	}

	public static void init(Context context) {
		instance = new ZohoDeskAPIImpl(context.getApplicationContext());
	}

	public static ZohoDeskAPIImpl getInstance() {
		return instance;
	}

	public PrefUtil getPrefUtil() {
		return prefUtil;
	}

	public static final class PrefUtil {
		private final SharedPreferences preferences;

		PrefUtil(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		public String getDepartmentId() {
			return preferences.getString("departmentId", null);
		}

		public void setDepartmentId(String departmentId) {
			preferences.edit().putString("departmentId", departmentId).apply();
		}
	}
}
