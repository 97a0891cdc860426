/*
 * Abstract certificate-chain cleaner that takes a chain and a host name; instances come from
 * Companion.create, which asks the current TlsPlatform to build one for the given trust manager.
 */
package app.tls;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import app.platform.TlsPlatform;

public abstract class CertificateCleaner {

   public static final CertificateCleaner.Factory Companion = new CertificateCleaner.Factory();

   public abstract List<Certificate> cleanChain(List<? extends Certificate> chain, String host);

   public static final class Factory {
      /**
       * Private, so only code in CertificateCleaner can create a Factory, as Companion does.
       */
      private Factory() {
      }

      public final CertificateCleaner create(X509TrustManager trustManager) {
         return TlsPlatform.Companion.get().buildCertificateCleaner(trustManager);
      }
   }

}
