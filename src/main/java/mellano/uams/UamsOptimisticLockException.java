package mellano.uams;

/**
 * UamsOptimisticLockException extends UamsVerificationException.
 * It signals a failed optimistic lock check during an operation on a
 * service interface.
 */
public class UamsOptimisticLockException extends UamsVerificationException {

	/**
	 * Creates a <code>UamsOptimisticLockException</code> with no detail message.
	 */
	public UamsOptimisticLockException() {
		super();
	}

	/**
	 * Creates a <code>UamsOptimisticLockException</code> with
	 * the specified message.
	 *
	 * @param msg			 the detail message
	 */
	public UamsOptimisticLockException(String msg) {
		super(msg);
	}

	/**
	 * Creates a <code>UamsOptimisticLockException</code> with the given code.
	 * @param code the error code
	 */
	public UamsOptimisticLockException  (int code) {
		super(code);
	}

	/**
	 * Creates a <code>UamsOptimisticLockException</code> with the given code and params.
	 * @param code the error code
	 * @param params the parameters
	 */
	public UamsOptimisticLockException(int code, String[] params) {
		super(code, params);
	}

}
