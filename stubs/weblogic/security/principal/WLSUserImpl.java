/*
 * Stand-in for WebLogic's weblogic.security.principal.WLSUserImpl (no registry serves WebLogic): the server's user principal.
 */
package weblogic.security.principal;

import java.security.Principal;

public class WLSUserImpl implements Principal, java.io.Serializable {

    private final String name;

    public WLSUserImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object other) {
        return other instanceof WLSUserImpl && name.equals(((WLSUserImpl) other).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
