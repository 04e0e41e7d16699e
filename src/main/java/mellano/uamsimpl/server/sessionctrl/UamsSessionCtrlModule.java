/*
 * Provides a session control service built from services found by name in the module context: a
 * session factory, a session storage service and an optional constraints service. init must run
 * before the service is used, because the inner service reads these module fields on every call.
 * Opening a session goes from spec to factory, then constraints, then storage. Every other call is
 * passed straight to the storage service with the caller's owner data. terminate clears all
 * references, after which getService returns null.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.sessionctrl.UamsSessionStorageService;

public class UamsSessionCtrlModule extends UamsAbstractModule {

    public static final String PN_SESSION_PERMANENT_STORAGE_SERVICE    = "storage.service.name";
    /**
     * Null and not final, so unless it is set before init runs, the storage service name must come
     * from the configuration or init fails with a configuration error.
     */
    public static       String DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE   = null;
    public static final String PN_SESSION_FACTORY_SERVICE              = "session.factory.service";
    /**
     * Also null, so a missing factory name in the configuration makes init fail unless this
     * default is set beforehand.
     */
    public static       String DEFAULT_SESSION_FACTORY_SERVICE            = null;
    public static final String PN_SESSION_CONSTRAINTS_SERVICE          = "session.constraints.service";


    protected UamsSessionFactory        sessionFactory      = null;
    protected UamsSessionStorageService storage             = null;
    protected SessionConstraintsService constrService       = null;
    /**
     * Created while the module object is constructed, through the overridable createService; the
     * inner service holds no references of its own and reads the fields above at call time.
     */
    protected UamsService               service             = createService();

    @Override
    public UamsModuleDescriptor introduce() {
        // todo: create the descriptor
        return null;
    }

    @Override
    public void init(UamsModuleManagmentContext msc, UamsConfigProperties conf) throws UamsOperationException {
        String serviceName = conf.getString(PN_SESSION_PERMANENT_STORAGE_SERVICE, DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE);

        if (serviceName == null)
            throw new UamsConfigurationException("not configured: " + PN_SESSION_PERMANENT_STORAGE_SERVICE);
        // The looked-up object is cast without a check, so a service of another type under this
        // name fails here with a ClassCastException rather than with the not-found error below.
        storage = (UamsSessionStorageService) msc.lookup(serviceName);
        if (storage == null)
            throw new UamsOperationException("session storage service not found: " + serviceName);


        serviceName = conf.getString(PN_SESSION_FACTORY_SERVICE, DEFAULT_SESSION_FACTORY_SERVICE);
        if (serviceName == null)
            throw new UamsConfigurationException("not configured: " + PN_SESSION_FACTORY_SERVICE);
        sessionFactory = (UamsSessionFactory) msc.lookup(serviceName);
        if (sessionFactory == null)
            throw new UamsOperationException("session factory service not found: " + serviceName);


        // Unlike the two services above, constraints are optional: no configured name means
        // openSession skips them, but a configured name that cannot be found is an error.
        serviceName = conf.getString(PN_SESSION_CONSTRAINTS_SERVICE, null);
        if (serviceName != null) {
            constrService = (SessionConstraintsService) msc.lookup(serviceName);
            if (constrService == null)
                throw new UamsOperationException("constraints service not found: " + serviceName);
        }
    }

    @Override
    public void terminate() throws UamsOperationException {
        storage = null;
        // After this, getService returns null, and a service instance handed out earlier fails
        // with a NullPointerException on its next call because the fields it reads are cleared.
        service = null;
        sessionFactory = null;
        constrService = null;
    }

    @Override
    public UamsService getService() {
        return service;
    }


    @Override
    protected UamsService createService() {
        return new SessionCtrlService();
    }

    protected class SessionCtrlService implements UamsSessionCtrlService {


        @Override
        public UamsSession openSession(Object ownerData, String name, UamsUser owner, UamsPropertiesReader creationLogRecord) throws UamsException {
            UamsSessionSpec spec = new BaseSessionSpec(name, owner);
            UamsSession session = sessionFactory.createInstance(spec);
            // Constraints run before the session is stored, so an exception thrown by them leaves
            // the new session unstored.
            if (constrService != null)
                constrService.runOn(session, creationLogRecord);
            storage.addObject(ownerData, session);
            return session;
        }

        @Override
        public UamsSession getSession(Object ownerData, String sessionName) throws UamsException {
            return (UamsSession) storage.getObject(ownerData, sessionName);
        }


        @Override
        public void setSession(Object ownerData, UamsSession session) throws UamsException {
            storage.setObject(ownerData, session);
        }

        @Override
        public void closeSession(Object ownerData, String userName) throws UamsException {
            // The second argument is used as the key of the object to remove.
            storage.removeObject(ownerData, userName);
        }

        @Override
        public UamsEnumeration getSessions(Object ownerData, String userName, int sessionType) throws UamsException {
            return storage.getObjects(ownerData, userName, sessionType);
        }

        @Override
        public UamsEnumeration getNames(Object ownerData, String userName, int sessionType) throws UamsException {
            return storage.getNames(ownerData, userName, sessionType);
        }

        @Override
        public void closeSessions(Object ownerData, String pattern) throws UamsException {
            // The pattern is handed to the storage service unchanged, so its matching rules are
            // those of the storage.
            storage.removeObjects(ownerData, pattern);
        }

        @Override
        public void resetIdleTime(Object ownerData, String sessionName) throws UamsException {
            storage.resetIdleTime(ownerData, sessionName);
        }

    }

}
