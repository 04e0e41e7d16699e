/*
 * Stand-in for WebSphere's com.ibm.websphere.security.EntryNotFoundException (no registry serves WebSphere): no such user or group in the registry.
 */
package com.ibm.websphere.security;

public class EntryNotFoundException extends WSSecurityException {

    public EntryNotFoundException(String message) {
        super(message);
    }
}
