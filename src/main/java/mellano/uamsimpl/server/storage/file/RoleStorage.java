/*
 * Stores roles as flat string properties in a file named under the mellano.system.home directory.
 * Each role is a group of keys beginning with its name: name.rid marks that the role exists,
 * name.roles.N lists contained role names, name.properties.class names the properties class, and
 * name.properties.role.KEY holds each property value, Java-serialized and then Base16-encoded.
 * Every put and remove rewrites the whole file through save(), and getRole rebuilds a role by
 * scanning all keys.
 */
package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uamsimpl.shared.utils.Base16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Roles storage.
 */

class RoleStorage extends Properties
{
    protected String m_fileName = null;

    RoleStorage(String fileName) {
        // An empty home means the file name is used as given, relative to the working directory;
        // otherwise "/opt/app" and "uams.roles" become "/opt/app/uams.roles".
        String path = System.getProperty("mellano.system.home", "");
        if(!path.equals("") && !path.endsWith("/"))
            path += "/";
        m_fileName = path + fileName;
        // Calls the no-argument load() below, which prints and swallows errors, so a missing file
        // leaves an empty storage.
        load();
    }

    public void putRole(UamsRole role) throws UamsOperationException
    {
        String roleName = role.getName();
        String roleIDName = roleName + ".rid";

        // Dropping the old keys first keeps stale entries from surviving: a role that had roles.0
        // to roles.2 and now has one nested role would otherwise keep roles.1 and roles.2.
        // removeRole also saves, so one put can write the file twice.
        removeRole(role.getName());
        put(roleIDName, roleName);

        Enumeration e = role.getRoles();
        String prefix = roleName + ".roles";
        int n = 0;
        while(e.hasMoreElements())
        {
            String rlName = (String)e.nextElement();
            // Keys are numbered in enumeration order, for example "staff.roles.0",
            // "staff.roles.1".
            String key = prefix + "." + n;
            super.put(key, rlName);
            n++;
        }

        String pfxProps = roleName + ".properties.";
        UamsProperties props = role.getProperties();
        if(props != null)
        {
            String key = pfxProps + "class";
            // Records the concrete class so getRole can recreate the properties object through its
            // no-argument constructor.
            String value = props.getClass().getName();
            super.put(key, value);
            // put properties into the role table
            e = props.keys();
            while(e.hasMoreElements())
            {
                try
                {
                    String rname = (String)e.nextElement();
                    key = pfxProps + "role." + rname;

                    // transforming the property value into a string
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // Serializes the value and encodes it as Base16 text so that any serializable
                    // object fits into a properties file line.
                    ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
                    objectStream.writeObject(props.get(rname));
                    objectStream.close();
                    value = Base16.encode(byteStream.toByteArray());

                    super.put(key, value);
                }
                catch(Exception ex)
                {
                    // Any failure, such as a value that cannot be serialized, becomes an operation
                    // exception with code -1. Keys put before it stay in memory, and save() is not
                    // reached.
                    UamsOperationException opex = new UamsOperationException(-1,
                            UamsException.getNestedMessage(ex.getMessage(), ex));
                    System.out.println("put failed: " + opex);
                    ex.printStackTrace();
                    throw opex;
                }
            }
        }
        save();
    }

    public UamsRole getRole(String roleName) throws UamsOperationException
    {
        String roleIDName = roleName + ".rid";

        // A role exists only if its .rid key is present; otherwise role is null.
        UamsRole role = (get(roleIDName) != null) ? new UamsRoleImpl(roleName) : null;

        Enumeration e = keys();

        String pfxRoles = roleName + ".roles.";
        String pfxProps = roleName + ".properties.";
        String pfxPropEnts = pfxProps + "role.";

        UamsProperties props = null;
        // The properties object is created by reflection from the stored class name and then
        // filled with the decoded entries from the scan below.
        String className = (String)super.get(pfxProps + "class");

        if(className != null)
        {
            try
            {
                props = (UamsProperties)Class.forName(className).newInstance();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                throw new UamsOperationException(-1,
                        UamsException.getNestedMessage(ex.getMessage(), ex));
            }
            role.setProperties(props);
        }

        // Makes one pass over every key in the storage, so the cost grows with the whole file
        // rather than with the one role. Nested roles are added in Hashtable key order, not by
        // their index N.
        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            if(key.startsWith(pfxRoles))
            {
                role.addRole((String)super.get(key));
            }
            try
            {
                if(props != null && key.startsWith(pfxPropEnts))
                {
                    String value = (String)super.get(key);

                    // transforming the property string into an object
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                            Base16.decode(value));
                    ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                    Object entValue = objectStream.readObject();
                    objectStream.close();

                    // The property name is the remainder after "name.properties.role.".
                    String atName = key.substring(pfxPropEnts.length());
                    props.put(atName, entValue);
                }
            }
            catch(Exception ex)
            {
                UamsOperationException opex = new UamsOperationException(-1,
                        UamsException.getNestedMessage(ex.getMessage(), ex));
                System.out.println("get failed: " + opex);
                ex.printStackTrace();
                throw opex;
            }
        }
        return role;
    }

    boolean removeRole(String roleName) throws UamsOperationException {
        // Returns false and leaves the file untouched when there is no .rid key for the name.
        if(!containsRole(roleName)) return false;
        Enumeration e = keys();
        String prefix = roleName + '.';
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            // Keys outside the prefix get an empty remainder that matches no pattern. Only the
            // four key shapes are removed, so removing role "a" keeps "a.b.rid", whose remainder
            // is "b.rid".
            String rest = key.startsWith(prefix) ? key.substring(prefix.length()) : "";
            if(rest.equals("rid") || rest.matches("roles\\.\\d+") || rest.equals("properties.class")
                    || rest.startsWith("properties.role.")) {
                remove(key);
            }
        }
        save();
        return true;
    }

    boolean containsRole(String roleName) {
        String rid = (String)get(roleName + ".rid");
        return rid != null;
    }

    /**
     * Properties.store writes the whole table with a header comment. A write failure is wrapped as
     * an operation exception with code -1, and the stream is closed in every case.
     */
    void save() throws UamsOperationException { FileOutputStream out = null; try {out = new FileOutputStream(m_fileName); store(out, "Roles Information File");
    } catch (Exception ex) {ex.printStackTrace(); throw new UamsOperationException(-1, UamsException.getNestedMessage(ex.getMessage(), ex));} finally {if(out != null) try {out.close();} catch (Exception ex) {ex.printStackTrace();}} };

    /**
     * Read errors, including a missing file, are only printed, leaving whatever entries were
     * already loaded.
     */
    void load() { FileInputStream in = null; try {in = new FileInputStream(m_fileName); load(in);
    } catch (Exception ex) {ex.printStackTrace();} finally {if(in != null) try {in.close();} catch (Exception ex) {ex.printStackTrace();}} };
}
