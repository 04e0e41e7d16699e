/*
 * Stand-in for WebLogic's weblogic.security.WLSPrincipals (no registry serves WebLogic): the names of the server's built-in groups.
 */
package weblogic.security;

public final class WLSPrincipals {

    private WLSPrincipals() {
    }

    public static String getAdministratorsGroupname() {
        return "Administrators";
    }

    public static String getEveryoneGroupname() {
        return "everyone";
    }
}
