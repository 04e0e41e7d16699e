/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** A policy-server session: its id and its session specification (the session ticket). */
public class SessionDef {
	public String id;
	public String spec;

	public SessionDef() {
	}
}
