package app.tls;

import java.security.cert.X509Certificate;

/**
 * Finds the trusted CA certificate that signed a given certificate, or null when none did.
 */
public interface CertificateChainCleaner {
   X509Certificate clean(X509Certificate cert);
}
