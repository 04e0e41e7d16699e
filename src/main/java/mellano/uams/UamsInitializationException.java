package mellano.uams;

public	class	UamsInitializationException
		extends	UamsOperationException
{
    private static final long serialVersionUID = 6536661467740713504L;
    
    /**
	 * Constructor
	 * @param msg			 the detail message
	 */
	public UamsInitializationException(String msg)
	{
		super(UamsOperationException.INITIATION_ERROR, msg);
	}
	
	/**
	 * Creates a <code>UamsInitializationException</code> with the given code.
	 * @param code the error code
	 */
	public UamsInitializationException(int code) {
		super(code);
	}

	/**
	 * Creates a <code>UamsInitializationException</code> with the given code and params.
	 * @param code the error code
	 * @param params the parameters
	 */
	public UamsInitializationException(int code, String[] params) {
		super(code, params);
	}
}
