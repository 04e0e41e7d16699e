package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;

/**
 * This is a creator class for the signle global SumCredentialFactory instance.
 * <p>
 *
 */
public class SumCredFactoryCreator {

	// the property name of the SUM credential factory class.
	public static final String PN_SUM_CRED_FACTORY = "sum.credential.factory";

	// the default factory
	public static final String DEFAULT_SUM_CRED_FACTROY = "mellano.uamsimpl.server.sum.storage.sec21.PswdSumCredFactory";

	private static SumCredentialFactory factory = null;

	/**************************************************************************************************************************************************
	 * Method that returns the SumCredentialFactory instance.
	 **************************************************************************************************************************************************/
	public static SumCredentialFactory getSumCredentialFactory() throws UamsException {

		// Loaded once from sum.credential.factory, with PswdSumCredFactory as the default. A
		// failure leaves factory null, so the next call tries again.
		if (factory == null) {
			String factoryClass = UamsSystem.getProperty(PN_SUM_CRED_FACTORY, DEFAULT_SUM_CRED_FACTROY);
			try {
				factory = (SumCredentialFactory) Class.forName(factoryClass).newInstance();
			}
			catch (Exception ex) {
				// Unlike the other loaders, which throw Error, this one throws a checked
				// UamsOperationException naming the class.
				String msg = UamsException.getNestedMessage("Failed to initilaze SUM credential factory class " + factoryClass, ex);
				throw new UamsOperationException(msg);
			}
		}

		return factory;
	}
}
