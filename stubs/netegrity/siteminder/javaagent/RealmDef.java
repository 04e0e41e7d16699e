/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** The realm of a resource; empty for a session re-login. */
public class RealmDef {
	public RealmDef() {
	}
}
