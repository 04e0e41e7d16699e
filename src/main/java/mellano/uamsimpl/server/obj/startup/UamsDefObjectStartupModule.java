package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.io.InputStream;

/**
 * Startup module that creates the configured objects
 * in the data store.
 */
public class UamsDefObjectStartupModule extends UamsAbstractModule {
    /** property for the data manager name */
    public static final String PN_DATA_MANAGER = "data.manager";
    
    /** property for the factory object name */
    public static final String PN_OBJECT_FACTORY = "object.factory";
        
    /** property for objects' names */
    public static final String PN_OBJECT_LIST = "object.list";
    
    /** property prefix for objects' specification */
    public static final String PN_SPEC_LIST_PREFIX = "spec.list.";

    /** property indicationg if to delete objects first */
    public static final String PN_TO_DELETE_FIRST = "delete.first";
    
    /** defauld value for the delete.first property */
    public static final boolean DEFAULT_TO_DELETE_FIRST = false;

    /** handle to the data manager service */
    protected UamsDataManager dataManager;
    
    /** handle to the object factory service */
    protected UamsObjectFactory factory;
   
    /** objects list passed to the module */
    protected String[] objects=null;
    
    /** to remember the configuration propertirs object */
    protected UamsConfigProperties m_props=null;
    
    /** to remember filed value of delete object first */
    protected boolean deleteFirst=DEFAULT_TO_DELETE_FIRST;
    
    /** the UAMS caller (significant for Object Manager) */
    protected Object caller=null;

    /*
     * constructor
     */
    public UamsDefObjectStartupModule() {
    }

    /*
     * (non-Javadoc)
     * Introduces the current module to the system
     * @return A descriptor object if the module is OK to be included into the system.
     *
     */
    public UamsModuleDescriptor introduce() {
        // Returns no descriptor; this module offers no service of its own and only does work in
        // activate().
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
        // Both the factory and the data manager are required, and a missing name or a failed
        // lookup stops init with a configuration error.
        String name = configProperties.getString(PN_OBJECT_FACTORY,null);
        if (name==null){
            throw new UamsConfigurationException("object.factory not configured.");
        }
        // get the factory object       
        factory = (UamsObjectFactory) managementContext.lookup(name);
        if (factory==null) {
            throw new UamsConfigurationException("Object factory "+name+" not found.");
        }
        // get the Manager
        name = configProperties.getString(PN_DATA_MANAGER,null);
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
        deleteFirst = configProperties.getBoolean(PN_TO_DELETE_FIRST, DEFAULT_TO_DELETE_FIRST);
        // remember the configprops
        m_props = configProperties;
    }

    /*
     * (non-Javadoc)
     * Terminate a module. The module must release all its resources.
     * @exception UamsOperationException Thrown if the operation has failed. The nested
     *  UamsException contains more detailed information about the failure.
     * 
     */
    public void terminate() throws UamsOperationException {
        // Drops the service handles; activate() needs init() to run again before it can work.
        dataManager = null;
        factory = null;
        m_props = null;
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
        
        //Add configured objects
        if (objects==null) {
        	return;
        }
        
        for (int i=0; i<objects.length; i++) {
            int index=objects[i].indexOf(':');
            // Skips entries with no colon (index -1) or with nothing before the colon (index 0).
            // The split uses the first colon, so a name may itself contain colons.
            if (index<1||index>=objects[i].length()-1) {
                //invalid format, skip this one
                continue;
            }
            
            int type;
            // Example: "Role : admin" gives type "Role" and name "admin" after trimming.
            String objType=objects[i].substring(0,index).trim();
            String objName=objects[i].substring(index+1,objects[i].length()).trim();
            
            UamsObject object = null;
            
            try {
                type = factory.getTypeId(objType);
                UamsObjectHashtableSpec spec=null;
                // Each array entry becomes one line of Properties text, so entries ["a=1","b=2"]
                // load as a=1 and b=2. With no entry, the spec stays null.
                String[] list = m_props.getStringArray(PN_SPEC_LIST_PREFIX + objName,null);
                if (list!=null)
                {
	                StringBuffer buf = new StringBuffer();
	                for (int ii=0; ii<list.length; ii++){
	                    buf.append(list[ii] + "\n");
	                }
	                java.util.Properties p = new java.util.Properties();
	                // An IOException is ignored, and the spec is built from whatever was loaded
	                // before it.
	                try {
	                    p.load(new java.io.StringReader(buf.toString()));
	                }catch(java.io.IOException e){
	                    // do nothing
	                }
	                spec = new UamsObjectHashtableSpec(p);
                }
                object = factory.newObject(caller,objName,spec,type);
                
                //Try to get the object from the store
                objName = object.getName();
                
                UamsObject obj = null;
                try{
                    // Without delete.first, an object already in the store is left as it is. With
                    // delete.first, it is removed and added again from the new spec.
                    if (!this.deleteFirst){
                        obj = dataManager.getObject(caller, objName, type);
                        // object already in store, nothing to add
                        continue;
                    }else{
                        dataManager.removeObject(caller, objName, type);
                    }
                }catch(UamsNotFoundException e) {
                    // do nothing
                }
                
                if (obj==null) { //object not in store
                    //set the object if it's new.
                    dataManager.addObject(caller, object, type);
                }
                    
            } catch(UamsException e) {
                throw new UamsOperationException(UamsException.getNestedMessage(
                        "Failed to create object "+objType+ " with name " + objName + " : ", e));
            }
        } //objects' FOR Loop

    }

    /**
     * Aux class to change a string to Unicode StringInputStream
     */
    private class StringInputStream extends InputStream
    {
        /**
         * StringReader.read returns -1 at the end of the string, which InputStream readers take as
         * end of stream.
         */
        private java.io.StringReader sr; 
        
        /**
         * Constructor
         * @param s a source string
         */
        public StringInputStream(String s)
        {
            sr=new java.io.StringReader(s);
        }
        
        /* (non-Javadoc)
         * @see java.io.InputStream#read()
         */
        public int read( ) throws java.io.IOException
        {
        	return sr.read( );
        }
    } //StringInpuStream
}
