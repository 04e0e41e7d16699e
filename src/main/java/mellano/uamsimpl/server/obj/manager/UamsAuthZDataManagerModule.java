package mellano.uamsimpl.server.obj.manager;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * Authorization decorator for data access service.
 * There are three authorization levels:
 *
 * <ul>
 * <li> Allow rool list. Contains list of roles that are allowed to execute
 *      all data access methods. </li>
 * <li> Deny rool list. Contains list of roles that are denied to execute
 *      all data access methods. </li>
 * <li> Allow - Deny precedence. Indicates if deny list takes precedence. </li>
 * </ul>
 *
 * If deny list takes precedence the check is performed as follows: <br>
 * 1.  Subject has none of the roles from deny role list. <br>
 * 2.  Subject has at least one of the roles from allow role list. <br>
 *
 * If allow list takes precedence check is the following: <br>
 * 1.  Subject has at least one of the roles from allow role list. <br>
 *
 * <p> The module provides configuration for two additional settings: <br>
 * <ul>
 * <li> Role hierarchy service - determines role hierarchy implementation
 *       which is used to determine granted roles. </li>
 * <li> Exposed methods - in some cases it is possible to allow
 *      user to execute read only methods. </li>
 * </ul>
 *
 */
public class UamsAuthZDataManagerModule
        extends DelegationDataManagerModule {

    /**
     * Configuration property name for allow role list parameter.
     */
    public final static String PN_ALLOW_ROLE_LIST = "allow.roles";

    /**
     * Configuration property name for deny role list parameter.
     */
    public final static String PN_DENY_ROLE_LIST = "deny.roles";

    /**
     * Configuration property name for allow - deny precedence parameter.
     */
    public final static String PN_DENY_PRIORITY = "deny.priority";

    /**
     * Propertyname of role hierarchy service.
     */
    public final static String PN_ROLE_HIERARCHY = "role.hierarchy.service";

    /**
     * Property name. Flag indicating whether the basic read methods
     * are allowed to run without a permission check.
     */
    public final static String PN_EXPOSE_READ = "expose.read.methods";

    /**
     * Default value of allow - deny precedence parameter.
     * Defines which of the role list takes precedence.
     */
    public final static boolean DEFAULT_DENY_PRIORITY = true;

    /**
     * Default value of exposed read methods feature.
     * Indicates whether to allow anonymous users to run read only methods.
     */
    public final static boolean DEFAULT_EXPOSE_READ = false;

    /**
     * Delegated data manager service.
     */
    protected UamsDataManager delegateManager = null;

    /**
     * Allowed roles list.
     */
    protected String[] allow_roles;

    /**
     * Denied roles list.
     */
    protected String[] deny_roles;

    /**
     * deny priority flag.
     */
    protected boolean deny_priority;

    /**
     * Role hierarchy service.
     */
    protected UamsRoleHierarchyService roleHierarchy;

    /**
     * Exposed basic readonly methods flag.
     */
    protected boolean expose_read;


    /**
     * Called to initialite module.
     *
     * @param mgr mmc.
     * @param config config parameters.
     *
     * @throws UamsOperationException.
     */
    public void init(UamsModuleManagmentContext mgr,
                     UamsConfigProperties config)
            throws UamsOperationException {
        // The delegation base is initialized first, before this module reads its own settings.
        super.init(mgr, config);
        // An absent property gives null. ifAllow and ifDeny treat null and empty lists alike, so
        // with no allow list no session ever passes checkPermission.
        allow_roles = config.getStringArray( PN_ALLOW_ROLE_LIST , null );
        deny_roles = config.getStringArray( PN_DENY_ROLE_LIST, null );
        // Deny precedence defaults to true. When it is false, the deny list is still read but
        // never consulted.
        deny_priority = config.getBoolean( PN_DENY_PRIORITY,
                                           DEFAULT_DENY_PRIORITY);
        // Defaults to false, so read methods go through checkPermission unless this is configured.
        expose_read = config.getBoolean( PN_EXPOSE_READ, DEFAULT_EXPOSE_READ );
        String roleServiceName =
                       config.getString( PN_ROLE_HIERARCHY, null );
        // The hierarchy service is required even when both role lists are empty; init fails
        // without it.
        if ( roleServiceName == null ) {
            throw new UamsConfigurationException("Role Hierararchy service not configured.");
        }
        // The looked-up service must implement UamsRoleHierarchyService. Any other type fails here
        // with ClassCastException instead of the configuration exception below.
        roleHierarchy = (UamsRoleHierarchyService)mgr.lookup(roleServiceName);
        if ( roleHierarchy == null ) {
            throw new UamsConfigurationException("Role Hieararchy service " +
                                                 roleServiceName + " not found.");
        }
    }

    /**
     * The inner-class service reads this module's fields on every call, so it sees the role lists
     * and flags exactly as init left them.
     */
    protected UamsService createService(){
        return new UamsAuthZDataManagerImpl();
    }

    /**
     * called to terminate module.
     *
     * @throws UamsOperationException.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        // Only the service reference is dropped; role lists and flags keep their values.
        roleHierarchy  = null;
    }

   /**
    * Authorization check interceptor class.
    */
   protected class UamsAuthZDataManagerImpl
                   extends DelegationDataManagerService {

       protected UamsAuthZDataManagerImpl(){
           super();
       }

       /**
        * True as soon as the session holds any one allowed role, as decided by roleHierarchy. The
        * same session fills both session arguments of isInRole, so only the caller's own roles are
        * checked.
        */
       protected boolean ifAllow( UamsSession session ) throws UamsException {
           // An empty or missing allow list matches nobody, which denies every session.
           if ( ( allow_roles == null ) || (allow_roles.length == 0) ) return false;
           for ( int i = 0; i < allow_roles.length; i++ ) {
               if( roleHierarchy.isInRole(session,
                                          session,
                                          allow_roles[i])) return true;
           }
           return false;
       }

       /**
        * True as soon as the session holds any one denied role. An empty or missing deny list
        * blocks nobody.
        */
       protected boolean ifDeny( UamsSession session ) throws UamsException {
           if ( ( deny_roles == null ) || (deny_roles.length == 0) ) return false;
           for (int i = 0; i < deny_roles.length; i++ ) {
               if ( roleHierarchy.isInRole( session,
                                            session,
                                            deny_roles[i])) return true;
           }
           return false;
       }

       protected boolean checkPermission( Object session_instance )
                                                    throws UamsException{
           // A null session is reported as an illegal argument rather than a security failure.
           if ( session_instance == null )
               throw new UamsIllegalArgumentException("Session is null.");
           UamsSession session = null;
           try {
              // A non-UamsSession argument raises ClassCastException, which is caught and rethrown
              // as an illegal argument.
              session = (UamsSession)session_instance;
           } catch ( Exception e ) {
              throw new UamsIllegalArgumentException("Session object is not an instance of "+
                                                     "UamsSession.");
           }
           // For example, with allow = {admin} and deny = {guest}, a session holding both roles is
           // refused when deny_priority is true and admitted when it is false.
           if ( deny_priority ) {
               if( ifDeny( session ) ) return false;
               else return ifAllow( session );
           }
           else {
               return ifAllow( session );
           }
       }


       public void addObject(Object session,
                             UamsObject newObject,
                             int object_type)
             throws UamsDuplicationException,
                    UamsVerificationException,
                    UamsNotActiveException,
                    UamsException {
         // Write methods always call checkPermission; expose_read never applies to them.
         if (checkPermission(session)) {
             super.addObject(session, newObject, object_type);
         }
         else {
             throw new UamsSecurityException(
                       "Unsufficient permissions to access method.");
         }
       }

       public void removeObject (Object session,
                                 String name,
                                 int object_type)
             throws UamsNotFoundException,
                    UamsNotActiveException,
                    UamsException {
           if ( checkPermission(session) ) {
               super.removeObject(session,name,object_type);
           } else {
               throw new UamsSecurityException(
                         "Unsufficient permissions to access method.");
           }
       }

       public UamsObject getObject (Object session,
                                    String objName,
                                    int  object_type)
             throws UamsNotFoundException,
                   UamsNotActiveException,
                   UamsException {
          // When expose_read is set, checkPermission is skipped entirely, so even a null or
          // non-session argument reaches the delegate.
          if ((expose_read)||(checkPermission(session))) {
              return super.getObject(session,objName,object_type);
          } else {
              throw new UamsSecurityException(
                            "Unsufficient permissions to access method.");
          }
        }

        public UamsObject getObject (Object session,
                                     String objName,
                                     int object_type,
                                     UamsObjectView view)
               throws UamsNotFoundException,
                      UamsNotActiveException,
                      UamsException {
            if ((expose_read)||(checkPermission(session))) {
                return super.getObject(session,objName, object_type, view);
            } else {
                throw new UamsSecurityException(
                          "Unsufficient permissions to access method.");
            }
        }

       public void setObject(Object session,
                             UamsObject object,
                             int object_type)
             throws UamsNotFoundException,
                    UamsVerificationException,
                    UamsNotActiveException,
                    UamsException {
           if (checkPermission(session)) {
               super.setObject(session, object, object_type);
           }
           else {
               throw new UamsSecurityException(
                         "Unsufficient permissions to access method.");
           }
       }

       public UamsEnumeration getObjects(Object session,
                                                String firstObject,
                                                long count,
                                                int object_type)
             throws UamsNotActiveException,
                    UamsException {
            // Listing objects counts as a read and follows expose_read.
            if ((expose_read)||(checkPermission(session))) {
                return super.getObjects(session, firstObject, count, object_type);
            } else {
                throw new UamsSecurityException(
                          "Unsufficient permissions to access method.");
            }
       }

       public UamsEnumeration getObjects (Object session,
                                          String firstObject,
                                          long count,
                                          int object_type,
                                          UamsObjectView view)
              throws UamsNotActiveException,
                     UamsException {
           if ((expose_read)||(checkPermission(session))) {
               return super.getObjects(session, firstObject,
                                       count, object_type, view);
           } else {
               throw new UamsSecurityException(
                         "Unsufficient permissions to access method.");
           }
       }

       public  UamsEnumeration getNames (Object session,
                                  String firstObject,
                                  long count,
                                  int object_type)
            throws UamsNotActiveException,
                   UamsException {
           // Listing names counts as a read and follows expose_read.
           if ((expose_read)||(checkPermission(session))) {
               return super.getNames(session, firstObject, count, object_type);
           } else {
               throw new UamsSecurityException(
                         "Unsufficient permissions to access method.");
           }
       }

       /**
        * Create a new object with default spec.
        * @param session.
        * @param objName.
        * @param object_type.
        * @throws UamsIllegalArgumentException.
        * @throws UamsException.
        */
       public UamsObject newObject(Object session,
                                   String objName,
                                   int object_type)
             throws UamsIllegalArgumentException,
                    UamsException {
           // Creating an object counts as a write here and is checked even when expose_read is
           // set.
           if ( checkPermission(session) ) {
               return super.newObject(session,objName,object_type);
           } else {
               throw new UamsSecurityException(
                             "Unsufficient permissions to access method.");
           }
        }

        /**
         * Create a new object with a specified spec.
         * @param session.
         * @param objName.
         * @param spec.
         * @param object_type.
         * @throws UamsIllegalArgumentException.
         * @throws UamsException.
         */
        public UamsObject newObject(Object session,
                                    String objName,
                                    UamsObjectSpec spec,
                                    int object_type)
              throws UamsIllegalArgumentException,
                     UamsException {
           if ( checkPermission(session) ) {
               return super.newObject(session, objName,spec, object_type);
           } else {
               throw new UamsSecurityException(
                             "Unsufficient permissions to access method.");
           }
        }

        /**
         * Create a new object with default spec and the given view.
         * @param session.
         * @param objName.
         * @param view.
         * @param object_type.
         * @throws UamsIllegalArgumentException.
         * @throws UamsException.
         */
        public UamsObject newObject(Object session,
                                    String objName,
                                    int object_type,
                                    UamsObjectView view)
             throws UamsIllegalArgumentException,
                    UamsException {
           if ( checkPermission(session) ) {
               return super.newObject(session, objName, object_type, view);
           } else {
               throw new UamsSecurityException(
                         "Unsufficient permissions to access method.");
           }
        }


        /**
         * Create a new object with a specified spec and the given view.
         * @param session.
         * @param objName.
         * @param spec.
         * @param object_type.
         * @param view.
         * @throws UamsIllegalArgumentException.
         * @throws UamsException.
         */
        public UamsObject newObject(Object session,
                                    String objName,
                                    UamsObjectSpec spec,
                                    int object_type,
                                    UamsObjectView view)
             throws UamsIllegalArgumentException,
                    UamsException {
           if ( checkPermission(session) ) {
               return super.newObject(session, objName, spec, object_type, view);
           } else {
               throw new UamsSecurityException(
                         "Unsufficient permissions to access method.");
           }
        }

   }
}
