/*
 * Stand-in for WebSphere's com.ibm.websphere.security.CertificateMapFailedException (no registry serves WebSphere): the certificate maps to no user.
 */
package com.ibm.websphere.security;

public class CertificateMapFailedException extends WSSecurityException {

    public CertificateMapFailedException(String message) {
        super(message);
    }
}
