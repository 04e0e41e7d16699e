/*
 * Maps role objects to and from a flat Hashtable whose keys all begin with the role name. A role
 * exists while "<name>.rid" is present. Its member roles sit under "<name>.roles.<i>", its
 * properties class under "<name>.properties.class", and each property value, passed through
 * writeProperty and readProperty, under "<name>.properties.role.<key>". setObject clears any old
 * entries through removeObject before writing, getObject rebuilds a UamsRole from those keys, and
 * getNames derives names from the ".rid" keys. Every method works on the table passed in.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileRoleSchemaLink extends FileObjectSchemaLink {

    public static final String ROLE_CLASS_NAME = "mellano.uams.UamsRole";

    /**
     * The index in a "<name>.roles.<i>" key is not read, so roles are added in the table's
     * enumeration order. Property values are read only when a properties class is stored for the
     * role.
     */
    public UamsObject getObject(Hashtable storage, String name)
            throws UamsNotFoundException, UamsException {
        if (!containsObject(storage, name)) {
            throw new UamsNotFoundException("Object " + name +
                    " was not found.");
        }

        UamsRole obj = (UamsRole) factory.newObject(session, name,
                getType(ROLE_CLASS_NAME));
        Enumeration keys = storage.keys();
        String propDataPrefix = null;
        UamsProperties props = null;

        String propsClassName = (String) storage.get(name
                + ".properties.class");
        if (propsClassName != null) {
            try {
                // Any reflection failure becomes UamsOperationException with code -1: an unknown
                // class, no usable no-arg constructor, or a class that is not a UamsProperties.
                props = (UamsProperties) Class.forName(propsClassName)
                        .newInstance();
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new UamsOperationException(-1, UamsException.getNestedMessage(e));
            }
            obj.setProperties(props);
            propDataPrefix = name + ".properties.role.";
        }
        else {
            obj.setProperties(new UamsProperties());
        }

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            if (key.startsWith(name + ".roles.")) {
                obj.addRole((String) storage.get(key));
            }
            try {
                // props is null exactly when propDataPrefix is, so this check also keeps
                // startsWith from being called with null.
                if ((props != null) && key.startsWith(propDataPrefix)) {
                    props.put(key.substring(propDataPrefix.length()),
                            readProperty((String) storage.get(key)));
                }
            }
            catch (Exception e) {
                String msg = UamsException.getNestedMessage(e);
                System.out.println(msg);

                throw new UamsOperationException(-1, msg);
            }
        }

        return obj;
    }

    /**
     * Replaces the role's entries rather than merging them. Old keys are removed first: if the
     * stored role had three members and the new one has one, only "<name>.roles.0" remains, with
     * no stale ".1" and ".2" to be read back.
     */
    public void setObject(Hashtable storage, UamsObject obj)
            throws UamsOperationException {
        String name = obj.getName();
        UamsRole role = null;

        try {
            role = (UamsRole) obj;
        }
        catch (ClassCastException e) {
            throw new UamsOperationException(UamsException.getNestedMessage(
                    ("Object " + name) + " is not a UamsRole.", e));
        }

        try {
            if (containsObject(storage, name)) {
                removeObject(storage, name);
            }
        }
        catch (UamsNotFoundException e) {
        }

        storage.put(name + ".rid", name);

        Enumeration roleNames = role.getRoles();
        // Members are numbered from 0 in the order getRoles returns them.
        for (int i = 0; roleNames.hasMoreElements(); i++) {
            storage.put(name + ".roles." + i, roleNames.nextElement());
        }

        // Writing properties
        String propDataPrefix = name + ".properties.role.";

        UamsProperties props = role.getProperties();

        // A null properties object writes no class key, and getObject then gives the role a new
        // empty UamsProperties.
        if (props != null) {
            String propsClassName = props.getClass().getName();
            storage.put(name + ".properties.class", propsClassName);
            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                try {
                    String propName = (String) keys.nextElement();
                    storage.put(propDataPrefix + propName, writeProperty(props
                            .get(propName)));
                }
                catch (Exception e) {
                    String msg = UamsException.getNestedMessage(e);
                    System.out.println(msg);
                    throw new UamsOperationException(-1, msg);
                }
            }
        }

    }

    public void removeObject(Hashtable storage, String name)
            throws UamsOperationException, UamsNotFoundException {
        if (!containsObject(storage, name)) {
            throw new UamsNotFoundException("Role " + name + " was not found.");
        }

        Enumeration keys = storage.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Only the role's own keys are removed, so the entries of roles "ab" and "a.b" stay.
            if (key.equals(name + ".rid") || key.startsWith(name + ".roles.")
                    || key.equals(name + ".properties.class") || key.startsWith(name + ".properties.role.")) {
                storage.remove(key);
            }
        }
    }

    /**
     * Example: the keys "admin.rid" and "admin.roles.0" yield the single name "admin".
     */
    public Enumeration getNames(Hashtable storage, String queryFilter)
            throws UamsOperationException {
        Enumeration keys = storage.keys();
        Vector v = new Vector();
        String postfix = ".rid";
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.endsWith(postfix)) {
                v.add(key.substring(0, key.length() - postfix.length()));
            }
        }

        return v.elements();
    }

    /**
     * Only the ".rid" key marks a role as present; getObject, setObject and removeObject all
     * decide by this test.
     */
    boolean containsObject(Hashtable storage, String name) {
        return (storage.get(name + ".rid") != null);
    }

}
