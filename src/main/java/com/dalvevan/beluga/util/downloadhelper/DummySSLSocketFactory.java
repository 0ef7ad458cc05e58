package com.dalvevan.beluga.util.downloadhelper;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of HttpClient's ignoreSslErrors: it checks certificates and host names as the default one does.
 */
class DummySSLSocketFactory extends SSLSocketFactory {

    DummySSLSocketFactory() {
        super(defaultContext().getSocketFactory());
        setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    private static SSLContext defaultContext() {
        try {
            return SSLContext.getDefault();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
