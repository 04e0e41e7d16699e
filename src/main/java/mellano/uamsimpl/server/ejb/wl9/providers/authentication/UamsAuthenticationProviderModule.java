/*
 * Connects a login service to the WebLogic security framework as an authentication provider. The
 * module's init reads its settings and looks up the identity asserter, and createService then
 * hands WebLogic an inner provider that reads the module's fields. The provider's initialize turns
 * the configured control-flag text into a JAAS flag. Its two configuration getters each build an
 * AppConfigurationEntry from one shared set of options, one for password login and one for
 * identity assertion. The tracing variant wraps these calls in debug entry and exit logs, and
 * initialize must run before either getter so the flag is set.
 */
package mellano.uamsimpl.server.ejb.wl9.providers.authentication;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.HashMap;
import java.util.Hashtable;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AuthenticationProviderV2;
import weblogic.security.spi.IdentityAsserterV2;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;

public class UamsAuthenticationProviderModule
        extends mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsAuthenticationProviderModule {

    /**
     * Stays null until init succeeds; getIdentityAsserter returns it unchanged.
     */
    protected IdentityAsserterV2 asserter = null;

    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
            throws UamsOperationException {
        // The parent init runs first, then identity.asserter is required: a missing value (default
        // null) throws UamsConfigurationException before any lookup, leaving asserter null.
        super.init(ctx, props);

        String asserter_path = props.getString("identity.asserter", null);

        if (asserter_path == null) {
            throw new UamsConfigurationException("Not configured: identity.asserter");
        }

        // A looked-up object that is not an IdentityAsserterV2 makes this cast throw
        // ClassCastException out of init.
        asserter = (IdentityAsserterV2)ctx.lookup(asserter_path);
    }

    protected UamsService createService()
            throws UamsOperationException {
        // Both variants behave the same; the trace variant only adds debug logging around each
        // call.
        if (toTrace) {
            return new TraceUamsAuthenticationProvider();
        } else {
            return new UamsAuthenticationProvider();
        }
    }

    /**
     * Each override checks isLoggable before building its parameter table, so nothing is allocated
     * when debug logging is off, then delegates to the plain provider.
     */
    protected class TraceUamsAuthenticationProvider
            extends UamsAuthenticationProvider {
        protected TraceUamsAuthenticationProvider() {
            super();
        }

        public void initialize(ProviderMBean mbean, SecurityServices subjectManager) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable<String,Object> params = new Hashtable<String,Object>();
                // Hashtable rejects null values with NullPointerException, so a null argument is
                // logged as the text "null".
                params.put("mbean", (mbean == null) ? "null" : mbean);
                params.put("services", (subjectManager == null) ? "null" : subjectManager);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
            }
            super.initialize(mbean, subjectManager);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit",
                        new Hashtable());
        }

        protected void populateOptions(HashMap<String,Object> options) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable<String,Object> params = new Hashtable<String,Object>();
                params.put("options", (options == null) ? "null" : options);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
            }
            super.populateOptions(options);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit",
                        new Hashtable());
        }

        public AppConfigurationEntry getLoginModuleConfiguration() {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry",
                        new Hashtable());
            AppConfigurationEntry retval;
            // The result is held in a local so it can be logged on exit before being returned.
            retval = super.getLoginModuleConfiguration();
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable<String,Object> params = new Hashtable<String,Object>();
                params.put("returnObject", (retval == null) ? "null" : retval);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
            }
            return retval;
        }

        public AppConfigurationEntry getAssertionModuleConfiguration() {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry",
                        new Hashtable());
            AppConfigurationEntry retval;
            retval = super.getAssertionModuleConfiguration();
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
                Hashtable<String,Object> params = new Hashtable<String,Object>();
                params.put("returnObject", (retval == null) ? "null" : retval);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
            }
            return retval;
        }
    }

    /**
     * A non-static inner class, so it reads the enclosing module's configuration fields directly.
     */
    protected class UamsAuthenticationProvider
            implements AuthenticationProviderV2, UamsService {

        /**
         * AppConfigurationEntry's constructor throws IllegalArgumentException on a null flag, so
         * the getters below fail if initialize has not run.
         */
        private AppConfigurationEntry.LoginModuleControlFlag controlFlag;

        public void initialize(ProviderMBean mbean, SecurityServices subjectManager) {
            // Matching ignores case, so "sufficient" maps to SUFFICIENT; any other text throws
            // IllegalArgumentException, and a null control_flag throws NullPointerException here.
            if (control_flag.equalsIgnoreCase("REQUIRED")) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
            } else if (control_flag.equalsIgnoreCase("OPTIONAL")) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
            } else if (control_flag.equalsIgnoreCase("REQUISITE")) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
            } else if (control_flag.equalsIgnoreCase("SUFFICIENT")) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
            } else {
                throw new IllegalArgumentException("Invalid flag value" + control_flag);
            }
        }

        public String getDescription() {
            return null;
        }

        public void shutdown() {
        }

        /**
         * Both module entries share these options. default.le.environment is added only when it is
         * set, so the login module sees the key missing rather than mapped to null.
         */
        protected void populateOptions(HashMap<String,Object> options) {
            options.put("ticket.helper", ticket_helper);
            options.put("loginsp.service", loginSP);
            options.put("local.host", localHost);
            options.put("access.host", localHost);
            options.put("trace", new Boolean(toTrace));

            if (le_default_environment != null) {
                options.put("default.le.environment", le_default_environment);

            }
            options.put("use.weblogic.principal", new Boolean(useWLPrincipal));
        }

        public AppConfigurationEntry getLoginModuleConfiguration() {
            // A new map on each call keeps the two entries from sharing option maps.
            final HashMap<String,Object> authenticator_settings = new HashMap<String,Object>();
            populateOptions(authenticator_settings);
            return (new AppConfigurationEntry
                    (authn_login_module, controlFlag, authenticator_settings));
        }

        public AppConfigurationEntry getAssertionModuleConfiguration() {
            final HashMap<String,Object> aserted_settings = new HashMap<String,Object>();
            populateOptions(aserted_settings);
            // Added after populateOptions so only the assertion entry carries
            // IdentityAssertion=true.
            aserted_settings.put("IdentityAssertion", "true");
            return (new AppConfigurationEntry
                    (assert_login_module, controlFlag, aserted_settings));
        }

        public PrincipalValidator getPrincipalValidator() {
            // Returns the enclosing module's validator field as is.
            return validator;
        }

        public IdentityAsserterV2 getIdentityAsserter() {
            return asserter;
        }
    }
}
