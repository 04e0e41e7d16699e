/*
 * Stand-in for WebSphere's com.ibm.websphere.security.CustomRegistryException (no registry serves WebSphere): a failure of a custom user registry.
 */
package com.ibm.websphere.security;

public class CustomRegistryException extends WSSecurityException {

    public CustomRegistryException(String message) {
        super(message);
    }

    public CustomRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
