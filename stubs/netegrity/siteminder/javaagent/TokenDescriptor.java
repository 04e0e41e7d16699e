/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** Which kind of SSO token is decoded (version) and whether it is a third-party one. */
public class TokenDescriptor {
	public TokenDescriptor(int ver, boolean bThirdParty) {
	}
}
