/*
 * Stand-in for WebSphere's com.ibm.websphere.security.cred.WSCredential (no registry serves WebSphere): the credential of a logged-in user.
 */
package com.ibm.websphere.security.cred;

public interface WSCredential {
}
