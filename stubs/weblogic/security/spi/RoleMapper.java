/*
 * Stand-in for WebLogic's weblogic.security.spi.RoleMapper (no registry serves WebLogic): maps a subject to its roles on a resource.
 */
package weblogic.security.spi;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;

public interface RoleMapper {

    /** The roles (name to SecurityRole) the subject has on the resource. */
    Map getRoles(Subject subject, Resource resource, ContextHandler handler);
}
