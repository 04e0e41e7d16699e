/*
 * Exposes two public operations as a stateless bean: authenticate, a pass-through to the UAMS
 * authentication service, and changeCredential. changeCredential loads the calling user by
 * principal name, checks the current credential and the user's flags, and then stores the
 * replacement.
 */
package mellano.uamsimpl.server.ejb.srv;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;

import java.security.Principal;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/** 
 * Bean implementation class for Enterprise Bean: PublicService
 * 
 * This SLSB provides authentication service public interface 
 */
public class PublicServiceBean implements SessionBean {

	static final boolean verbose = false;

	private SessionContext m_ctx;

	public void ejbActivate() {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext ctx) {
		m_ctx = ctx;
	}

	public void ejbCreate() {
	}

	/**
	 * authentication service interface
	 */
	public UamsAuthenticationContext authenticate(
			UamsAuthenticationContext context,
			String role,
			UamsCredential credential,
			String scope,
			long operationFlags,
			long contextFlags,
			Object ref)
				throws UamsException {
		// The service is looked up on every call with a null argument, and all seven arguments and
		// the result pass through unchanged.
		UamsAuthenticationService authenticationService =
			UamsAuthentication.getAuthenticationService(null);
		return authenticationService.authenticate(context, 
												   role,
												   credential,
												   scope,
												   operationFlags,
												   contextFlags,
												   ref);
	}

	public boolean changeCredential(UamsCredential current,
									 UamsCredential replacement)
			throws UamsVerificationException,
				    UamsOperationException {
		UamsManager uamsManager = UamsSystem.getUamsManager();
		// The caller principal opens the session, and its name is the key used to load the user
		// record.
		Principal p = m_ctx.getCallerIdentity();
		try {
			Object session = uamsManager.openUamsSession(p);
			// The inner try makes sure the session is closed on both the refusal path and the
			// success path.
			try {
				UamsUser user = uamsManager.getUser(session,p.getName());
				// refuse when the current credential is wrong or the user's flags forbid the change
				if ((!user.checkCredentials(current)) || 
					user.getUpdatedFlags(2L) || 
					user.getFlags(1L) || 
					user.getFlags(4L)) {
					return false;
				} 
				// The credential change lives only on the loaded object until setUser writes it
				// back in the same session.
				user.setCredentials(replacement);
				uamsManager.setUser(session,user);
				return true;
			} finally {
				uamsManager.closeUamsSession(session);
			}
		} catch (UamsVerificationException e) {
			// Rethrows the same exception object with its stack trace reset to this frame.
			throw (UamsVerificationException)e.fillInStackTrace();
		} catch (UamsOperationException e) {
			throw (UamsOperationException)e.fillInStackTrace();
		} catch (Exception e) {
			String msg = UamsException.getNestedMessage(e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}
}
