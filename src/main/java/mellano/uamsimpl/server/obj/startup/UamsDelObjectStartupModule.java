package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;

/**
 * This class is used to delete objects from the DB. The object name
 * property is used to specify which objects to remove.
 */
public class UamsDelObjectStartupModule extends UamsAbstractModule {
    /** property for the data manager name */
    public static final String PN_DATA_MANAGER = "data.manager";
        
    /** property for objects names */
    public static final String PN_OBJECT_LIST = "object.list";

    /** handle to the data manager service */
    protected UamsDataManager dataManager;
   
    /** objects list passed to the module */
    protected String[] objects=null;
    
    /**
     * constructor
     */
    public UamsDelObjectStartupModule() {
        super();
    }

    /*
     * (non-Javadoc)
     * Introduces the current module to the system
     * @return A descriptor object if the module is OK to be included into the system.
     *
     */
    public UamsModuleDescriptor introduce() {
        return null;
    }
    
    /*
     * (non-Javadoc)
     * Initialize a module service.
     *
     * @param managementContext A handle to the module management context as defined
     * by the UAMS.
     * @param configProperties A handle to this module specific configuration as defined
     * by the module developper.
     * @exception UamsOperationException Thrown if the operation has failed. The nested
     *  UamsException contains more detailed information about the failure.
     * 
     */
    public void init(UamsModuleManagmentContext managementContext,
                     UamsConfigProperties configProperties)throws UamsOperationException {
        // get the Manager
        String name = configProperties.getString(PN_DATA_MANAGER,null);
        if (name==null){
            throw new UamsConfigurationException("data.manager not configured.");
        }
        // get the data manager object       
        dataManager = (UamsDataManager) managementContext.lookup(name);
        if (dataManager==null) {
            throw new UamsConfigurationException("User manager "+name+" not found.");
        }
        
        // get the objects list
        objects = configProperties.getStringArray(PN_OBJECT_LIST,null);
    }

    /*
     * (non-Javadoc)
     * Terminate a module. The module must release all its resources.
     * @exception UamsOperationException Thrown if the operation has failed. The nested
     *  UamsException contains more detailed information about the failure.
     * 
     */
    public void terminate() throws UamsOperationException {
        dataManager = null;
    }
    
    /*
     * (non-Javadoc)
     * Return a service object or this module.
     * This method is quite arbitratry since there is no predefined service for this 
     * module.
     * For future abilities, the following convention is used :
     *  - if the <code>getService()</code> returns null, than the service is not available
     *  - otherwise, the service object is returned.
     */
    public UamsService getService() {
        return null;
    }

    /*
     * (non-Javadoc)
     * Activate a module. The module implementation may perform some neccessary 
     * actions as a preliminary step before going to active state.
     * @exception UamsOperationException Thrown if the operation has failed. The nested
     *  UamsException contains more detailed information about the failure.
     * 
     */
    public void activate() throws UamsOperationException {
        // invoke supperclass implementation
        super.activate();
        
        //Remove configured objects
        if (objects==null) {
        	return;
        }
        
        for (int i=0; i<objects.length; i++) {
            int index=objects[i].indexOf(':');
            // Skips entries with no colon or with nothing before the first colon. Example:
            // "Role:admin" gives type "Role" and name "admin".
            if (index<1||index>=objects[i].length()-1) {
                //invalid format, skip this one
                continue;
            }
            
            int type;
            String objType=objects[i].substring(0,index).trim();
            String objName=objects[i].substring(index+1,objects[i].length()).trim();
            
            try {
                // The type id comes from the data manager, and removal is made with a null caller.
                type = dataManager.getTypeId(objType);
                dataManager.removeObject(null, objName, type);
            } catch(UamsNotFoundException e){
                // object already removed. Nothing to do.
            } catch(UamsException e) {
                throw new UamsOperationException(
                        UamsException.getNestedMessage(
                        	"Failed to delete object "
                        	+objType+ " with name " + objName + " : ", e));
            }
        } //objects' FOR Loop
    } //activate
}
