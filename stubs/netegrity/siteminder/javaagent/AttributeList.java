/*
 * Stand-in for the SiteMinder Java agent API (netegrity.siteminder.javaagent), which no registry
 * serves: only the members the SiteMinder login steps call. See AgentAPI for what it checks.
 */
package netegrity.siteminder.javaagent;

import java.util.Vector;

/** The attributes the policy server hands back. */
public class AttributeList {
	private final Vector attributes = new Vector();

	public AttributeList() {
	}

	public void addAttribute(int id, byte[] value) {
		attributes.addElement(new Attribute(id, value));
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public Attribute getAttributeAt(int i) {
		return (Attribute) attributes.elementAt(i);
	}
}
