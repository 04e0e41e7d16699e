/*
 * Stand-in for BEA Jolt's JoltRemoteService (bea.jolt), which no registry serves: a Tuxedo
 * service of the session's application. Its fields are the input until call(), which replaces
 * them with the service's answer.
 */
package bea.jolt;

import bea.jolt.pool.DataSet;

import java.util.Enumeration;

public class JoltRemoteService extends DataSet {

	private final String name;
	private final JoltSession session;

	public JoltRemoteService(String name, JoltSession session) {
		session.use();
		if (!session.application.offers(name))
			throw new IllegalArgumentException("No Tuxedo service " + name);
		this.name = name;
		this.session = session;
	}

	public String getName() {
		return name;
	}

	public Message getInputs() {
		return this;
	}

	public Message getOutputs() {
		return this;
	}

	public void call(Object transaction) {
		session.use();
		DataSet answer = session.application.call(name, this);
		clear();
		for (Enumeration names = answer.keys(); names.hasMoreElements();) {
			String field = (String) names.nextElement();
			for (int i = 0; i < answer.getCount(field); i++)
				setValue(field, i, answer.getValue(field, i, null));
		}
	}
}
