package mellano.uamsimpl.tools.protection.coder;

import mellano.uams.UamsException;

/**
 * an exception thrown when coding fails
 */
public class EncodingException extends UamsException
{
	/**
	 * Fixed serialVersionUID keeps serialized instances readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 468906007636166506L;

	/**
	 * Constructor
	 */
	public EncodingException()
	{
		// Every constructor only passes its arguments to the matching UamsException constructor.
		// This class adds no state of its own.
		super();
	}
	
	/**
	 * Constructor
	 * 
	 * @param str
	 */
	public EncodingException(String str)
	{
		super(str);
	}
	
	/**
	 * Constructor
	 * 
	 * @param str
	 * @param t
	 */
	public EncodingException(String str, Throwable t)
	{
		super(str, t);
	}
	/**
	 * Constructor
	 * 
	 * @param code
	 */
	public EncodingException(int code)
	{
		super(code);
	}

	/**
	 * Constructor
	 * 
	 * @param code
	 * @param t
	 */
	public EncodingException(int code, Throwable t)
	{
		super(code, t);
	}

	/**
	 * Constructor
	 * 
	 * @param code
	 * @param args
	 */
	public EncodingException(int code, String[] args)
	{
		super(code, args);
	}

	/**
	 * Constructor
	 * 
	 * @param code
	 * @param args
	 * @param t
	 */
	public EncodingException(int code, String[] args, Throwable t)
	{
		super(code, args, t);
	}
}
