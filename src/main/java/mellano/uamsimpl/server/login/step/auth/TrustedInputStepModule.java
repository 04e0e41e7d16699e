/*
 * Login step that accepts the caller-supplied user name and input table and builds a user object
 * from them. init requires a business entity, an object factory and a user manager. The step's
 * login validates the input, stamps BE, obtains the user through the overridable getUser, and
 * places a one-entry environment/role array and the user on the shared state. Every failure is
 * returned as an SPResponse carrying status 3 and the exception, rather than thrown.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.util.Hashtable;

public class TrustedInputStepModule extends AbstractStepModule {

	public static final String PN_OBJECT_FACTORY = "object.factory";
	public static final String PN_USER_MANAGER = "user.manager";
	public static final String PN_MANDATORY_PROPERTIES = "mandatory.props";
	public static final String PN_BUSINESS_ENTITY = "business.entity";

	protected UamsObjectManager manager = null;
	protected UamsObjectFactory factory = null;
	protected Object m_secret;
	protected String[] mandatoryProperties = null;
	protected String businessEntity;

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
		super.init(context, configProperties);

		// All three settings are mandatory. Each missing or unresolvable one throws
		// UamsConfigurationException, checked in the order business entity, factory, manager.
		businessEntity = configProperties.getString(PN_BUSINESS_ENTITY, null);
		if (businessEntity == null) {
			throw new UamsConfigurationException("Default Business Entity (BE) is not configured: " + PN_BUSINESS_ENTITY);
		}

		String objectFactoryKey = configProperties.getString(PN_OBJECT_FACTORY, null);
		if (objectFactoryKey == null) {
			throw new UamsConfigurationException("Object factory is not configured: " + PN_OBJECT_FACTORY);
		} else {
			factory = (UamsObjectFactory) context.lookup(objectFactoryKey);
			if (factory == null) {
				throw new UamsConfigurationException("Object factory was not found: " + objectFactoryKey);
			}
		}

		String managerKey = configProperties.getString(PN_USER_MANAGER, null);
		if (managerKey == null) {
			throw new UamsConfigurationException("Object manager is not configured: " + PN_USER_MANAGER);
		} else {
			manager = (UamsObjectManager) context.lookup(managerKey);
			if (manager == null) {
				throw new UamsConfigurationException("Object manager was not found: " + managerKey);
			}
		}

		// An empty default lets the mandatory-property loop in login run zero times.
		mandatoryProperties = configProperties.getStringArray(PN_MANDATORY_PROPERTIES, new String[0]);
	}

	protected UamsService createService() {
		return new TrustedInputStep();
	}

	/**
	 * Drops the service references after the superclass has terminated.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		manager = null;
		factory = null;
	}


	protected class TrustedInputStep extends AbstractStep {

		/**
		 * The validation checks run in order: name, input table, mandatory properties, Env type.
		 * The first failure returns immediately with status 3, before anything is written to the
		 * shared state.
		 */
		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {

			UamsUser user = null;
			Hashtable inData = null;

			String userName = data.getName();

			if ((userName == null) || userName.trim().equals("")) {
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("User name was not supplied."));
			}

			inData = data.getIndata();

			if ((inData == null) || !(inData instanceof Hashtable)) {
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("Input data was not supplied or is invalid."));
			}

			Hashtable inH = inData;
			String role = null;

			for (int i = 0; i < mandatoryProperties.length; i++) {

				if (inH.get(mandatoryProperties[i]) == null) {
					return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("Mandatory property " + mandatoryProperties[i] + " was not supplied."));
				}
			}

			String inEnv = null;
			try {
				inEnv = (String) inH.get("Env");
			} catch (ClassCastException cce) {
				// Unlike the account step, this message includes the offending Env value itself.
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("Invalid Environment code was supplied: " + inH.get("Env")));
			}

			if (inEnv != null) {
				inH.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, inEnv);
			}

			// BE is always overwritten with the configured entity, since init guarantees it is
			// non-null.
			inH.put("BE", businessEntity);

			// The role is taken from the input without a default, so it may be null in the
			// published array.
			role = (String) inH.get("role");

			// Get the user object for the supplied name
			try {
				// Exceptions from getUser, including those from subclasses, are converted into a
				// status 3 response.
				user = getUser(userName, inH);
			} catch (UamsException ue) {
				return new SPResponse(setStatus(ctx, 3), ue);
			}

			// Row 0 holds the environment, row 1 the role
			String[][] userEnvRoleArray = new String[2][1];
			// For example, Env "dev" and role "admin" give [["dev"],["admin"]], and either entry
			// may be null.
			userEnvRoleArray[0][0] = inEnv;
			userEnvRoleArray[1][0] = role;

			getSharedState(ctx).put("login.envrole.arr", userEnvRoleArray);

			setStatus(ctx, 1);

			// Unlike the account step, the user is always published under login.user, whether or
			// not it came from a repository.
			getSharedState(ctx).put("login.user", user);

			return new SPResponse(ctx, null);
		}

		/**
		 * The base version neither reads nor stores anything. It builds a user object whose
		 * attributes come from the whole input table, including the BE and environment entries
		 * added in login.
		 */
		protected UamsUser getUser(String userName, Hashtable data) throws UamsException {

			int typeId = factory.getTypeId(UamsUser.class.getName());

			return (UamsUser) factory.newObject(m_secret, userName, new UamsObjectHashtableSpec(data), typeId);
		} // end method
	} // end TrustedInputStep
} // end class
