package mellano.uamsx.external.sess;

import mellano.uamsx.external.io.SecuritySerializable;

/**
 * the callback implementation can throw this exception
 * when it decides the session ID is invalid
 *
 */
public final class  SessionValidationException
	extends Exception
	implements SecuritySerializable
{
	/**
	 * The class is final, so callers can catch it knowing no subclass exists.
	 */
	public SessionValidationException()
	{
		super();
	}
	public SessionValidationException(String s)
	{
		super(s);
	}
}
