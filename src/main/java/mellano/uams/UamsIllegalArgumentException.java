package mellano.uams;

/**
 * Thrown to indicate that a method has been passed an illegal or inappropriate argument.
 */
public class UamsIllegalArgumentException extends UamsException implements java.io.Serializable {

	/**
	 * Creates a <code>UamsIllegalArgumentException</code> with no detail message.
	 */
	public UamsIllegalArgumentException() {
		super();
	}
	/**
	 * Creates a <code>UamsIllegalArgumentException</code> with
	 * the specified message.
	 * @param msg			 the detail message
	 */
	public UamsIllegalArgumentException(String msg) {
		super(msg);
	}

	/**
	 * Creates a <code>UamsIllegalArgumentException</code> with
	 * the specified message and cause.
	 * @param msg			 the detail message
	 * @param cause	 the cause of the exception
	 */
	public UamsIllegalArgumentException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Creates a <code>UamsIllegalArgumentException</code> with the given code.
	 * @param code the error code
	 */
	public UamsIllegalArgumentException(int code) {
		super(code);
	}

	/**
	 * Creates a <code>UamsIllegalArgumentException</code> with the given code and cause.
	 * @param code the error code
	 * @param cause the cause of the exception
	 */
	public UamsIllegalArgumentException(int code, Throwable cause) {
		super(code, cause);
	}

	/**
	 * Creates a <code>UamsIllegalArgumentException</code> with the given code and params.
	 * @param code the error code
	 * @param params the parameters
	 */
	public UamsIllegalArgumentException(int code, String[] params) {
		super(code, params);
	}

	/**
	 * Creates a <code>UamsIllegalArgumentException</code> with the given code, params and cause.
	 * @param code the error code
	 * @param params the parameters
	 * @param cause the cause of the exception
	 */
	public UamsIllegalArgumentException(int code, String[] params,
			Throwable cause) {
		super(code, params, cause);
	}
}
