package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;

/**
 * Thrown when the properties a ticket info is built from lack a required entry.
 */
public class InvalidPropertiesSetException extends UamsException {

	/**
	 * @param property the name of the missing property
	 */
	public InvalidPropertiesSetException(String property) {
		super("Missing ticket property: " + property);
	}
}
