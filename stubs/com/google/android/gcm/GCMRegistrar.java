// Stand-in for Google's GCM client (no registry serves it). register stands in for Google's
// push server: it assigns a new registration id and stores it.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PROPERTY_REG_ID = "regId";

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Ignores senderIds and stores the id at once; Google's client awaits the server's answer.
	 */
	public static void register(Context context, String... senderIds) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
