/*
 * Wraps the platform's default X509 trust manager and forwards every client and server chain
 * check, and the issuer list, to it, so rejections surface as the delegate's CertificateException.
 * A shared single-element TRUST_MANAGERS array and a strict host name verifier are exposed for
 * callers that build TLS connections.
 */
package com.tm.database;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * Trust manager that checks certificate chains with the platform's default trust manager, with a host name verifier.
 */
final class TrustAllManager implements X509TrustManager
{
	static final TrustManager[]			TRUST_MANAGERS		= new TrustManager[] {new TrustAllManager()};
	static final StrictHostnameVerifier	HOSTNAME_VERIFIER	= new StrictHostnameVerifier();

	/**
	 * Resolved when an instance is made; since TRUST_MANAGERS creates one during class
	 * initialization, a failure here makes loading the class fail.
	 */
	private final X509TrustManager			mDefaultManager		= defaultTrustManager();

	private static X509TrustManager defaultTrustManager()
	{
		try
		{
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store. The first
			// X509TrustManager it returns is used; finding none, or hitting a security error,
			// becomes an IllegalStateException.
			factory.init((KeyStore) null);
			for (final TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No default X509TrustManager available");
	}

	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
	{
		mDefaultManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
	{
		mDefaultManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers()
	{
		return mDefaultManager.getAcceptedIssuers();
	}
}
