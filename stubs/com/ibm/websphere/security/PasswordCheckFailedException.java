/*
 * Stand-in for WebSphere's com.ibm.websphere.security.PasswordCheckFailedException (no registry serves WebSphere): the user name and password do not match.
 */
package com.ibm.websphere.security;

public class PasswordCheckFailedException extends WSSecurityException {

    public PasswordCheckFailedException(String message) {
        super(message);
    }
}
