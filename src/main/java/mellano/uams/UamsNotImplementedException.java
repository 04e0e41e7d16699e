package mellano.uams;

/**
 * Thrown by an operation that is not implemented.
 */
public class UamsNotImplementedException extends UamsException {

	public UamsNotImplementedException() {
		super();
	}

	public UamsNotImplementedException(String msg) {
		super(msg);
	}
}
