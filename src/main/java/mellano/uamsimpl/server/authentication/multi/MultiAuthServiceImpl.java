/*
 * Routes authentication to one of several configured authentication services, chosen by the user's
 * domain. The constructor reads a comma-separated list of name:class pairs and instantiates each
 * class. An entry named DEFAULT becomes the fallback. authenticate takes the domain from the
 * explicit argument or from the part of the user name before its last slash, then calls the
 * matching service.
 */
package mellano.uamsimpl.server.authentication.multi;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MultiAuthServiceImpl implements UamsAuthenticationService {

	/**
	 * Expected format, for example "DEFAULT:a.B,corp:c.D": a DEFAULT entry at index 0 and an entry
	 * "corp" at index 1.
	 */
	protected static final String PN_AUTHSERVICE_CLASSES = "multi.authservice.classes";

	protected static final String DEFAULT_SRV_NAME = "DEFAULT";

	protected AuthSrvEntry[] m_services = null;
	/**
	 * Stays -1 when no entry is named DEFAULT, so requests without a domain get the failure
	 * context.
	 */
	protected int m_default = -1;

	protected static final int NAME = 0;
	protected static final int DOMAIN = 1;

	protected class AuthSrvEntry {
		String name = null;
		UamsAuthenticationService srv = null;
	}

	/**
	 * Any configuration problem (missing list, malformed entry, duplicate name or a class that
	 * cannot be instantiated) throws Error, so the object is never built half-configured.
	 */
	public MultiAuthServiceImpl() {
		String servList = UamsSystem.getProperty(PN_AUTHSERVICE_CLASSES, null);

		if (servList == null) {
			throw new Error("MultiManagerImpl: could not find a sub-manager list");
		}

		StringTokenizer st = new StringTokenizer(servList, ",");

		m_services = new AuthSrvEntry[st.countTokens()];

		int i = 0;
		while (i < m_services.length) {
			try {
				servList = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(servList, ":", false);

				m_services[i] = new AuthSrvEntry();

				m_services[i].name = st2.nextToken().trim();

				// Names are compared against all earlier entries, which makes the check quadratic
				// but keeps domain lookup unambiguous.
				for (int j = 0; j < i; j++) {
					if (m_services[j].name.equals(m_services[i].name)) {
						throw new Error(
								"MultiAuthServiceImpl: duplicated domain names");
					}
				}

				if (m_services[i].name.equals(DEFAULT_SRV_NAME)) {
					m_default = i;
				}

				// An entry without a colon makes this second nextToken throw
				// NoSuchElementException, which is reported below as a bad format.
				String className = st2.nextToken().trim();

				try {
					m_services[i].srv = (UamsAuthenticationService) Class
							.forName(className).newInstance();
				} catch (Exception e) {
					throw new Error(UamsException.getNestedMessage(
							"MultiAuthServiceImpl: Could not instantiate class "
									+ className, e));
				}
				// The index advances only after an entry is fully built; every failure path
				// throws, so the loop cannot stall.
				i++;
			} catch (NoSuchElementException e) {
				throw new Error(
						UamsException
								.getNestedMessage(
										"MultiAuthServiceImpl: bad argument list format",
										e));
			}

		}
	}

	public UamsAuthenticationContext authenticate(
			UamsAuthenticationContext prevContext, String userName,
			UamsCredential userCred, String userDomain, long lifeTime,
			long extendedLifeTime, Object initData) {

		String names[] = { null, null };

		// A domain embedded in the name is used only when no explicit domain is given. For
		// example, "corp/alice" with a null domain gives name "alice" and domain "corp".
		if ((userDomain == null) && (userName != null)) {
			names = splitName(userName);
		} else {
			// With no user name, the credential's DN stands in, so userCred must not be null in
			// this case.
			names[0] = ((userName == null) ? userCred.getDN() : userName);
			names[1] = userDomain;
		}

		int inx = getDomainId(names[1], m_default);

		if (inx != -1) {
			// The domain only chooses the service. The delegate receives the original userName and
			// userDomain, not the split parts.
			return m_services[inx].srv.authenticate(prevContext, userName,
					userCred, userDomain, lifeTime, extendedLifeTime, initData);
		} else {
			// No matching service yields a context with status 4, no ticket and no output data.
			return new AuthCtx();
		}
	}

	/**
	 * A null domain maps to defId. A name that matches the entry at defId itself returns -1, as
	 * does a name that matches nothing.
	 */
	private final int getDomainId(String domain, int defId) {
		if (domain == null) {
			return defId;
		}

		int inx = -1;
		for (int i = 0; i < m_services.length; i++) {
			if (domain.equals(m_services[i].name)) {
				if (i != defId) {
					inx = i;
				}
				break;
			}
		}

		return inx;
	}

	private final String[] splitName(String fullName) {
		String res[] = new String[2];

		// The last slash splits the name: "a/b/c" gives domain "a/b" and name "c".
		int index = fullName.lastIndexOf('/');
		if (index != -1) {
			res[1] = fullName.substring(0, index);
			res[0] = fullName.substring(index + 1);
		} else {
			res[1] = null;
			res[0] = fullName;
		}

		return res;
	}

	private static class AuthCtx implements UamsAuthenticationContext {
		public int getStatus() {
			return 4;
		};

		public long getUserStatus() {
			return 0;
		};

		public String getTicket() {
			return null;
		};

		public Object getOutData() {
			return null;
		};
	}

}
