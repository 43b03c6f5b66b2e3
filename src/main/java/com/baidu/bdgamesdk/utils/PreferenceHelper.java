/*
 * Reads an int from the app's default shared preferences, giving defValue when the key is absent.
 */
package com.baidu.bdgamesdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceHelper {
	public static int getIntValue(Context mContext, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key, defValue);
	}
}
