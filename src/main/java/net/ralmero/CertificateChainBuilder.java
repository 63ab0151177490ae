/*
 * Rebuilds a server certificate chain for OkHttp, starting from the leaf and following issuers one
 * link at a time toward a trust anchor. At each step it first asks the TrustRootIndex for a
 * trusted certificate that signed the current one, and otherwise searches the remaining presented
 * certificates for the signer. The walk ends at a self-signed trusted certificate. If a trusted
 * certificate was met earlier, it also ends where no further signer is found.
 */
package net.ralmero;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.TrustRootIndex;

public final class CertificateChainBuilder extends CertificateChainCleaner {
    private final TrustRootIndex trustRootIndex;

    public CertificateChainBuilder(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> result = new ArrayList<>();
        // The first presented certificate is the leaf. An empty chain makes removeFirst throw
        // NoSuchElementException.
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        followIssuerChain:
        for (int c = 0; c < 9; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

            X509Certificate trustedCert = trustRootIndex.findByIssuerAndSignature(toVerify);
            if (trustedCert != null) {
                // A trusted leaf that is itself the anchor is not added a second time.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                if (isIssuedBy(trustedCert, trustedCert)) { // The trusted certificate is self-signed: the chain is complete.
                    return result;
                }
                foundTrustedCertificate = true;
                continue;
            }

            Iterator<Certificate> iterator = queue.iterator();
            while (iterator.hasNext()) {
                X509Certificate signingCert = (X509Certificate) iterator.next();
                if (isIssuedBy(toVerify, signingCert)) {
                    // Removing the signer once it is used keeps it from being picked again, so
                    // certificates that sign each other cannot make the walk loop.
                    iterator.remove();
                    result.add(signingCert);
                    continue followIssuerChain;
                }
            }

            // If no trusted certificate appeared anywhere on the path, the chain is rejected.
            if (!foundTrustedCertificate)
                throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
            else
                return result;
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    private boolean isIssuedBy(X509Certificate subject, X509Certificate issuer) {
        // The names are compared first as a cheap filter, and only then is the signature checked.
        // Any failure to verify counts as not issued.
        if (!subject.getIssuerDN().equals(issuer.getSubjectDN())) {
            return false;
        }

        try {
            subject.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException verifyFailed) {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;

        // Two builders are equal when they use equal trust root indexes, which keeps this
        // consistent with hashCode.
        return other instanceof CertificateChainBuilder && ((CertificateChainBuilder) other).trustRootIndex.equals(trustRootIndex);
    }

    @Override
    public int hashCode() {
        return trustRootIndex.hashCode();
    }
}
