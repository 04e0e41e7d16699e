/*
 * Stand-in for WebSphere's com.ibm.websphere.security.WSSecurityException (no registry serves WebSphere): the base of the registry exceptions.
 */
package com.ibm.websphere.security;

public class WSSecurityException extends Exception {

    public WSSecurityException() {
    }

    public WSSecurityException(String message) {
        super(message);
    }

    public WSSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
