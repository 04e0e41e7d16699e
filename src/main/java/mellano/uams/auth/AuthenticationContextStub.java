package mellano.uams.auth;

/**
 * Stub context returned by the stub authentication service.
 * 
 */
class AuthenticationContextStub implements UamsAuthenticationContext
{
	public int getStatus() { return 0; }
	public long getUserStatus() { return 0; }
	public String getTicket() { return null; }
	public Object getOutData() { return null; }
}
