/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The agent's calls to the policy server. The stand-in plays the policy server in process: a
 * session specification is valid for its session id when it is the Base64 HmacSHA256 of the id
 * keyed with the agent's shared secret; an SSO token is the Base64 of "id\nspec". It answers with
 * the agent API's status codes: 0 done, 1 yes, 2 no, -1 failure, -3 no connection, -53 invalid
 * session.
 */
public class AgentAPI {
	private static final int SUCCESS = 0;
	private static final int YES = 1;
	private static final int NO = 2;
	private static final int FAILURE = -1;
	private static final int NOCONNECTION = -3;
	private static final int INVALID_SESSIONDEF = -53;
	private static final int ATTR_SESSIONID = 205;
	private static final int ATTR_SESSIONSPEC = 209;

	private InitDef initDef;

	public AgentAPI() {
	}

	/** Connects the agent: it needs a name, a secret and a policy server address. */
	public int init(InitDef def) {
		if (def == null || isEmpty(def.agentName) || isEmpty(def.sharedSecret) || def.server == null
				|| isEmpty(def.server.serverIpAddress))
			return FAILURE;
		initDef = def;
		return SUCCESS;
	}

	/** Disconnects the agent from the policy server. */
	public int unInit() {
		initDef = null;
		return SUCCESS;
	}

	/** Validates a session (re-login): YES when the session spec belongs to the session id. */
	public int login(String clientIp, ResourceContextDef resCtx, RealmDef realm, UserCredentials creds,
			SessionDef session, AttributeList attrs) {
		if (initDef == null)
			return NOCONNECTION;
		if (session == null || isEmpty(session.id) || isEmpty(session.spec))
			return INVALID_SESSIONDEF;
		byte[] expected = sign(session.id).getBytes(StandardCharsets.UTF_8);
		return MessageDigest.isEqual(expected, session.spec.getBytes(StandardCharsets.UTF_8)) ? YES : NO;
	}

	/** Decodes an SSO token into its session id (205) and session spec (209) attributes. */
	public int decodeSSOToken(String token, TokenDescriptor desc, AttributeList attrs, boolean updateToken,
			StringBuffer updatedToken) {
		if (initDef == null)
			return NOCONNECTION;
		String decoded;
		try {
			decoded = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return FAILURE;
		}
		int nl = decoded.indexOf('\n');
		if (nl <= 0)
			return FAILURE;
		attrs.addAttribute(ATTR_SESSIONID, (decoded.substring(0, nl) + '\0').getBytes(StandardCharsets.UTF_8));
		attrs.addAttribute(ATTR_SESSIONSPEC, (decoded.substring(nl + 1) + '\0').getBytes(StandardCharsets.UTF_8));
		return SUCCESS;
	}

	private String sign(String id) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(initDef.sharedSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(id.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
