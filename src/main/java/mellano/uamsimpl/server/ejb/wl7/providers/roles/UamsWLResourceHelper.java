/*
 * Declares role operations keyed by a WebLogic Resource: give a role its principal names, remove a
 * role, test whether a role exists, and enumerate either a role's principals or a resource's
 * roles. All five methods can throw UamsException.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsService;

import weblogic.security.spi.Resource;

public interface UamsWLResourceHelper extends UamsService {
    final public String WEBLOGIC_RESOURCE_TYPE = "WeblogicResource";

    final public String WEBLOGIC_ROLE_LIST = "weblogic.roles";

    void setRole(Resource resource, String role, String[] principals) throws UamsException;

    void removeRole(Resource resource, String role) throws UamsException;

    boolean roleExists(Resource resource, String role) throws UamsException;

    UamsEnumeration getPrincipalsForRole(Resource resource, String role) throws UamsException;

    UamsEnumeration getRoles(Resource resource) throws UamsException;
}
