/*
 * Stand-in for WebLogic's weblogic.security.service.SecurityRole (no registry serves WebLogic): a role the role mapper gives a subject.
 */
package weblogic.security.service;


public interface SecurityRole {

    String getName();

    String getDescription();
}
