/*
 * Stand-in for WebLogic's weblogic.security.Security (no registry serves WebLogic): runs code as a subject and tells the current one.
 */
package weblogic.security;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import weblogic.jndi.WLInitialContextFactory;
import weblogic.security.principal.WLSUserImpl;

public final class Security {

    private Security() {
    }

    /** Runs the action as the subject (the JDK's Subject.doAs). */
    public static Object runAs(Subject subject, PrivilegedAction action) {
        return Subject.doAs(subject, action);
    }

    /** The subject the current code runs as, else the user of the thread's naming context. */
    public static Subject getCurrentSubject() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject == null && WLInitialContextFactory.getUser() != null) {
            subject = new Subject();
            subject.getPrincipals().add(new WLSUserImpl(WLInitialContextFactory.getUser()));
        }
        return subject;
    }
}
