/*
 * Extends the forwarding login wrapper so that every request also carries the module's
 * configuration properties as additional data. init keeps the UamsConfigProperties it is given. At
 * call time the wrapper's fillIndata copies those entries into each request's indata table,
 * leaving keys that are already present alone. The short login overloads fill the table first and
 * then set appId and the environment, so explicit arguments override configured values under the
 * same key. Every login path ends in the eight-argument login, which fills the table again and
 * forwards it to the delegate resolved by the parent module; isValidTicket and logout pass
 * straight through.
 */
package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This sample class provides a template for direct login wrapper used by the
 * UAMS client code.
 * 
 * This example adds indata variables that are taken from the configuration properties.
 * these indata variables will be attached to all login requests handled by the wrapper.
 * 
 */
public class PropsDirectLoginWrapperModule extends DirectLoginWrapperModule {

    // saves props on init
	protected UamsConfigProperties props;
	
    /**
     * super.init must succeed first, because it resolves the delegate and the local host. props is
     * stored only once the parent's checks have passed.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
            throws UamsOperationException {
        super.init(context, props);
        
        // save props on init
        this.props = props;
    }

    /**
     * The parent drops the delegate first and then props is cleared. fillIndata reads this field
     * on every call and keeps no copy of its own.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        // clean props
        this.props = null;
    }

    /**
     * Uses the same trace switch as the parent, but it returns the props-aware wrappers in place
     * of the parent's wrappers.
     */
    protected UamsService createService() throws UamsOperationException {
        if (toTrace) return new TracePropsDirectLoginWrapper(); 
        return new PropsDirectLoginWrapper();
    }

    /**
     * the login service wrapper
     *
     */
    protected class PropsDirectLoginWrapper implements DirectLoginServiceWrapper {
    	
    	/**
    	 * attaches all props as indata variables, unless there is an indata vaiable 
    	 * with the same name.
    	 * 
    	 * @param indata
    	 */
    	protected void fillIndata(Hashtable indata) {
    		// Because of the containsKey check, any key already in indata keeps its value, whether
    		// the caller or an earlier fill put it there. Example: props {appId=A, x=1} with
    		// indata {appId=B} gives {appId=B, x=1}.
    		Iterator it = props.entrySet().iterator();
    		Map.Entry entry;
    		while (it.hasNext()) {
    			entry = (Map.Entry) it.next();
    			if (!indata.containsKey(entry.getKey())) {
    				indata.put(entry.getKey(), entry.getValue());
    			}
    		}
        }

        /**
         * A fresh table is filled here and then filled again by the eight-argument login. The
         * second pass adds nothing, because every configured key is already present.
         */
        public UamsDirectLoginContext login(String user, String password) {
            Hashtable indata = new Hashtable();
            fillIndata(indata);
            return login(null, user, new UamsPasswordCredential(password), null, 0,
                    localHost, localHost, indata);
        }

        public UamsDirectLoginContext login(String user, String password,
                String applicationId) {
            Hashtable indata = new Hashtable();
            fillIndata(indata);
            // appId is set after the fill, so it overrides a configured appId. Example: props
            // {appId=A, x=1} with applicationId B gives {appId=B, x=1}, and the later fill skips
            // both keys, so B is sent. With a null applicationId the configured A is kept.
            if (applicationId != null) {
                indata.put("appId", applicationId);
            }
            return login(null, user, new UamsPasswordCredential(password), null, 0,
                    localHost, localHost, indata);
        }

        public UamsDirectLoginContext login(String user, String password,
                String applicationId, String environment) {
            Hashtable indata = new Hashtable();
            fillIndata(indata);
            if (applicationId != null) {
                indata.put("appId", applicationId);
            }
            // The environment is likewise put after the fill, so it overrides a configured value
            // under SELECTED_USER_ENV_KEY. A null argument leaves any configured value in place.
            if (environment != null) {
                indata.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY,
                        environment);
            }
            return login(null, user, new UamsPasswordCredential(password), null, 0,
                    localHost, localHost, indata);
        }

        public UamsDirectLoginContext login(UamsLoginContext ctx, String name,
                UamsCredential cred, String target, long req_flags,
                String clientHost, String accessHost, Hashtable indata) {
            // A null indata is replaced with a new table so that the configured entries can still
            // be attached. A non-null table is filled in place, so the caller's own table gains
            // whichever configured keys it lacked.
            if (indata == null) indata = new Hashtable();
            fillIndata(indata);
            // loginService and localHost are the parent module's fields. This wrapper implements
            // the interface directly instead of extending the parent's wrapper, so it repeats the
            // forwarding itself.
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
    protected class TracePropsDirectLoginWrapper extends PropsDirectLoginWrapper {

    	/**
    	 * Overrides the hook that every login overload calls, so each fill is logged. The exit log
    	 * carries an empty table because the method returns nothing.
    	 */
    	protected void fillIndata(Hashtable indata) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("indata", (indata == null) ? "null" : indata);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            super.fillIndata(indata);
    		
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }
        }


        /**
         * Through virtual dispatch, one call logs in this order: this entry, a fillIndata entry
         * and exit, the eight-argument entry, a second fillIndata pair, the eight-argument exit
         * and then this exit.
         */
        public UamsDirectLoginContext login(String user, String password,
                String applicationId) {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("user", (user == null) ? "null" : user);
                // Only asterisks mark that a password was given; its text stays out of the entry
                // table.
                entrydata.put("password", (password == null) ? "null" : "****");
                entrydata.put("applicationId", (applicationId == null) ? "null"
                        : applicationId);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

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

            UamsDirectLoginContext ret = super.login(user, password, applicationId, environment);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", (ret == null) ? "null" : ret);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }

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
                // Here indata is logged as it was passed in. It may be "null" at this point,
                // before the parent replaces it with an empty table and fills it.
                entrydata.put("indata", (indata == null) ? "null" : indata);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", entrydata);
            }

            UamsDirectLoginContext ret = super.login(ctx, name, cred, target, req_flags, clientHost, accessHost, indata);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable entrydata = new Hashtable();
                entrydata.put("returnObject", (ret == null) ? "null" : ret);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", entrydata);
            }

            return ret;
        }

        /**
         * For login("u", "p"), the nested eight-argument entry shows name u, req_flags 0, both
         * hosts equal to localHost, and an indata table that the first fill has already loaded
         * with the configured properties.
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
                // The primitive result is boxed in a Boolean for the log table. Ticket checks and
                // logout never read props.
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
