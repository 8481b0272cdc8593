package com.cyrinix.photocrackerpro.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import updateserver.UpdateServer;

/** Connector against the local update server: the setting, the parsed answer, the failure path. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
	private UpdateServer server;

	/** What reached the callback: the parsed answer and its HTTP code, or a failure. */
	static class Outcome extends Connector.Callback {
		volatile boolean done, failed;
		Object result;
		int code;

		@Override
		public void callFinished(Object _result, int _code) {
			result = _result;
			code = _code;
			done = true;
		}

		@Override
		public void callFailed() {
			failed = done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new UpdateServer(0);
		server.start();
		System.setProperty(UpdateServer.SETTING, server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty(UpdateServer.SETTING);
		server.stop();
	}

	private Outcome call(String path, String[] labels, String[] values, boolean post, String host) throws InterruptedException {
		Outcome outcome = new Outcome();
		new Connector().execAsyncMethod(path, labels, values, outcome, RuntimeEnvironment.getApplication(), false, post, true, host);
		for (int i = 0; i < 1000 && !outcome.done; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("a callback ran", outcome.done);
		return outcome;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> paramset(Outcome outcome) {
		assertEquals(200, outcome.code);
		return (Map<String, Object>) ((Map<String, Object>) outcome.result).get("paramset");
	}

	@Test
	public void getListIsBuiltFromCategoryAndLanguage() throws Exception {
		Outcome art = call("Filter.asp", new String[] {"CateCode", "Lang", "PrivateKey"}, new String[] {"A02", "ko", "k"}, false,
				"http://filter.sample-host.example/API/");
		List<Map<String, Object>> filters = (List<Map<String, Object>>) paramset(art).get("filterinfo");
		assertEquals(3, filters.size());
		assertEquals("아트 1", filters.get(0).get("content"));
		assertEquals(101, Integer.parseInt(filters.get(0).get("pidx").toString()));
		assertTrue(filters.get(0).get("filterurl").toString().matches("\\Q" + server.url() + "\\E/.*\\.png"));

		Outcome light = call("Filter.asp", new String[] {"CateCode", "Lang", "PrivateKey"}, new String[] {"A03", "en", "k"}, false,
				"http://filter.sample-host.example/API/");
		assertEquals("Light 1", ((List<Map<String, Object>>) paramset(light).get("filterinfo")).get(0).get("content"));
		assertEquals("GET /API/Filter.asp", server.requests().get(0));
	}

	@Test
	public void postReachesTheServerAndThePointsCheckPassesOnlyWhenPaid() throws Exception {
		Outcome frames = call("PhotoFrame.asp", new String[] {"PrivateKey"}, new String[] {"k"}, true, "http://api.sample.example/API/");
		Map<String, Object> first = ((List<Map<String, Object>>) paramset(frames).get("photoframeinfo")).get(0);
		assertEquals(2, ((List<?>) first.get("positioninfo")).size());
		assertEquals("POST /API/PhotoFrame.asp", server.requests().get(0));

		String[] labels = {"PIdx", "FontGB", "PrivateKey"}, values = {"701", "N", "k"};
		assertEquals("nopoint", paramset(call("ItemPay.asp", labels, values, true, "https://api-host.example/API/")).get("rt"));
		server.setPaid(true);
		assertEquals("success", paramset(call("ItemPay.asp", labels, values, true, "https://api-host.example/API/")).get("rt"));
	}

	@Test
	public void notFoundOrNoServerEndsInTheFailCallback() throws Exception {
		assertTrue(call("Missing.asp", new String[0], new String[0], false, "http://api-server.example/API/").failed);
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
		assertEquals("GET /other/Collage.asp", server.requests().get(0));
	}
}
