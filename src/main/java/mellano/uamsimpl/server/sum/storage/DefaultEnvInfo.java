package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsSystem;

/**
 * class that provides the default implementation for the SumEnvInfo. This is the class that provides the functionality if there is no special configuration of the 
 * sum.access.envinfo.class property configured.
 * 
 */
class DefaultEnvInfo implements SumEnvInfo {
	// Property Name
	public static final String PN_SUM_ENV = "sum.access.env";

	public static final String DEFAULT_SUM_ENV = "admin";

	/**
	 * function that provides the environment code for a gicen key.
	 * 
	 * @param key : the key identifying the environment code.
	 * 
	 * @return the environment code.
	 */
	public String getEnvironment(String key) {
		// The key is not used: every caller gets the same sum.access.env value, or null when that
		// property is not set.
		return UamsSystem.getProperty(PN_SUM_ENV, null);
	}
}
