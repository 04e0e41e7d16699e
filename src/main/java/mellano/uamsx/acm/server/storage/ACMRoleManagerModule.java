package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsx.acm.shared.obj.ACMRole;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
* Title:        ACM Role Manager Module<p>
* <p>
* Description:  This module provides methods to perform operations in underlying storage and return
* an object of specific type representing desired data item. It is core part for implementation of
* functionality available through UamsObjectManager interface.
* Parameters are:
* scope.list -  Role scope list like "Billing", for example;
* multi.filter - (optional) A boolean flag to filter results of multiple queries by <code>scope.list</code>;
* role.filter - (optional) A boolean flag to filter inner roles by <code>scope.list</code>.
*/
public class ACMRoleManagerModule extends DelegationObjectManagerModule {
  
  /** property that denotes a list of scopes roles */
  public static final String PN_SCOPE_LIST = "scope.list";
  public static final String PN_MULTIPLE_FILTER = "multi.filter";
  public static final String PN_ROLE_FILTER = "role.filter";
  
  
  /** Default case sensitive */
  public static final boolean DEFAULT_CASE_SENSITIVE = false;
  public static final boolean DEFAULT_MULTIPLE_FILTER = true;
  public static final boolean DEFAULT_ROLE_FILTER = false;
  
  /** String Role scope list  */
  protected String scope_list[] = null;
  
  /** boolean make filtering for multiple queries */
  protected boolean multi_filter;
  
  /** boolean make filtering according to scope  for inner roles */
  protected boolean role_filter;
  
  /**
  * Initializes module according to given parameters
  *
  * @param  props  different definitions and configuration data
  *
  * @exception  UamsOperationException  operation of module initialization has been
  * failed
  */
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props ) throws UamsOperationException {
    super.init( ctx, props );
    
    scope_list = props.getStringArray(PN_SCOPE_LIST, null);
    multi_filter = props.getBoolean(PN_MULTIPLE_FILTER, DEFAULT_MULTIPLE_FILTER);
    role_filter = props.getBoolean(PN_ROLE_FILTER, DEFAULT_ROLE_FILTER);
  }
  
  /**
  * This method is called to create instance of UamsService object, that corresponds
  * to Object Manager implementation. The methods of this instance can use defined
  * storage resources via class variables but active methods must be thread safe,
  * i.e. allowed execute in multi thread environment.
  */
  protected UamsService createService() {
    return new ACMRoleManager();
  }
  
  /**
  *  Object Manager implementation corresponds this module
  *  Object Manager -  filter roles
  */
  protected class ACMRoleManager extends DelegationManagerService {
    
    /**
    * Role Manager constructor
    */
    protected ACMRoleManager() {
    }
    
    /**
    * Gets an object stored under a specified name in the underlying storage.
    * @param  ctx  a user defined context
    * @param  name  Object name
    *
    * @exception  UamsNotFoundException   if the role does not belong to the declared scope.
    */
    public UamsObject getObject(Object ctx , String name ) throws UamsException {
      int type = 0;
      if (scope_list == null || scope_list.length == 0) {
        return super.getObject(ctx, name);
      }
      type = getRoleType(name);
      //Check if role composite and belongs to our scope! (2 - "-" role, 1 - "+" role)
      if (!(type == 2 || type == 1) ||
      isInScope(name)){
        UamsObject res = super.getObject(ctx, name);
        if (role_filter)
          res = filterRole(res,type);
        return res;
      } else
        throw new UamsNotFoundException("Role " + name + " does not belong to the declared scope.");
      
    }
    
    /**
    * Gets a set of objects that match to given object description and exist in the underlying storage.
    *
    * @param ctx - a user defined context
    * @param objDescr - object to match
    * @param sizeLimit - maximum number of objects in a set
    *
    * @exception  UamsException   corresponds to getObjects method.
    */
    public UamsEnumeration getObjects(Object ctx , String objDescr, long sizeLimit) throws UamsException {
      UamsEnumeration result = super.getObjects(ctx, objDescr, sizeLimit);
      String name;
      int type = 0;
      if(!multi_filter || scope_list == null || scope_list.length == 0)
        return result;
      
      //This will need to be optimized
      Vector res = new Vector();
      for(UamsObject temp = null; result.hasMore();) {
        temp = (UamsObject)result.next();
        name = temp.getName();
        //Check if role composite
        type = getRoleType(name);
        if ((type != 1  && type != 2) || //If not a composite role pass by
        isInScope(name)) {
          if (role_filter)
            temp = filterRole(temp,type);
          res.add(temp);
        }
      }
      return new UamsVectorEnumeration(res);
    }
    
    /**
    * Gets a set of objects names that match to given object description and exist
    * in the underlying storage.
    *
    * @param ctx - a user defined context
    * @param objDescr - object to match
    * @param sizeLimit - maximum number of objects in a set
    *
    * @exception UamsException corresponds to getNames method.
    */
    public UamsEnumeration getNames( Object ctx , String objDescr, long sizeLimit) throws UamsNotActiveException, UamsException {
      
      UamsEnumeration result = super.getNames(ctx, objDescr, sizeLimit);
      String name;
      int type = 0;
      if(!multi_filter || scope_list == null || scope_list.length == 0)
        return result;
      
      //This will need to be optimized
      Vector res = new Vector();
      for(String temp = null; result.hasMore();) {
        name = temp = (String)result.next();
        //Check if role composite
        type = getRoleType(name);
        if (!(type == 1  || type == 2) || //If not a composite role pass by
        isInScope(name))
          res.add(temp);
      }
      return new UamsVectorEnumeration(res);
    }
    
    
    /**
    * Filter Role out.
    *
    * @param object role whose inner roles are filtered
    * @param type type of the role as returned by getRoleType
    */
    private ACMRole filterRole(UamsObject object, int type) {
      ACMRole role = (ACMRole) object;
      String subRole;
      Enumeration en = ((ACMRole)object).getRoles();
      ArrayList al = new ArrayList();
      while (en.hasMoreElements()) {
        al.add(en.nextElement());
      }
      
      for (Iterator it = al.iterator();it.hasNext(); ) {
        subRole = (String)it.next();
        switch (type) {
          case 1 :
             if ( !((subRole.startsWith("-") || subRole.startsWith("+")) && isInScope(subRole)))
              role.removeRole(subRole);
            break;
          case 2 :
             if ( !subRole.startsWith("-") || !isInScope(subRole) )
              role.removeRole(subRole);
            break;
          default:
            if (subRole.startsWith("-") || (subRole.startsWith("+") && !isInScope(subRole)))
              role.removeRole(subRole);
        }
      }
      return role;
    }
    
    /** Returns 2 for a "-" role, 1 for a "+" role and 0 otherwise */
    private int getRoleType(String role) {
      if (role.startsWith("-")) return 2;
      if (role.startsWith("+")) return 1;
      return 0;
    }
    
    private boolean isInScope(String role) {
      for (int i = 0; i<scope_list.length; i++) {
        if (role.startsWith(scope_list[i],1))
          return true;
      }
      return false;
    }
    
  }
}
