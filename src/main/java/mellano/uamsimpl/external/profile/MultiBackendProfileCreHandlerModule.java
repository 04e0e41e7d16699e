package mellano.uamsimpl.external.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.external.sess.UamsNativeSessionService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Profile module that merges user profiles from every backend for which the session holds a native
 * token.
 */
public class MultiBackendProfileCreHandlerModule extends AbstractProfileCreHandlerModule {

    /**
     * Configuration property name - name of the service used to get native tokens for sessions.
     */
    public static final String PN_NATIVE_SESS_SERVICE = "native.session.service";

    /**
     * Configuration property name - name of the multi backend manager service.
     */
    public static final String PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";

    /**
     * Configuration property name - name of the session control service.
     */
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

    /**
     * Configuration property name - override duplicate profile properties 
     */
    public static final String PN_OVERLOAD_DUPLICATES = "overload.duplicate.props";
    
    /**
     * A key returned by two backends raises UamsDuplicationException by default instead of being
     * overwritten.
     */
    public static final boolean DEFAULT_OVERLOAD_DUPLICATES = false;
    
    /**
     * Callback manager.
     */
    protected SecurityCallbackManagementService m_multiBackendManager = null;
    /**
     * Session service
     */
    protected UamsSessionCtrlService m_sessionService = null;
    /**
     * Native session service.
     */
    protected UamsNativeSessionService m_nativeSessService = null;

    /**
     * Override duplicate profile properties
     */
    protected boolean m_overrideDuplicates = DEFAULT_OVERLOAD_DUPLICATES;
    
    /**
     * Each of the three services must be configured and resolvable. A missing property raises
     * UamsConfigurationException and a name the context cannot resolve raises
     * UamsOperationException, so after init all three fields are non-null.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
            throws UamsOperationException {
        super.init(context, properties);
        String service = properties.getString(PN_MULTI_BACKEND_MANAGER, null);
        if (service == null)
            throw new UamsConfigurationException("Not configured: " + PN_MULTI_BACKEND_MANAGER);
        
        m_multiBackendManager = (SecurityCallbackManagementService)context.lookup(service);
        if (m_multiBackendManager == null)
            throw new UamsOperationException("Service " + service + " not found");

        service = properties.getString(PN_NATIVE_SESS_SERVICE, null);
        if (service == null)
            throw new UamsConfigurationException("Not configured: " + PN_NATIVE_SESS_SERVICE);

        m_nativeSessService = (UamsNativeSessionService)context.lookup(service);
        if (m_nativeSessService == null)
            throw new UamsOperationException("Service " + service + " not found");

        service = properties.getString(PN_SESSCTRL_SERVICE, null);
        if (service == null)
            throw new UamsConfigurationException("Not configured: " + PN_SESSCTRL_SERVICE);
        
        m_sessionService = (UamsSessionCtrlService)context.lookup(service);
        if (m_sessionService == null)
            throw new UamsOperationException("Service " + service + " not found");
        
        // If the property is absent, duplicates are rejected.
        m_overrideDuplicates = properties.getBoolean(PN_OVERLOAD_DUPLICATES, false);
    }

    protected UamsService createService() throws UamsOperationException {
        return new MultiBackendProfileServiceImpl();
    }

    /**
     * UAMS profile service implementation for Multi Backend solution.
     * This service used by UAMS sub-systems to get user profile.
     * This implementation uses all native sessions and get user profile
     * from all authenticated native system.
     *
     */
    public class MultiBackendProfileServiceImpl implements ProfileCreHandler {
        
        /**
         * Get profile of the user, based on session name.
         * @param sessionName Session name.
         * @return User profile.
         * @exception UamsNotFoundException Session not found.
         * @exception UamsNotActiveException Storage not active.
         * @exception UamsException General exception.
         */
        public Hashtable getProfile(String sessionName) throws
                UamsNotFoundException, UamsNotActiveException, UamsDuplicationException, UamsException {
            // Non-master backends are merged in handler order, and one that fails is logged and
            // skipped. The master, if it has a token, is read last and its failure is rethrown.
            // With overriding on, the master's values therefore replace any earlier backend's
            // values for the same key.
            Hashtable profile = new Hashtable();
            String sysName = null;
            String nativeToken = null;    

            try {
                SecurityCallbackHandler callbackHandlers[] = m_multiBackendManager.getHandlers();            
                // The master callback is held back until after the loop so its profile is copied
                // last.
                SecurityCallback treatAsMaster = null;
                SecurityCallback callback = null;
                Map<String, String> tokens = null;
                UamsSession session = m_sessionService.getSession(null, sessionName);
                // get master system name
                String masterName = (String)session.getProperty("master.name");
                // get name+native token map
                tokens = (Map)session.getProperty("native.tokens");
                // A session without native tokens yields an empty table, not null.
                if (tokens == null) {
                    return profile;
                }
                // copy profile from all native systems
                for (int i = 0; i < callbackHandlers.length; i++) {
                    sysName = callbackHandlers[i].getName();
                    // if the native token is set use the system to get user profile
                    if (tokens.get(sysName) != null) {
                        callback = callbackHandlers[i].getCallback();
                        // check if callback is supports user profile
                        if (!callback.checkSupportedActivities(8L)) {
                            continue;
                        }
                        // If masterName is null, equals is false and every backend is treated as
                        // non-master.
                        if (sysName.equals(masterName)) {
                            
                            treatAsMaster = callback;
                            
                        } else {
                            // get callback native token
                            nativeToken = m_nativeSessService.getNativeToken(sessionName, sysName);
                            // The session map has an entry but the native service returns no
                            // token, so the backend is skipped without logging.
                            if (nativeToken == null) {
                                continue;
                            }
                            // Any exception here only skips this backend, including a
                            // UamsDuplicationException from copyProfile, and the merge continues
                            // with the next handler.
                            try {
                                // copy the user profile of only authenticated systems 
                                copyProfile(callback.getUserProfile(nativeToken), profile);
                            } catch (Exception e) {
                                String params[] = {sysName, "User profile failed"};
                                UamsOperationException uee = new UamsOperationException(1800005,
                                        params, e);
                                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, uee);
                                continue;
                            }
                        }
                    }
                }
                if (treatAsMaster != null) {
                    if (treatAsMaster.checkSupportedActivities(8L)) {
                        // Set so the outer catch blocks report the master as the failing system.
                        sysName = masterName;
                        nativeToken = m_nativeSessService.getNativeToken(sessionName, masterName);
                        // Unlike the loop, a failure from the master aborts the whole call.
                        try {
                            // get profile from the master system
                            copyProfile(treatAsMaster.getUserProfile(nativeToken), profile);
                        } catch (OperationException e) {
                            String params[] = {masterName, "User profile failed"};
                            UamsOperationException uee = new UamsOperationException(1800005,
                                    params, e);
                            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, uee);
                            throw uee;
                        }                        
                    }
                }
            } catch (SessionValidationException e) {
                // Only exceptions not caught around the per-backend calls reach here, so
                // non-master getUserProfile failures never do. sysName and nativeToken hold
                // whatever was last assigned and are null if no backend was reached yet.
                String[] p = new String[] {nativeToken, sysName, sessionName};
                UamsOperationException uee = new UamsOperationException(1800006, p, e);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uee);
                throw uee;
             } catch (ActivityNotSupportedException e) {
                String params[] = {"get profile", sysName};
                UamsOperationException uee = new UamsOperationException(1800003,
                        params, e);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, uee);
                throw uee;
            }
            
            return profile;
        }
        
        /**
         * Add profile properties
         */
        private void copyProfile(Map profile, Map copyTo) throws UamsDuplicationException {
        	
        	// With overriding on, later sources replace earlier values; otherwise the first
        	// repeated key raises UamsDuplicationException. Example: {a=1} then {a=2} gives a=2
        	// with overriding, or an exception naming a without it. In getProfile the target is a
        	// Hashtable, so a null key or value throws NullPointerException.
        	if (m_overrideDuplicates) {
        		copyTo.putAll(profile);
        	} else {
                Map.Entry entry = null;
                Iterator iter = profile.entrySet().iterator();
        		while (iter.hasNext()) {
        			entry = (Map.Entry)iter.next();
                	if (copyTo.containsKey(entry.getKey())) {
                        UamsDuplicationException e = new UamsDuplicationException("Duplicate profile entry " + entry.getKey());
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, e);
                        throw e;
                	}
        		}
        		copyTo.putAll(profile);
        	}
        }

        /**
         * Get profile of the user, based on session name and system name.
         * @param sessionName Session name.
         * @param systemName System name.
         * @return User profile.
         * @exception UamsNotFoundException Session not found.
         * @exception UamsNotActiveException Storage not active.
         * @exception UamsException General exception.
         */
        public Map getProfile(String sessionName, String systemName) throws
                UamsNotFoundException, UamsNotActiveException, UamsException {


            // got system name parameter - in this case we are calling the right per-system handler.
            SecurityCallbackHandler handler = m_multiBackendManager.getHandler(systemName);
            // An unknown system name falls back to the merged profile of all backends, with its
            // duplicate rule.
            if (handler == null) {
                // this is not suppose to happens, but just in case let's return all back-ends profile.
                return getProfile(sessionName);
            }
            String nativeToken = null;
    
            nativeToken = m_nativeSessService.getNativeToken(sessionName, systemName);
            
            try {
                // The backend's map is returned as is, without copyProfile, so the duplicate
                // setting does not apply here.
                return handler.getCallback().getUserProfile(nativeToken);
            } catch (SessionValidationException e) {
                // Here a session-validation failure becomes a security exception carrying only the
                // session name, while getProfile(String) reports it as an operation error.
                String[] params = new String[] {sessionName};
                UamsSecurityException ue = new UamsSecurityException(1700004, params);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, ue);
                throw ue;
            } catch (ActivityNotSupportedException e) {
                String params[] = {"get profile", handler.getName()};
                UamsOperationException uee = new UamsOperationException(1800003,
                        params, e);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, uee);
                throw uee;
            } catch (OperationException e) {
                String params[] = {handler.getName(), "User profile failed"};
                UamsOperationException uee = new UamsOperationException(1800005, 
                        params, e);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, uee);
                throw uee;
            }
        }

        /* (non-Javadoc)
         * @see mellano.uamsimpl.server.profile.ProfileCreHandler#handle(java.util.Hashtable, mellano.uams.sessionctrl.UamsSession, java.lang.String)
         */
        public void handle(Hashtable profile, UamsSession session, String backendName)
                throws UamsDuplicationException, UamsException {
            // A blank or whitespace-only backend name means all backends.
            if ((backendName == null) || (backendName.trim().length() == 0)) {
                // Hashtable.putAll overwrites keys already in the caller's profile, whatever the
                // override setting.
                profile.putAll(getProfile(session.getName()));
            } else {
                profile.putAll(getProfile(session.getName(), backendName));
            }
        }
    }    
}
