/*
 * Decorates the delegated data manager so that only reading works. All three lookup methods
 * (getObject, getObjects, getNames) and their view overloads pass straight to the delegation base
 * class. Every call that adds, removes, updates or creates an object throws UamsSecurityException
 * without reaching the delegate. The module adds no state or configuration of its own, and init
 * and terminate only call the base class.
 */
package mellano.uamsimpl.server.obj.manager;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * A  read-only decorator for data access service.
 */
public class UamsReadOnlyDataManagerModule
        extends DelegationDataManagerModule {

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
        // No settings of its own are read; all configuration is left to the base class.
        super.init(mgr,config);
     }

     /**
      * Supplies the read-only interceptor as the service instance for this module.
      */
     protected UamsService createService(){
        return new UamsReadOnlyDataManagerImpl();
     }


    /**
     * called to terminate module.
     *
     * @throws UamsOperationException.
     */
      public void terminate() throws UamsOperationException {
         // There is no local state to release.
         super.terminate();
     }

   /**
    * Read-only interceptor class: write methods are rejected.
    */
   protected class UamsReadOnlyDataManagerImpl
                        extends DelegationDataManagerService {

       protected UamsReadOnlyDataManagerImpl(){
           super();
       }

       /**
        * The call is rejected before its arguments are looked at, so even a null session gets the
        * security exception and not an argument error.
        */
       public void addObject(Object session,
                             UamsObject newObject,
                             int object_type)
             throws UamsSecurityException {
          throw new UamsSecurityException(
            "Only read-only access allowed.");
       }

       public void removeObject (Object session,
                                 String name,
                                 int object_type)
             throws UamsSecurityException {
           throw new UamsSecurityException(
             "Only read-only access allowed.");
       }


       /**
        * Read calls are forwarded with no permission check of their own. The arguments and result
        * are unchanged.
        */
       public UamsObject getObject (Object session,
                                    String objName,
                                    int  object_type)
             throws UamsNotFoundException,
                   UamsNotActiveException,
                   UamsException {
            return super.getObject(session, objName, object_type);
       }


       public UamsObject getObject (Object session,
                                    String objName,
                                    int object_type,
                                    UamsObjectView view)
               throws UamsNotFoundException,
                      UamsNotActiveException,
                      UamsException {
            return super.getObject(session, objName, object_type, view);
        }


       /**
        * Updates are rejected as well, including view objects that would otherwise be merged into
        * stored data.
        */
       public void setObject(Object session,
                             UamsObject object,
                             int object_type)
             throws UamsSecurityException {
           throw new UamsSecurityException(
             "Only read-only access allowed.");
       }


       public  UamsEnumeration getObjects (Object session,
                                           String firstObject,
                                           long count,
                                           int object_type)
            throws UamsNotActiveException,
                   UamsException {
            return super.getObjects(session, firstObject, count, object_type);
       }


       public  UamsEnumeration getObjects (Object session,
                                           String firstObject,
                                           long count,
                                           int object_type,
                                           UamsObjectView view)
              throws UamsNotActiveException,
                     UamsException {
            return super.getObjects(session, firstObject, count, object_type, view);
       }


       public   UamsEnumeration getNames (Object session,
                                           String firstObject,
                                           long count,
                                           int object_type)
              throws UamsNotActiveException,
                     UamsException {
            return super.getNames(session, firstObject, count, object_type);
       }


       /**
        * Creation is refused even though it does not store anything, so callers cannot get new
        * object instances through this service. The three overloads below behave the same way.
        */
       public UamsObject newObject(Object session,
                                   String objName,
                                   int object_type)
           throws UamsIllegalArgumentException,
                  UamsException {
          throw new UamsSecurityException(
            "Only read-only access allowed.");
        }


        public UamsObject newObject(Object session,
                                    String objName,
                                    UamsObjectSpec spec,
                                    int object_type)
              throws UamsIllegalArgumentException,
                     UamsException {
          throw new UamsSecurityException(
            "Only read-only access allowed.");
        }

        public UamsObject newObject(Object session,
                                    String objName,
                                    int object_type,
                                    UamsObjectView view)
             throws UamsIllegalArgumentException,
                    UamsException {
          throw new UamsSecurityException(
            "Only read-only access allowed.");
       }


        public UamsObject newObject(Object session,
                                    String objName,
                                    UamsObjectSpec spec,
                                    int object_type,
                                    UamsObjectView view)
             throws UamsIllegalArgumentException,
                    UamsException {
          throw new UamsSecurityException(
            "Only read-only access allowed.");
       }


   }
}
