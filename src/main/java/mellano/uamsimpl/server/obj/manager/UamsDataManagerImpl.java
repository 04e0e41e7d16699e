/*
 * Turns configuration into a data manager that sends each call to an object manager chosen by
 * numeric type id. init looks up the object factory and parses each "typeName:managerService"
 * entry into the parallel arrays obj_types and m_managers, then builds the service. activate asks
 * the factory for the id of each type name and fills the manager array so that a type id indexes
 * its manager. MyDataManager uses that array for storage calls and the factory for object
 * creation. Calls must run in the order init, activate, then service use; terminate drops every
 * reference.
 */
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
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

/**
 * The implementaion of the specification for
 * UamsDataManagerService.
 * The initializable aspect is done by the
 * UamsAbstractModule.
 */

public class UamsDataManagerImpl extends UamsAbstractModule {
   // The external "face" for this implementation.
   protected UamsService dataManager = null;

   /**
    * Configuration property specification for names of managers per object.
    */
   public static final String PN_OBJECT_MANAGERS= "object.manager.services";

   /**
    * Configuration property specification for name of the Object Factory service.
    */
   public static final String PN_OBJECT_FACTORY_SERVICE= "object.factory.service";

   // Retrieved and owned object factory and managers.
   protected UamsObjectFactory m_objectFactory = null;
   /**
    * Parallel arrays: obj_types[i] is the type name served by m_managers[i]. Both have one slot
    * per configured entry, in configuration order.
    */
   protected String[] obj_types;
   protected UamsObjectManager[] m_managers;

   // Built upon activation, indexed by object type id.
   // Uams bundles know only object type names, not ids!
   protected UamsObjectManager[] manager = null;

   /**
    * Called to return descriptor of this module.
    * @return descriptor.
    */
   public UamsModuleDescriptor introduce(){
      return null;
   }

   /**
    * Called to terminate this module.
    * @throws UamsOperationException
    */
   public void terminate() throws UamsOperationException {
     // Clears every reference, so afterwards getService returns null and the manager array is null
     // again, as it was before activate.
     manager         = null;
     m_objectFactory = null;
     obj_types       = null;
     m_managers      = null;
     dataManager     = null;
   }

   /**
    * Returns the admisterd service.
    * @return.
    */
   public UamsService getService(){
     // Returns the instance that createService built at the end of init; it is null before init
     // and after terminate.
     return dataManager;
   }


   /**
    * Called to initialize this module.
    * @throws UamsOperationException
    */
   public void init(UamsModuleManagmentContext mgr, UamsConfigProperties
                    config) throws UamsOperationException{

      // The factory service name comes from configuration with a null default. A null lookup
      // result stops init with a configuration exception before any manager is read.
      m_objectFactory = (UamsObjectFactory)mgr
          .lookup(config.getString(PN_OBJECT_FACTORY_SERVICE, null));

      if (m_objectFactory == null) {
         throw new UamsConfigurationException
             ("Failed to obtain object factory service.");
      }

      String[] objectManagerServices
      = config.getStringArray(PN_OBJECT_MANAGERS, null);

      // A missing manager list gives zero-length arrays. init still succeeds, but every type slot
      // stays null after activate, so storage calls fail with "not defined".
      int managerCount = (objectManagerServices == null) ? 0 : objectManagerServices.length;
      obj_types = new String[managerCount];
      m_managers = new UamsObjectManager[managerCount];

      String objType;
      String managerName;
      UamsObjectManager objManager;
      int i,j;
      for (i = 0; objectManagerServices != null && i <objectManagerServices.length; i++) {
         j = objectManagerServices[i].indexOf(":");
         // An entry without a colon is rejected. An entry with a trailing colon passes this check
         // and yields an empty manager name.
         if (j == -1 || j >= objectManagerServices[i].length()) {
            throw new UamsConfigurationException
                ("Invalid object manager configuration: "
                 +objectManagerServices[i]);
         }

         // The entry is split at the first colon and both halves are trimmed: " user : userMgr "
         // gives type "user" and manager "userMgr", and "a:b:c" gives type "a" and manager "b:c".
         objType = objectManagerServices[i].substring(0,j).trim();

         managerName = objectManagerServices[i]
             .substring(j+1,objectManagerServices[i].length()).trim();

         // A failed lookup aborts init with an exception naming the type. The entries before it
         // stay stored in the arrays.
         objManager = (UamsObjectManager)mgr.lookup(managerName);

         if (objManager == null) {
            throw new UamsConfigurationException
                ("Failed to obtain manager for object "+objType);
         }

         obj_types[i] = objType;
         m_managers[i] = objManager;
      }

      // The service is created only after every lookup has succeeded. Because createService is a
      // public method, a subclass can override it to supply a different implementation.
      dataManager = this.createService();
   }

    public UamsService createService(){
        return new MyDataManager();
    }

   /**
    * Called to activate this module. Maps the configured managers
    * to the object type ids known by the object factory.
    * @throws UamsOperationException
    */
   public void activate() throws UamsOperationException {
      try {
         // The array has one slot per type the factory declares, and the ids returned by getTypeId
         // are used directly as indexes. Any type with no configured manager keeps a null slot.
         manager = new UamsObjectManager[m_objectFactory.getTypeCount()];
      } catch (UamsException e) {
         throw new UamsOperationException(UamsException.getNestedMessage(e));
      }

      for (int i = 0; i < obj_types.length; i++) {
         try {
            // If two entries name the same type, the later one overwrites the earlier. For
            // example, "user:A" followed by "user:B" leaves B serving user.
            manager[m_objectFactory.getTypeId(obj_types[i])] = m_managers[i];
         } catch (UamsException e) {
            // A type name the factory does not know aborts activation, and the message wraps the
            // factory's exception.
            throw new UamsConfigurationException
                (UamsException.getNestedMessage("Object type "+obj_types[i]
                                                +" is not declared.", e));
         }
      }

      // The inherited activation runs last, so a failed mapping throws before it is reached.
      super.activate();
   }



   /**
    * Implementation class for UamsDataManagerService.
    */
  protected class MyDataManager implements UamsDataManager {

     /**
      * Creation goes straight to the factory without activeCheck or the manager array. It
      * therefore depends only on state set in init.
      */
     public UamsObject newObject(Object session,
                                 String className,
                                 int classId)
         throws UamsIllegalArgumentException,
                UamsException{

        return m_objectFactory.newObject(session, className, classId);
     }

     public UamsObject newObject(Object session,
                                 String name,
                                 UamsObjectSpec spec,
                                 int class_id)
        throws UamsIllegalArgumentException,
               UamsException {

        return m_objectFactory.newObject(session, name, spec, class_id);

     }


     public UamsObject newObject(Object session,
                                 String className,
                                 int class_id,
                                 UamsObjectView view)
         throws UamsIllegalArgumentException,
                UamsException {

        return m_objectFactory.newObject(session, className, class_id, view);

     }


    public UamsObject newObject(Object session,
                                String name,
                                UamsObjectSpec spec,
                                int class_id,
                                UamsObjectView view)
        throws UamsIllegalArgumentException,
               UamsException{

       return m_objectFactory.newObject(session, name, spec, class_id, view);
     }


     public   int getTypeCount() throws UamsException{
        return m_objectFactory.getTypeCount();
     }

     public   int getTypeId(String type_name)
        throws UamsNotFoundException,
               UamsException {
        return m_objectFactory.getTypeId( type_name );
     }

     public   String[] getTypes() throws UamsException{
         return m_objectFactory.getTypes();
     }

     public void addObject(Object session,
                           UamsObject newObject,
                           int object_type)
        throws UamsDuplicationException,
               UamsVerificationException,
               UamsNotActiveException,
               UamsException{

        // The inherited activeCheck runs before the manager array is read. That array stays null
        // until activate builds it.
        activeCheck();

        // Module Manager Checking.
        if (manager[object_type] == null) {
           throw new UamsOperationException
              ("Object manager for type "+
                                  object_type+" is not defined.");
        }

        // Implements an UAMS Object view ability. Should be handled
        // by a proper object manager...
        if( newObject instanceof UamsObjectView ) {
            // A view is verified first. A full object is then built through this class's own
            // newObject, using the view's spec or the default when the spec is null, and the
            // view's values are applied to it with set.
            UamsObjectView viewObj = (UamsObjectView)newObject;
            viewObj.verify();
            UamsObjectSpec spec = viewObj.getSpec();

            UamsObject wholeObj = ( spec != null ) ? newObject(session,
                                                               newObject.getName(),
                                                               spec,
                                                               object_type) :
                newObject(session,
                          newObject.getName(),
                          object_type);
            // The object returned by set replaces the argument, so the manager stores the merged
            // full object, not the view.
            newObject = viewObj.set(wholeObj);
        }

        // The manager gets no type id, because the type is already chosen by the array index.
        manager[object_type].addObject(session, newObject);
     }

     public void removeObject (Object session,
                               String name,
                               int object_type)
        throws UamsNotFoundException,
               UamsNotActiveException,
               UamsException{

        activeCheck();

        // Module Manager Checking.
        if (manager[object_type] == null) {
           throw new UamsOperationException
              ("Object manager for type "+
                                  object_type+" is not defined.");
        }

        manager[object_type].removeObject(session, name);
     }

     public UamsObject getObject(Object session,
                                 String name,
                                 int object_type, UamsObjectView view)
        throws UamsNotFoundException,
               UamsNotActiveException,
               UamsException{

        activeCheck();

       // Module Manager Checking.
        if (manager[object_type] == null) {
          throw new UamsOperationException
             ("Object manager for type "+
                  object_type+" is not defined.");
        }

        // With a view, the stored object is passed through view.get. Without one, the stored
        // object itself is returned.
        return (view != null)
            ? view.get(manager[object_type].getObject(session, name))
            : manager[object_type].getObject(session, name);
     }

     public UamsObject getObject(Object session,
                                  String name,
                                  int object_type)
        throws UamsNotFoundException,
               UamsNotActiveException,
               UamsException {

        
        // A null view makes this the plain lookup.
        return getObject(session,name,object_type, null);
     }

     public void setObject(Object session,
                           UamsObject newObj,
                           int object_type)
        throws UamsNotFoundException,
               UamsVerificationException,
               UamsNotActiveException,
               UamsException{

        activeCheck();
        // Module Manager Checking.
        if (manager[object_type] == null) {
           throw new UamsOperationException
              ("Object manager for type "+
                                  object_type+" is not defined.");
        }

        if( newObj instanceof UamsObjectView ) {
            UamsObjectView viewObj = (UamsObjectView)newObj;
            viewObj.verify();
            // The currently stored object is fetched and the view's values are applied onto it.
            // Fields outside the view keep their stored values when setObject writes the result
            // back.
            newObj = viewObj.set(manager[object_type].getObject(session,
                                                     newObj.getName()));
        }
        manager[object_type].setObject(session, newObj);
     }

     public UamsEnumeration getObjects(Object session,
                                        String firstObject,
                                        long count,
                                        int object_type,
                                        UamsObjectView view )
        throws UamsNotActiveException,
               UamsException{

        activeCheck();

        if (manager[object_type] == null) {
          throw new UamsOperationException
             ("Object manager for type "+
                 object_type+" is not defined.");
        }

        // firstObject and count are passed to the manager unchanged.
        UamsEnumeration objs =
                manager[object_type].getObjects(session, firstObject, count);

        if( view == null ) {
            return objs;
       } else {
            Vector views = new Vector();
            while( objs.hasMore() ) {
                UamsObjectView v = null;
                try {
                  // The given view serves as a prototype and is cloned for every element, so each
                  // result wraps its own view instance. A view that cannot be cloned ends the
                  // listing with an operation exception.
                  v = (UamsObjectView)view.clone();
                } catch ( CloneNotSupportedException e ) {
                  throw new UamsOperationException
                     ("Object view cannot be cloned: " + e.getMessage());
                }
                UamsObject o = (UamsObject)objs.next();
                views.add( v.get(o) );
            }
            // The manager's enumeration is fully drained into a Vector before returning. Every
            // matched object is therefore read at once, not on demand.
            return new UamsVectorEnumeration( views );
        }

     }


     public UamsEnumeration getObjects(Object session,
                                       String firstObject,
                                       long count,
                                       int object_type)
       throws UamsNotActiveException,
              UamsException {
        
        // A null view returns the manager's enumeration as it is.
        return getObjects(session, firstObject, count, object_type, null);

     }

     public  UamsEnumeration getNames (Object session,
                                       String firstObject,
                                       long count,
                                       int object_type)
       throws UamsNotActiveException,
              UamsException{

        activeCheck();

       // Module Manager Checking.
        if (manager[object_type] == null) {
          throw new UamsOperationException
             ("Object manager for type "+
                 object_type+" is not defined.");
        }

        // Names come directly from the manager, with no view step.
        return manager[object_type].getNames(session, firstObject, count);
     }
  }


}
