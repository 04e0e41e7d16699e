package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;
import weblogic.security.spi.RoleMapper;

/**
 * The <code>weblogic.security.spi.RoleMapper</code> implementation
 * that gets roles from UAMS <code>RoleHierarchyService</code>.
 * 
 */
public class UamsRoleMapperModule
    
    extends UamsAbstractModule {
    
    
    /**
     * Configuration property name that points to the name in the module management
     * context where <code>UamsObjectManager</code> service instance can be found.
     * Required when sessions are not used.
     */
    public static final String PN_OBJECT_MANAGER = "object.manager";
    

    /**
     * Configuration property name that points to the name in the module management
     * context where <code>UamsSessionCtrlService</code> service instance can be found.
     * Required when sessions are used.
     */
    public static final String PN_SESS_CTRL = "session.ctrl";

    
    /**
     * Configuration property name that points to the name in the module management
     * context where <code>UamsWLResourceHelper</code> service instance can be found.
     * This action is required.
     */
    public static final String PN_ROLE_STORAGE = "role.storage";
    

    /**
     * Configuration property name that points to the name in the module management 
     * context where <code>UamsTicketHelper</code> service instance can be found.
     * This action is required.
     */
    public static final String PN_TICKET_HELPER = "ticket.helper";


    /**
     * Configuration property name that points to the name in the module management 
     * context where <code>UamsRoleHierarchyService</code> service instance can be found.
     * This action is required.
     */
    public static final String PN_ROLE_HIERARCHY = "role.hierarchy";

    
    /**
     * Configuration property name that tells this module to use or
     * not use session control submodule. If not set, default value is assumed for
     * the property.
     */
    public static final String PN_USE_SESSION = "use.sessions";
    
    
    /**
     * Default value of the <code>PN_USE_SESSION</code> property.
     */
    public static final boolean DEFAULT_USE_SESSION = true;
        
    
    
    /**
     * Shared empty result for a subject without a usable role player and for a lookup that found
     * no role. It is unmodifiable, so callers cannot add to it.
     */
    private static final Map NO_ROLES = Collections.unmodifiableMap( new HashMap(1));
    

    /**
     * Instance of the <code>UamsTicketHelper</code>
     * service to use. The instance is initialized via module 
     * configuration properties.
     */
    protected UamsTicketHelper     ticket_helper = null;
    
    
    /**
     * Secure token used to invoke <code>UamsTicketHelper</code>
     * service.
     */
    protected Object               m_secret      = null;
    
    
    /**
     * Object instance manager
     */
     protected UamsObjectManager        manager       = null;
    
    
    /**
     * Session instance manager
     */
     protected UamsSessionCtrlService   sessCtrl      = null;
    
    
    /**
     * If session control submodule is used
     */
     protected boolean                  useSess       = DEFAULT_USE_SESSION;
    
    
    /**
     * Pointer to the backend database service
     */
    protected UamsWLResourceHelper     database   = null;


    /**
     * Role hierarchy helper
     */
    protected UamsRoleHierarchyService role_helper = null;
    

    /**
     * Initializes the module.
     *
     * @param context
     *      The context in which the module operates.
     * @param config 
     *      The properties that configure this module.
     * @exception UamsOperationException if the module
     *      initialization failed.
     */
    public void init( UamsModuleManagmentContext context, 
                      UamsConfigProperties config )
                            throws UamsOperationException
    {
        super.init( context, config );
        
        /* ---------------------------------------------------------------- *
         * Retrieve references to the session controller and object manger
         * modules.
         * ---------------------------------------------------------------- */
        String name = null;
        
        // This flag decides which of session.ctrl or object.manager is required. The other
        // property is not read, and its field stays null. The default is true, so without
        // use.sessions a session controller must be configured. Example: use.sessions=false
        // requires object.manager instead.
        useSess = config.getBoolean( PN_USE_SESSION, DEFAULT_USE_SESSION);


        if ( useSess) {

            name = config.getString( PN_SESS_CTRL, null );

            if ( name == null ) {
                throw new UamsConfigurationException(
                        "Not configured: " + PN_SESS_CTRL );
            }

            final UamsSessionCtrlService session =
                (UamsSessionCtrlService)
                    context.lookup( name );

            if ( session == null ) {
                throw new UamsOperationException(
                                "Service not found: " + name );
            }
        
            // getRolePlayer branches on the same useSess flag, so in session mode only this
            // service resolves tickets.
            sessCtrl = session;

        } else {
            name = config.getString( PN_OBJECT_MANAGER, null );

            if ( name == null ) {
                throw new UamsConfigurationException(
                        "Not configured: " + PN_OBJECT_MANAGER );
            }

            final UamsObjectManager objMgr =
                (UamsObjectManager)
                    context.lookup( name );

            if ( objMgr == null ) {
                throw new UamsOperationException(
                                "Service not found: " + name );
            }

            // In this mode, tickets are resolved through the object manager alone, and sessCtrl
            // stays null.
            manager = objMgr;
        }

        
        /* ---------------------------------------------------------------- *
         * Storage service
         * ---------------------------------------------------------------- */
        UamsWLResourceHelper storage = null;
        
        // The storage, the ticket helper and the role hierarchy below are required in both modes.
        name = config.getString( PN_ROLE_STORAGE, null );

        if ( name == null ) {
            throw new UamsConfigurationException( "Not configured: " + PN_ROLE_STORAGE );
        }
        
        
        storage = (UamsWLResourceHelper)
                        context.lookup( name );

        if ( storage == null ) {
            throw new UamsOperationException(
                    "Service not found: " + name );
        }
        
        this.database = storage;
        
        
        /* ---------------------------------------------------------------- *
         * UamsTicketHelper service
         * ---------------------------------------------------------------- */
        UamsTicketHelper ticket_helper = null;
        
        name = config.getString( PN_TICKET_HELPER, null );

        if ( name == null ) {
            throw new UamsConfigurationException( "Not configured: " + PN_TICKET_HELPER );
        }
        
        
        ticket_helper = (UamsTicketHelper)
                        context.lookup( name );

        if ( ticket_helper == null ) {
            throw new UamsOperationException(
                    "Service not found: " + name );
        }
        
        this.ticket_helper = ticket_helper;
        
        
        /* ---------------------------------------------------------------- *
         * UamsRoleHierarchyService service
         * ---------------------------------------------------------------- */
        UamsRoleHierarchyService role_helper = null;
        
        name = config.getString( PN_ROLE_HIERARCHY, null );

        if ( name == null ) {
            throw new UamsConfigurationException( "Not configured: " + PN_ROLE_HIERARCHY );
        }
        
        
        role_helper = (UamsRoleHierarchyService)
                        context.lookup( name );

        if ( role_helper == null ) {
            throw new UamsOperationException(
                    "Service not found: " + name );
        }
        
        this.role_helper = role_helper;
    }
    

    
    /**
     * Terminates the module.
     *
     * @exception UamsOperationException if an error occurs during
     *      module termination.
     */
    public void terminate() 
                        throws UamsOperationException {
		
        // Calling the superclass's terminate() method.
        super.terminate();
        
        // Clear the service references used by this module.
        manager       = null;
        database   = null;           
        ticket_helper = null;
    }
    

    
    /**
     * The factory method that creates the <code>RoleMapper</code>
     * service.
     *
     * @return
     *      The <code>RoleMapper</code> service that is associated with
     *      the module.
     * @exception UamsOperationException if the service 
     *      instantiation fails.
     */
    protected UamsService createService()
                        throws UamsOperationException {
		
    	// toTrace chooses the logging subclass. Both return the same roles, because the trace
    	// class only wraps each call with entry and exit log records.
    	return ( toTrace )
    				? ( (UamsService) new TraceUamsRoleMapper()) 
    				: ( (UamsService) new UamsRoleMapper());
    }

    
    
    /**
     * <code>weblogic.security.spi.RoleMapper</code> implementation that returns
     * roles by retrieving them from the underlying role storage for the
     * resource and all of its ancestors, and checking the role player's
     * membership via the <code>UamsRoleHierarchyService</code>.
     *
     */
    protected class UamsRoleMapper
        
        implements RoleMapper,
                   UamsService
                   
    {
        
        /* ---------------------------------------------------------------- *
         * RoleMapper implementation
         * ---------------------------------------------------------------- */
        
        

        /**
         * Returns a <code>Map</code> of <code>Strings</code> to 
         * <code>SecurityRole</code> objects where each String is a role
         * WebLogic should associate with the subject passed in.
         * Roles are collected for the resource, all of its ancestors
         * and the roles stored without a resource.
         *
         * @param subject
         *      The subject whose principals carry the ticket
         * @param resource
         *      The resource the roles are wanted for
         * @param handler 
         *      A <code>ContextHandler</code> for retrieving additional
         *      information about the request
         * @return 
         *      A <code>Map</code> of Strings to SecurityRole objects
         */
        public Map getRoles( Subject subject, Resource resource, 
                                           ContextHandler handler ) 
        {
            // This is null when no principal holds a valid ticket or when the session or object
            // lookup failed. Either case gives NO_ROLES.
            UamsRolePlayer role_player = getRolePlayer( subject);
                                
            if ( role_player == null) { 
            	return NO_ROLES;
            }


            
            final Map roles = new HashMap();
            
            // Iterating through the resource hierarchy to fill in the roles map.
            for( Resource rcrs = resource; rcrs != null; rcrs = rcrs.getParentResource()) {
                // Unlike AuthzRoleMapper, every level of the hierarchy is queried and the roles
                // from all ancestors are merged. A role found at several levels ends up as a
                // single entry.
                getRoles( rcrs, role_player, roles);
            }
            
            // Roles stored without a resource.
            getRoles( null, role_player, roles);
            
            // Returning the final roles map.
            return ( roles.isEmpty())  ?  ( NO_ROLES)  :  ( roles);
        }
        


        /* ----------------------------------------------------------------- *
         * Template methods
         * ----------------------------------------------------------------- */

        protected void traceException( String msg, UamsException exc) {
            /* do nothing here. No-op method for trace class */
        }
        
        
                
        /**
         * Returns the instance of the <code>UamsRolePlayer</code> corresponding
         * to the first principal of the <code>subject</code> whose name the
         * <code>ticket_helper</code> accepts as a valid ticket. NULL is returned
         * if there is no such principal or the role player can't be obtained.
         */
        protected UamsRolePlayer getRolePlayer( final Subject subject) {

            // subject must not be null. Principals are tried in the Set's iteration order, so with
            // several valid tickets, that order decides which one is used.
            final Set      credentials = subject.getPrincipals();
            final Iterator iter        = credentials.iterator();
            
            UamsRolePlayer role_player = null;
            

            
            while( iter.hasNext()) {
            
                final Principal principal = (Principal) iter.next();
                final String    ticket    = principal.getName();

                
                boolean is_valid = false;
                
                try {
            
                    is_valid = ticket_helper.isValid( m_secret, ticket);
                
                } catch( UamsException exc) {
                    // A failed validity check is not traced and skipped like the other UAMS errors
                    // here. It is rethrown as an Error, which ends the whole getRoles call.
                    throw new Error( exc.getMessage(), exc);
                }
                
                
                // A principal whose name is not a valid ticket is skipped, and the next one is
                // tried.
                if ( !is_valid) { 
                    continue; 
                }
                
                
                try {
                    
                    if ( useSess) {
                        // In session mode, every role lookup also resets the session's idle time,
                        // after the session has been fetched.
                        role_player = sessCtrl.getSession( m_secret, ticket);
                        sessCtrl.resetIdleTime( m_secret, ticket);
                    } else {
                        // The ticket is used as the key of the object, and the object found must
                        // be a UamsRolePlayer.
                        role_player = (UamsRolePlayer) manager.getObject( m_secret, ticket);
                    }
                    
                } catch( UamsException exc) {
                    traceException( "Return null as a result of UAMS error", exc);                        
                    // A lookup error ends the search with null. Further principals are not tried.
                    return null;
                }

                // The first valid ticket ends the loop even if its lookup returned null. Later
                // principals are not tried.
                break;
                
            }
            
            return role_player;
        }
        
        
        
        /**
         * This method reads the roles stored for <code>resource</code>, checks
         * whether <code>rolePlayer</code> plays any of the principals assigned to
         * each role and places the matching roles into the <code>roles</code>
         * <code>Map</code>.
         */
        protected void getRoles( final Resource      resource, 
                                 final UamsRolePlayer rolePlayer, 
                                 final Map           roles  )
        {
            final UamsEnumeration rcrsRoles;
            
            try {
                // resource may be null. That reads the roles stored without a resource.
                rcrsRoles = database.getRoles( resource);
                
                while( rcrsRoles.hasMore()) {

                    final String role           = (String) rcrsRoles.next();
                    final UamsEnumeration principals    = database.getPrincipalsForRole( resource, role);

                    while( principals.hasMore()) {

                        // The try is per principal: a failed membership check for one principal is
                        // traced, and the remaining principals are still checked.
                        try {

                            final String principal      = (String) principals.next();
                            final boolean is_in_this_rl = isInRole( rolePlayer, principal);

                            // Checking continues after a match. Later matches for the same role
                            // just replace the entry.
                            if ( is_in_this_rl) {
                                roles.put( role, new UamsSecurityRoleImpl( role));
                            }
                            
                            
                        } catch( UamsException exc) {
                            traceException( "Ignoring UAMS error", exc);
                        }
                    }
                }
                
            } catch( UamsException exc) {
                // An error while reading roles or principals abandons the rest of this resource,
                // but roles already added stay in the map. The role player's name is used only in
                // the trace message, and is "N/A" when the player is not a UamsObject.
                String exc_name = ( rolePlayer instanceof UamsObject)
                                    ? ( ((UamsObject) rolePlayer).getName())
                                    : ( "N/A");
    
                traceException( "Ignoring UAMS error. Name: " + exc_name, exc);
            }
        }        
        
        
        
        
        protected boolean isInRole( UamsRolePlayer player, String role) throws UamsException {
        	// The second argument is a principal name read from storage, not a role name. The
        	// first argument to role_helper is always null here.
        	return role_helper.isInRole( null, player, role);
        }
    }




    /**
     * The <code>RoleMapper</code> implementation that writes debug 
     * messages when the methods of the service are invoked, depending 
     * on the <code>DebugLog</code> mode.
     *
     * For every service method invocation the method calls the similar method
     * defined in the superclass and logs the entry and the exit of the method.
     * 
     */
    protected class TraceUamsRoleMapper 
    	
    	extends UamsRoleMapper {


        /**
         * The basic constructor. Simply calls the superclass
    	 * versions of the constructor.
    	 */
    	protected TraceUamsRoleMapper() {
    		super();
    	}

    	
    	
    	/**
         * Trace decorator of <code>UamsRoleMapper.getRoles( rcrs, rolePlayer, roleMap)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        protected void getRoles( final Resource        rcrs,
                                 final UamsRolePlayer  rolePlayer,
                                 final Map             roleMap  ) 
        {
            Hashtable entryArgs = null;
            Hashtable exit_args = null;

            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();
                
                entryArgs.put( "resource" , ( rcrs       == null) ? ("null") : (rcrs));
                entryArgs.put( "rolePlayer", ( rolePlayer == null) ? ("null") : (rolePlayer));
                entryArgs.put( "roles"    , ( roleMap    == null) ? ("null") : (roleMap));
                
                DebugLog.log( UamsLog.S_UAMS_DEBUG, 
                              UamsLog.F_UAMS_CONNECTIVITY, 
                              "method entry", entryArgs);
            }
            
            
            // The superclass catches UamsException, so only an unchecked error skips the exit
            // record.
            super.getRoles( rcrs, rolePlayer, roleMap);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        }



        /**
         * Trace decorator of the prototype <code>RoleMapper.getRoles( subject, resource, handler)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        public Map getRoles( Subject subject, Resource resource, ContextHandler handler) 
        {
            Hashtable entryArgs = null;
            Hashtable exit_args = null;
            

            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();
                
                entryArgs.put( "subject"  , ( subject  == null) ? ("null") : (subject));
                entryArgs.put( "resource" , ( resource == null) ? ("null") : (resource));
                entryArgs.put( "handler"  , ( handler  == null) ? ("null") : (handler));
                
                DebugLog.log( UamsLog.S_UAMS_DEBUG, 
                              UamsLog.F_UAMS_CONNECTIVITY, 
                              "method entry", entryArgs);
            }

            
            // If the superclass throws, for example the Error from a failed ticket check, no exit
            // record is written.
            final Map returnObject = super.getRoles( subject, resource, handler);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                exit_args.put( "returnObject", ( returnObject == null) ? ("null") : (returnObject));
                
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        

            return returnObject;
        }

    	

        /**
         * Trace decorator of the prototype <code>UamsRoleMapper.getRolePlayer( subject)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        protected UamsRolePlayer getRolePlayer( Subject subject) 
        {
            Hashtable entryArgs = null;
            Hashtable exit_args = null;
            

            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();
                
                entryArgs.put( "subject"  , ( subject  == null) ? ("null") : (subject));

                DebugLog.log( UamsLog.S_UAMS_DEBUG, 
                              UamsLog.F_UAMS_CONNECTIVITY, 
                              "method entry", entryArgs);
            }

            
            // If a failed validity check throws the Error, no exit record is written.
            final UamsRolePlayer returnObject = super.getRolePlayer( subject);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                exit_args.put( "returnObject", ( returnObject == null) ? ("null") : (returnObject));
                
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        

            return returnObject;
        }

    	
        /**
         * Trace decorator of the prototype <code>UamsRoleMapper.traceException( msg, exc)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        protected void traceException( String msg, final UamsException exc) {

            Hashtable entryArgs = null;
            Hashtable exit_args = null;
            

            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();
                
                entryArgs.put( "message"  , ( msg    == null) ? ("null") : (msg));
                entryArgs.put( "exception", ( exc    == null) ? ("null") : (exc));

                DebugLog.log( UamsLog.S_UAMS_DEBUG, 
                              UamsLog.F_UAMS_CONNECTIVITY, 
                              "method entry", entryArgs);
            }
            
            
            // The superclass version does nothing. The entry record carrying the message and the
            // exception is the actual trace output.
            super.traceException( msg, exc);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        }

    	
        /**
         * Trace decorator of the prototype <code>UamsRoleMapper.isInRole( rolePlayer, role)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        protected boolean isInRole( UamsRolePlayer rolePlayer, String role) 
        	throws UamsException
        {
            Hashtable entryArgs = null;
            Hashtable exit_args = null;
            
            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();
                
                entryArgs.put( "rolePlayer", ( rolePlayer == null) ? ("null") : (rolePlayer));
                entryArgs.put( "role"      , ( role       == null) ? ("null") : (role));

                DebugLog.log( UamsLog.S_UAMS_DEBUG, 
                              UamsLog.F_UAMS_CONNECTIVITY, 
                              "method entry", entryArgs);
            }            
        
        
            // If the membership check throws UamsException, no exit record is written. The caller
            // then traces the error.
            final boolean returnObject = super.isInRole( rolePlayer, role);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                exit_args.put( "returnObject", ( returnObject)
                                                ? (Boolean.TRUE)
                                                : (Boolean.FALSE));
                
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        

            return returnObject;
        }
    }
        
}
