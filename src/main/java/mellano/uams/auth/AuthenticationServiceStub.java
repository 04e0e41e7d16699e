/*
 * Authentication service that ignores every argument and answers each call with a new context
 * stub, so nothing is actually verified.
 */
package mellano.uams.auth;

import mellano.uams.UamsCredential;

/**
 * Turns verification off. It is always successful
 * 
 */
class AuthenticationServiceStub implements UamsAuthenticationService
{
	public UamsAuthenticationContext authenticate(UamsAuthenticationContext ctx
				, String principal, UamsCredential credentials, String res, long duration
				, long maxDuration, Object inData)
	{
		return new AuthenticationContextStub();
	}
}
