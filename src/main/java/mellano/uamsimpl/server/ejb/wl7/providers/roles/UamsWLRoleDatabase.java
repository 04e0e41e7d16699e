/*
 * Keeps role assignments in a java.util.Properties map, saved to the file "uams.wlroles". Each key
 * is "role,resourceKey", where resourceKey is resource.toString(), or "global" when the resource
 * is null or its string is empty; each value is a comma-joined list of principal names. The
 * constructor loads the file if it exists; otherwise it seeds five global roles, and each seeding
 * call writes the file. Every public method is synchronized, and each mutator rewrites the whole
 * file after changing the map.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsEnumeration;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import weblogic.security.WLSPrincipals;
import weblogic.security.spi.Resource;

class UamsWLRoleDatabase implements UamsWLResourceHelper {

    private File database;
    private Properties roles = new Properties();

    public UamsWLRoleDatabase() {

        // A relative path, so it resolves against the JVM's working directory.
        database = new File("uams.wlroles");
        if (!database.exists()) {
            // Each setRole call here saves the map, so after construction the file exists and the
            // next instance loads it instead of seeding.
            setRole(null, "Admin", new String[]{WLSPrincipals.getAdministratorsGroupname()});
            setRole(null, "Deployer", new String[]{"Deployers"});
            setRole(null, "Operator", new String[]{"Operators"});
            setRole(null, "Monitor", new String[]{"Monitors"});
            setRole(null, "Anonymous", new String[]{WLSPrincipals.getEveryoneGroupname()});

        } else {

            try {
                FileInputStream fis = new FileInputStream(database);
                try {
                    roles.load(fis);
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                // A load failure is logged and rethrown unchecked, so construction fails.
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, re);
                throw re;
            }

        }
    }

    /**
     * Trims and comma-joins the names: {" Admins ", "Ops"} becomes "Admins,Ops", and an empty
     * array stores "". A null principals array throws NullPointerException.
     */
    public synchronized void setRole(Resource resource, String role, String[] principals) {

        String users = "";

        for (int i = 0; i < principals.length; ++i) {
            if (i > 0) {
                users += ",";
            }
            users += principals[i].trim();
        }

        roles.setProperty(getRoleKey(resource, role), users);

        updatePersistentState();

    }

    /**
     * The file is rewritten even when the key was not present.
     */
    public synchronized void removeRole(Resource resource, String role) {
        roles.remove(getRoleKey(resource, role));
        updatePersistentState();
    }

    public synchronized boolean roleExists(Resource resource, String role) {
        return roles.containsKey(getRoleKey(resource, role));
    }

    /**
     * If the role is not stored, getProperty returns null and the StringTokenizer constructor
     * throws NullPointerException; an empty stored value gives an empty enumeration.
     */
    public synchronized UamsEnumeration getPrincipalsForRole(Resource resource, String role) {

        String users = roles.getProperty(getRoleKey(resource, role));

        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(users, ",");
        while (st.hasMoreTokens()) {
            v.add(st.nextToken().trim());
        }

        return new UamsVectorEnumeration(v);

    }

    public synchronized UamsEnumeration getRoles(Resource resource) {

        String resId = getResourceKey(resource);
        Vector v = new Vector();

        Enumeration e = roles.propertyNames();
        while (e.hasMoreElements()) {
            String nameCand = (String) e.nextElement();
            // Splits each key at its first comma: "Admin,global" has suffix "global" and yields
            // role "Admin" when resId is "global".
            if (resId.equals(nameCand.substring(nameCand.indexOf(",") + 1))) {
                v.add(nameCand.substring(0, nameCand.indexOf(",")));
            }
        }

        return new UamsVectorEnumeration(v);
    }

    private String getResourceKey(Resource resource) {
        String retVal = null;
        // The if body is empty because the assignment in the condition does the work; a null
        // resource or an empty toString() falls through to "global".
        if ((resource != null) && (retVal = resource.toString()).length() > 0) {
        } else {
            retVal = "global";
        }

        return retVal;
    }

    private String getRoleKey(Resource resource, String role) {
        return role + "," + getResourceKey(resource);
    }

    /**
     * Writes all entries on every call. An IOException is logged and thrown unchecked, after the
     * in-memory map has already changed.
     */
    private void updatePersistentState() {
        try {

            FileOutputStream fos = new FileOutputStream(database);

            try {
                roles.store(fos, database.getName() + " PersistentState, format: role,[global|resource.toString()]=user,group...");
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
