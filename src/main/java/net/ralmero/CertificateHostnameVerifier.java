package net.ralmero;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class CertificateHostnameVerifier implements HostnameVerifier {
    /**
     * Stateless, so the shared instance serves all callers.
     */
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    private CertificateHostnameVerifier() {
    }

    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        // In X.509 subjectAltName numbering, 7 is iPAddress and 2 is dNSName. IP entries come
        // first in the result.
        List<String> ipAddresses = getAltNamesOfType(certificate, 7);
        List<String> dnsNames = getAltNamesOfType(certificate, 2);
        List<String> output = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        output.addAll(ipAddresses);
        output.addAll(dnsNames);
        return output;
    }

    private static List<String> getAltNamesOfType(X509Certificate certificate, int type) {
        List<String> altNames = new ArrayList<>();

        try {
            Collection<List<?>> allSubjectAltNames = certificate.getSubjectAlternativeNames();
            // Null when the certificate has no subjectAltName extension.
            if (allSubjectAltNames == null) {
                return Collections.emptyList();
            }

            for (List<?> altName : allSubjectAltNames) {
                // Each entry is a type integer followed by the value; malformed entries are
                // skipped.
                if (altName == null || altName.size() < 2) {
                    continue;
                }

                Integer altNameType = (Integer) altName.get(0);
                if (altNameType == null || altNameType != type) {
                    continue;
                }

                // For types 2 and 7 the JDK returns the value as a String.
                String altSubject = (String) altName.get(1);
                if (altSubject != null) {
                    altNames.add(altSubject);
                }
            }
        } catch (CertificateParsingException ignored) {
            // An unparsable extension counts as no names, so matching then fails.
            return Collections.emptyList();
        }

        return altNames;
    }

    private boolean matchesDnsName(String hostname, X509Certificate cert) {
        // Lowercased here because matchesHostname lowercases only the pattern.
        String normalizedHostname = hostname.toLowerCase(Locale.US);
        // Only dNSName entries are checked; the subject common name is never used.
        List<String> dnsNames = getAltNamesOfType(cert, 2);
        for (String dnsName : dnsNames) {
            if (matchesHostname(normalizedHostname, dnsName)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesIpAddress(String hostname, X509Certificate cert) {
        List<String> altNameIps = getAltNamesOfType(cert, 7);
        for (int i = 0, size = altNameIps.size(); i < size; i++) {
            // Text comparison ignoring case; differently written forms of one address do not
            // match.
            if (hostname.equalsIgnoreCase(altNameIps.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean verifyCertificate(String hostname, X509Certificate cert) {
        // IP-literal hosts match only iPAddress entries, all other hosts only dNSName entries.
        return okhttp3.internal.Util.verifyAsIpAddress(hostname)? matchesIpAddress(hostname, cert):matchesDnsName(hostname, cert);
    }

    /**
     * Allows at most one wildcard, as the whole first label, covering exactly one label. Example:
     * "*.example.com" matches "a.example.com" but not "a.b.example.com" or "example.com". The
     * hostname must already be lowercase.
     */
    public boolean matchesHostname(String hostname, String pattern) {
        if (hostname == null || hostname.length() == 0 || hostname.startsWith(".")
                || hostname.endsWith("..")) {
            // Invalid domain name
            return false;
        }
        if (pattern == null || pattern.length() == 0 || pattern.startsWith(".")
                || pattern.endsWith("..")) {
            // Invalid pattern/domain name
            return false;
        }

        // Turn hostname and pattern into absolute domain names if they are not yet absolute,
        // so that both forms match:
        //   www.android.com  matches  www.android.com
        //   www.android.com  matches  www.android.com.
        //   www.android.com. matches  www.android.com.
        //   www.android.com. matches  www.android.com
        if (!hostname.endsWith(".")) hostname += '.';
        if (!pattern.endsWith(".")) pattern += '.';
        // hostname and pattern are now absolute (end with a dot).

        // Only the pattern is lowercased; the hostname is compared as given.
        String patternLower = pattern.toLowerCase(Locale.US);
        if (!patternLower.contains("*")) {
            // Not a wildcard pattern -- hostname and pattern must match exactly.
            return hostname.equals(patternLower);
        }
        // Wildcard pattern

        // WILDCARD PATTERN RULES:
        // 1. Asterisk may only appear in the first label.
        // 2. Asterisk matches one or more characters, excluding '.'.
        // 3. Asterisk CANNOT match the empty string.
        if (!patternLower.startsWith("*.") ||  // Asterisk is only in 1st label
                (patternLower.indexOf('*', 1) != -1)) {  // more than one occurrence in pattern
            // Any other use of the asterisk matches nothing.
            return false;
        }
        // "*." will not match ".com" or "a." or "." or ".."
        if (hostname.length() < patternLower.length() || "*.".equals(patternLower)) {
            // Example: "example.com." (12 chars) is shorter than "*.example.com." (14) and cannot
            // match.
            return false;
        }
        // The hostname must end with everything past the asterisk.
        String suffix = patternLower.substring(1);
        if (!hostname.endsWith(suffix)) {
            return false;
        }
        // Example: "a.b.example.com." with suffix ".example.com." gives index 3. The dot at index
        // 1 lies before it, so the match fails.
        int suffixStartIndexInHostname = hostname.length() - suffix.length();
        if (suffixStartIndexInHostname <= 0) {
            return true;
        }
        // The part matched by the asterisk must not contain a dot.
        int firstDotInHostname = hostname.lastIndexOf('.', suffixStartIndexInHostname - 1);
        return firstDotInHostname == -1;
    }

    @Override
    public boolean verify(String host, SSLSession ssl) {
        try {
            // Only the leaf certificate is matched; chain trust is not checked here.
            return verifyCertificate(host, (X509Certificate) ssl.getPeerCertificates()[0]);
        } catch (SSLException ignored) {
            // An unverified peer makes getPeerCertificates throw SSLPeerUnverifiedException, an
            // SSLException, which rejects the host.
            return false;
        }
    }
}
