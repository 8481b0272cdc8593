/*
 * Stand-in for the Facebook SDK 3 HttpMethod (a sign-in service, not rebuilt here): the verb of a
 * Graph request; the code passes null, which means GET.
 */
package com.facebook;

/**
 * Only GET and POST here; the SDK enum also has DELETE.
 */
public enum HttpMethod {
	GET,
	POST
}
