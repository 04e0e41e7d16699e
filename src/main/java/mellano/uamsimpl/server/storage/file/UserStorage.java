/*
 * Keeps user accounts in a properties file, with one flat key per field named after the user id,
 * and rewrites the whole file after each change. putUser first clears the user's old keys through
 * removeUser. It then writes the scalar fields, the numbered roles, and the credential and
 * property values as Java-serialized, Base16-encoded strings, and saves. getUser reverses this: it
 * rebuilds a UamsUserImpl and decodes each object. The table is filled from the file once, in the
 * constructor.
 */
package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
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
 * The user table is this Properties map itself, so load and store work on it directly, with keys
 * of the form uid.field.
 */
class UserStorage
	extends Properties
{
  /**
   * Full path of the backing file, fixed at construction and used by every load and save.
   */
  protected String m_fileName;

	// This class provides access to a file. 
	// Each instance will correspond to a single file
  UserStorage(String f)
	{
		super();
    // An unset property gives an empty home, so the file name is used as a relative path. For
    // example, home /opt/m and name users.prop give /opt/m/users.prop.
    String mellano_system_home = System.getProperty("mellano.system.home", "");
    // If the property is set and doesn't end with '/', append one
    if (!mellano_system_home.equals("") && !mellano_system_home.endsWith("/"))
      mellano_system_home += "/";
    m_fileName = mellano_system_home + f;
		// Reads the existing file at once; a missing or unreadable file leaves the table empty
		// instead of failing construction.
		load();
	}

    public void putUser(UamsUser user)
        throws UamsOperationException
    {    	
        String encData = null;
    	
        String uid = user.getName();

        // Dropping the old keys first keeps stale entries from surviving. If the user had three
        // roles and now has two, bob.roles.2 would otherwise remain and be read back by getUser.
        removeUser(uid);

        put(uid + ".uid", uid);
        put(uid + ".last_login", Long.toString(user.getLoginDate(true)));
        put(uid + ".last_bad_login", Long.toString(user.getLoginDate(false)));
        put(uid + ".bad_login_count", Integer.toString(user.getBadLoginCount()));
        put(uid + ".status", Long.toString(user.flagsToLong()));
        put(uid + ".expiration", Long.toString(user.getExpiration()));
		
        Enumeration e;
        int i;

        // Roles are numbered from 0 in enumeration order, giving keys such as bob.roles.0 and
        // bob.roles.1.
        for (e = user.getRoles(), i = 0; e.hasMoreElements(); i++) {
            super.put(uid + ".roles." + i, (String)e.nextElement());
        }

        UamsCredential cred = user.getCredentials();
        // getUser treats a user without this class key as invalid and returns null.
        String credClass = cred.getClass().getName();
        super.put(uid + ".credential.class", credClass);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(cred);
            oos.close();
            // Base16 turns the serialized bytes into text that fits a properties value; a
            // serialization failure ends the put before save.
            encData = Base16.encode(baos.toByteArray());
            super.put(uid + ".credential.data", encData);
        } catch (Exception ex) {
			ex.printStackTrace();
            throw new UamsOperationException(-1, ex.getMessage());
        }

        String propsClass;
        String prefix = uid + ".properties.";

        UamsProperties props = user.getProperties();

        // Properties are optional; with none, no properties keys are written and getUser leaves
        // the user's properties unset.
        if (props != null) {
            propsClass = props.getClass().getName();
            super.put(prefix + "class", propsClass);
            for (e = props.keys(); e.hasMoreElements();) {
                try {
                    String key = (String)e.nextElement();
                    Object val = props.get(key);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    oos.writeObject(val);
                    oos.close();
                    encData = Base16.encode(baos.toByteArray());

                    // Each value gets its own key; for example, property email of user bob is
                    // stored under bob.properties.data.email.
                    super.put(prefix + "data." + key, encData);
                } catch (Exception ex) {
                    UamsOperationException ufe = new UamsOperationException(-1, UamsException.getNestedMessage(ex.getMessage(), ex));
                    System.out.println("put failed: " + ufe);
                    ex.printStackTrace();
					throw ufe;
                }
            }
        }

        save();
    }

    /**
     * Any exception in the body is printed and turned into a null return, the same result as an
     * unknown user. This includes the exceptions rethrown by the inner handlers and a
     * NumberFormatException from a missing numeric key.
     */
    public UamsUser getUser(String uid)
		throws UamsOperationException
    {
		try {
		UamsUser user = new UamsUserImpl(uid);

        String prefix;

        // If the user is not in here..
        if ((super.get(uid + ".uid") == null) || ((prefix = (String)super.get(uid + 
        ".credential.class")) == null)) // Invalid user...
            return null;

        // Each numeric field is parsed from its stored string; a missing key passes null to the
        // parser, which throws.
        user.setLoginDate(true, Long.parseLong((String)get(uid + ".last_login")));
        user.setLoginDate(false, Long.parseLong((String)get(uid + ".last_bad_login")));
        user.setBadLoginCount(Integer.parseInt((String)get(uid + ".bad_login_count")));
        user.setExpiration(Long.parseLong((String)get(uid + ".expiration")));
        user.setFlags(Long.parseLong((String)get(uid + ".status")));

        try {
            String str = super.getProperty(uid + ".credential.data");
            
            byte [] bytes = Base16.decode(str);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            UamsCredential cred = (UamsCredential)ois.readObject();
            ois.close();

            if (cred != null) {
                user.setCredentials(cred);
            }
        } catch (Exception e) {
            UamsOperationException ufe = new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
            System.out.println("get failed: " + ufe);
            e.printStackTrace();
			throw ufe;
        }

        Enumeration e;
        UamsProperties props = null;

        // The properties class is instantiated reflectively, so it needs an accessible no-argument
        // constructor; prefix is then reused to hold the data key prefix.
        if ((prefix = (String)super.get(uid + ".properties.class")) != null) {
            props = (UamsProperties)Class.forName(prefix).newInstance();
            user.setProperties(props);
            prefix = uid + ".properties.data.";
        }
        // One pass over every key collects both roles and property values; roles come back in the
        // table's key order, not by their stored index.
        for (e = keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();

            if (key.startsWith(uid + ".roles.")) {
                user.addRole(new UamsPrincipalImpl((String)super.get(key)));
            }

            try {
                if ((props != null) && key.startsWith(prefix)) {
                    String str = (String)super.get(key);
                    byte [] bytes = Base16.decode(str);
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    Object val = ois.readObject();
                    ois.close();
                    // The key's suffix after the prefix is the property name, so
                    // bob.properties.data.email becomes email.
                    props.put(key.substring(prefix.length()), val);
                }
            } catch (Exception ex) {
				UamsOperationException ufe = new UamsOperationException(-1, UamsException.getNestedMessage(ex.getMessage(), ex));
				System.out.println("get failed: " + ufe);
				ex.printStackTrace();
				throw ufe;
			}
        }

        return user;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    boolean removeUser(String uid) throws UamsOperationException
    {
        // Returns false without touching the file when the uid marker key is absent.
        if (!containsUser(uid)) {
            return false;
        }

        // remove the user's properties..
        for (Enumeration e = keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();

            // Matching the field name after the dot, not just the prefix, keeps other users whose
            // id starts with this one. For example, with uid bob, the key bob.x.uid is kept.
            if (key.startsWith(uid + ".") && isUserField(key.substring(uid.length() + 1))) {
                remove(key);
            }
        }

        save();

        return true;
    }

    // True when the part after "<uid>." is one of the fields putUser writes.
    private static boolean isUserField(String rest)
    {
        if (rest.startsWith("properties.data.")) {
            return true;
        }
        if (rest.startsWith("roles.")) {
            // Only digits may follow roles., so roles.0 matches while roles.x does not.
            return rest.substring(6).matches("\\d+");
        }
        return rest.equals("uid") || rest.equals("last_login") || rest.equals("last_bad_login")
            || rest.equals("bad_login_count") || rest.equals("status") || rest.equals("expiration")
            || rest.equals("credential.class") || rest.equals("credential.data")
            || rest.equals("properties.class");
    }
	
    boolean containsUser(String uid)
    {

      if(super.get(uid + ".uid") == null)
	return false;
	
	  return true;
    }

	void save() throws UamsOperationException
	{
		// Rewrites the whole file. A failure is thrown to the caller; the table in memory is kept.
		try (FileOutputStream fos = new FileOutputStream(m_fileName)) {
			store(fos,"User Information File");			
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new UamsOperationException(-1, UamsException.getNestedMessage(e.getMessage(), e));
		}
	}

	void load()
	{
	
		try (FileInputStream fis = new FileInputStream(m_fileName)) { 
			load(fis);
		}
		catch (Exception e)
		{
			// Failures, such as a file not yet created, are only printed, so the table keeps
			// whatever it already held.
			e.printStackTrace();
		}
	}
}
