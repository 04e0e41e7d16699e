package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uamsimpl.server.ejb.wl7.util.UamsEjbWL7ResourceSpec;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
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

import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.Resource;
import weblogic.security.spi.RoleMapper;

/**
 * The <code>weblogic.security.spi.RoleMapper</code> implementation
 * that gets roles from the <code>UamsAuthorizationService</code>.
 *
 **/
public class AuthzRoleMapperModule extends UamsAbstractModule {

    /**
     * Configuration property name that points to the name in the module management
     * context where <code>UamsTicketHelper</code> service instance can be found.
     * This action is required.
     */
    public static final String PN_TICKET_HELPER = "ticket.helper";


    /**
     * Configuration property name that points to the name in the module management
     * context where <code>UamsAuthorizationService</code> service instance can be found.
     * This action is required.
     */
    public static final String PN_AUTHZ_SERVICE = "authz.service";


    /**
     * Shared empty result, returned when no valid ticket is found, when a UAMS error ends the
     * resource walk, or when no role was granted. It is unmodifiable, so a caller that tries to
     * add to the returned map gets an UnsupportedOperationException.
     */
    private static final Map NO_ROLES = Collections.unmodifiableMap(new HashMap(1));


    /**
     * Instance of the <code>UamsAuthorizationService</code>
     * service to use. The instance is initialized via module
     * configuration properties.
     */
    protected UamsAuthorizationService authz_service = null;


    /**
     * Instance of the <code>UamsTicketHelper</code>
     * service to use. The instance is initialized via module
     * configuration properties.
     */
    protected UamsTicketHelper ticket_helper = null;

    /**
     * Secure token used to invoke <code>UamsTicketHelper</code>
     * service.
     */
    protected Object m_secret = null;

    
    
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
        // The base module is initialized first, and both lookups below use the context it was
        // given.
        super.init( context, config );
            
        UamsAuthorizationService service = null;

        String name = config.getString( PN_AUTHZ_SERVICE, null );

        // A missing property is reported as UamsConfigurationException. A property that names
        // nothing in the context is reported below as UamsOperationException instead.
        if ( name == null ) {
            throw new UamsConfigurationException( "Not configured: " + PN_AUTHZ_SERVICE );
        }


        service = (UamsAuthorizationService)
                        context.lookup( name );

        if ( service == null ) {
            throw new UamsOperationException(
                    "Service not found: " + name );
        }

        // This is assigned before the ticket helper is checked. If the ticket helper lookup then
        // fails, init still throws but this field stays set.
        this.authz_service = service;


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
    }

    
    
    /**
     * Terminates the module.
     *
     * @exception UamsOperationException if an error occurs during
     *      module termination.
     */
    public void terminate()
                        throws UamsOperationException {


        // Base termination runs first. After this point the service made by createService must not
        // be called, because getRoles and getTicket dereference both fields.
        super.terminate();


        this.authz_service = null;
        this.ticket_helper = null;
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
        return  ( toTrace )
                    ? ( (UamsService) new TraceAuthzRoleMapper())
                    : ( (UamsService) new AuthzRoleMapper());
    }

    
    
    /**
     * <code>weblogic.security.spi.RoleMapper</code> implementation that returns
     * roles by invoking <code>checkAccess</code> on the <code>UamsAuthorizationService</code>.
     * It walks up the resource hierarchy to the first protected resource,
     * queries the roles for it and adds the roles granted without a resource.
     *
     */
    protected class AuthzRoleMapper implements RoleMapper, UamsService {

        
        
        /**
         * Returns a <code>Map</code> of <code>Strings</code> to 
         * <code>SecurityRole</code> objects where each String is a role
         * WebLogic should associate with the subject passed in.
         * Roles are taken for the nearest protected resource among the
         * passed in resource and its ancestors, plus the roles granted
         * without a resource.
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
                                           ContextHandler handler ) {

            UamsResource uamsRcrs = null;

            // A subject with no principal accepted by the ticket helper gets NO_ROLES, and the
            // authorization service is never called.
            String ticket = getTicket( subject );
                                
            if ( ticket == null ) {
                return NO_ROLES;
            }



            // The helper getRoles fills this map. Keys are role names, so a role granted both for
            // a resource and without one appears only once.
            final Map roles = new HashMap();

            // The walk goes from the requested resource up through getParentResource until it
            // reaches null.
            for( Resource rcrs = resource; rcrs != null; rcrs = rcrs.getParentResource()) {

                try {
                    uamsRcrs = null;
                    
                    try {
                        uamsRcrs =
                            authz_service.newResourceInstance( ticket,
                                                               new UamsEjbWL7ResourceSpec( rcrs));
                                                                    
                    } catch ( UamsVerificationException vefy_exc) {
                        // A resource that cannot be turned into a UAMS resource instance is
                        // skipped. The walk goes on with its parent rather than failing the call.
                        traceException("Don't get roles for resource " + rcrs, vefy_exc);
                        continue;
                    }

                	
                    // Only the nearest protected resource is queried, and the break ends the walk.
                    // Example: for a chain A, then parent B, then parent C, where B is the first
                    // protected one, roles come from B only, plus the resource-less query below.
                    if ( authz_service.isProtectedResource( ticket, uamsRcrs)) {
                        getRoles( uamsRcrs, ticket, roles, handler);
                        break;
                    }

            	} catch( UamsException exc ) {
                    // Any other UAMS error from newResourceInstance or isProtectedResource aborts
                    // the call with NO_ROLES. In that case the resource-less query below is
                    // skipped too.
                    traceException("Return " + NO_ROLES + " as a result of UAMS error", exc);                        
                	return NO_ROLES;
                }
            }

            // Roles granted without a resource are added even when no level of the hierarchy was
            // protected.
            getRoles( null, ticket, roles, handler);
            
            // An empty result is replaced by the shared NO_ROLES, so no fresh empty map is handed
            // out.
            return ( roles.isEmpty())  ?  ( NO_ROLES)  :  ( roles);
        }


        /**
         * The default does nothing. TraceAuthzRoleMapper overrides it to log the message and the
         * exception.
         */
        protected void traceException( String msg, Exception exc) {
            /* do nothing here. No-op method for trace class */
        }

        
        
        /**
         * Returns the name of the first principal of the subject that the
         * ticket helper accepts as a valid ticket, or null if there is none.
         */
        protected String getTicket( Subject subject) {

            // subject must not be null. Principals are tried in the Set's iteration order, so with
            // several valid tickets, that order decides which one is returned.
            final Set      credentials = subject.getPrincipals();
            final Iterator iter        = credentials.iterator();
            
            while( iter.hasNext()) {
            
                final Principal principal = (Principal) iter.next();
                final String    ticket    = principal.getName();
                
                try {
                    
                    if ( ticket_helper.isValid( m_secret, ticket)) {
                        return ticket;
                    }
                
                } catch( UamsException exc) {
                    // A UAMS error while checking one principal is only traced, and the next
                    // principal is still tried.
                    traceException( "Ignore UAMS error", exc);
                }
                
            }
            
            return null;
        }
                
        
        
        /**
         * Queries Uams for roles specific to the supplied ticket
         * and resource. Returned roles are placed into the roles <code>Map</code>.
         */
        protected void getRoles( final UamsResource uamsRcrs, final String ticket, final Map roles, final ContextHandler handler) {

            try {

                // Without a ContextHandler, only the two fixed names are sent.
                final ContextElement[] otherAttrs  = ( handler != null)
                                                    ? ( handler.getValues( handler.getNames()))
                                                    : ( null);
                                                    
                // Slots 0 and 1 are reserved for the two role list names, and the handler's
                // attributes follow from index 2. Example: a handler with 3 names gives arrays of
                // length 5.
                final String[] names = ( otherAttrs != null)
                                        ? ( new String[ otherAttrs.length+2])
                                        : ( new String[2]);
                                        
                final Object[] values = ( otherAttrs != null)
                                        ? ( new Object[ otherAttrs.length+2])
                                        : ( new Object[2]);
                
                // The values for both role list names stay null in the request. The answer is read
                // back from the result's access context under "WeblogicRoleList".
                names [0] = "roleList";

                names [1] = "WeblogicRoleList";

                if ( otherAttrs != null) {
                
                    for( int idx=0; idx < otherAttrs.length; idx++) {
                        names [idx+2] = otherAttrs[idx].getName();
                        values[idx+2] = otherAttrs[idx].getValue();
                    }
                }
            
    
                final UamsAccessContextImpl access_context

                    = new UamsAccessContextImpl( names, values);
            
                // uamsRcrs may be null here. That is how the roles granted without a resource are
                // requested.
                final UamsAuthorizationContextImpl authz_context
                
                    = new UamsAuthorizationContextImpl( ticket,
                                                        uamsRcrs,
                                                        null,
                                                        ticket,
                                                        access_context);


                final UamsAuthorizationResult eval_result = authz_service.checkAccess( authz_context);
                
                // Roles are taken only when the decision equals 1. Any other decision adds
                // nothing.
                if ( eval_result.getDecision() == UamsAuthorizationResult.GRANT) {

                    // The value is expected to be a String[]. A null value adds no roles.
                    final String[] roleNames = (String[]) eval_result.getAccessContext().getValue("WeblogicRoleList");

                    for( int idx=0; ( roleNames != null) && ( idx < roleNames.length); idx++) {
                        // Each role is keyed by its name, so a name already in the map is replaced
                        // rather than duplicated.
                        roles.put( roleNames[idx], new UamsSecurityRoleImpl( roleNames[idx]));
                    }
                }                
                                
                
            
            } catch( UamsException exc) {
                // UAMS errors are only traced and leave the map as it was, because entries are
                // added only after every UAMS call has returned.
                traceException("Ignore UAMS error", exc);
            }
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
    protected class TraceAuthzRoleMapper extends AuthzRoleMapper {


        /**
         * The basic constructor. Simply calls the superclass
         * versions of the constructor.
         */
        protected TraceAuthzRoleMapper() {
            super();
        }

        

        /**
         * Trace decorator of <code>AuthzRoleMapper.getRoles( uamsRcrs, ticket, roleMap, handler)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        protected void getRoles( final UamsResource        uamsRcrs,
                                 final String              ticket,
                                 final Map                 roleMap,
                                 final ContextHandler      handler) {

            Hashtable entryArgs = null;
            Hashtable exit_args = null;

            // The log level is checked separately at entry and at exit, so entry and exit records
            // need not come in pairs.
            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();


                entryArgs.put( "resource", ( uamsRcrs == null) ? ("null") : (uamsRcrs));
                // The ticket value is masked so that it never reaches the debug log. Only whether
                // it was null is recorded.
                entryArgs.put( "ticket"  , ( ticket == null)  ? ("null") : ("****"));
                // This is the live map being filled, so its logged contents are the roles gathered
                // before this query.
                entryArgs.put( "roles"   , ( roleMap == null) ? ("null") : (roleMap));
                entryArgs.put( "handler" , ( handler == null) ? ("null") : (handler));

                DebugLog.log( UamsLog.S_UAMS_DEBUG,
                              UamsLog.F_UAMS_CONNECTIVITY,
                              "method entry", entryArgs);
            }
            

            // The superclass catches UamsException, so only an unchecked error skips the exit
            // record.
            super.getRoles( uamsRcrs, ticket, roleMap, handler);
        

            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        }



        /**
         * Trace decorator of the prototype method that logs entries and exits
         *  depending on the DebugLog mode. The actual functionality of the
         * method is defined in the superclass.
         */
        public Map getRoles( Subject subject, Resource resource, ContextHandler handler) {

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
        

            // If the superclass call throws, no exit record is written.
            final Map returnObject = super.getRoles( subject, resource, handler);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                exit_args.put( "returnObject", ( returnObject == null) ? ("null") : (returnObject));

                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }


            return returnObject;
        }


        
        /**
         * Trace decorator of <code>AuthzRoleMapper.getTicket( subject)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        protected String getTicket( Subject subject) {

            Hashtable entryArgs = null;
            Hashtable exit_args = null;


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();

                entryArgs.put( "subject"  , ( subject  == null) ? ("null") : (subject));

                DebugLog.log( UamsLog.S_UAMS_DEBUG,
                              UamsLog.F_UAMS_CONNECTIVITY,
                              "method entry", entryArgs);
            }
        

            final String returnObject = super.getTicket( subject);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                // The returned ticket is masked in the same way as the ticket argument of the
                // helper getRoles.
                exit_args.put( "returnObject", ( returnObject == null) ? ("null") : ("****"));

                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }


            return returnObject;
        }


        
        /**
         * Trace decorator of <code>AuthzRoleMapper.traceException( msg, exc)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        protected void traceException( String msg, final Exception exc) {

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
    }
}
