package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;

/**
 * Thrown when a string does not have the ticket format of a ticket info generator.
 */
public class InvalidTicketFormatException extends UamsException {

	public InvalidTicketFormatException() {
		super("Invalid ticket format");
	}
}
