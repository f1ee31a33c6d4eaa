/*
 * Narrows X509CertSelector to a single test, whether the issuer equals the subject, ignoring any
 * criteria set through the inherited setters.
 */
package app.passport

import java.security.cert.Certificate
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate

/**
 * Matches only self-issued certificates, i.e. those whose issuer equals their subject.
 */
class SelfIssuedCertSelector() : X509CertSelector() {

    override fun match(cert: Certificate): Boolean {
        if ((cert is X509Certificate)) {
            // A null issuer matches only when the subject is also null, and a non-X509 certificate
            // never matches.
            return (cert.issuerX500Principal?.equals(cert.subjectX500Principal)
                    ?: (cert.issuerX500Principal == null && cert.subjectX500Principal == null))
        } else {
            return false
        }
    }


    /**
     * Returns this same object rather than a copy.
     */
    override fun clone(): Any {
        return this
    }
}
