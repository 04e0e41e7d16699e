/*
 * Maps user objects onto LDAP entries under the users container by turning each user name into a
 * relative name ending in "ou=Users" and handing the storage work to the inherited link. Add and
 * update accept only UamsUser instances and build the entry's attributes from the user; anything
 * else is logged and rejected with an operation exception. Enumeration searches the container with
 * the caller's filter or a match-all cn filter, capped at a result count.
 */
package mellano.uamsimpl.server.storage.ldap.uamsobj;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

public class LDAPUserObjectSchemaLink extends LDAPDefObjectSchemaLink
{
   // LDAP relative path to users directory
   public static final String LDAP_SCHEMA_USERS_REPOSITORY = "ou=Users";

   public void addObject(UamsObject obj)
                throws UamsException
   {
      // A null obj fails this test and falls through to the error path, where its name is reported
      // as the text null instead of causing a NullPointerException.
      if (obj instanceof UamsUser)
      {
         UamsUser user = (UamsUser) obj;
         addObject(buildRdn(obj.getName()), user, 
                   buildAttributes(user));
         return;
      }
      // not a user object: report invalid object type
      UamsOperationException ue = new UamsOperationException(
              800003,
              new String[]{obj == null ? "null" : obj.getName()});
      // Logs at error severity under the user-storage facility, then throws the same exception
      // instance.
      DebugLog.log(UamsLog.S_UAMS_ERROR,
                   UamsLog.F_UAMS_USER_STORAGE,
                   ue);
      throw ue;
   }

   public void removeObject(String objName)
                throws UamsException
   {
      // remove user entry from ldap
      super.removeObject(buildRdn(objName));
   }

   public Object getObject (String objName)
                 throws UamsException
   {
      return super.getObject(buildRdn(objName));
   }

   public void setObject(UamsObject obj)
                 throws UamsException
   {
      if (obj instanceof UamsUser)
      {
         UamsUser user = (UamsUser) obj;
         super.setObject(buildRdn(obj.getName()), obj, 
                         buildAttributes(user));
         return;
      }
      // not a user object: report invalid object type
      UamsOperationException ue = new UamsOperationException(
              800003,
              new String[]{obj == null ? "null" : obj.getName()});
      DebugLog.log(UamsLog.S_UAMS_ERROR,
                   UamsLog.F_UAMS_USER_STORAGE, ue);
      throw ue;
   }

   public UamsEnumeration enumObjects(String filter, long resultsLimit)
                          throws UamsException
   {
      // build search base and filter
      String rdn = buildRdn(null);
      // With no filter, every entry that has any cn value under the container matches.
      String searchfilter = (filter == null) ? "(cn=*)" : filter;
      
      // build search controls
      SearchControls ctl = new SearchControls();
      ctl.setReturningObjFlag(true);
      // In JNDI a count limit of 0 means no limit.
      ctl.setCountLimit(resultsLimit);
      
      return enumObjects(rdn, searchfilter, ctl);
   }

   /**
    * Example: if buildObjRdn returns "cn=bob" the result is "cn=bob,ou=Users"; if it returns an
    * empty string, no comma is added and the result is just "ou=Users", the container itself,
    * which enumObjects uses as its search base.
    */
   private String buildRdn(String objname)
   {
      String objrdn = buildObjRdn(objname);

      if (!objrdn.equals(""))
        objrdn += ",";

      objrdn += LDAP_SCHEMA_USERS_REPOSITORY;
      return objrdn;
   }

   private Attributes buildAttributes(UamsUser user)
   {
      // use default schema
      Object attrupdobj = null;
      // The attributes come from the inherited initializer for this user.
      Attributes attr = initLDAPObjectAttributes(user);
      
      if (user.getProperties() != null)
      {
      }

      return attr;
   }
}
