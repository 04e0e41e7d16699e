/*
 * Stores user accounts as directory entries through the LDAP schema-link base class: each user
 * becomes an entry named from its uid under a configured repository, holding object classes, the
 * uid, a role list and the whole user object serialized and encoded as text. init must run first;
 * it reads attribute names and the object factory into fields the other methods share, four of
 * them static and so common to every instance. addObject and setObject build an attribute set and
 * hand it to the base class, while getObject reads it back, rebuilding the user from the
 * serialized copy when present and then overlaying uid, roles and project attributes. When a
 * project parameter processor is set, it adds extra object classes, default roles and its own
 * attributes on these paths.
 */
package mellano.uamsimpl.server.obj.storage.ldap.general;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.storage.ldap.credentials.PwdLDAPRefCredential;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;

public class UserObjectSchemaLinkGeneral extends DefObjectSchemaLinkGeneral {
  
  public static final String PROP_NAME_SEPERATOR = ":";
  public static final String PROP_NAME_PREFIX = "PROP";
  
  protected static final String PN_USER_ATTRIBUTES_OBJECTCLASS = "user.attributes.objectclass";
  protected static final String DEFAULT_USER_ATTRIBUTES_OBJECTCLASS = "uamsuser";
  
  protected static final String PN_USER_ATTRIBUTES_PARAMETERS = "user.attributes.parameters";
  protected static final String DEFAULT_USER_ATTRIBUTES_PARAMETERS = "userparam";
  
  protected static final String PN_USER_ATTRIBUTES_ROLELIST = "user.attributes.rolelist";
  protected static final String DEFAULT_USER_ATTRIBUTES_ROLELIST = "rolelist";
  
  public static final String PN_USERS_REPOSITORY = "schemalink.users.repository";
  public static final String DEFAULT_USERS_REPOSITORY = null;
  
  protected static final String PN_MAIN_OBJECTCLASS = "schemalink.main.objclass";
  protected static final String DEFAULT_MAIN_OBJECTCLASS = "guser";
  

  public static final String PN_OBJECT_FACTORY = "object.factory";
  
  /**
   * Static, so one init call sets these for every instance of this class in the class loader; a
   * later init with other configuration replaces them for all.
   */
  protected static String m_userParam = null;
  protected static String m_userObjectName = null;
  protected static String m_mainObjectName = null;
  protected static String m_userUamsRolesAttrName = null;
  
  /**
   * Set by init from the service found at the object.factory URL; getObject uses it with userType
   * to create the blank user that stored data then fills.
   */
  protected UamsObjectFactory  objFactory = null;
  /**
   * Type id the factory reports for UamsUser; stays -1 until init gets past the factory lookup.
   */
  protected int userType = -1;
  
  /**
   *  inits manager instance; 
   */
  @Override
  public void init(UamsModuleManagmentContext  uamsContext, UamsConfigProperties moduleConfig) throws UamsOperationException {

      super.init(uamsContext,moduleConfig);

      m_userParam = moduleConfig.getString(PN_USER_ATTRIBUTES_PARAMETERS, DEFAULT_USER_ATTRIBUTES_PARAMETERS);
      m_userObjectName = moduleConfig.getString(PN_USER_ATTRIBUTES_OBJECTCLASS, DEFAULT_USER_ATTRIBUTES_OBJECTCLASS);
      m_userUamsRolesAttrName = moduleConfig.getString(PN_USER_ATTRIBUTES_ROLELIST, DEFAULT_USER_ATTRIBUTES_ROLELIST);
      // With no repository configured this is null, and that null is what buildRdn and the
      // searches receive.
      m_userRepository = moduleConfig.getString(PN_USERS_REPOSITORY, DEFAULT_USERS_REPOSITORY);
      m_mainObjectName = moduleConfig.getString(PN_MAIN_OBJECTCLASS, DEFAULT_MAIN_OBJECTCLASS);
      
      
      String objFactoryURL = moduleConfig.getString(PN_OBJECT_FACTORY,null);
      // A missing factory URL is a configuration error, while a URL that resolves to nothing is an
      // operation error; both stop init before userType is set.
      if (objFactoryURL == null) 
          throw new UamsConfigurationException("Not configured: "+PN_OBJECT_FACTORY);
      objFactory = (UamsObjectFactory)uamsContext.lookup(objFactoryURL);
      if (objFactory == null) 
          throw new UamsOperationException("Service not found: "+objFactoryURL);
      
      try {
          // Factory failures are rewrapped as UamsOperationException, keeping the original message
          // and cause.
          userType = objFactory.getTypeId(UamsUser.class.getName());
      } catch (UamsException e) {
          throw new UamsOperationException(e.getMessage(), e);
      }
      
  }
   
   
  /**
   * Adds new UamsUser object
   *
   * @param  ownerContext an opaque Object, passed by the caller and perhaps
   *                             used by security implementations to specific user account
   * @param obj user object to add
   *
   */
  @Override
  public void addObject(Object ownerContext, UamsObject obj) throws UamsException {
    
    // The cast is outside the try, so a non-user object raises ClassCastException to the caller
    // without the wrapping below.
    UamsUser user = (UamsUser)obj;

    Object credentials = null;
    Object objtoser =null;
    Object rolelist = null;

    // The true flag makes attribute ids case-insensitive, so put replaces an attribute whose id
    // differs from another only in case.
    Attributes allAttrs =  new BasicAttributes(true);

    String username = user.getName();
    // Entry name built from the user name, the repository and uid as naming attribute;
    // removeObject, getObject and setObject build it the same way, so all four reach the same
    // entry.
    String rootElm = buildRdn(username,m_userRepository,"uid");
    
    try {

        Enumeration userRoles = user.getRoles();
        // Taken before the project step so that default roles are used only when the user itself
        // has none.
        boolean rolesExist  = userRoles.hasMoreElements();
        
        // BasicAttribute ignores values it already holds, so object classes repeated by the
        // project processor are stored once.
        Attribute objectAttr = new BasicAttribute ("objectclass");
        objectAttr.add(m_mainObjectName);
        objectAttr.add(m_userObjectName);
        
        Attribute uidAttr = new BasicAttribute ("uid", username);
        
      	if (m_projectParamsProcessor != null){
            addProjectObjectClassAttrs(objectAttr);
            if (!rolesExist) {
                // A null or empty default enumeration leaves rolesExist false, and then no role
                // attribute is written at all.
                userRoles = m_projectParamsProcessor.defaultUserRoles();
                rolesExist = userRoles != null && userRoles.hasMoreElements();
            }
            // Defaults run before serialization below, so the stored copy includes them; they fill
            // only properties the user lacks and never overwrite existing values.
            buildUserProperties(user);
      		m_projectParamsProcessor.writeProjectAttrs(user,allAttrs);
      	}
        
        // The whole user is serialized and encoded as text in the parameter attribute; getObject
        // decodes it with NonRFCBase64, so both sides must use the same encoder.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(baos);
        out.writeObject (obj);
        out.close();
        byte[] objBytes = baos.toByteArray();
        String objStr = NonRFCBase64.encode(objBytes);
        Attribute objAttr = new BasicAttribute (m_userParam, objStr);

        // Core attributes are put after writeProjectAttrs, so if the processor wrote an attribute
        // with one of these ids, the value put here replaces it.
        allAttrs.put(objectAttr);
        allAttrs.put(uidAttr);
        if (rolesExist) allAttrs.put(buildRolesAttribute(userRoles));

        allAttrs.put(objAttr);

        super.addObject(rootElm, null, allAttrs);
    } catch (UamsException e) {
        throw e;
    } catch (IOException e) {
        // Serialization, naming and other failures each get their own code, are logged, and are
        // then thrown.
        final UamsOperationException ex = 
            new UamsOperationException(800004, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        throw ex;
    } catch (NamingException e) {
        final UamsOperationException ex = 
            new UamsOperationException(800009, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        throw ex;
    } catch (Exception e) {
        final UamsOperationException ex = 
            new UamsOperationException(800010, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        throw ex;
    }
    
  }
  
  
  /**
   * Remove UamsUser object
   *
   * @param uidStr name of object to remove
   *
   * @throws UamsException if the operation on the storage failed
   *
   */
  @Override
  public void removeObject(Object ownerContext, String uidStr) throws UamsException {
      String username = uidStr;
      // Same entry name rule as addObject, so a user is removed under the name it was added with.
      String rootElm = buildRdn(username,m_userRepository,"uid");
      
    try {
  	    super.removeObject(rootElm);
    } catch (UamsException e) {
        throw e;
    } catch (Exception e) {
        final UamsOperationException ex = 
            new UamsOperationException(800010, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        throw ex;
    }

  }


  /**
   * Get UamsUser object
   *
   * @param ownerContext an opaque object to carry owner context
   * @param uidStr user name
   *
   */
  @Override
  public Object getObject(Object ownerContext, String uidStr) throws UamsException {
      
    String username = uidStr;
    String rootElm = buildRdn(username,m_userRepository,"uid");
    
    BasicAttribute returnObjAttr =null;
    UamsUser uums = null;

    // Attributes are read outside the try, so a failure here reaches the caller as the base class
    // throws it, without the wrapping below.
    Attributes objAttrs= super.getAttributes(rootElm, new String[] {"objectclass", "uid", 
                            m_userParam, m_userUamsRolesAttrName} );
    
    try {
        // A fresh user from the factory is the result when no serialized copy is stored; when one
        // is stored, it replaces this object entirely.
        uums =  (UamsUser)objFactory.newObject(ownerContext, uidStr, userType);
        Attribute objAttr;

        Attribute objclassAttr = objAttrs.get("objectclass");
        
        // An entry lacking the user object class is reported as not found even though the entry
        // exists.
        if  (!checkObjectClass(objclassAttr, m_userObjectName) ){
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, "Object class not found: "+m_userObjectName);
            throw new UamsNotFoundException();
        }
        
        if ((objAttr = objAttrs.get(m_userParam)) != null)    {
            // Only the first value is read; a non-string value fails the cast and ends in the
            // generic operation error.
            String objStr = (String)objAttr.get();
            byte [] objBytes =  NonRFCBase64.decode(objStr);
            ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
            ObjectInputStream in = new ObjectInputStream(bais);
            // Only UAMS classes and java.* ones are read back.
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
            uums = (UamsUser)in.readObject();
            in.close();
        }
        
        Attribute uidAttr = objAttrs.get("uid");
        // The uid attribute overrides whatever name the serialized copy held.
        if (uidAttr != null) uums.setName((String)uidAttr.get());
        
        Attribute uamsRolesAttrList = objAttrs.get(m_userUamsRolesAttrName);
        if (uamsRolesAttrList != null) {
            Enumeration erole = uamsRolesAttrList.getAll();
            while (erole.hasMoreElements()) {
                // Roles from the role attribute are added on top of any roles the deserialized
                // user already carries.
                uums.addRole((String)erole.nextElement());
            }
        }
        if (m_projectParamsProcessor != null){
        	String[] projectSchemaAttrs = m_projectParamsProcessor.getSchemaAttrs();
        	// A second directory read fetches only the attributes the project processor declares.
        	Attributes projectAttrs = super.getAttributes(rootElm, projectSchemaAttrs);
        	m_projectParamsProcessor.readProjectAttrs(projectAttrs, uums);
        }
        
        
        // Built from the entry name and set after deserialization, so it is applied to whichever
        // user object is returned.
        PwdLDAPRefCredential credential = 
          new PwdLDAPRefCredential(rootElm);          
        uums.setCredentials(credential);
    } catch (UamsException e) {
        throw e;
    } catch (IOException e) {
        final UamsOperationException ex = 
            new UamsOperationException(800005, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        throw ex;
    } catch (NamingException e) {
        final UamsOperationException ex = 
            new UamsOperationException(800009, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        throw ex;
    } catch (Exception e) {
        final UamsOperationException ex = 
            new UamsOperationException(800010, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
        throw ex;
    }

    
    return uums;
    
  }


  /**
   * Set UamsUser object
   *
   * @param ownerContext an opaque object to carry owner context
   * @param obj user object to set
   * */
  @Override
  public void setObject(Object ownerContext, UamsObject obj) throws UamsException {

    	// As in addObject, the cast is outside the try and a non-user object fails unwrapped.
    	UamsUser user = (UamsUser)obj;
    
    	int operResult = 0;
    	
    	Object objtoser = null;
    	Object uamsCons = null;
    	Object rolelist = null;
    
    	Attributes allAttrs =  new BasicAttributes(true);
    
    	String username = user.getName();
    	String rootElm = buildRdn(username,m_userRepository,"uid");
    
    	try{
            Enumeration userRoles = user.getRoles();
            boolean rolesExist  = userRoles.hasMoreElements();
            
            // The entry must already carry the user object class; otherwise the update is refused
            // as not found before anything is written.
            if  (!isObjectClassSet(rootElm, m_userObjectName)){
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, "Object class not found: "+m_userObjectName);
                throw new UamsNotFoundException();
            }
            
            Attribute objectclass = new BasicAttribute ("objectclass");
            objectclass.add(m_mainObjectName);
            objectclass.add(m_userObjectName);
            
            Attribute uidAttr = new BasicAttribute ("uid",username);
            
            // Unlike addObject, the user is serialized before the project step and
            // buildUserProperties is not called, so default properties are not added on this path.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject (obj);
            out.close();
            byte[] objBytes = baos.toByteArray();
            String objStr = NonRFCBase64.encode(objBytes);
            Attribute objAttr = new BasicAttribute (m_userParam, objStr);
            
            if (m_projectParamsProcessor != null){
                addProjectObjectClassAttrs(objectclass);
                if (!rolesExist) {
                    userRoles = m_projectParamsProcessor.defaultUserRoles();
                    rolesExist = userRoles != null && userRoles.hasMoreElements();
                }
                m_projectParamsProcessor.writeProjectAttrs(user,allAttrs);
            }
            
            allAttrs.put(objectclass);
            allAttrs.put(uidAttr);
            if (rolesExist) allAttrs.put(buildRolesAttribute(userRoles));
            allAttrs.put(objAttr);
    
            // The attribute set mirrors addObject, so a later getObject reads back the same ids.
            super.setObject(rootElm, null, allAttrs);
    	} catch (UamsException e) {
            throw e;
        } catch (IOException e) {
            final UamsOperationException ex = 
                new UamsOperationException(800004, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
            throw ex;
        } catch (NamingException e) {
            final UamsOperationException ex = 
                new UamsOperationException(800009, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
            throw ex;
        } catch (Exception e) {
            final UamsOperationException ex = 
                new UamsOperationException(800010, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, ex);
            throw ex;
        }

  }


  /**
   *  Returns collection of UamsUser objects in Enumeration
   *
   * @param ownerContext an opaque object to carry owner context
   * @param filterStr string pattern to filter in
   * @param maxNumber limit numer of fetched objects. If 0 - no limit applied
   * @throws UamsException if operation on persistent storage failed
   */
  @Override
  public UamsEnumeration enumObjects(Object ownerContext, String filterStr, long maxNumber)
     throws UamsException {
      
     SearchControls ctls = null;
     
     // Zero means no count limit: no SearchControls are built and null is passed, leaving the base
     // search to its own defaults; for example maxNumber 50 sets a count limit of 50.
     if(maxNumber!=0){
        ctls = new SearchControls();
        ctls.setCountLimit(maxNumber);
     }
   
     return searchObjects(m_userRepository,filterStr,ctls);

  }


  /**
   *  Returns collection of UamsUser names in Enumeration
   *
   * @param ownerContext an opaque object to carry owner context
   * @param filterStr string pattern to filter in
   * @param maxNumber limit numer of fetched objects. If 0 - no limit applied
   * @throws UamsException if operation on persistent storage failed
   */
  @Override
  public UamsEnumeration getObjectsNames(Object ownerContext, String filterStr, long maxNumber)
      throws UamsException {
      
      SearchControls ctls = null;
      
      // Same limit rule as enumObjects, but only names are returned.
      if(maxNumber!=0){
         ctls = new SearchControls();
         ctls.setCountLimit(maxNumber);
      }
    
      return searchObjectsNames(m_userRepository,filterStr,ctls);

  }

  
  /**
   * Appends each object class the processor reports; needs m_projectParamsProcessor set, which
   * both callers check first.
   */
  public void addProjectObjectClassAttrs(Attribute objectclass){

    Object objclsAttrs = null;
    Enumeration enuKeys = m_projectParamsProcessor.buildObjectClassAttrs();
    while(enuKeys.hasMoreElements()){
        objectclass.add(enuKeys.nextElement());
    }

  }
  
  /**
   * Returns an attribute with the role list id even when enuKeys is null or empty, so callers
   * decide beforehand whether to add it; the enumeration is consumed and duplicate role names are
   * dropped.
   */
  public Attribute buildRolesAttribute(Enumeration enuKeys) 
      throws NamingException {
      
      Attribute rolelist = new BasicAttribute (m_userUamsRolesAttrName);
      if (enuKeys != null) {
         while(enuKeys.hasMoreElements()){
             rolelist.add(enuKeys.nextElement());
         }
      }
      return rolelist;
      
  }
  

  /**
   * Modifies the given user in place and returns it. Example: defaults lang=en and tz=UTC on a
   * user with lang=de leaves lang=de and adds tz=UTC.
   */
  protected UamsUser buildUserProperties(UamsUser uumsUser) throws UamsVerificationException {
      
      Hashtable defaultProps = m_projectParamsProcessor.defaultUserProperties();
      if (defaultProps != null && !defaultProps.isEmpty()) {
          Enumeration keys = defaultProps.keys();
          String key = null;
          while (keys.hasMoreElements()) {
              key = (String)keys.nextElement();
              if (uumsUser.getProperty(key) == null) {
                  uumsUser.setProperty(key,defaultProps.get(key));
              } 
          }
      }
      return uumsUser;
  }

  /**
   * Ignores the given filter and matches every entry that has a uid.
   */
  @Override
  protected String getAllFilter(String filter) {
      return "uid=*";
  }

  
}
