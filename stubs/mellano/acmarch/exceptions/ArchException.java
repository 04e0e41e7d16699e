package mellano.acmarch.exceptions;

/**
 * Stand-in for the maker's mellano.acmarch library (its business-org hierarchy, not served by any
 * registry): a failure to read the business-org hierarchy.
 */
public class ArchException extends Exception {

	public ArchException(String message) {
		super(message);
	}
}
