package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.storage.UamsObjectSpec;

/**
 * Object specification that gives only the name of the object.
 */
public class UamsObjectNameSpec implements UamsObjectSpec {

	private String name;

	public UamsObjectNameSpec(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
