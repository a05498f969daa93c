package com.tm.database;

import javax.net.ssl.SSLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shared host name verifier turns away a certificate made out to another host.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustAllManagerTest {

	@Test(expected = SSLException.class)
	public void verifierRefusesAnotherHost() throws SSLException {
		TrustAllManager.HOSTNAME_VERIFIER.verify("upload.example.org", new String[] {"other.example.org"}, null);
	}
}
