/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** The agent's name, its shared secret and the policy server it talks to. */
public class InitDef {
	public String agentName;
	public String sharedSecret;
	public boolean failOver;
	public ServerDef server;

	public InitDef(String agentName, String sharedSecret, boolean failOver, ServerDef server) {
		this.agentName = agentName;
		this.sharedSecret = sharedSecret;
		this.failOver = failOver;
		this.server = server;
	}
}
