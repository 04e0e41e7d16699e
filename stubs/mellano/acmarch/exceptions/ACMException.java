package mellano.acmarch.exceptions;

/**
 * Stand-in for the maker's mellano.acmarch library (its business-org hierarchy, not served by any
 * registry): an unknown business entity.
 */
public class ACMException extends ArchException {

	public ACMException(String message) {
		super(message);
	}
}
