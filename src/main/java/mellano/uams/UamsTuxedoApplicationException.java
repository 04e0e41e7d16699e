/*
 * Subtype of UamsOperationException whose constructors only forward an optional message, or an
 * error id with parameters.
 */
package mellano.uams;

public class UamsTuxedoApplicationException extends UamsOperationException
{
	public UamsTuxedoApplicationException()
	{
		super();
	}
	public UamsTuxedoApplicationException(String s)
	{
		super(s);
	}
	public UamsTuxedoApplicationException(int errorId, String[] params)
	{
		super(errorId,params);
	}
}
