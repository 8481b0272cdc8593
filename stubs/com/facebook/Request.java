/*
 * Stand-in for the Facebook SDK 3 Request (a sign-in service, not rebuilt here): nothing is fetched.
 * Each request of a batch is answered with a Response that has no graph object and an error.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Request {
	private final Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mCallback = callback;
	}

	public static List<Response> executeBatchAndWait(Collection<Request> requests) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests) {
			// Unlike the SDK, nothing goes over the network here: every request gets this error
			// and no graph object.
			Response response = new Response(null, new Exception("Facebook is not reachable"));
			responses.add(response);
			if (request.mCallback != null) {
				request.mCallback.onCompleted(response);
			}
		}
		return responses;
	}
}
