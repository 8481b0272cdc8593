/*
 * Stand-in for the Facebook SDK 3 Response (a sign-in service, not rebuilt here): what the Request
 * stand-in answers, a graph object (always null) and an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject mGraphObject;
	private final Exception mError;

	Response(GraphObject graphObject, Exception error) {
		mGraphObject = graphObject;
		mError = error;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public Exception getError() {
		return mError;
	}
}
