/*
 * Stand-in for the Facebook SDK 3 SessionState (a sign-in service, not rebuilt here): the states a
 * Session stand-in passes through; none of them is open.
 */
package com.facebook;

/**
 * There are no OPENING, OPENED or token states here, unlike the SDK enum, so a session can never
 * be open.
 */
public enum SessionState {
	CREATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
