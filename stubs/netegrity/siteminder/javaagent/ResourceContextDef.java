/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** The protected resource a login is for: agent, server, resource and action
 * (empty for a session re-login, so the stand-in keeps none). */
public class ResourceContextDef {
	public ResourceContextDef(String agent, String server, String resource, String action) {
	}
}
