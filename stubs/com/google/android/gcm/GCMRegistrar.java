// Plain stand-in for the GCM client library (com.google.android.gcm), not the library itself:
// no push service is reached; register() stores a local registration id at once.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		String senders = TextUtils.join(",", senderIds);
		prefs(context).edit()
				.putString("senderIds", senders)
				.putString("regId", "standin:" + senders)
				.commit();
	}

	// The stored id, or "" before register().
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
