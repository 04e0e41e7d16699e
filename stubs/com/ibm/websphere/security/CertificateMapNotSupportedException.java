/*
 * Stand-in for WebSphere's com.ibm.websphere.security.CertificateMapNotSupportedException (no registry serves WebSphere): the registry cannot map this certificate.
 */
package com.ibm.websphere.security;

public class CertificateMapNotSupportedException extends WSSecurityException {

    public CertificateMapNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
