package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.JoltConnectionPoolFactory;

/**
 * Information and utility functions for accessing SUM, specifically how to get
 * a Jolt session.
 */
public class SumAccessInfo {

	// The property name of the default useid (when it is regular or intelligent)
	public static final String PN_SUM_USEID = "sum.access.useid";

	// The property name of the name of the class that provides the environment
	public static final String PN_SUM_ENV_CLASS = "sum.access.envinfo.class";

	// the default environment class
	protected static String DEFAULT_SUM_ENV_CLASS = "mellano.uamsimpl.server.sum.storage.DefaultEnvInfo";

	// The property name of the prefix of the attributes
	public static final String PN_FIELD_PREFIX = "sum.access.fieldprefix";

	// the sum transaction mode
	public static final byte TRANSACTION_MODE = 'O'; // Online (Sum transaction mode)

	// The Sum manager id
	public static final int SUM_MANAGER_ID = 8267;

	// The name of the application id
	public static final String UAMS_APPLICATION_ID = "UAMS";

	/****************************************************************************************************************************************************
	 * Environment information object
	 ***************************************************************************************************************************************************/
	protected static volatile SumEnvInfo envInfo = null;

	/****************************************************************************************************************************************************
	 * UseID attribute that is used in sum service calls
	 ***************************************************************************************************************************************************/
	protected static Byte useId = null;

	/****************************************************************************************************************************************************
	 * 'FieldPrefix' attribute that is used in sum service calls
	 ***************************************************************************************************************************************************/
	protected static String prefix = null;

	/****************************************************************************************************************************************************
	 * Returns a market/environment code. This information is provided by the
	 * configuration-dependent module that implements the <code>SumEnvInfo</code>
	 * interface. A corresponding class name must be specified as the value of
	 * the property <code>sum.access.envinfo.class</code>.
	 * 
	 * @param cid
	 *            The cid of the user whose market code should be returned.
	 * 
	 * @return The corresponding environment code. This field is mandatory.
	 ****************************************************************************************************************************************************/
	public static String getEnvironment(String cid) {

		// The lock is taken only while envInfo is still null. The second check stops two threads
		// that both saw null from each creating a provider.
		if (envInfo == null) {
			synchronized (SumAccessInfo.class) {
				if (envInfo == null) {
					try {
						// The class named by sum.access.envinfo.class, else DefaultEnvInfo, must
						// implement SumEnvInfo and have a no-argument constructor reachable from
						// here.
						String className = UamsSystem.getProperty(PN_SUM_ENV_CLASS, DEFAULT_SUM_ENV_CLASS);
						envInfo = (SumEnvInfo) (Class.forName(className).newInstance());
					} catch (Exception ex) {
						System.err
								.println("SumAccessInfo: error while loading the Environment provider class");
						// A load failure becomes an Error, so catch blocks for Exception do not
						// see it. envInfo stays null, so the next call tries again.
						throw new Error(ex.toString());
					}
				}
			}
		}

		return envInfo.getEnvironment(cid);
	}

	/****************************************************************************************************************************************************
	 * Returns the useid attribute to be used for the SUM queries.
	 * 
	 * @return The useid attribute that is used for 'regualar' Sum transaction
	 * 
	 ***************************************************************************************************************************************************/
	public static byte getUseId() {
		// Read from sum.access.useid once and cached; later property changes are not seen.
		if (useId == null) {
			if (UamsSystem.getPropertyBoolean(PN_SUM_USEID, false)) {
				useId = new Byte((byte) 'Y'); // Intelligent
			} else {
				useId = new Byte((byte) 'N'); // Regular
			}
		}
		return useId.byteValue();
	}

	/****************************************************************************************************************************************************
	 * Returns prefix attribute that is needed for the SUM queries.
	 * 
	 * @return The attribute prefix in sum services.
	 * 
	 ***************************************************************************************************************************************************/
	public static String getFieldPrefix() {
		// Cached after the first call. An unset property gives an empty prefix, so field names
		// such as USERID are used as they are.
		if (prefix == null) {
			prefix = UamsSystem.getProperty(PN_FIELD_PREFIX, "");
		}
		return prefix;
	}

	/****************************************************************************************************************************************************
	 * Returns the JoltPool to be used for accessing SUM.
	 * 
	 * @return The Jolt connection pool for accessing SUM.
	 ***************************************************************************************************************************************************/
	public static JoltConnectionPool getJoltPool() {
		// Nothing is cached here; every call asks the factory.
		return JoltConnectionPoolFactory.getInstance();
	}
}
