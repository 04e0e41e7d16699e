/*
 * Wraps the delegating object manager so that configured policy objects vet each call before it is
 * passed on. init builds the policies by reflection from a class-name list, in list order, and
 * passes the module's own environment and configuration to those that accept initialisation. Each
 * service method checks that the service is active, runs every policy whose event mask includes
 * that call's event bit, and only then delegates. A policy that throws stops the call before the
 * delegate sees it.
 */
package mellano.uamsimpl.server.obj.storage.policy;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;

public class PolicyObjectManagerModule extends DelegationObjectManagerModule {
    protected static final String PN_POLICY_CLASSES = "policy.classes";

    protected UamsObjectPolicy[] policies;
    
    public void init(UamsModuleManagmentContext environment, UamsConfigProperties config) throws UamsOperationException {
        super.init(environment, config);
        // A missing or empty list yields an empty array, so every call is delegated without
        // checks.
        String[] classes = config.getStringArray(PN_POLICY_CLASSES, null);
        if ((classes == null) || (classes.length == 0))
            policies = new UamsObjectPolicy[0];
        else
            policies = new UamsObjectPolicy[classes.length];

        // i is declared outside the try so the error message can name the class that failed; any
        // failure, from class loading through a policy's own init, ends init with an operation
        // error.
        int i = - 1;
        try {
            for (i = 0; i < policies.length; i++) {
                Class cls = Class.forName(classes[i]);
                // Class.newInstance needs an accessible no-argument constructor.
                UamsObjectPolicy pol = (UamsObjectPolicy) cls.newInstance();
                if (pol instanceof InitializableObjectPolicy)((InitializableObjectPolicy) pol).init(environment, config);

                policies[i] = pol;
            }
        } catch (Exception e) {
            String err = UamsException.getNestedMessage("Policy " + classes[i] + "failed.", e);
            throw(new UamsOperationException(err));
        }
    }

    protected UamsService createService() {
        return(new PolicyManagerService());
    }

    protected class PolicyManagerService extends DelegationManagerService {
        protected PolicyManagerService() {
            super();
        }

        public UamsObject getObject(Object session, String object) throws UamsException {
            activeCheck();
            // Read events pass no objects, so a policy sees only the session and can only allow or
            // reject the call.
            runPolicies(session, 8, null, null);
            return(super.getObject(session, object));
        }

        public UamsEnumeration getObjects(Object session, String query, long maxNumber) throws UamsException {
            activeCheck();
            runPolicies(session, 32, null, null);
            return(super.getObjects(session, query, maxNumber));
        }

        public UamsEnumeration getNames(Object session, String query, long maxNumber) throws UamsNotActiveException, UamsException {
            activeCheck();
            runPolicies(session, 64, null, null);
            return(super.getNames(session, query, maxNumber));
        }

        public void addObject(Object session, UamsObject obj) throws UamsException {
            activeCheck();
            runPolicies(session, 2, obj, null);
            super.addObject(session, obj);
        }

        public void setObject(Object session, UamsObject obj) throws UamsException {
            activeCheck();
            // The stored object is fetched through the parent's getObject, so the get-event
            // policies do not run for this internal read; policies then see both the new and the
            // stored version.
            UamsObject oldObj = super.getObject(session, obj.getName()); 
            runPolicies(session, 4, obj, oldObj);
            super.setObject(session, obj);
        }

        public void removeObject(Object session, String name) throws UamsException {
            activeCheck();
            UamsObject oldObj = null;
            // Unlike runPolicies, this fetches the stored object only if some policy listens for
            // removals, and at most once for all of them.
            int l = policies.length;
            for(int i = 0; i < l; i++)
				if ((16 & policies[i].getPolicyEvents()) != 0) {
					if(oldObj == null)
						oldObj = super.getObject(session, name);
						
					policies[i].verify(session, null, oldObj, 16);
		       	}

            super.removeObject(session, name);
        }
        
        /**
         * Policies run in configured order and the first that throws wins; the object verify
         * returns is not used, so a policy affects the call only by throwing.
         */
        protected void runPolicies(Object session, int event, UamsObject newObj, UamsObject oldObj) throws UamsException {

            int l = policies.length;
            for(int i = 0; i < l; i++)
				if ((event & policies[i].getPolicyEvents()) != 0)
					policies[i].verify(session, newObj, oldObj, event);
        }
        
    }
}
