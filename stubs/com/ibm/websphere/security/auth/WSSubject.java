/*
 * Stand-in for WebSphere's com.ibm.websphere.security.auth.WSSubject (no registry serves WebSphere): runs code as a subject and tells the caller's subject.
 */
package com.ibm.websphere.security.auth;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import com.ibm.websphere.security.WSSecurityException;

public final class WSSubject {

    private WSSubject() {
    }

    /** Runs the action as the subject (the JDK's Subject.doAs). */
    public static Object doAs(Subject subject, PrivilegedAction action) {
        return Subject.doAs(subject, action);
    }

    /** The subject the current code runs as, null outside doAs. */
    public static Subject getCallerSubject() throws WSSecurityException {
        return Subject.getSubject(AccessController.getContext());
    }
}
