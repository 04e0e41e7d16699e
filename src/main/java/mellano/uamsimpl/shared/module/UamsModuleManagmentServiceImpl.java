/*
 * Boots a fixed list of twelve base modules when the single manager is built, then on start loads
 * the enabled configured modules, orders them by dependency, verifies, instantiates, initiates,
 * publishes and activates them. Start, stop and every activation or deactivation call first pass
 * checkCredential. Published services are reached by name or by a slot number that survives
 * restarts, through externalModules, publicAccessIndex and publicServices. Listeners registered
 * through the module context receive the manager's start, stop, activation and deactivation
 * events.
 */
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
import mellano.uams.UamsSystem;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.MMEvent;
import mellano.uams.module.MMEventListener;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.crypto.base.UamsAbstractKeyEncryptionModule;
import mellano.uamsimpl.shared.handler.reflect.AuthzInvocationHandler;
import mellano.uamsimpl.shared.handler.reflect.SmartRefInvocationHandler;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;
import mellano.uamsimpl.shared.utils.UamsConfigProperitesImpl;
import mellano.uamsimpl.shared.utils.graph.DepthFirstSearch;
import mellano.uamsimpl.shared.utils.graph.GraphNode;
import mellano.uamsimpl.shared.utils.graph.GraphNodeImpl;
import mellano.uamsimpl.shared.utils.graph.TopologicalSort;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Only one instance can exist while the class is loaded: the static flag is set once the
 * constructor's base boot has succeeded, and a later construction is refused with a security
 * exception.
 */
final public class UamsModuleManagmentServiceImpl implements UamsModuleManagment {
	/** Name of the module manager in its boot log. */
	private static final String MODULE_NAME="module.managment";
	private static boolean isInstance=false;
	/**
	 * True until the first refreshConfig, which then only sets up the key password; each later
	 * refreshConfig re-inits four base modules instead.
	 */
	private static boolean firstTime=true;
	/**
	 * Indexes into BASE_MODULE_CLASS, BASE_MODULES_NAME and baseModules. baseInit boots the
	 * modules in this order, and a base module's lookup reaches only itself and the ones with
	 * lower indexes, so the order is significant. BASE_MODULE_SIZE is the length of both arrays.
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
	 * Class names loaded and built with their no-argument constructor in baseInit, paired by index
	 * with BASE_MODULES_NAME.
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
	 * Fixed names each base module is registered under, besides the name it reports itself;
	 * lookups in both contexts accept either, and createBaseProperties passes some of them to
	 * other base modules as service references.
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
	/**
	 * The booted base modules by index; filled in baseInit, and some re-inited in place by
	 * refreshConfig.
	 */
	private UamsModule[] baseModules=null;
	/*======== Started objects =============*/
	private UamsPrimaryLogger logger=null;
	private UamsSystemCredentialHandler syscred=null;
	private UamsEnvironmentLoader env=null;
	private UamsObjectManager storage=null;
	private UamsEncryptionService crypto=null;
	private UamsLocalPropertiesManager varmanager=null;
	private UamsMContextLoader config=null;
	/**
	 * Configured modules of the current start in dependency order. loadConfig fills it, start
	 * drops failed and duplicate instantiations, and init drops failed optional modules, so
	 * afterwards each entry has a module. deactivate and terminate walk it backwards.
	 */
	private UamsModuleContext[] mcontext=null;
	/**
	 * Configured name to context, built by instantiate; the first context of a name wins. Cleared
	 * by terminate.
	 */
	private Hashtable internalModules=null;
	/**
	 * Published name or bind name to Integer slot. Null before the first start and after
	 * terminate, which getService and getServiceIndex report as not started.
	 */
	private Hashtable externalModules=null;
	/**
	 * Published modules and their proxies, parallel arrays in publication order of the current
	 * start.
	 */
	private UamsModule[] publicModules=null;
	private UamsService[] publicServices=null;
	/**
	 * Slot number to position in publicServices, -1 for a slot whose module is not published in
	 * this start.
	 */
	private int[] publicAccessIndex=null;
	/**
	 * Module name to a one-element int array holding its slot; never cleared, so a module
	 * published again after a restart keeps its slot.
	 */
	private Hashtable publicAsignedIndex=null;
	/**
	 * Set only at the end of a successful start and cleared by stop.
	 */
	private boolean isStarted=false;
	/**
	 * Starts true, so base modules first boot with use.key.pbe false; the first refreshConfig
	 * reads the real mode from the credential handler.
	 */
	private boolean isNonePassword=true;
	private UamsModuleManagmentContext context;
	private UamsProperties sharedProperties;

	/**
	 * baseInit turns any failure into an InternalError, which leaves isInstance false.
	 */
	public UamsModuleManagmentServiceImpl() throws UamsSecurityException {
		if(isInstance) throw new UamsSecurityException("Module managment instance already exists.");
		baseInit();
		isInstance=true;
	}

	/**
	 * The base modules are refreshed first, then the configured ones are loaded, verified and
	 * instantiated before any is initiated; a failure in init, publication or activation
	 * terminates whatever mcontext holds at that moment before the exception is passed on.
	 */
	public synchronized void start(UamsCredential credential) throws UamsSecurityException,UamsOperationException {
		checkCredential(credential);
		if ( isStarted )
			throw new UamsOperationException("UAMS Module Management is already started.");
		// Each start after the first re-inits four base modules with fresh properties; the first
		// start sets up key encryption instead.
		refreshConfig();
		// A fresh map handed to every configured module of this start through its config
		// properties.
		sharedProperties = new UamsProperties();
		try {
			loadConfig();
			verify();
			instantiate();
			// Modules that failed to instantiate, and duplicate entries, are left out of the start.
			Vector started = new Vector();
			// instantiate sets the module on a duplicate before rejecting it, so the identity
			// check against internalModules, not just the null check, is what drops the second
			// entry of a name.
			for ( int i = 0; i < mcontext.length; ++i )
				if ( mcontext[i].getModule() != null && internalModules.get(mcontext[i].getName()) == mcontext[i] )
					started.add(mcontext[i]);
			// Module ids set in instantiate still refer to the positions before this narrowing.
			mcontext = (UamsModuleContext[]) started.toArray(new UamsModuleContext[started.size()]);
			try {
				init();
				// public services can be looked up while the modules activate (e.g. a callback's init)
				makePublic();
				activate();
			}
			catch(UamsException e) {
				// If init aborted, mcontext holds only the modules initiated so far, so only those
				// are terminated.
				terminate();
				throw e;
			}
		}
		catch(UamsOperationException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage("Failed to start UAMS Module Management: ",e));
		}
		// Reached only when every step succeeded; listeners hear STARTED after the flag is set, so
		// their calls into the manager see it started.
		isStarted = true;
		logger.log(MODULE_NAME,"UAMS Module Management started.");
		context.fireEvent(new MMEventImpl(MMEvent.STARTED_EVENT, MMEvent.MODULE_MANAGEMENT_SRC_ID, null));
	}

	public synchronized void stop(UamsCredential credential) throws UamsSecurityException,UamsOperationException {
		checkCredential(credential);
		if ( !isStarted )
			throw new UamsOperationException("UAMS Module Management was not started.");
		// Listeners are told before terminate, while lookups through the context still find the
		// modules.
		context.fireEvent(new MMEventImpl(MMEvent.STOPED_EVENT, MMEvent.MODULE_MANAGEMENT_SRC_ID, null));
		terminate();
		isStarted = false;
		logger.log(MODULE_NAME,"UAMS Module Management stopped.");
	}


	/**
	 * Resolves the name or bind name to its slot, then takes the index path.
	 */
	public UamsService getService(Object requester,String serviceName) throws UamsNotFoundException,UamsSecurityException {
		return getService(requester, getServiceIndex(serviceName));
	}

	/**
	 * serviceIndex is a slot number, not an array position. Example: a and b get slots 0 and 1 on
	 * the first start; if a is missing on the next, publicAccessIndex is [-1, 0], so index 0 is
	 * not found and index 1 returns publicServices[0], the proxy of b.
	 */
	public UamsService getService(Object requester, int serviceIndex) throws UamsNotFoundException,UamsSecurityException {
		if ( externalModules==null )
		    throw new UamsNotFoundException("UAMS Module Management was not started.");
		if ( serviceIndex < 0 || serviceIndex >= publicAccessIndex.length || publicAccessIndex[serviceIndex] < 0 )
			throw new UamsNotFoundException("Service "+serviceIndex+" was not found.");
		return publicServices[publicAccessIndex[serviceIndex]];
	}

	public int getServiceIndex(Object requester, String serviceName) throws UamsNotFoundException,UamsSecurityException {
		return getServiceIndex(serviceName);
	}

	/**
	 * One entry per published name and per bind name, each with its slot, in the Hashtable's
	 * unspecified order; empty when nothing is published.
	 */
	public UamsServiceAccessInfo[] publishServices(Object owner)throws UamsSecurityException{
		Hashtable published = externalModules;
		if ( published == null )
			return new UamsServiceAccessInfo[0];
		Vector infos = new Vector();
		for ( Enumeration e = published.keys(); e.hasMoreElements(); ) {
			String name = (String)e.nextElement();
			infos.add(new UamsServiceAccessInfo(name, ((Integer)published.get(name)).intValue()));
		}
		return (UamsServiceAccessInfo[]) infos.toArray(new UamsServiceAccessInfo[infos.size()]);
	}

	/**
	 * Runs the start's activation pass again over all modules; a mandatory failure stops the pass,
	 * and the event is fired only when it completes.
	 */
	public synchronized void activate(UamsCredential credential) throws UamsSecurityException, UamsOperationException {
		checkCredential(credential);
		if ( !isStarted )
			throw new UamsOperationException("UAMS Module Management was not started.");
		try {
			activate();
		}
		catch(UamsOperationException e) {
			throw e;
		}
		catch(UamsException e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
		context.fireEvent(new MMEventImpl(MMEvent.ACTIVATED_EVENT, MMEvent.MODULE_MANAGEMENT_SRC_ID, null));
	}

	/**
	 * Walks backwards so modules are deactivated before the ones they depend on; a module that
	 * fails is logged, the rest still run, and the event is fired regardless.
	 */
	public synchronized void deactivate(UamsCredential credential) throws UamsSecurityException, UamsOperationException {
		checkCredential(credential);
		if ( !isStarted )
			throw new UamsOperationException("UAMS Module Management was not started.");
		for ( int i=mcontext.length-1; i >= 0; --i ) {
			UamsModule module=mcontext[i].getModule();
			try {
				module.deactivate();
				logger.log(mcontext[i].getName(),"Module deactivated.");
			}
			catch(UamsOperationException e) {
				logger.log(mcontext[i].getName(),"Failed to deactivate: \n"+stackTraceToString(e));
			}
		}
		context.fireEvent(new MMEventImpl(MMEvent.DEACTIVATED_EVENT, MMEvent.MODULE_MANAGEMENT_SRC_ID, null));
	}

	public void activateService(UamsCredential credential, String name) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		checkCredential(credential);
		setServiceActive(getModuleContext(name), true);
	}

	public void deactivateService(UamsCredential credential, String name) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		checkCredential(credential);
		setServiceActive(getModuleContext(name), false);
	}

	/**
	 * getService validates the slot and throws not found before the arrays are indexed; the module
	 * is then found again by its name.
	 */
	public void activateService(UamsCredential credential, int index) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		checkCredential(credential);
		getService(null, index);
		setServiceActive(getModuleContext(publicModules[publicAccessIndex[index]].getName()), true);
	}

	public void deactivateService(UamsCredential credential, int index) throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		checkCredential(credential);
		getService(null, index);
		setServiceActive(getModuleContext(publicModules[publicAccessIndex[index]].getName()), false);
	}

	/**
	 * Activates or deactivates one configured module and tells the listeners.
	 */
	private synchronized void setServiceActive(UamsModuleContext mcon, boolean active) throws UamsOperationException {
		// Synchronized on the manager, like start and stop. The event carries the module's name
		// under MODULE_SRC_ID, unlike the whole-manager events, and is not fired if the module
		// call throws.
		UamsModule module=mcon.getModule();
		if ( active ) {
			module.activate();
			logger.log(mcon.getName(),"Module activated.");
		} else {
			module.deactivate();
			logger.log(mcon.getName(),"Module deactivated.");
		}
		context.fireEvent(new MMEventImpl(active ? MMEvent.ACTIVATED_EVENT : MMEvent.DEACTIVATED_EVENT, MMEvent.MODULE_SRC_ID, mcon.getName()));
	}

	/**
	 * The configured module of that name or bind name, which must be started.
	 */
	private UamsModuleContext getModuleContext(String name) throws UamsNotFoundException {
		// Reports a stopped manager as not found, not as an operation error.
		checkStarted();
		UamsModuleContext mcon=findModuleContext(name);
		if ( mcon == null )
			throw new UamsNotFoundException("Service "+name+" was not found.");
		return mcon;
	}

	/**
	 * The first context in mcontext order whose name or one of whose bind names matches; contexts
	 * without a module are skipped. Null for a null name or before loadConfig.
	 */
	private UamsModuleContext findModuleContext(String name) {
		UamsModuleContext[] modules=mcontext;
		if ( modules == null || name == null )
			return null;
		for ( int i = 0; i < modules.length; ++i )
			if ( modules[i].getModule() != null && ( name.equals(modules[i].getName()) ||
				( modules[i].getBindNames() != null && modules[i].getBindNames().contains(name) ) ) )
				return modules[i];
		return null;
	}

	private void checkStarted() throws UamsNotFoundException {
		if ( !isStarted )
			throw new UamsNotFoundException("UAMS Module Management was not started.");
	}

	/**
	 * The system credential is accepted; so is "none" while the system runs without a password.
	 */
	private void checkCredential(UamsCredential credential) throws UamsSecurityException {
		// CHECKED accepts at once; any other result falls through to the no-password case.
		if ( syscred.checkSystemCredential(credential) == UamsSystemCredentialHandler.CHECKED )
			return;
		// Reads the password mode live from the handler module rather than from the isNonePassword
		// field.
		if ( ((UamsSystemCredentialHandlerModule)baseModules[SYSCRED_BASE_MODULE]).isNonePassword() && credential instanceof UamsPasswordCredential &&
			UamsSystemCredentialHandlerModule.NO_PASSWORD.equals(((UamsPasswordCredential)credential).getPassword()) )
			return;
		throw new UamsSecurityException("The system credential was refused.");
	}
	
	/**
	 * An error from the environment loader gives the caller's default.
	 */
	public String getProperty(String name, String defaultValue) {
		try {
			return env.getProperty(name, defaultValue);
		}
		catch(UamsOperationException e) {
			return defaultValue;
		}
	}

	public int getPropertyInt(String name,int defaultValue) {
		try {
			return env.getPropertyInt(name, defaultValue);
		}
		catch(UamsOperationException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads the key from the properties reader module named by section, once started; the
	 * system properties and uams.properties give the default.
	 */
	public int getPropertyInt(String key, String section, int defaultValue) {
		// Starts from the environment value or the default; a reader named by section gets that
		// value as its own default and can override it.
		int value = getPropertyInt(key, defaultValue);
		// Lookups are skipped before start; a section naming no service, or one of another type,
		// leaves the value as is.
		UamsService reader = isStarted ? context.lookup(section) : null;
		if ( reader instanceof UamsSystemPropertiesReader )
			return ((UamsSystemPropertiesReader)reader).getInt(null, key, value);
		return value;
	}

	public boolean getPropertyBoolean(String name,boolean defaultValue) {
		try {
			return env.getPropertyBoolean(name, defaultValue);
		}
		catch(UamsOperationException e) {
			return defaultValue;
		}
	}

	/**
	 * Takes the enabled modules of the configuration and orders them so that each module comes
	 * after the modules it depends on. A dependency loop is an error.
	 */
	private void loadConfig() throws UamsException {
		// Only the startup value STR_ENABLED_STARTUP is taken; other modules are never
		// instantiated, and dependencies on them are dropped below.
		Vector configs=config.getModuleCofigurations();
		Vector enabled=new Vector();
		for ( int i = 0; i < configs.size(); ++i ) {
			UamsModuleContext mcon=(UamsModuleContext)configs.elementAt(i);
			if ( UamsModuleContext.STR_ENABLED_STARTUP.equals(mcon.getStartup()) )
				enabled.add(mcon);
		}
		// One node per enabled module keyed by name; a repeated name keeps only the later node in
		// the map, so dependencies point there.
		GraphNode[] graph=new GraphNode[enabled.size()];
		Hashtable nodes=new Hashtable();
		for ( int i = 0; i < graph.length; ++i ) {
			UamsModuleContext mcon=(UamsModuleContext)enabled.elementAt(i);
			graph[i]=new GraphNodeImpl(mcon.getName(), mcon);
			nodes.put(mcon.getName(), graph[i]);
		}
		// Edges run from a module to each module it depends on; a dependency that is not an
		// enabled module is logged and ignored, not an error.
		for ( int i = 0; i < graph.length; ++i ) {
			Vector deps=((UamsModuleContext)enabled.elementAt(i)).getDependencies();
			for ( int j = 0; deps != null && j < deps.size(); ++j ) {
				GraphNode dep=(GraphNode)nodes.get(deps.elementAt(j));
				if ( dep != null )
					graph[i].addChild(dep);
				else
					logger.log(graph[i].getName(),"Dependency "+deps.elementAt(j)+" is not an enabled module.");
			}
		}
		// The search is what detects a dependency loop; its exception becomes a configuration
		// error that stops the start before anything is instantiated.
		try {
			DepthFirstSearch.performDFS(graph, null);
		}
		catch(Exception e) {
			throw new UamsConfigurationException("Module configuration error: "+e.getMessage());
		}
		// The nodes are read back from graph after sorting, so the array order it leaves is the
		// start order.
		TopologicalSort.sort(graph);
		mcontext=new UamsModuleContext[graph.length];
		for ( int i = 0; i < graph.length; ++i )
			mcontext[i]=(UamsModuleContext)graph[i].getObject();
	}
	
	/**
	 * Every class name passes the primary verifier before any class is loaded; a refusal aborts
	 * the start.
	 */
	private void verify() throws UamsException {
		UamsPrimaryVerification verifier=(UamsPrimaryVerification)baseModules[VERIFY_BASE_MODULE].getService();
		for ( int i = 0; i < mcontext.length; ++i ) {
			verifier.verify(mcontext[i].getClassName());
		}
	}
	
	/**
	 * Loads each class by name and builds it with its no-argument constructor. A failure of a
	 * module whose type is mandatory aborts the start; for any other type it is logged and the
	 * loop goes on.
	 */
	private void instantiate() throws Exception {
		internalModules = new Hashtable();
		for ( int i = 0; i < mcontext.length; ++i ) {
			UamsModuleContext mcon=mcontext[i];
			try {
				Class mclass=Class.forName(mcon.getClassName());
				UamsModule module=(UamsModule)mclass.newInstance();
				mcon.setModule(module);
				// The id is the position in dependency order at this point, before start drops
				// failed entries.
				mcon.setModuleId(i);
				String name=mcon.getName();
				// Checked after setModule, so a rejected duplicate still holds a module.
				if ( internalModules.containsKey(name) ) {
					throw new UamsConfigurationException("Duplicate module configuration : "+name);
				} else {
					internalModules.put(name,mcon);
				}
				logger.log(name,"Module instantiated.");
			}
			catch(Exception e) {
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
		// Optional modules that fail to init are left out of the start, as those that fail to instantiate.
		Vector initiated=new Vector();
		for ( int i=0; i < mcontext.length; ++i ) {
			UamsModuleContext mcon=mcontext[i];
			UamsModule module=mcon.getModule();
			// Set before the try, so a module whose init fails still carries its name.
			module.setName(mcon.getName());
			try {
				UamsProperties props=mcon.getProperties();
				String p = mcon.getInheritPropertiesParent();
				// The parent is found among this start's contexts by exact name, whether or not it
				// was initiated; e.g. parent a=1, b=2 and own b=3 give the module a=1, b=3.
				if(p!=null) {
					// module properties override the ones inherited from the parent module
					UamsModuleContext mc = getUamsModuleContext(p);
					if ( mc == null )
						throw new UamsConfigurationException("Inherit properties parent "+p+" was not found.");
					UamsPropertiesWithInheritance tmp = new UamsPropertiesWithInheritance(mc.getProperties());
					tmp.putAll(props);
					props = tmp;
				}
				// Every module gets the same sharedProperties of this start, together with the
				// crypto, property manager and configuration services cached from the base
				// modules.
				module.init(context,new UamsConfigProperitesImpl(props,sharedProperties,crypto,varmanager,config,mcon));
				logger.log(mcon.getName(),"Module initiated.");
				initiated.add(mcon);
			}
			catch(UamsException e) {
				if ( mcon.getType().equals("mandatory") ) {
					logger.log(mcon.getName(),"Failed to init: \n"+stackTraceToString(e));
					logger.log(mcon.getName(),"Aborting...");
					// Narrowed before the throw so the caller terminates only the modules whose
					// init succeeded.
					mcontext=(UamsModuleContext[])initiated.toArray(new UamsModuleContext[initiated.size()]);
					throw e;
				}
				logger.log(mcon.getName(),"Failed to init: \n"+stackTraceToString(e));
				logger.log(mcon.getName(),"Ignoring...");
				// With no module, findModuleContext skips this context, so lookups by modules
				// initiated later in the loop do not find it.
				mcon.setModule(null);
			}
		}
		mcontext=(UamsModuleContext[])initiated.toArray(new UamsModuleContext[initiated.size()]);
	}
	
    /**
     * Exact name only, no bind names, and no check that a module is set.
     */
    private UamsModuleContext getUamsModuleContext(String name){
        for ( int i = 0; i < mcontext.length; ++i )
        if ( mcontext[i].getName().equals(name)) return mcontext[i];
        return null;
    }
	/**
	 * Dependency order, so a module activates after those it depends on. An optional module that
	 * fails stays in mcontext and stays published.
	 */
	private void activate() throws UamsException {
		for ( int i=0; i < mcontext.length; ++i ) {
			UamsModuleContext mcon=mcontext[i];
			UamsModule module=mcon.getModule();
			try {
				module.activate();
				logger.log(mcon.getName(),"Module activated.");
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
		// terminating it. After a failed start some were never activated, and may fail otherwise.
		for ( int i=mcontext.length-1; i >= 0; --i ) {
			UamsModuleContext mcon=mcontext[i];
			UamsModule module=mcon.getModule();
			try {
				// A failure in deactivate skips terminate for that module but not for the rest.
				module.deactivate();
				module.terminate(); 
				logger.log(mcon.getName(),"Module terminated.");
			}
			catch(Exception e) {
				logger.log(mcon.getName(),"Failed to terminate: \n"+stackTraceToString(e));
				logger.log(mcon.getName(),"Ignoring...");
			}
		}
		// Only the lookup maps and arrays are dropped; mcontext and the slot assignments in
		// publicAsignedIndex stay.
		externalModules=internalModules=null;
		publicServices=null;
		publicModules=null;
	}
	
    /**
     * The cause chain comes first, then the exception itself with tab-indented frames.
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
     * Recurses down getCause, so each cause's block encloses its own cause's, and the end markers
     * come out innermost first.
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

    /**
     * Publishes the services of the public modules behind proxies that follow the module
     * manager's events. A module keeps its slot number across restarts.
     */
    private void makePublic() throws UamsConfigurationException {
        // Only public and protected modules whose service is not null are published.
        Vector modules=new Vector();
        for ( int i = 0; i < mcontext.length; ++i )
            if ( (UamsModuleContext.STR_PUBLIC_ACCESS.equals(mcontext[i].getAccess()) || UamsModuleContext.STR_PROTECTED_ACCESS.equals(mcontext[i].getAccess()))
                    && mcontext[i].getModule().getService() != null )
                modules.add(mcontext[i]);
        // Kept across starts; created once.
        if ( publicAsignedIndex == null )
            publicAsignedIndex=new Hashtable();
        Hashtable published=new Hashtable();
        publicModules=new UamsModule[modules.size()];
        publicServices=new UamsService[modules.size()];
        int[] slots=new int[modules.size()];
        int size=0;
        for ( int k = 0; k < modules.size(); ++k ) {
            UamsModuleContext mcon=(UamsModuleContext)modules.elementAt(k);
            // A name seen for the first time gets the next free slot, the count of names assigned
            // so far. Example: a and b take 0 and 1 on the first start; if the next start
            // publishes b and c, b keeps 1 and c takes 2.
            int[] slot=(int[])publicAsignedIndex.get(mcon.getName());
            if ( slot == null ) {
                slot=new int[]{publicAsignedIndex.size()};
                publicAsignedIndex.put(mcon.getName(),slot);
            }
            slots[k]=slot[0];
            // size ends as the highest slot plus one, the length of publicAccessIndex.
            size=Math.max(size,slot[0]+1);
            UamsService service=mcon.getModule().getService();
            // The public interfaces declared by the service class and each superclass, without
            // repeats, since Proxy refuses a repeated interface; the proxy can only be cast to
            // UamsService if these reach it.
            LinkedHashSet interfaces=new LinkedHashSet();
            for ( Class c = service.getClass(); c != null; c = c.getSuperclass() ) {
                Class[] ifs=c.getInterfaces();
                for ( int j = 0; j < ifs.length; ++j )
                    if ( Modifier.isPublic(ifs[j].getModifiers()) )
                        interfaces.add(ifs[j]);
            }
            // a protected module is published behind the authorization service, which checks each call
            InvocationHandler handler=new SmartRefInvocationHandler(service, context, mcon.getName());
            // The authorization service must be reachable by the context's lookup when this module
            // is published, else the start fails.
            if ( UamsModuleContext.STR_PROTECTED_ACCESS.equals(mcon.getAccess()) ) {
                UamsAuthorizationService authz=(UamsAuthorizationService)context.lookup(UamsSystem.LN_UAMS_AUTHORIZATION);
                if ( authz == null )
                    throw new UamsConfigurationException("Failed to publish "+mcon.getName()+": no "+UamsSystem.LN_UAMS_AUTHORIZATION);
                handler=new AuthzInvocationHandler(service, context, mcon.getName(), UamsSystem.LN_UAMS_AUTHORIZATION, authz);
            }
            try {
                // The proxy is defined in the service's class loader; a runtime failure here, such
                // as an interface that loader cannot see or a failed cast, is reported as a
                // publish failure.
                publicServices[k]=(UamsService)Proxy.newProxyInstance(service.getClass().getClassLoader(),
                    (Class[])interfaces.toArray(new Class[interfaces.size()]), handler);
            }
            catch(RuntimeException e) {
                throw new UamsConfigurationException(UamsException.getNestedMessage("Failed to publish "+mcon.getName()+": ",e));
            }
            publicModules[k]=mcon.getModule();
            // The name and each bind name map to the slot; a name used by two published modules
            // ends up with the later one's slot.
            published.put(mcon.getName(),new Integer(slot[0]));
            Vector binds=mcon.getBindNames();
            for ( int j = 0; binds != null && j < binds.size(); ++j )
                published.put(binds.elementAt(j),new Integer(slot[0]));
            logger.log(mcon.getName(),"Module published.");
        }
        // Every slot starts as -1 and only slots published now point to a position.
        publicAccessIndex=new int[size];
        Arrays.fill(publicAccessIndex,-1);
        for ( int k = 0; k < slots.length; ++k )
            publicAccessIndex[slots[k]]=k;
        // Assigned last, so getService reports not started until the arrays above are complete.
        externalModules=published;
    }

	/**
	 * Returns the slot, not the position; a slot with no position in this start is not found.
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
        // The root comes with a trailing separator, so the store file lands inside it; without one
        // the bare file name is used.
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
        // Written from isNonePassword, which is true until the first refreshConfig, so base
        // modules first boot with this set to false.
        props.put("use.key.pbe",
            Boolean.toString(!isNonePassword));
        String prop=null;
    
        // Each of these JVM system properties is copied only when set, and is absent from the map
        // otherwise.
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

    /**
     * A blank property or a directory that fails validatePropertiesFile gives null, silently; the
     * untrimmed value is what gets validated.
     */
    private String getSecurityRoot() {
        String rootProp=null;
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
	 * Adds a trailing separator when neither slash is present, then requires an existing, writable
	 * directory. Example: /opt/sec becomes /opt/sec/ where the separator is '/'; the returned
	 * string keeps that separator.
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

	/**
	 * Boots the base modules in index order, each registered under both its names in the shared
	 * properties before its init, so its lookups reach itself and earlier modules only. The base
	 * context forwards listener calls to context, which is still null here, so events during this
	 * boot are dropped. Any failure becomes an InternalError.
	 */
	private void baseInit() {
		baseModules=new UamsModule[BASE_MODULE_SIZE];
		try {
            UamsProperties properties = createBaseProperties();
            UamsModuleManagmentContext mmContext = new BaseUamsModuleManagmentContext(properties);
			for ( int i =0; i < BASE_MODULE_SIZE; ++i ) {
				baseModules[i]=(UamsModule)Class.forName(BASE_MODULE_CLASS[i]).newInstance();
                properties.put(baseModules[i].getName(),baseModules[i]);
                properties.put(BASE_MODULES_NAME[i],baseModules[i]);
				baseModules[i].init(mmContext ,new UamsConfigProperitesImpl(properties,null,null,null,null));
				baseModules[i].activate();
			}
			// Cached only once all twelve modules are active.
			logger=(UamsPrimaryLogger)baseModules[LOG_BASE_MODULE].getService();
			syscred=(UamsSystemCredentialHandler)baseModules[SYSCRED_BASE_MODULE].getService();
			storage=(UamsObjectManager)baseModules[STORAGE_BASE_MODULE].getService();
			crypto=(UamsEncryptionService)baseModules[CRYPTO_PROVIDER_MODULE].getService();
			varmanager=(UamsLocalPropertiesManager)baseModules[PROPS_MANAGER_MODULE].getService();
			config=(UamsMContextLoader)baseModules[MODULE_CONFIG_BASE_MODULE].getService();
			// Created only after all base modules are active.
			context=new DefaultUamsModuleManagmentContext();
			env=(UamsEnvironmentLoader)baseModules[UAMS_PROPERTIES_MODULE].getService();
		}
		catch(Exception e) {
			throw new InternalError(UamsException.getNestedMessage("Failed to initialize Module Managment Service: \n\t",e));
		}
	}

    /**
     * The first call only sets up key encryption when the system has a password; each later call
     * re-inits four base modules with fresh properties and refreshes the cached logger and
     * environment loader.
     */
    private void refreshConfig() throws UamsOperationException {
        UamsProperties properties = createBaseProperties();
        UamsModuleManagmentContext mmContext = new BaseUamsModuleManagmentContext(properties);
        for ( int i =0; i < BASE_MODULE_SIZE; ++i ) {
            properties.put(baseModules[i].getName(),baseModules[i]);
            properties.put(BASE_MODULES_NAME[i],baseModules[i]);
        }
        if ( firstTime ) {
            isNonePassword=((UamsSystemCredentialHandlerModule)baseModules[SYSCRED_BASE_MODULE]).isNonePassword();
            // createBaseProperties ran with the old flag, so the value is corrected here before
            // the re-inits read it.
            properties.put("use.key.pbe",Boolean.toString(!isNonePassword));
            if ( !isNonePassword ) {
                // protect keys with the system password and restart the modules that depend on it
                UamsPasswordCredential syscred=((UamsSystemCredentialHandlerModule)baseModules[SYSCRED_BASE_MODULE]).getSystemCredential();
                ((UamsAbstractKeyEncryptionModule)baseModules[CRYPTO_PROVIDER_MODULE]).setKeyPBEPassword(true, syscred.getPassword().toCharArray());
                // Both are terminated, re-inited and activated in this order with the corrected
                // properties.
                int[]upd={OBJECT_FACTORY_MODULE, CRYPTO_PROVIDER_MODULE};
                for ( int i=0; i < upd.length; ++i ) {
                    baseModules[upd[i]].terminate();
                    baseModules[upd[i]].init(mmContext ,new UamsConfigProperitesImpl(properties,crypto,varmanager,config,null));
                    baseModules[upd[i]].activate();
                    // Registered again under the name the module reports after its re-init.
                    properties.put(baseModules[upd[i]].getName(),baseModules[upd[i]]);
                }
            }
            // Cleared before returning so the next start takes the re-init path below.
            firstTime=false;
            return;
        }
        try {
            // Each of these four is terminated, re-inited with fresh properties and activated, in
            // this order; any failure becomes an operation error that aborts the start.
            int[]upd={ENV_BASE_MODULE, LOG_BASE_MODULE, UAMS_PROPERTIES_MODULE, MODULE_CONFIG_BASE_MODULE};
            for ( int i=0; i < upd.length; ++i ) {
                baseModules[upd[i]].terminate();
                baseModules[upd[i]].init(mmContext ,new UamsConfigProperitesImpl(properties,crypto,varmanager,config,null));
                baseModules[upd[i]].activate();
                properties.put(baseModules[upd[i]].getName(),baseModules[upd[i]]);
            }
            // Refetched after the re-init; crypto, varmanager and config keep the objects cached
            // earlier.
            logger=(UamsPrimaryLogger)baseModules[LOG_BASE_MODULE].getService();
            env=(UamsEnvironmentLoader)baseModules[UAMS_PROPERTIES_MODULE].getService();
        }
        catch(Exception e) {
            throw new UamsOperationException(UamsException.getNestedMessage("Failed to refresh UAMS configuration: \n\t",e));
        }
    }

	/**
	 * Builds the manager, starts it with a password credential, fetches the service published as
	 * MCManager and prints the name of the module context stored as module.config.manager.
	 */
	public static void main(String[] args) throws Exception {
		UamsModuleManagmentServiceImpl mms = new UamsModuleManagmentServiceImpl();
        UamsPasswordCredential cred = new UamsPasswordCredential("PASSWORD_PLACEHOLDER");
        mms.start(cred);
        UamsObjectManager obm=(UamsObjectManager)mms.getService(null,"MCManager");
        UamsModuleContext mvm = (UamsModuleContext)obm.getObject(null,"module.config.manager");
        System.out.println(mvm.getName());
	}
	
    /**
     * The context given to base modules: lookups go to the properties map, where each base module
     * is stored under both its names, and listener calls are forwarded to the outer context once
     * it exists.
     */
    protected class BaseUamsModuleManagmentContext implements UamsModuleManagmentContext {
        
        /**
         * Also holds the plain string settings from createBaseProperties; those give null from
         * lookup.
         */
        UamsProperties props = null;

        public BaseUamsModuleManagmentContext(UamsProperties props) {
            this.props = props;
        }

        /**
         * Base modules by either of their names; "system.properties" is the properties
         * loader, or the system environment while the loader is not yet there.
         */
        public UamsService lookup(String ref) {
            Object module = (ref == null) ? null : props.get(ref);
            // Example: while baseInit is still at index 3, the properties loader at index 5 is not
            // stored yet, so system.properties resolves to the environment module at index 0.
            if ( module == null && "system.properties".equals(ref) ) {
                module = props.get(BASE_MODULES_NAME[UAMS_PROPERTIES_MODULE]);
                if ( module == null || ((UamsModule)module).getService() == null )
                    module = props.get(BASE_MODULES_NAME[ENV_BASE_MODULE]);
            }
            return (module instanceof UamsModule) ? ((UamsModule)module).getService() : null;
        }

        public void addListener(MMEventListener mmel)  {
            if ( context != null ) context.addListener(mmel);
        }

        public void removeListener(MMEventListener mmel)  {
            if ( context != null ) context.removeListener(mmel);
        }

        public void fireEvent(MMEvent mme) {
            if ( context != null ) context.fireEvent(mme);
        }

    }

    /**
     * The context handed to configured modules and used for every manager event.
     */
    protected class DefaultUamsModuleManagmentContext implements UamsModuleManagmentContext {

        private Vector listeners = new Vector();

        /**
         * Any configured module by its name or a bind name, then the base modules by either of
         * their names, then "system.properties" (the properties loader).
         */
        public UamsService lookup(String ref) {
            // Configured modules come before base modules of the same name.
            UamsModuleContext mcon = findModuleContext(ref);
            if ( mcon != null )
                return mcon.getModule().getService();
            // Each base module matches its fixed name or the one it reports.
            for ( int i = 0; ref != null && i < BASE_MODULE_SIZE; ++i )
                if ( ref.equals(BASE_MODULES_NAME[i]) || ref.equals(baseModules[i].getName()) )
                    return baseModules[i].getService();
            if ( "system.properties".equals(ref) )
                return baseModules[UAMS_PROPERTIES_MODULE].getService();
            return null;
        }

        public void addListener(MMEventListener mmel) {
            // A listener equal to one already registered is not added twice.
            if ( !listeners.contains(mmel) ) listeners.add(mmel);
        }

        public void removeListener(MMEventListener mmel) {
            listeners.remove(mmel);
        }

        public void fireEvent(MMEvent mme) {
            // Copied first, so a listener that adds or removes listeners while handling the event
            // does not disturb this pass; a UamsException from one listener is logged and the rest
            // are still called.
            Object[] targets = listeners.toArray();
            for ( int i = 0; i < targets.length; ++i ) {
                try {
                    ((MMEventListener)targets[i]).dispatchMMEvent(mme);
                }
                catch(UamsException e) {
                    logger.log(MODULE_NAME,"Event listener failed: \n"+stackTraceToString(e));
                }
            }
        }

    }

}
