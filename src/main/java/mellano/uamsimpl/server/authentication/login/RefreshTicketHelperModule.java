/*
 * Wraps a configured ticket helper so that a successful validity check also resets the token's
 * idle time in a session storage service. init resolves both services through the module context
 * by the names given in "ticket.helper" and "sess.storage". A configuration exception is thrown if
 * either name is unset or the lookup finds nothing, and only then is the inner RefreshTicketHelper
 * created for getService. The other helper methods pass straight through to the wrapped helper,
 * while refresh and resetIdleTime go to session storage. getService returns null before init
 * completes and after terminate.
 */
package mellano.uamsimpl.server.authentication.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;

public class RefreshTicketHelperModule extends UamsAbstractModule {
	public static final String PN_TICKET_HELPER = "ticket.helper";
	protected UamsTicketHelper helper = null;
	public static final String PN_SESSION_STORAGE = "sess.storage";
	protected UamsSessionStorageService sess_stor = null;

	protected UamsService service = null;

	public RefreshTicketHelperModule() {}

   	//	Methods of UamsModule:
	public UamsModuleDescriptor introduce() {
		return null;
	}
	public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties moduleProps) throws UamsOperationException {

		String serviceName = moduleProps.getString(RefreshTicketHelperModule.PN_TICKET_HELPER, null);
		if (null == serviceName) throw new UamsConfigurationException("Service " +
 			RefreshTicketHelperModule.PN_TICKET_HELPER + " was not configured.");
        // The lookup result is cast to UamsTicketHelper, so a service of another type fails here
        // with ClassCastException rather than with the configuration message.
        helper = (UamsTicketHelper) moduleCtx.lookup(serviceName);
		if (null == helper) throw new UamsConfigurationException("Service " + serviceName + " was not found.");

		serviceName = moduleProps.getString(RefreshTicketHelperModule.PN_SESSION_STORAGE, null);
		if (null == serviceName) throw new UamsConfigurationException("Service " +
 			RefreshTicketHelperModule.PN_SESSION_STORAGE + " was not configured.");
        sess_stor = (UamsSessionStorageService) moduleCtx.lookup(serviceName);
		if (null == sess_stor) throw new UamsConfigurationException("Service " + serviceName + " was not found.");

        // Created last, so the service never exists without both dependencies set.
        service       = createService();
	}
	public void terminate() throws UamsOperationException {
		service            = null;
		helper             = null;
		sess_stor          = null;
	}
	public UamsService getService () {
		return service;
	}
	protected  UamsService createService() {
		return new RefreshTicketHelper();
	}
	protected class RefreshTicketHelper implements UamsTicketHelper {
		public boolean isTicket(Object context, String token)
		throws UamsSecurityException, UamsOperationException {
			return helper.isTicket(context, token);
		}

		public boolean isValid(Object context, String token)
		throws UamsSecurityException, UamsOperationException {
			boolean my_valid = false;

			// An invalid token returns false without touching session storage; a valid one is
			// refreshed first.
			my_valid = helper.isValid(context, token);
			if (my_valid) {
			   try {
					// If the refresh fails, isValid throws instead of returning true, so a token
					// whose idle time cannot be reset is not reported as valid.
					refresh(context, token);
				}
				catch (UamsOperationException ex) {
					// A UamsOperationException is rethrown unchanged; any other UamsException
					// caught below is converted to UamsOperationException with its nested message,
					// keeping the declared exception list.
					throw ex;
				}
				catch (UamsException ex) {
					throw new UamsOperationException(
						UamsException.getNestedMessage(ex));
				}
			}
			return my_valid;
		}

		public String getPrincipalName(Object context, String token)
		throws UamsException {
			return helper.getPrincipalName(context, token);
		}

		public String wrap(Object context, byte [] keyBuf)
		throws UamsException {
			return helper.wrap(context, keyBuf);
		}

		public byte[] unwrap(Object context, String token)
		throws UamsException {
			return helper.unwrap(context, token);
		}

		public void resetIdleTime(Object context, String token)
		throws UamsSecurityException, UamsOperationException {
 			try {
				// The idle time is kept by the session storage service, not by the wrapped helper.
				sess_stor.resetIdleTime(context, token);
			} catch (UamsOperationException ex) {
				throw ex;
			}
			catch (UamsException ex) {
				throw new UamsOperationException(
					UamsException.getNestedMessage(ex));
			}
		}

		public void refresh(Object context, String token)
		throws UamsSecurityException, UamsOperationException {
			// A refresh consists solely of the idle-time reset.
			resetIdleTime(context, token);
		}

	}

}
