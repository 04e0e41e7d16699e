package mellano.uamsimpl.shared.utils.timechk;

import mellano.uams.UamsIllegalArgumentException;

/**
 * Thrown for a time restriction in a wrong format.
 */
public class UamsTimeRestrictionFormatException extends UamsIllegalArgumentException {

	public UamsTimeRestrictionFormatException(String msg) {
		super(msg);
	}
}
