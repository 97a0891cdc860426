/*
 * Finds the trusted CA certificate that signed a given certificate. The constructor indexes the CA
 * certificates by subject name. clean looks up the given certificate's issuer name and tries each
 * CA stored under it in insertion order, returning the first whose public key verifies the
 * signature. Equality and hashing follow the index contents.
 */
package app.tls;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CaCertificateChainCleaner implements CertificateChainCleaner {

   private final Map<X500Principal, Set<X509Certificate>> certsByIssuer;

   public CaCertificateChainCleaner(X509Certificate... caCerts) {
      Map<X500Principal, Set<X509Certificate>> certsByIssuer = new LinkedHashMap<>();

      for (X509Certificate caCert : caCerts) {
         X500Principal subject = caCert.getSubjectX500Principal();
         Set<X509Certificate> certs = certsByIssuer.get(subject);
         // The LinkedHashSet keeps construction order and drops equal certificates, which for
         // X509Certificate means identical encoded bytes.
         if (certs == null) {
            certs = new LinkedHashSet<>();
            certsByIssuer.put(subject, certs);
         }

         certs.add(caCert);
      }

      this.certsByIssuer = certsByIssuer;
   }

   @Override
   public X509Certificate clean(X509Certificate cert) {
      X500Principal issuer = cert.getIssuerX500Principal();
      Set<X509Certificate> caCerts = this.certsByIssuer.get(issuer);
      // No CA has a subject matching this issuer.
      if (caCerts == null) {
         return null;
      }

      // first CA certificate whose key verifies the signature of the given certificate
      for (X509Certificate caCert : caCerts) {
         boolean verified;
         try {
            cert.verify(caCert.getPublicKey());
            verified = true;
         } catch (Exception e) {
            verified = false;
         }

         if (verified) {
            return caCert;
         }
      }

      return null;
   }

   @Override
   public boolean equals(Object other) {
      return other == this
            || other instanceof CaCertificateChainCleaner
            && ((CaCertificateChainCleaner) other).certsByIssuer.equals(this.certsByIssuer);
   }

   @Override
   public int hashCode() {
      return this.certsByIssuer.hashCode();
   }

}
