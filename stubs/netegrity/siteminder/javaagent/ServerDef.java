/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** Where the policy server listens; the stand-in keeps the values and opens no connection. */
public class ServerDef {
	public String serverIpAddress;
	public int connectionMin;
	public int connectionMax;
	public int connectionStep;
	public int timeout;
	public int authorizationPort;
	public int authenticationPort;
	public int accountingPort;

	public ServerDef() {
	}
}
