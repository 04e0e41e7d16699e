package mellano.uams;

/**
 * Thrown when an object that already exists is added.
 */
public class UamsDuplicationException extends UamsException {

	public UamsDuplicationException() {
		super();
	}

	public UamsDuplicationException(String msg) {
		super(msg);
	}
}
