package mellano.uams.auth;

import mellano.uams.UamsCredential;
import mellano.uams.UamsService;

/**
 * Authenticates a principal with its credential and returns a ticket.
 */
public interface UamsAuthenticationService extends UamsService {

	public UamsAuthenticationContext authenticate(UamsAuthenticationContext ctx, String principal,
		UamsCredential credentials, String res, long duration, long maxDuration, Object inData);
}
