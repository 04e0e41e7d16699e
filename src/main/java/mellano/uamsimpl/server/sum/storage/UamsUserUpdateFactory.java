package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import bea.jolt.JoltRemoteService;

/**
 * 
 * This function is the factory for the UamsUserUpdate interface objects.
 */
public class UamsUserUpdateFactory {
	/**
	 * The property name of the user update class
	 */
	public static final String PN_SUM_USER_UPDATE = "sum.user.update.class";

	/**
	 * The default user update class.
	 */
	protected static final String DEFAULT_SUM_PROP_FILL = "mellano.uamsimpl.server.sum.storage.DefaultUamsUserUpdate";

	/**
	 * the interface to invoke in order to populate the user's fields.
	 */
	protected static volatile UamsUserUpdate m_userUpdate = null;

	/**
	 * the function initializes the interface and returns it.
	 * 
	 * @throws Error if an exception occurs during the initialization.
	 */
	public static UamsUserUpdate getInstance() {
		// Loads the class named by sum.user.update.class once, by default DefaultUamsUserUpdate,
		// whose updateUser does nothing.
		if (m_userUpdate == null) {
			synchronized (UamsUserUpdateFactory.class) {
				if (m_userUpdate == null) {
					String className = UamsSystem.getProperty(PN_SUM_USER_UPDATE, DEFAULT_SUM_PROP_FILL);

					try {
						m_userUpdate = (UamsUserUpdate) (Class.forName(className).newInstance());
					} catch (Exception ex) {
						System.err.println("UamsUserUpdateFactory: error while loading the Uams user update class.");
						// The failure surfaces as an Error. m_userUpdate stays null, so a later
						// call tries again.
						throw new Error(ex.toString());
					}
				}
			}
		}
		return m_userUpdate;
	}

	/**
	 * the function updates the user's fields.
	 * 
	 * @param user (see the explanation of the method in the UamsUserUpdate interface
	 * @param envCode (see the explanation of the method in the UamsUserUpdate interface
	 * @param ar (see the explanation of the method in the UamsUserUpdate interface
	 */
	public static void updateUser(UamsUser user, String envCode, String marketCode, JoltRemoteService ar) throws UamsVerificationException, UamsException {
		// Once the instance is loaded, this check skips the call to getInstance and its locking.
		if (m_userUpdate == null) {
			m_userUpdate = getInstance();
		}

		m_userUpdate.updateUser(user, envCode, marketCode, ar);
	}
}
