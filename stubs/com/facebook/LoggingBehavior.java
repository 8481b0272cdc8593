/*
 * Stand-in for the Facebook SDK 3 LoggingBehavior (a sign-in service, not rebuilt here): what the SDK
 * may log; the stand-ins log nothing.
 */
package com.facebook;

public enum LoggingBehavior {
	/**
	 * Only this value here; the SDK enum also lists REQUESTS, CACHE and other behaviours.
	 */
	INCLUDE_ACCESS_TOKENS
}
