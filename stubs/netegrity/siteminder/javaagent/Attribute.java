/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

/** One attribute: its id and its value as a NUL-terminated byte string. */
public class Attribute {
	public int id;
	public byte[] value;

	public Attribute(int id, byte[] value) {
		this.id = id;
		this.value = value;
	}
}
