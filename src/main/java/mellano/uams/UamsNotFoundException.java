package mellano.uams;

/**
 * Thrown when a requested object or service does not exist.
 */
public class UamsNotFoundException extends UamsException {

	public UamsNotFoundException() {
		super();
	}

	public UamsNotFoundException(String msg) {
		super(msg);
	}
}
