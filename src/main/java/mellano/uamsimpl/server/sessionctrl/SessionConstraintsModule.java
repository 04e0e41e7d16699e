/*
 * Loads an ordered list of session-constraint classes named in configuration and exposes a service
 * that checks a session against them. init builds each class through its no-argument constructor
 * and passes ctx and props to those that are initializable. runOn walks the array in configured
 * order and calls apply only where isApplicableOn returns true. Any load failure aborts init with
 * an UamsOperationException.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;

public class SessionConstraintsModule extends UamsAbstractModule {
	public static final String PN_CONSTRAINTS = "constraints.list";
	protected UamsService service = null; // initialized in init
	protected UamsSessionConstraint[] constraints = null; // initialized in init

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		// The service is created before the array is filled; this is safe because runOn reads the
		// constraints field only when it is called.
		service = createService();
		String constraintsList[] = props.getStringArray(PN_CONSTRAINTS, null);
		// If the list is absent, the array is empty and runOn checks nothing.
		int n = constraintsList == null ? 0 : constraintsList.length;
		constraints = new UamsSessionConstraint[n];
		for (int i = 0; i < n; i++) {
			UamsSessionConstraint constraint = null;
			try {
				// Any failure here is caught below, including a class that is not a
				// UamsSessionConstraint (ClassCastException), and becomes the init failure.
				constraint = (UamsSessionConstraint) Class.forName(constraintsList[i]).newInstance();
			} catch (Exception exc) {
				String message = "failed to load constraint : " + constraintsList[i] + " : " + exc;
				System.out.println(message);
				exc.printStackTrace();
				throw new UamsOperationException(UamsException.getNestedMessage(message, exc));
			}

			if (constraint instanceof UamsInitializableSessionConstraint)
				((UamsInitializableSessionConstraint) constraint).init(ctx, props);
			constraints[i] = constraint;
		}
	}

	public void terminate() throws UamsOperationException {
		service = null;
	}

	public UamsService getService() {
		return service;
	}

	protected UamsService createService() {
		return new ConstraintsService();
	}

	protected class ConstraintsService implements SessionConstraintsService {

		/**
		 * A violation thrown by apply ends the loop, so constraints later in the list are not run
		 * for that session.
		 */
		public void runOn(UamsSession session, UamsPropertiesReader queryParameters) throws SessionConstraintViolationException, UamsException {
			int n = constraints == null ? 0 : constraints.length;
			for (int i = 0; i < n; i++) {
				if (constraints[i].isApplicableOn(session, queryParameters))
					constraints[i].apply(session, queryParameters);
			}
		}
	}
}
