package com.cyrinix.photocrackerpro.utills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EncyptConnector's request body: SMUtill encodes it with the caller's address as key. */
@RunWith(RobolectricTestRunner.class)
public class StringEncrypterTest {

	@Test
	public void whatSMUtillEncryptsItDecryptsWithTheSameAddress() {
		String body = "{\"PIdx\":\"3\",\"PrivateKey\":\"abc\"}";
		String sent = SMUtill.encrypt("192.168.10.20", body);
		assertNotNull(sent);
		assertFalse(sent.contains("PrivateKey"));
		assertEquals(body, SMUtill.decrypt("192.168.10.20", sent));
		assertFalse(body.equals(SMUtill.decrypt("10.0.0.1", sent)));
	}
}
