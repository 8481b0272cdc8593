/*
 * Runs Connector.execAsyncMethod under Robolectric against a local UpdateServer that Journey
 * starts before each test and stops after it. Each call blocks in Journey.waitFor until the
 * Outcome callback marks it done. The tests then check that the fail callback ran, or read the
 * request line that the server recorded.
 */
package com.cyrinix.photocrackerpro.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrinix.photocrackerpro.Journey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import updateserver.UpdateServer;

/** Connector against the local update server: its failure paths, and the setting left unset. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
	private UpdateServer server;

	/** Which callback ran. */
	static class Outcome extends Connector.Callback {
		/**
		 * Volatile, because the callbacks may set these on another thread while the test polls
		 * them.
		 */
		volatile boolean done, failed;

		@Override
		public void callFinished(Object _result, int _code) {
			done = true;
		}

		@Override
		public void callFailed() {
			// Done is set too, so the wait also ends on the fail path.
			failed = done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		server = Journey.startServer();
	}

	@After
	public void stopServer() {
		Journey.stopServer(server);
	}

	/** The call made, and its outcome once a callback ran. */
	private Outcome call(String path, String[] labels, String[] values, boolean post, String host) throws Exception {
		Outcome outcome = new Outcome();
		new Connector().execAsyncMethod(path, labels, values, outcome, RuntimeEnvironment.getApplication(), false, post, true, host);
		Journey.waitFor(() -> outcome.done);
		return outcome;
	}

	@Test
	public void notFoundOrNoServerEndsInTheFailCallback() throws Exception {
		assertTrue(call("Missing.asp", new String[0], new String[0], false, "http://api-server.example/API/").failed);
		// With the server stopped the request cannot connect, and it must still reach callFailed.
		server.stop();
		assertTrue(call("Filter.asp", new String[] {"CateCode"}, new String[] {"A02"}, false, "http://api-server.example/API/").failed);
		// https under Robolectric meets android-all's old org.apache.http classes: an Error, which must fail too
		System.clearProperty(UpdateServer.SETTING);
		assertTrue(call("ItemPay.asp", new String[] {"PIdx"}, new String[] {"701"}, true, server.url().replace("http:", "https:") + "/API/").failed);
	}

	@Test
	public void withoutTheSettingTheHostIsUsedAsWritten() throws Exception {
		System.clearProperty(UpdateServer.SETTING);
		call("Collage.asp", new String[] {"CateCode", "PrivateKey"}, new String[] {"C01", "k"}, false, server.url() + "/other/");
		// A GET for the path joined onto the host's own path shows that the host was used without
		// being rewritten.
		assertEquals("GET /other/Collage.asp", server.requests().get(0));
	}
}
