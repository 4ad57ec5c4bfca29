package com.gartalin.libs;

/**
 * Stand-in for the box maker's protection library. The real check can't be had here, so this one
 * always refuses: verify() is false unless a test's own call to setVerified(true) lets that test
 * begin behind the check. Nothing in the app, its start or its settings calls setVerified.
 */
public class Protect {
	private static boolean verified = false;

	public static boolean verify() {
		return verified;
	}

	/** For tests only. */
	public static void setVerified(boolean value) {
		verified = value;
	}
}
