package mellano.uams;

import java.io.Serializable;

import mellano.uamscore.io.UamsSerializable;

/**
 * Name and index of a published service, as given to remote clients.
 */
public class UamsServiceAccessInfo implements Serializable, UamsSerializable {

	private String name;
	private int id;

	public UamsServiceAccessInfo() {
	}

	public UamsServiceAccessInfo(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String toString() {
		return name + "[" + id + "]";
	}
}
