package mellano.uams;

/**
 * Thrown when a service of a module that is not active is called.
 */
public class UamsNotActiveException extends UamsOperationException {

	public UamsNotActiveException() {
		super();
	}

	public UamsNotActiveException(String msg) {
		super(msg);
	}
}
