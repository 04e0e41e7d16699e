package mellano.uamsimpl.shared.module;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsModuleManagment;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesWithInheritance;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsServiceAccessInfo;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.MMEvent;
import mellano.uams.module.MMEventListener;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.crypto.base.UamsAbstractKeyEncryptionModule;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;
import mellano.uamsimpl.shared.utils.UamsConfigProperitesImpl;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

final public class UamsModuleManagmentServiceImpl implements UamsModuleManagment {
	private static boolean isInstance=false;
	/**
	 * Shared by all instances, so the one-time credential handling in refreshConfig is never
	 * repeated within a class loader.
	 */
	private static boolean firstTime=true;
	/**
	 * These constants index both BASE_MODULE_CLASS and BASE_MODULES_NAME. Both arrays must keep
	 * the same order and hold exactly BASE_MODULE_SIZE entries.
	 */
	public static final int ENV_BASE_MODULE=0;
	public static final int LOG_BASE_MODULE=1;
	public static final int STORAGE_BASE_MODULE=2;
	public static final int SYSCRED_BASE_MODULE=3;
	public static final int VERIFY_BASE_MODULE=4;
	public static final int UAMS_PROPERTIES_MODULE=5;
	public static final int OBJECT_TYPE_MODULE=6;
	public static final int OBJECT_FACTORY_MODULE=7;
	public static final int CRYPTO_MARKER_MODULE=8;
	public static final int CRYPTO_PROVIDER_MODULE=9;
	public static final int PROPS_MANAGER_MODULE=10;
	public static final int MODULE_CONFIG_BASE_MODULE=11;
	public static final int BASE_MODULE_SIZE=12;
	/**
	 * Each entry is loaded by reflection and created with its no-arg constructor. Entry i pairs
	 * with BASE_MODULES_NAME[i].
	 */
	private static final String BASE_MODULE_CLASS[]={
		"mellano.uamsimpl.shared.module.UamsSysEnvironmentLoaderModule",
		"mellano.uamsimpl.shared.module.UamsPrimaryLoggerModule",
		"mellano.uamsimpl.server.obj.storage.file.FileObjectManagerModule",
		"mellano.uamsimpl.shared.module.UamsSystemCredentialHandlerModule",
		"mellano.uamsimpl.shared.module.UamsPrimaryVerificationModule",
		"mellano.uamsimpl.shared.module.UamsPropertiesLoaderModule",
		"mellano.uamsimpl.server.obj.UamsObjectTypeModule",
		"mellano.uamsimpl.server.obj.factory.UamsObjectFactoryModule",
		"mellano.uamsimpl.shared.service.text.StringMarkerModule",
		"mellano.uamsimpl.server.crypto.base.UamsBaseEncryptionModule",
		"mellano.uamsimpl.shared.module.UamsConfigPropertiesManagerModule",
		"mellano.uamsimpl.shared.module.UamsMContextLoaderModule"
	};
	/**
	 * Base modules are registered under these exact names, and createBaseProperties uses them to
	 * point modules at each other, for example "key.manager" resolves to "primary.storage".
	 * Renaming an entry breaks those references.
	 */
	public static final String BASE_MODULES_NAME[]={
		"sys.env.loader",
		"primary.logger",
		"primary.storage",
		"sys.cred.hadler",
		"primary.verificator",
		"uams.props.loader",
		"sys.object.type",
		"sys.object.factory",
		"sys.crypto.marker",
		"sys.crypto.provider",
		"config.props.manager",
		"module.config.loader"
	};
	private UamsModule[] baseModules=null;
	/*======== Started objects =============*/
	private UamsPrimaryLogger logger=null;
	private UamsSystemCredentialHandler syscred=null;
	private UamsEnvironmentLoader env=null;
	private UamsObjectManager storage=null;
	private UamsEncryptionService crypto=null;
	private UamsLocalPropertiesManager varmanager=null;
	private UamsMContextLoader config=null;
	private UamsModuleContext[] mcontext=null;
	private Hashtable internalModules=null;
	private Hashtable externalModules=null;
	private UamsModule[] publicModules=null;
	private UamsService[] publicServices=null;
	private int[] publicAccessIndex=null;
	private Hashtable publicAsignedIndex=null;
	private boolean isStarted=false;
	/**
	 * Stays true until refreshConfig reads the credential handler, so base modules first start
	 * with "use.key.pbe" set to "false".
	 */
	private boolean isNonePassword=true;
	private UamsModuleManagmentContext context;
	private UamsProperties sharedProperties;

	public UamsModuleManagmentServiceImpl() throws UamsSecurityException {
		// Only one instance may exist per class loader. The flag is set only after baseInit
		// returns, so a construction that fails with InternalError leaves it false and a later
		// attempt may try again.
		if(isInstance) throw new UamsSecurityException("Module managment instance already exists.");
		baseInit();
		isInstance=true;
	}

	public void start(UamsCredential credential) throws UamsSecurityException,UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method start(UamsCredential) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public void stop(UamsCredential credential) throws UamsSecurityException,UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method stop(UamsCredential) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}


	public UamsService getService(Object requester,String serviceName) throws UamsNotFoundException,UamsSecurityException {
		throw new Error("Unresolved compilation problem: \n\tThe method getService(Object, String) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public UamsService getService(Object requester, int serviceIndex) throws UamsNotFoundException,UamsSecurityException {
		throw new Error("Unresolved compilation problem: \n\tThe method getService(Object, int) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public int getServiceIndex(Object requester, String serviceName) throws UamsNotFoundException,UamsSecurityException {
		throw new Error("Unresolved compilation problem: \n\tThe method getServiceIndex(Object, String) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public UamsServiceAccessInfo[] publishServices(Object owner)throws UamsSecurityException{
		throw new Error("Unresolved compilation problem: \n\tThe method publishServices(Object) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public void activate(UamsCredential credential) throws UamsSecurityException, UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method activate(UamsCredential) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public void deactivate(UamsCredential credential) throws UamsSecurityException, UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method deactivate(UamsCredential) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public void activateService(UamsCredential credential, String name) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method activateService(UamsCredential, String) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public void deactivateService(UamsCredential credential, String name) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method deactivateService(UamsCredential, String) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public void activateService(UamsCredential credential, int index) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method activateService(UamsCredential, int) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public void deactivateService(UamsCredential credential, int index) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		throw new Error("Unresolved compilation problem: \n\tThe method deactivateService(UamsCredential, int) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}
	
	public String getProperty(String name, String defaultValue) {
		throw new Error("Unresolved compilation problem: \n\tThe method getProperty(String, String) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public int getPropertyInt(String name,int defaultValue) {
		throw new Error("Unresolved compilation problem: \n\tThe method getPropertyInt(String, int) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public int getPropertyInt(String type, String name, int defaultValue) {
		throw new Error("Unresolved compilation problem: \n\tThe method getPropertyInt(String, String, int) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	public boolean getPropertyBoolean(String name,boolean defaultValue) {
		throw new Error("Unresolved compilation problem: \n\tThe method getPropertyBoolean(String, boolean) of type UamsModuleManagmentServiceImpl must override a superclass method\n");
	}

	private void loadConfig() throws UamsException {
		throw new Error("Unresolved compilation problems: \n\tCannot invoke getStartup() on the array type GraphNode[]\n\tCannot cast from GraphNode[] to UamsModuleContext\n\tType mismatch: cannot convert from Object to GraphNode\n");
	}
	
	private void verify() throws UamsException {
		UamsPrimaryVerification verifier=(UamsPrimaryVerification)baseModules[VERIFY_BASE_MODULE].getService();
		for ( int i = 0; i < mcontext.length; ++i ) {
			verifier.verify(mcontext[i].getClassName());
		}
	}
	
	private void instantiate() throws Exception {
		internalModules = new Hashtable();
		// The module id is the position in mcontext. A module that fails to instantiate leaves a
		// gap in the ids instead of shifting the later ones.
		for ( int i = 0; i < mcontext.length; ++i ) {
			UamsModuleContext mcon=mcontext[i];
			try {
				Class mclass=Class.forName(mcon.getClassName());
				UamsModule module=(UamsModule)mclass.newInstance();
				mcon.setModule(module);
				mcon.setModuleId(i);
				String name=mcon.getName();
				// The duplicate error is thrown inside the try and handled by the catch below. It
				// aborts only if the duplicate entry is mandatory; otherwise that entry stays out
				// of internalModules but keeps the module and id already set on it.
				if ( internalModules.containsKey(name) ) {
					throw new UamsConfigurationException("Duplicate module configuration : "+name);
				} else {
					internalModules.put(name,mcon);
				}
				logger.log(name,"Module instantiated.");
			}
			catch(Exception e) {
				// Any type other than "mandatory" is treated as optional: its failure is logged
				// and the loop continues.
				if ( mcon.getType().equals("mandatory") ) {
					logger.log(mcon.getName(),"Failed to instantiate: \n"+stackTraceToString(e));
					logger.log(mcon.getName(),"Aborting...");
					throw e;
				}
				logger.log(mcon.getName(),"Failed to instantiate: \n"+stackTraceToString(e));
				logger.log(mcon.getName(),"Ignoring...");
			}
		}
	}

    private void introduce() {
    };
		
    private void init() throws UamsException {
		for ( int i=0; i < mcontext.length; ++i ) {
			UamsModuleContext mcon=mcontext[i];
			UamsModule module=mcon.getModule();
			module.setName(mcon.getName());
			try {
				UamsProperties props=mcon.getProperties();
				// The parent must name an entry in mcontext; lookup is by exact name and takes the
				// first match. Only the parent's own properties are copied; its parent is not
				// followed.
				String p = mcon.getInheritPropertiesParent();
				if(p!=null) {
					// module properties override the ones inherited from the parent module
					UamsModuleContext mc = getUamsModuleContext(p);
					UamsPropertiesWithInheritance tmp = new UamsPropertiesWithInheritance(mc.getProperties());
					tmp.putAll(props);
					props = tmp;
				}
				// Configured modules get the shared properties, the crypto and variable services,
				// the config loader and their own context, which base modules do not receive.
				module.init(context,new UamsConfigProperitesImpl(props,sharedProperties,crypto,varmanager,config,mcon));
				logger.log(module.getName(),"Module initiated.");
			}
			catch(UamsException e) {
				if ( mcon.getType().equals("mandatory") ) {
					logger.log(mcon.getName(),"Failed to init: \n"+stackTraceToString(e));
					logger.log(mcon.getName(),"Aborting...");
					throw e;
				}
				logger.log(mcon.getName(),"Failed to init: \n"+stackTraceToString(e));
				logger.log(mcon.getName(),"Ignoring...");
			}
		}
	}
	
    /**
     * Linear search over mcontext in order. Returns null when no context has that name.
     */
    private UamsModuleContext getUamsModuleContext(String name){
        for ( int i = 0; i < mcontext.length; ++i )
        if ( mcontext[i].getName().equals(name)) return mcontext[i];
        return null;
    }
	/**
	 * Modules are activated in configuration order. A mandatory failure aborts and leaves the
	 * modules before it active.
	 */
	private void activate() throws UamsException {
		for ( int i=0; i < mcontext.length; ++i ) {
			UamsModuleContext mcon=mcontext[i];
			UamsModule module=mcon.getModule();
			try {
				module.activate();
				logger.log(module.getName(),"Module activated.");
			}
			catch(UamsException e) {
				if ( mcon.getType().equals("mandatory") ) {
					logger.log(mcon.getName(),"Failed to activate: \n"+stackTraceToString(e));
					logger.log(mcon.getName(),"Aborting...");
					throw e;
				}
				logger.log(mcon.getName(),"Failed to activate: \n"+stackTraceToString(e));
				logger.log(mcon.getName(),"Ignoring...");
			}
		}
	}
	
	private void terminate() throws UamsOperationException {
		// Walks the contexts in reverse of configuration order, deactivating each module before
		// terminating it.
		for ( int i=mcontext.length-1; i > 0; --i ) {
			UamsModuleContext mcon=mcontext[i];
			UamsModule module=mcon.getModule();
			try {
				module.deactivate();
				module.terminate(); 
				logger.log(module.getName(),"Module terminated.");
			}
			catch(UamsOperationException e) {
				logger.log(module.getName(),"Failed to terminate: \n"+stackTraceToString(e));
				logger.log(module.getName(),"Ignoring...");
			}
		}
		// Clearing these makes getServiceIndex report that the manager was not started.
		externalModules=internalModules=null;
		publicServices=null;
		publicModules=null;
	}
	
    /**
     * The whole cause chain is written first, then the throwable itself with tab-indented frames.
     */
    private String stackTraceToString(Throwable throwable) {
        StringBuffer sb=new StringBuffer();
        reportedNestedException(sb,throwable);
        sb.append(throwable).append("\n");
        StackTraceElement[] elementArray=throwable.getStackTrace();
        for ( int i =0; i < elementArray.length; ++i) {
            StackTraceElement ste = elementArray[i];
            sb.append("\t").append(ste.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Recurses down getCause, so each deeper cause appears inside the block of the cause above it.
     * Frames in these blocks are not indented.
     */
    private static void reportedNestedException(StringBuffer sb,Throwable t) {
        if ( t.getCause() != null ) {
            sb.append("\nNested Exception/Error:\n\n");
            sb.append(t.getCause()).append("\n");
            StackTraceElement[] elementArray=t.getCause().getStackTrace();
            for ( int i =0; i < elementArray.length; ++i) {
                StackTraceElement ste = elementArray[i];
                sb.append(ste.toString()).append("\n");
            }
            reportedNestedException(sb,t.getCause());
            sb.append("\nEnd of Nested Exception/Error.\n\n");
            return;
        }
    }

    private void makePublic() throws UamsConfigurationException {
        throw new Error("Unresolved compilation problems: \n\tType mismatch: cannot convert from Object to int[]\n\tlength cannot be resolved or is not a field\n\tThe type of the expression must be an array type but it resolved to Object\n\tThe method getSuperclass() is undefined for the type Object\n\tThe method getInterfaces() is undefined for the type Object\n\tThe type of the expression must be an array type but it resolved to Object\n\tThe method newProxyInstance(ClassLoader, Class<?>[], InvocationHandler) in the type Proxy is not applicable for the arguments (ClassLoader, Object, Object)\n\tThe method newProxyInstance(ClassLoader, Class<?>[], InvocationHandler) in the type Proxy is not applicable for the arguments (ClassLoader, Object, Object)\n");
    }

	/**
	 * Returns the published slot number, not the value from publicAccessIndex. That value is only
	 * checked: it must lie in [0, publicServices.length), otherwise the service counts as not
	 * found.
	 */
	private int getServiceIndex(String serviceName) throws UamsNotFoundException {
		if ( externalModules==null )
		    throw new UamsNotFoundException("UAMS Module Management was not started.");
		Integer objRef=(Integer)externalModules.get(serviceName);
		int index=-1;
		if (  objRef == null ||
			(index=publicAccessIndex[objRef.intValue()]) < 0 ||
			index >= publicServices.length)
					throw new UamsNotFoundException("Service "+serviceName+" was not found.");
		return objRef.intValue();
	}
	
    private UamsProperties createBaseProperties() {
        UamsProperties props = new UamsProperties();
        // The root always ends in a separator, so "/data/sec" becomes "/data/sec/uams_mm.store".
        // Without a root the store is opened relative to the working directory.
        String root = getSecurityRoot();
        if ( root != null )
            props.put("file.name",root+"uams_mm.store");
        else props.put("file.name","uams_mm.store");
        props.put("file.create.missing","true");
        props.put("object.type.service",BASE_MODULES_NAME[UamsModuleManagmentServiceImpl.OBJECT_TYPE_MODULE]);
        props.put("object.constructor.services","mellano.uams.crypto.UamsCryptoKey : mellano.uamsimpl.server.obj.factory.UamsDefCryptoKeyConstructor");
        props.put("key.factory",BASE_MODULES_NAME[UamsModuleManagmentServiceImpl.OBJECT_FACTORY_MODULE]);
        props.put("crypto.marker",BASE_MODULES_NAME[UamsModuleManagmentServiceImpl.CRYPTO_MARKER_MODULE]);
        props.put("msg.mark.start","<USE>");
        props.put("msg.mark.end","</USE>");
        props.put("key.manager",BASE_MODULES_NAME[UamsModuleManagmentServiceImpl.STORAGE_BASE_MODULE]);
        props.put("use.key.pbe",
            Boolean.toString(!isNonePassword));
        String prop=null;
    
        prop=System.getProperty("default.algorithm");
        if (prop!=null) props.put("default.algorithm",prop);
    
        prop=System.getProperty("default.key.length");
        if (prop!=null) props.put("default.key.length",prop);
    
        prop=System.getProperty("default.key.expiration");
        if (prop!=null) props.put("default.key.expiration",prop);
    
        prop=System.getProperty("default.header.attrs");
        if (prop!=null) props.put("default.header.attrs",prop);
    
        prop=System.getProperty("default.trailer.attrs");
        if (prop!=null) props.put("default.trailer.attrs",prop);
    
        return props;
    }

    private String getSecurityRoot() {
        String rootProp=null;
        // A blank root, or one that fails validation, is dropped silently and null is returned, so
        // the caller falls back to the working directory.
        if ( (rootProp=System.getProperty("mellano.security.root")) != null ) {
            String dir=rootProp.trim();
            if ( dir.length() > 0 ) {
                try {
                    dir=validatePropertiesFile(rootProp,"mellano.security.root ");
                    return dir;
                }
                catch(UamsConfigurationException e){
                }
            }
        }
        return null;
    }

	/**
	 * Appends a separator when the path lacks one: "C:\sec" becomes "C:\sec\". The path must
	 * exist, be a directory and be writable, checked in that order. The value returned carries the
	 * trailing separator. The read-only message leaves out the path.
	 */
	static public String validatePropertiesFile( String file, String propertyName)
			throws UamsConfigurationException {
		String sl = file;
		if ( !(sl.endsWith("/")||sl.endsWith("\\")) ) sl += File.separatorChar;
		File f = new File(sl);
		if ( ! f.exists() ) {
			throw new UamsConfigurationException("UamsSystem fatal error: "+propertyName+sl+" does not exist");
		}
		else if ( ! f.isDirectory() ) {
			throw new UamsConfigurationException("UamsSystem fatal error: "+propertyName+sl+" is not directory");
		}
		else if ( ! f.canWrite() ) {
			throw new UamsConfigurationException("UamsSystem fatal error: "+propertyName+" is read-only");
		}
		return sl;
	}

	private void baseInit() {
		baseModules=new UamsModule[BASE_MODULE_SIZE];
		try {
            UamsProperties properties = createBaseProperties();
            UamsModuleManagmentContext mmContext = new BaseUamsModuleManagmentContext(properties);
			// Base modules are created, registered, initialised and activated strictly in index
			// order. Each one is put into the shared properties before its init, so it can see
			// itself and every earlier module but none of the later ones.
			for ( int i =0; i < BASE_MODULE_SIZE; ++i ) {
				baseModules[i]=(UamsModule)Class.forName(BASE_MODULE_CLASS[i]).newInstance();
                properties.put(baseModules[i].getName(),baseModules[i]);
                properties.put(BASE_MODULES_NAME[i],baseModules[i]);
				// Base modules get no shared properties, crypto service, variable manager or
				// config loader, since those are provided by base modules themselves.
				baseModules[i].init(mmContext ,new UamsConfigProperitesImpl(properties,null,null,null,null));
				baseModules[i].activate();
			}
			logger=(UamsPrimaryLogger)baseModules[LOG_BASE_MODULE].getService();
			syscred=(UamsSystemCredentialHandler)baseModules[SYSCRED_BASE_MODULE].getService();
			storage=(UamsObjectManager)baseModules[STORAGE_BASE_MODULE].getService();
			crypto=(UamsEncryptionService)baseModules[CRYPTO_PROVIDER_MODULE].getService();
			varmanager=(UamsLocalPropertiesManager)baseModules[PROPS_MANAGER_MODULE].getService();
			config=(UamsMContextLoader)baseModules[MODULE_CONFIG_BASE_MODULE].getService();
			// Configured modules get this context rather than the base one used during baseInit.
			context=new DefaultUamsModuleManagmentContext();
			env=(UamsEnvironmentLoader)baseModules[UAMS_PROPERTIES_MODULE].getService();
		}
		catch(Exception e) {
			// Any failure of a base module makes the constructor fail, so no half-started manager
			// is ever returned.
			throw new InternalError(UamsException.getNestedMessage("Failed to initialize Module Managment Service: \n\t",e));
		}
	}

    private void refreshConfig() throws UamsOperationException {
        // The properties are built before isNonePassword is read below, so on the first call
        // "use.key.pbe" still carries the value from before this refresh.
        UamsProperties properties = createBaseProperties();
        UamsModuleManagmentContext mmContext = new BaseUamsModuleManagmentContext(properties);
        for ( int i =0; i < BASE_MODULE_SIZE; ++i ) {
            properties.put(baseModules[i].getName(),baseModules[i]);
            properties.put(BASE_MODULES_NAME[i],baseModules[i]);
        }
        // This branch runs once per class load, not once per instance, because firstTime is
        // static. It reads the password mode; when a system password exists, it turns on PBE key
        // protection and restarts the object factory and then the crypto provider. It returns
        // without restarting the modules handled below.
        if ( firstTime ) {
            isNonePassword=((UamsSystemCredentialHandlerModule)baseModules[SYSCRED_BASE_MODULE]).isNonePassword();
            if ( !isNonePassword ) {
                // protect keys with the system password and restart the modules that depend on it
                UamsPasswordCredential syscred=((UamsSystemCredentialHandlerModule)baseModules[SYSCRED_BASE_MODULE]).getSystemCredential();
                ((UamsAbstractKeyEncryptionModule)baseModules[CRYPTO_PROVIDER_MODULE]).setKeyPBEPassword(true, syscred.getPassword().toCharArray());
                int[]upd={OBJECT_FACTORY_MODULE, CRYPTO_PROVIDER_MODULE};
                for ( int i=0; i < upd.length; ++i ) {
                    baseModules[upd[i]].terminate();
                    baseModules[upd[i]].init(mmContext ,new UamsConfigProperitesImpl(properties,crypto,varmanager,config,null));
                    baseModules[upd[i]].activate();
                    // The module is re-registered only under its own getName; its fixed name keeps
                    // the entry made in the loop above.
                    properties.put(baseModules[upd[i]].getName(),baseModules[upd[i]]);
                }
            }
            firstTime=false;
            return;
        }
        try {
            // On every later call, the environment, logger, properties loader and config loader
            // are restarted in this order. The logger and env handles are then fetched again,
            // because the restarted modules may hand out new service objects.
            int[]upd={ENV_BASE_MODULE, LOG_BASE_MODULE, UAMS_PROPERTIES_MODULE, MODULE_CONFIG_BASE_MODULE};
            for ( int i=0; i < upd.length; ++i ) {
                baseModules[upd[i]].terminate();
                baseModules[upd[i]].init(mmContext ,new UamsConfigProperitesImpl(properties,crypto,varmanager,config,null));
                baseModules[upd[i]].activate();
                properties.put(baseModules[upd[i]].getName(),baseModules[upd[i]]);
            }
            logger=(UamsPrimaryLogger)baseModules[LOG_BASE_MODULE].getService();
            env=(UamsEnvironmentLoader)baseModules[UAMS_PROPERTIES_MODULE].getService();
        }
        catch(Exception e) {
            throw new UamsOperationException(UamsException.getNestedMessage("Failed to refresh UAMS configuration: \n\t",e));
        }
    }

	public static void main(String[] args) throws Exception {
		UamsModuleManagmentServiceImpl mms = new UamsModuleManagmentServiceImpl();
        UamsPasswordCredential cred = new UamsPasswordCredential("PASSWORD_PLACEHOLDER");
        mms.start(cred);
        UamsObjectManager obm=(UamsObjectManager)mms.getService(null,"MCManager");
        UamsModuleContext mvm = (UamsModuleContext)obm.getObject(null,"module.config.manager");
        System.out.println(mvm.getName());
	}
	
    /**
     * Wraps the shared base properties that base modules start with.
     */
    protected class BaseUamsModuleManagmentContext implements UamsModuleManagmentContext {
        
        UamsProperties props = null;

        public BaseUamsModuleManagmentContext(UamsProperties props) {
            this.props = props;
        }

        public UamsService lookup(String ref) {
            throw new Error("Unresolved compilation problem: \n\tThe method lookup(String) of type UamsModuleManagmentServiceImpl.BaseUamsModuleManagmentContext must override a superclass method\n");
        }

        public void addListener(MMEventListener mmel)  {
            throw new Error("Unresolved compilation problem: \n\tThe method addListener(MMEventListener) of type UamsModuleManagmentServiceImpl.BaseUamsModuleManagmentContext must override a superclass method\n");
        }

        public void removeListener(MMEventListener mmel)  {
            throw new Error("Unresolved compilation problem: \n\tThe method removeListener(MMEventListener) of type UamsModuleManagmentServiceImpl.BaseUamsModuleManagmentContext must override a superclass method\n");
        }

        public void fireEvent(MMEvent mme) {
            throw new Error("Unresolved compilation problem: \n\tThe method fireEvent(MMEvent) of type UamsModuleManagmentServiceImpl.BaseUamsModuleManagmentContext must override a superclass method\n");
        }

    }

    /**
     * Keeps registered listeners in a Vector.
     */
    protected class DefaultUamsModuleManagmentContext implements UamsModuleManagmentContext {

        private Vector listeners = new Vector();

        public UamsService lookup(String ref) {
            throw new Error("Unresolved compilation problem: \n\tThe method lookup(String) of type UamsModuleManagmentServiceImpl.DefaultUamsModuleManagmentContext must override a superclass method\n");
        }

        public void addListener(MMEventListener mmel) {
            throw new Error("Unresolved compilation problem: \n\tThe method addListener(MMEventListener) of type UamsModuleManagmentServiceImpl.DefaultUamsModuleManagmentContext must override a superclass method\n");
        }

        public void removeListener(MMEventListener mmel) {
            throw new Error("Unresolved compilation problem: \n\tThe method removeListener(MMEventListener) of type UamsModuleManagmentServiceImpl.DefaultUamsModuleManagmentContext must override a superclass method\n");
        }

        public void fireEvent(MMEvent mme) {
            throw new Error("Unresolved compilation problem: \n\tThe method fireEvent(MMEvent) of type UamsModuleManagmentServiceImpl.DefaultUamsModuleManagmentContext must override a superclass method\n");
        }

    }

}
