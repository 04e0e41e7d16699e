package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.DeployableRoleProvider;
import weblogic.security.spi.Resource;
import weblogic.security.spi.RoleCreationException;
import weblogic.security.spi.RoleMapper;
import weblogic.security.spi.RoleRemovalException;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

/**
 * The module that acts as an adapter to the
 * WebLogic <code>DeployableRoleProvider</code>.
 *
 */
public class UamsDeployableRoleProviderModule

    extends UamsAbstractModule {

    /**
     * Configuration property name that points to the name in the module management
     * context where <code>UamsWLResourceHelper</code> service instance can be found.
     * This action is required.
     */
    public static final String PN_ROLE_STORAGE = "role.storage";


    /**
     * Pointer to the backend database service
     */
    protected UamsWLResourceHelper     database   = null;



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
                      throws UamsOperationException {

        // The base module is initialized first, and the storage lookup uses the context it was
        // given.
        super.init( context, config );


        UamsWLResourceHelper storage = null;

        String name = config.getString( PN_ROLE_STORAGE, null );

        // A missing property is reported as UamsConfigurationException. A property that names
        // nothing in the context is reported below as UamsOperationException.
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
    }



    /**
     * Terminates the module.
     *
     * @exception UamsOperationException if an error occurs during
     *      module termination.
     */
    public void terminate()
                        throws UamsOperationException {

        // After termination, deployRole and undeployRole must not be called, because they
        // dereference database.
        super.terminate();

        this.database = null;
    }



    /**
     * The factory method that creates the <code>DeployableRoleProvider</code>
     * service.
     *
     * @return
     *      The <code>DeployableRoleProvider</code> service that is associated with
     *      the module.
     * @exception UamsOperationException if the service
     *      instantiation fails.
     */
    protected UamsService createService()
                        throws UamsOperationException {

        // toTrace chooses the logging subclass. Both behave the same, because the trace class only
        // adds entry and exit log records.
        return  ( toTrace )
                    ? ( (UamsService) new TraceUamsDeployableRoleProvider())
                    : ( (UamsService) new UamsDeployableRoleProvider());
    }



    /**
     * Adapter that writes roles deployed by WebLogic to the UamsWLResourceHelper found under
     * role.storage. It keeps no state of its own. WebLogic lifecycle calls and application and
     * version events are accepted and ignored.
     */
    protected class UamsDeployableRoleProvider implements DeployableRoleProvider,
                                                          VersionableApplicationProvider,
                                                          UamsService {


        /**
         * Called by WebLogic to initialize the service.
         *
         * @param config the provider configuration
         * @param services the WebLogic security services
         */
        public void initialize ( ProviderMBean config, SecurityServices services ) {
            /* nothing */
        }



        /**
         * Called by WebLogic to shutdown the service.
         */
        public void shutdown () {
            /* nothing */
        }



        /**
         * No role mapper is provided by this service; always returns null.
         */
        public RoleMapper getRoleMapper () {
            return ( null);
        }



        public String getDescription() {
            return null;
        }



        /**
         * Assigns 'principalList' to the role 'role' of 'arcrs'.
         */
        public void deployRole ( Resource arcrs,
                                 String   role,
                                 String[] principalList)
                             throws RoleCreationException {

            try {
                // The principal list is passed to the storage as given, including a null or empty
                // array. How an existing role of the same name is treated is decided by setRole.
                database.setRole( arcrs, role, principalList);

            } catch( UamsException exc) {
                // The UAMS exception is kept as the cause, so WebLogic sees both its message and
                // its original stack.
                throw new RoleCreationException( exc.getMessage(), exc);
            }
        }



        /**
         * Deploys an application version
         */
        public void createApplicationVersion( String appName, String versionName)
                                        throws ApplicationVersionCreationException {
            /* nothing */
        }


        /**
         * Deletes an application
         */
        public void deleteApplication( String appName)
                                 throws ApplicationRemovalException {
            /* nothing */
        }



        /**
         * Deletes an application version
         */
        public void deleteApplicationVersion( String versionName)
                                        throws ApplicationVersionRemovalException {
            /* nothing */
        }



        /**
         * Removes role 'role' from resource 'resource'
         */
        public void undeployRole ( Resource resource, String role)
                                    throws RoleRemovalException {

            try {
                // Removal is delegated as given; how a role that was never deployed is handled is
                // decided by removeRole.
                database.removeRole( resource, role);

            } catch( UamsException exc) {
                // The cause is kept here as in deployRole.
                throw new RoleRemovalException( exc.getMessage(), exc);
            }
        }
    }



    /**
     * The <code>DeployableRoleProvider</code> implementation that writes debug
     * messages when the methods of the service are invoked, depending
     * on the <code>DebugLog</code> mode.
     *
     * For every service method invocation the method calls the similar method
     * defined in the superclass and logs the entry and the exit of the method.
     * 
     */
    protected class TraceUamsDeployableRoleProvider extends UamsDeployableRoleProvider {


        /**
         * The basic constructor. Simply calls the superclass
         * versions of the constructor.
         */
        protected TraceUamsDeployableRoleProvider() {
            super();
        }



        /**
         * Trace decorator of the prototype <code>DeployableRoleProvider.deployRole( resource, role, princ)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        public void deployRole ( final Resource arcrs,
                                 final String   role,
                                 final String[] princ)
                               throws RoleCreationException {

            Hashtable entryArgs = null;
            Hashtable exit_args = null;

            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();

                entryArgs.put( "resource"     , ( arcrs == null) ? ("null") : (arcrs));
                entryArgs.put( "roleName"     , ( role  == null) ? ("null") : (role));
                entryArgs.put( "principalNames", ( princ == null) ? ("null") : (princ));

                DebugLog.log( UamsLog.S_UAMS_DEBUG,
                              UamsLog.F_UAMS_CONNECTIVITY,
                              "method entry", entryArgs);
            }


            // If deployRole throws RoleCreationException, no exit record is written and the
            // exception passes through unchanged.
            super.deployRole( arcrs, role, princ);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        }



        /**
         * Trace decorator of the prototype <code>DeployableRoleProvider.undeployRole( resource, role)</code>
         * that logs entries and exits depending on the DebugLog mode. The actual
         * functionality of the method is defined in the superclass.
         */
        public void undeployRole ( final Resource resource, final String role)
                                   throws RoleRemovalException {

            Hashtable entryArgs = null;
            Hashtable exit_args = null;

            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                entryArgs = new Hashtable();

                entryArgs.put( "resource", ( resource == null) ? ("null") : (resource));
                entryArgs.put( "roleName", ( role     == null) ? ("null") : (role));

                DebugLog.log( UamsLog.S_UAMS_DEBUG,
                              UamsLog.F_UAMS_CONNECTIVITY,
                              "method entry", entryArgs);
            }


            // If undeployRole throws RoleRemovalException, no exit record is written and the
            // exception passes through unchanged.
            super.undeployRole( resource, role);


            if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                exit_args = new Hashtable();
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", exit_args);
            }
        }
    }
}
