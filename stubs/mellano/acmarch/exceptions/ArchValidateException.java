package mellano.acmarch.exceptions;

/**
 * Stand-in for the maker's mellano.acmarch library (its business-org hierarchy, not served by any
 * registry): an invalid request on the hierarchy.
 */
public class ArchValidateException extends ArchException {

	public ArchValidateException(String message) {
		super(message);
	}
}
