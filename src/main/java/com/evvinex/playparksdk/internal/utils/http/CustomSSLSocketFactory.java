/*
 * Adapts an SSLContext to the Apache HttpClient socket factory type, so connections are built
 * either from a context that trusts a given KeyStore or from a context the caller supplies. The
 * two overridden createSocket methods delegate to that context's socket factory.
 */
package com.evvinex.playparksdk.internal.utils.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {
	/**
	 * A default TLS context is created when the field is initialized; the KeyStore constructor
	 * initializes it with trust managers, and the SSLContext constructor replaces it.
	 */
	SSLContext _sslContext = SSLContext.getInstance("TLS");

	public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, 
			KeyManagementException, KeyStoreException, UnrecoverableKeyException{
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);
		_sslContext.init(null, tmf.getTrustManagers(), null);
	}

	public CustomSSLSocketFactory(SSLContext context) throws KeyManagementException, 
			NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		super((KeyStore) null);
		_sslContext = context;
	}

	@Override
	public Socket createSocket() throws IOException {
		return _sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) 
			throws IOException, UnknownHostException{
		SSLSocket sslSocket = (SSLSocket) _sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// Layered sockets pass through the inherited hostname verifier before they are returned;
		// verify throws on a mismatch, so in that case the caller never receives the socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
