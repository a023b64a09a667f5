// Stand-in for Firebase's FirebaseInstanceId (the push service can't be reached here).
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The device's push token, made once per process.
 */
public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;

	/**
	 * Firebase's token outlives the process.
	 */
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}
}
