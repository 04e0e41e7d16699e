/*
 * Stores user accounts as flat string entries in a shared Hashtable and rebuilds users from those
 * entries. Every key starts with the user name and a dot. setObject first clears earlier entries
 * through removeObject, then writes a ".uid" marker, login data, status flags, numbered roles, the
 * credential and typed properties, and getObject reads the same keys back. The ".uid" key is what
 * containsObject, getNames and removeObject use to tell which names exist. Credentials are kept
 * either as readable fields or as a serialized, text-encoded object, so the plain-credential flag
 * and the inherited useBase64 flag must have the same values when an entry is read as when it was
 * written.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.utils.Base16;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileUserSchemaLink extends FileObjectSchemaLink
{

  // configuration properties objects
  public static final String PN_USE_PLAIN_CRED = "use.plain.cred";
  public static final boolean DEFAULT_USE_PLAIN_CRED = false;

  public static final String USER_CLASS_NAME = "mellano.uams.UamsUser";

  /**
   * When true, password and digest credentials are stored as readable key/value fields; any other
   * credential, or every credential when false, is serialized as a whole object.
   */
  protected boolean usePlainCred = DEFAULT_USE_PLAIN_CRED;

  /**
   * Initializes this module using the module management context.
   * </br>
   * The configuration properties are passed in here, since they are required for the module initialization,
   * which is done in the parent implementation.
   * @param ctx module management context containing all external data
   * @param config configuration properties for the module
   * @throws UamsOperationException if the module initialization fails
   */
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException
  {
    super.init(ctx, config);

    // The parent initialization runs first, and the flag falls back to false when the property is
    // absent.
    usePlainCred = config.getBoolean(PN_USE_PLAIN_CRED, DEFAULT_USE_PLAIN_CRED);
  }


  /**
   * Rebuilds a user from its name-prefixed entries. UamsException subtypes pass through unchanged,
   * while any other failure is logged and wrapped as error 800005.
   */
  public UamsObject getObject(Hashtable hash, String name) throws UamsNotFoundException, UamsException
  {
    if (!containsObject(hash, name))
    {
      throw new UamsNotFoundException("User " + name + " was not found");
    }

    try
    {
      // create user
      String propertyKeyStart = null;
      UamsProperties properties = null;
      UamsUser user = (UamsUser)factory.newObject(session, name, getType(USER_CLASS_NAME));

      // The keys last_login, last_bad_login, bad_login_count, expiration and status must all be
      // present and numeric. A missing one makes the parse fail on null, which the outer catch
      // turns into 800005. Only effectivedate is optional.
      user.setLoginDate(true, Long.parseLong((String)hash.get(name + ".last_login")));
      user.setLoginDate(false, Long.parseLong((String)hash.get(name + ".last_bad_login")));
      user.setBadLoginCount(Integer.parseInt((String)hash.get(name + ".bad_login_count")));
      user.setExpiration(Long.parseLong((String)hash.get(name + ".expiration")));
      String effectiveDateStr = (String)hash.get(name + ".effectivedate");
      if (effectiveDateStr != null)
        user.setEffectiveDate(Long.parseLong(effectiveDateStr));

      user.setFlags(Long.parseLong((String)hash.get(name + ".status")));

      String credCLName = (String)hash.get(name + ".credential.class");
      // The stored class name is consulted only when the plain flag is on, and then
      // credential.class must exist, since trim on a missing value throws and ends as 800005. With
      // the flag off, every user takes the generic branch.
      if (usePlainCred && (credCLName.trim().equals(UamsPasswordCredential.class.getName())))
      {
        //
        // read password credential
        //
        String pass = (String)hash.get(name + "." + UamsPasswordCredential.class.getName() + ".password");
        // The expiration must be present even though a missing password is tolerated; with no
        // password the user is returned without credentials.
        long exp = Long.parseLong((String)hash.get(name + "." + UamsPasswordCredential.class.getName() + ".expiration"));
        if (pass != null)
          user.setCredentials(new UamsPasswordCredential(pass, exp));
      }
      else if (usePlainCred && credCLName.equals(DigestCredential.class.getName()))
      {
        //
        // read Digest credential
        //
        String hash2 = (String)hash.get(name + "." + DigestCredential.class.getName() + ".digest");
        // Salt and expiration are parsed before the digest is checked, so both must exist even
        // when the digest is missing.
        int salt = Integer.parseInt((String)hash.get(name + "." + DigestCredential.class.getName() + ".salt"));
        long exp = Long.parseLong((String)hash.get(name + "." + DigestCredential.class.getName() + ".expiration"));
        if (hash2 != null)
          user.setCredentials(new DigestCredential(Base16.decode(hash2), exp, salt));
      }
      else
      {
        //
        //read generic credential
        //
        try
        {
          String credDataStr = (String)hash.get(name + "." + "credential.data");
          // With no serialized data, the 800001 error is logged, but the inner catch below rewraps
          // it as 800005 before it leaves the method.
          if (credDataStr == null)
          {
            UamsOperationException ex = new UamsOperationException(800001, new String[]
              {name});
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
            throw ex;
          }

          byte[] credData = null;
          // Decoding has to match setObject, which chooses Base64 or Base16 from the same
          // inherited flag.
          if (useBase64)
            credData = NonRFCBase64.decode(credDataStr);
          else
            credData = Base16.decode(credDataStr);

          // deserialize
          ByteArrayInputStream baos = new ByteArrayInputStream(credData);
          ObjectInputStream oos = new ObjectInputStream(baos);
          UamsCredential cred = (UamsCredential)oos.readObject();
          oos.close();

          // A null credential written by setObject serializes as a null reference and reads back
          // as null, so the user simply keeps no credentials.
          if (cred != null)
            user.setCredentials(cred);
        }
        catch (UamsException ex)
        {
          throw new UamsOperationException(800005, ex);
        }
        catch (Exception ex)
        {
          UamsOperationException eex = new UamsOperationException(800005, ex);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, eex);
          throw eex;
        }
      }

      //
      // read properties
      //
      String propertiesCLName = (String)hash.get(name + ".properties.class");
      if (propertiesCLName != null)
      {
        // The properties class is built reflectively through its public no-argument constructor.
        // Its data keys start with name.properties.data., and the rest of each key is the property
        // name.
        properties = (UamsProperties)Class.forName(propertiesCLName).newInstance();
        user.setProperties(properties);
        propertyKeyStart = name + ".properties.data" + ".";
      }

      //
      // read roles and properties
      //
      Enumeration keys = hash.keys();
      // One pass over every key collects both roles and properties for this user. Hashtable order
      // is not the index order written by setObject, so roles are added in whatever order the keys
      // come back. Example: for user bob, the value of bob.roles.1 becomes a role, and
      // bob.properties.data.lang becomes property lang.
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        //roles
        if (key.startsWith(name + ".roles."))
        {
          user.addRole((String)hash.get(key));
        }
        //properties
        try
        {
          if ((properties != null) && (key.startsWith(propertyKeyStart)))
          {
            properties.put(key.substring(propertyKeyStart.length()), readProperty((String)hash.get(key)));
          }
        }
        catch (UamsException ex)
        {
          throw new UamsOperationException(800005, ex);
        }
        catch (Exception ex)
        {
          UamsOperationException eex = new UamsOperationException(800005, ex);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, eex);
          throw eex;
        }
      }

      return user;
    }
    catch (UamsException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      UamsOperationException eex = new UamsOperationException(800005, e);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, eex);
      throw eex;
    }
  }


  /**
   * Writes a user and replaces any earlier entries under the same name. Throws 800003 when the
   * object is not a UamsUser.
   */
  public void setObject(Hashtable hash, UamsObject userObj) throws UamsOperationException
  {
    UamsUser user;

    String name = userObj.getName();

    try
    {
      user = (UamsUser)userObj;
    }
    catch (ClassCastException e)
    {
      UamsOperationException ex = new UamsOperationException(800003,
                                                     new String[]
                                                     {name}, e);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
      throw ex;
    }

    try
    {
      // Clearing first drops keys the new data would not overwrite, such as a role index or a
      // property the user no longer has.
      if (containsObject(hash, name))
      {
        removeObject(hash, name);
      }
    }
    catch (UamsNotFoundException e)
    {
      //should not happen
    }

    // This entry marks the user as present for containsObject and getNames.
    hash.put(name + ".uid", name);
    hash.put(name + ".last_login", Long.toString(user.getLoginDate(true)));
    hash.put(name + ".last_bad_login", Long.toString(user.getLoginDate(false)));
    hash.put(name + ".bad_login_count", Integer.toString(user.getBadLoginCount()));
    hash.put(name + ".status", Long.toString(user.flagsToLong()));
    hash.put(name + ".expiration", Long.toString(user.getExpiration()));
    hash.put(name + ".effectivedate", Long.toString(user.getEffectiveDate()));
    Enumeration rolesEnum = user.getRoles();
    int maxRole = 0;
    while (rolesEnum.hasMoreElements())
    {
      // Roles are numbered from zero in enumeration order, so roles admin and guest for bob become
      // bob.roles.0 and bob.roles.1.
      hash.put(name + ".roles." + maxRole, rolesEnum.nextElement());
      maxRole++;
    }

    //credentials
    UamsCredential cred = user.getCredentials();
    // A null credential still records the base credential class name and reaches the generic
    // branch, where it is serialized as null.
    String credCLName = (cred != null) ? cred.getClass().getName() : UamsCredential.class.getName();
    hash.put(name + ".credential.class", credCLName);

    if (usePlainCred && cred instanceof UamsPasswordCredential)
    {
      //
      // save password credential
      //
      UamsPasswordCredential pcred = (UamsPasswordCredential)cred;
      hash.put(name + "." + UamsPasswordCredential.class.getName() + ".password", pcred.getPassword());
      hash.put(name + "." + UamsPasswordCredential.class.getName() + ".expiration",
               Long.toString(pcred.getExpiration()));
    }
    else if (usePlainCred && cred instanceof DigestCredential)
    {
      //
      // save Digest credential
      //
      DigestCredential dcred = (DigestCredential)cred;
      // The hashed password is stored as hex and read back with Base16.decode in getObject.
      hash.put(name + "." + DigestCredential.class.getName() + ".digest", Base16.encode(dcred.getHashedPassword()));
      hash.put(name + "." + DigestCredential.class.getName() + ".salt", Integer.toString(dcred.getSalt()));
      hash.put(name + "." + DigestCredential.class.getName() + ".expiration", Long.toString(dcred.getExpiration()));
    }
    else
    {
      //
      // save generic credential
      //
      try
      {
        // serialize
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(cred);
        oos.close();
        byte[] credDataBuf = baos.toByteArray();

        String resDataStr = null;
        // The same flag selects the decoder in getObject, so switching it leaves earlier entries
        // unreadable by that branch.
        if (useBase64)
          resDataStr = NonRFCBase64.encode(credDataBuf);
        else
          resDataStr = Base16.encode(credDataBuf);

        //put into hash
        hash.put(name + ".credential.data", resDataStr);
      }
      catch (Exception ex)
      {
        UamsOperationException eex = new UamsOperationException(800004, ex);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, eex);
        throw eex;
      }
    }

    // store properties
    //
    String propertiesCLName, propertyVal;
    Enumeration keys;
    UamsProperties properties = user.getProperties();
    if (properties != null)
    {
      // The concrete class name is stored so getObject can recreate the same properties type. Each
      // value goes through the inherited writeProperty here and comes back through readProperty.
      propertiesCLName = properties.getClass().getName();
      hash.put(name + ".properties.class", propertiesCLName);

      // store properties in the hashtable
      keys = properties.keys();
      while (keys.hasMoreElements())
      {
        try
        {
          String key = (String)keys.nextElement();
          propertyVal = writeProperty(properties.get(key));
          hash.put(name + ".properties.data." + key, propertyVal);
        }
        catch (UamsException ex)
        {
          throw new UamsOperationException(800004, ex);
        }
        catch (Exception ex)
        {
          UamsOperationException eex = new UamsOperationException(800004, ex);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, eex);
          throw eex;
        }
      }
    }
    return;
  }

  /**
   * Deletes every key that starts with the name and a dot, except keys that belong to another user
   * whose name extends this one. Example: removing bob while bob.smith exists collects the prefix
   * bob.smith., so bob.smith.uid is kept while bob.uid and bob.roles.0 are deleted.
   */
  public void removeObject(Hashtable hash, String name) throws UamsOperationException, UamsNotFoundException
  {
    if (!containsObject(hash, name))
    {
      throw new UamsNotFoundException("User " + name + " was not found");
    }
    Vector others = new Vector();
    Enumeration names = getNames(hash, null);
    while (names.hasMoreElements())
    {
      String other = (String)names.nextElement();
      if (other.startsWith(name + "."))
      {
        others.add(other + ".");
      }
    }
    Enumeration props = hash.keys();
    while (props.hasMoreElements())
    {
      String key = (String)props.nextElement();
      if (key.startsWith(name + "."))
      {
        boolean ownedByOther = false;
        for (int i = 0; i < others.size(); i++)
        {
          if (key.startsWith((String)others.get(i)))
          {
            ownedByOther = true;
            break;
          }
        }
        if (!ownedByOther)
        {
          hash.remove(key);
        }
      }
    }
  }


  /**
   * The filter argument is not consulted. Names come from every key ending in .uid with that
   * suffix cut off, so alice.uid yields alice and bob.smith.uid yields bob.smith.
   */
  public Enumeration getNames(Hashtable hash, String filter) throws UamsOperationException
  {
    Enumeration users = hash.keys();
    Vector v = new Vector();
    String nameProp = ".uid";

    while (users.hasMoreElements())
    {
      String strcur = (String)users.nextElement();
      if (strcur.endsWith(nameProp))
      {
        v.add(strcur.substring(0, strcur.length() - nameProp.length()));
      }
    }
    return v.elements();
  }

  /**
   * A user exists exactly when its name.uid key holds a value, whatever that value is.
   */
  boolean containsObject(Hashtable hash, String name)
  {
    String usname = (String)hash.get(name + ".uid");
    if (null == usname)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

}
