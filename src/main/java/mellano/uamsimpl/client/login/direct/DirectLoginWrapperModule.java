/*
 * Builds the client-side direct login service as a thin forwarder onto another DirectLoginService
 * that is found by name at start-up. init must run first. It reads the delegate.direct.login
 * property, looks that service up in the management context and caches the local host name, and
 * the inner wrappers read both of these on every call. createService picks the tracing wrapper or
 * the plain one from the inherited toTrace flag. Each short login overload builds its request and
 * funnels into the eight-argument login, which alone reaches the delegate, while isValidTicket and
 * logout pass straight through. terminate clears the delegate reference.
 */
package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 *
 * 
 * This sample class provides a template for direct login wrapper used by the
 * UAMS client code.
 * 
 * 
 * 
 */
public class DirectLoginWrapperModule extends UamsAbstractModule {

    /**
     * the delegate service name property
     */
    public static final String PN_DELEGATE_DIRECT_LOGIN = "delegate.direct.login";

    /**
     * the login service used by the wrapper
     */
    protected DirectLoginService loginService = null;

    /**
     * the local host name
     */
    protected String localHost = null;

    /**
     * Order matters here: super.init runs first, and then the delegate name is read with a null
     * default, so a missing property is caught before lookup is tried. A missing property and a
     * name the context cannot resolve both end start-up with UamsConfigurationException.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
            throws UamsOperationException {
        super.init(context, props);
        String loginServiceName = props.getString(PN_DELEGATE_DIRECT_LOGIN, null);
        if (loginServiceName == null) {
            throw new UamsConfigurationException("Service " + PN_DELEGATE_DIRECT_LOGIN
                    + " was not configured.");
        }
        // lookup the service by name
        loginService = (DirectLoginService) context.lookup(loginServiceName);
        // Casting null succeeds, so this check is what stops a null from lookup from being kept as
        // the delegate.
        if (loginService == null) {
            throw new UamsConfigurationException("Service " + loginServiceName
                    + " was not found.");
        }

        // The host name is resolved once here and reused as both clientHost and accessHost by the
        // short login overloads, so it reflects the machine at the time init ran.
        try {
            localHost = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e) {
            // The catch takes any Exception, not only an unknown host. It logs the cause and
            // rethrows it as UamsOperationException carrying the nested message, so init fails as
            // a whole.
            String msg = UamsException.getNestedMessage("Failed to obtain host name: ", e);
            DebugLog.log("NA", e);
            throw new UamsOperationException(msg);
        }
    }

    /**
     * The base class shuts down first and then the delegate is dropped. The wrapper classes read
     * loginService at each call instead of holding their own copy, so after this they no longer
     * reach the delegate.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        loginService = null;
    }

    /**
     * toTrace is inherited from the base module. The traced wrapper passes the same arguments and
     * returns the same results, adding only entry and exit logging.
     */
    protected UamsService createService() throws UamsOperationException {
        if (toTrace) return new TraceDirectLoginWrapper(); 
        return new DirectLoginWrapper();
    }

    /**
     * the login service wrapper
     *
     */
    protected class DirectLoginWrapper implements DirectLoginServiceWrapper {

        /**
         * Sends a null context, a null target, zero flags and null additional data. The cached
         * localHost fills both host arguments.
         */
        public UamsDirectLoginContext login(String user, String password) {
            return login(null, user, new UamsPasswordCredential(password), null, 0,
                    localHost, localHost, null);
        }

        public UamsDirectLoginContext login(String user, String password,
                String applicationId) {
            // appId is added only when it is non-null, because Hashtable.put rejects null values.
            // With a null applicationId the request carries an empty table, not null.
            Hashtable indata = new Hashtable(1);
            if (applicationId != null) {
                indata.put("appId", applicationId);
            }
            return login(null, user, new UamsPasswordCredential(password), null, 0,
                    localHost, localHost, indata);
        }

        public UamsDirectLoginContext login(String user, String password,
                String applicationId, String environment) {
            // Works like the three-argument form but also puts the selected environment under
            // EnvironmentAdditionalData.SELECTED_USER_ENV_KEY. Each value goes in only when
            // non-null, so the table ends up with zero, one or two entries.
            Hashtable indata = new Hashtable(2);
            if (applicationId != null) {
                indata.put("appId", applicationId);
            }
            if (environment != null) {
                indata.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY,
                        environment);
            }
            return login(null, user, new UamsPasswordCredential(password), null, 0,
                    localHost, localHost, indata);
        }

        /**
         * This is the only login path to the delegate. The other overloads reach it through a
         * virtual call, so a subclass that overrides this method sees every login request.
         */
        public UamsDirectLoginContext login(UamsLoginContext ctx, String name,
                UamsCredential cred, String target, long req_flags,
                String clientHost, String accessHost, Hashtable indata) {
            return loginService.login(ctx, name, cred, target, req_flags, clientHost,
                    accessHost, indata);
        }

        public boolean isValidTicket(String ticket) {
            return loginService.isValidTicket(ticket);
        }

        public boolean logout(String ticket) {
            return loginService.logout(ticket);
        }

    }

    /**
     * traces calls in and out of login wrapper service
     *
     */
    protected class TraceDirectLoginWrapper extends DirectLoginWrapper {

        /**
         * Entry and exit are logged only when DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE) holds, and that check
         * runs separately each time. Nulls are logged as the string "null" because Hashtable
         * rejects null values.
         */
        public UamsDirectLoginContext login(String user, String password,
                String applicationId) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("user", (user == null) ? "null" : user);
                // The password text itself is not put into the entry table; only asterisks show
                // that one was given.
                entrydata.put("password", (password == null) ? "null" : "****");
                entrydata.put("applicationId", (applicationId == null) ? "null"
                        : applicationId);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            // super.login calls the eight-argument login, which this class also overrides, so one
            // call logs two nested entry/exit pairs. This method's pair surrounds the
            // eight-argument pair, which shows ctx "null", target "null", req_flags 0 and the
            // built indata table.
            UamsDirectLoginContext ret = super.login(user, password, applicationId);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", (ret == null) ? "null" : ret);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }

        public UamsDirectLoginContext login(String user, String password,
                String applicationId, String environment) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("user", (user == null) ? "null" : user);
                entrydata.put("password", (password == null) ? "null" : "****");
                entrydata.put("applicationId", (applicationId == null) ? "null"
                        : applicationId);
                entrydata.put("evironment", (environment == null) ? "null" : environment);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            // As with the three-argument form, the eight-argument override writes its own
            // entry/exit pair inside this one.
            UamsDirectLoginContext ret = super.login(user, password, applicationId, environment);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", (ret == null) ? "null" : ret);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }

        /**
         * Logs every argument before delegating. req_flags is boxed in a Long because Hashtable
         * stores only objects, and indata goes in as the same table object that the delegate
         * receives.
         */
        public UamsDirectLoginContext login(UamsLoginContext ctx, String name,
                UamsCredential cred, String target, long req_flags,
                String clientHost, String accessHost, Hashtable indata) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("ctx", (ctx == null) ? "null" : ctx);
                entrydata.put("name", (name == null) ? "null" : name);
                entrydata.put("cred", (cred == null) ? "null" : cred);
                entrydata.put("target", (target == null) ? "null" : target);
                entrydata.put("req_flags", new Long(req_flags));
                entrydata.put("clientHost", (clientHost == null) ? "null" : clientHost);
                entrydata.put("accessHost", (accessHost == null) ? "null" : accessHost);
                entrydata.put("indata", (indata == null) ? "null" : indata);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            // super here is DirectLoginWrapper.login, which forwards to loginService. The result
            // is logged before it is returned, with a null result recorded as "null".
            UamsDirectLoginContext ret = super.login(ctx, name, cred, target, req_flags, clientHost, accessHost, indata);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", (ret == null) ? "null" : ret);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }

        /**
         * Worked trace for login("u", "p"). First comes the entry {user=u, password=****}. Then
         * comes the eight-argument entry with name u, req_flags 0, both hosts equal to localHost
         * and indata "null", followed by its exit. Last is this method's exit with the same
         * returned context.
         */
        public UamsDirectLoginContext login(String user, String password) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("user", (user == null) ? "null" : user);
                entrydata.put("password", (password == null) ? "null" : "****");
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            UamsDirectLoginContext ret = super.login(user, password);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", (ret == null) ? "null" : ret);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }

        public boolean isValidTicket(String ticket) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("ticket", (ticket == null) ? "null" : ticket);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            boolean ret = super.isValidTicket(ticket);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                // The primitive result is boxed in a Boolean so that it can go into the log table.
                entrydata.put("returnObject", new Boolean(ret));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }

        public boolean logout(String ticket) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("ticket", (ticket == null) ? "null" : ticket);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            boolean ret = super.logout(ticket);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", new Boolean(ret));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }
    }

}
