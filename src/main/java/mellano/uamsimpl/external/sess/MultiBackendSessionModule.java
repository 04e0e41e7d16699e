/*
 * Wraps a delegate session storage so that backend systems stay in step with stored sessions. init
 * must run first, since it looks up the delegate storage and the callback manager that the inner
 * service reads at call time. Most storage calls go straight to the delegate. Resetting idle time
 * also refreshes each backend session listed in the session's "native.tokens" map, which is keyed
 * by backend name. Removing a session first passes those tokens to MultiBackendUtils.cleanTokens,
 * then deletes the session from the delegate.
 */
package mellano.uamsimpl.external.sess;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.external.MultiBackendUtils;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.List;
import java.util.Map;

public class MultiBackendSessionModule extends UamsAbstractModule {

    /**
     * Configuration property name - name of the session storage to delegate to.
     */
    public static final String PN_DELEGATE_STORAGE = "delegate.session.storage";
    
    /**
     * Configuration property name - name of the multi backend manager service.
     */
    public static final String PN_MULTI_BACKEND_MANAGER = "multi.backend.manager";
    
    /**
     * Source of the per-backend handlers that resetIdleTime and removeObject loop over; it is set
     * by init and read on every such call.
     */
    protected SecurityCallbackManagementService m_multiBackendManager = null;
    
    
    /**
     * Session storage 
     */
    protected UamsSessionUpdatableStorageService delegate = null;

    /**
     * Calls super.init before reading its own properties. A missing property name throws
     * UamsConfigurationException, and a lookup that returns null throws UamsOperationException, so
     * a successful init leaves neither delegate nor m_multiBackendManager null.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) 
            throws UamsOperationException {
        super.init(context, properties);

        
        String storageName = properties.getString(PN_DELEGATE_STORAGE, null);
        if (storageName == null)
            throw new UamsConfigurationException("Not configured: " + PN_DELEGATE_STORAGE);
        
        // The looked-up service must implement UamsSessionUpdatableStorageService, or this cast
        // throws ClassCastException.
        delegate = (UamsSessionUpdatableStorageService)context.lookup(storageName);
        if (delegate == null) 
            throw new UamsOperationException("Session storage service " + 
                    storageName + " was not found.");
            
        String service = properties.getString(PN_MULTI_BACKEND_MANAGER, null);
        if (service == null)
            throw new UamsConfigurationException("Not configured: " + PN_MULTI_BACKEND_MANAGER);
        
        m_multiBackendManager = (SecurityCallbackManagementService)context.lookup(service);
        if (m_multiBackendManager == null)
            throw new UamsOperationException("Service " + service + " not found");
        
    }
    
    /**
     * The inner service reads delegate and m_multiBackendManager only when its methods are called,
     * so the fields set by init are what it uses.
     */
    protected UamsService createService() {
        return new MultiBackendSessionService();
    }
    
    protected class MultiBackendSessionService implements UamsSessionUpdatableStorageService {

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#resetIdleTime(java.lang.Object, java.lang.String)
         */
        public void resetIdleTime(Object context, String objName) throws UamsException {
            // The delegate resets the stored idle time before any backend is touched, so a later
            // backend refresh failure still leaves the stored idle time reset.
            delegate.resetIdleTime(context, objName);
            
            SecurityCallbackHandler handlers[] = m_multiBackendManager.getHandlers();
            SecurityCallback callback = null;
            String nativeToken = null;
            Map tokens = null;
            String sysName = null;

            
                // The session is read through getObject, which forwards to the delegate; the
                // result is cast to UamsSession, so the stored object must be one.
                UamsSession session = (UamsSession)getObject(context, objName);
                tokens = (Map)session.getProperties().get("native.tokens");
                // When the session has no "native.tokens" map, the tokens != null test ends the
                // loop at once and no backend is refreshed. Null entries in the handler array are
                // skipped.
                for (int i = 0; (i < handlers.length) && (tokens != null); i++) {
                    if (handlers[i] == null) {
                        continue;
                    }
                    callback = handlers[i].getCallback(); 
                    // refresh session
                    if (callback.checkSupportedActivities(2L)) {
                        // Only handlers whose callback passes the supported-activity check reach
                        // this point; the token is looked up by the handler's name in the tokens
                        // map.
                        sysName = handlers[i].getName();
                        nativeToken = (String)tokens.get(sysName);
                        // A backend with no token, or with a token starting with
                        // "DummyNativeToken", is skipped without calling refreshSession.
                        if ((nativeToken == null) || nativeToken.startsWith("DummyNativeToken")) {
                            continue;
                        }
                        try {
                            // The first backend whose refresh fails ends the loop, so backends
                            // earlier in the handler order are already refreshed and later ones
                            // are not. A session validation failure becomes code 1800006 with
                            // token, system and session name; an unsupported activity becomes
                            // 1800003; any other OperationException becomes 1800005. Each is
                            // logged before it is thrown.
                            callback.refreshSession(nativeToken);
                        } catch (SessionValidationException e) {
                            String[] p = new String[] {nativeToken, sysName, objName};
                            UamsOperationException uee = new UamsOperationException(1800006, p, e);
                            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uee);
                            throw uee;
                        } catch (ActivityNotSupportedException e) {
                            String params[] = {"refresh session", sysName};
                            UamsOperationException uee = new UamsOperationException(1800003,
                                    params, e);
                            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uee);
                            throw uee;
                        } catch (OperationException e) {
                            String params[] = {sysName, "Refresh session failed"};
                            UamsOperationException uee = new UamsOperationException(1800005,
                                    params, e);
                            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, uee);
                            throw uee;
                        }
                    }
                }
                
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#getObject(java.lang.Object, java.lang.String)
         */
        public UamsObject getObject(Object context, String objName) 
            throws UamsNotFoundException, UamsNotActiveException, UamsException {
            
            // Plain delegation; resetIdleTime and removeObject also load sessions through this
            // method.
            return delegate.getObject(context, objName);
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#getNames(java.lang.Object, java.lang.String, long)
         */
        public UamsEnumeration getNames(Object context, String objType, long filter)
                throws UamsNotActiveException, UamsException {
            
            return delegate.getNames(context, objType, filter);
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#addObject(java.lang.Object, mellano.uams.UamsObject)
         */
        public void addObject(Object context, UamsObject obj)
                throws UamsDuplicationException, UamsVerificationException,
                UamsNotActiveException, UamsException {

            delegate.addObject(context, obj);
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#removeObject(java.lang.Object, java.lang.String)
         */
        public void removeObject(Object context, String objName)
                throws UamsNotFoundException, UamsNotActiveException,
                UamsException {

            // get all handlers.
            SecurityCallbackHandler handlers[] = m_multiBackendManager.getHandlers();

            // The session must be read before it is removed, because its native tokens and master
            // name exist only on the stored session.
            UamsSession session = (UamsSession)getObject(context, objName);
            // get native tokens
            Map tokens = (Map)session.getProperties().get("native.tokens");
            // A session without a "token.login" property is treated as false.
            Boolean tokenLogin = (Boolean)session.getProperty("token.login", new Boolean(false));
            // Passes the tokens map, which may be null, every handler, the master system name and
            // the login flag to the shared cleanup helper.
            MultiBackendUtils.cleanTokens(tokens, handlers, 
                (String)session.getProperty("master.name"), 
                tokenLogin);
      
            // The session is removed from the delegate only after the token cleanup returns; if
            // the cleanup throws, the session stays stored.
            delegate.removeObject(context, objName);
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#setObject(java.lang.Object, mellano.uams.UamsObject)
         */
        public void setObject(Object context, UamsObject obj)
                throws UamsNotFoundException, UamsVerificationException,
                UamsNotActiveException, UamsException {
            
            delegate.setObject(context, obj);
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#getObjects(java.lang.Object, java.lang.String, long)
         */
        public UamsEnumeration getObjects(Object context, String objType, 
               long filter) throws UamsNotActiveException, UamsException {
            
            return delegate.getObjects(context, objType, filter);
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#removeObjects(java.lang.Object, java.lang.String)
         */
        public void removeObjects(Object context, String objType)
                throws UamsException {
            delegate.removeObjects(context, objType);
        }

        /* (non-Javadoc)
         * @see mellano.uams.sessionctrl.UamsSessionUpdatableStorageService#updateSessions(java.util.List)
         */
        public void updateSessions(List<UamsSession> oldSessions) throws UamsException {
            
            // Sessions passed here go only to the delegate; unlike resetIdleTime, no backend
            // refresh is made.
            delegate.updateSessions(oldSessions);
        }
        
    }
    

}
