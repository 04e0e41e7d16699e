/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** A name and password; empty for a session re-login, so the stand-in keeps neither. */
public class UserCredentials {
	public UserCredentials(String name, String password) {
	}
}
