/*
 * Stand-in for WebSphere's com.ibm.websphere.security.NotImplementedException (no registry serves WebSphere): the registry does not do this.
 */
package com.ibm.websphere.security;

public class NotImplementedException extends WSSecurityException {

    public NotImplementedException(String message) {
        super(message);
    }
}
